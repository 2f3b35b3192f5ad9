/*
 * Cuts one texture into 26 letter-block regions laid out in three columns and draws a block by its
 * letter index.
 */
package com.branevex.wordcrank.framework.gl;

public class Blocks
{
	public final Texture texture;
	public final TextureRegion[] blocks;
	public final int blockWidth;
	public final int blockHeight;

	public Blocks(Texture texture, int blockOffsetX, int blockOffsetY, int blockWidth,	int blockHeight)
	{
		this.blocks = new TextureRegion[26]; // 26 letters
		this.texture = texture;
		this.blockWidth = blockWidth;
		this.blockHeight = blockHeight;

		int x = blockOffsetX;
		int y = blockOffsetY;
		// The column at blockOffsetX holds indexes 17–25, the next one, a fixed 72 pixels to the
		// right, holds 8–16, and the third holds 0–7, each going down by blockHeight. For example,
		// index 20 sits at blockOffsetY + 3*blockHeight.
		for(int i=17; i<=25; i++)
		{
			this.blocks[i] = new TextureRegion(texture,x,y,blockWidth,blockHeight);
			y += blockHeight;
		}
		x += 72;
		y = blockOffsetY;
		for(int i=8; i<=16; i++)
		{
			this.blocks[i] = new TextureRegion(texture,x,y,blockWidth,blockHeight);
			y += blockHeight;
		}
		x += 72;
		y = blockOffsetY;
		for(int i=0; i<=7; i++)
		{
			this.blocks[i] = new TextureRegion(texture,x,y,blockWidth,blockHeight);
			y += blockHeight;
		}
	}

	public void drawBlock(SpriteBatcher batcher, int letter, float x, float y)
	{
		// letter indexes the array directly, so it must be 0–25.
		batcher.drawSprite(x, y, blockWidth, blockHeight, blocks[letter]);
	}
}

/*
 * Slices ten digit glyphs from a horizontal strip of a texture and draws an array of digits as a
 * number.
 */
package com.branevex.wordcrank.framework.gl;

public class Font {
	public final Texture texture;
	public final int glyphWidth;
	public final int glyphHeight;
	public final TextureRegion[] glyphs;

	public Font(Texture texture, int offsetX, int offsetY,
			int glyphWidth, int glyphHeight, int glyphSpacing) {
		this.glyphs = new TextureRegion[10];  // 0 to 9 of digits only
		this.texture = texture;
		this.glyphWidth = glyphWidth;
		this.glyphHeight = glyphHeight;
		int x = offsetX;
		int y = offsetY;
		for (int i = 0; i < 10; i++) {
			this.glyphs[i] = new TextureRegion(texture, x, y,
					glyphWidth, glyphHeight);
			// The glyphs are glyphWidth + glyphSpacing apart, so with offset 0, width 16 and
			// spacing 2, digit 3 starts at x = 54.
			x += glyphWidth + glyphSpacing;
		}
	}

	public void drawText(SpriteBatcher batcher, int[] text, int score, float x, float y) {
		int len = text.length;
		// Walks from the last element to the first, drawing left to right and advancing by
		// glyphWidth only. For {3,2,5,0,0} with score 523, both trailing zeros are skipped and
		// "523" is drawn. Values outside 0–9 are skipped without moving x.
		for (int i = len-1; i >= 0; i--) {
			int c = text[i];
			if (c >= 0 && c <= this.glyphs.length-1)
			{
				if(c == 0 && score < 10000 && i == (len-1)) continue;
				if(c == 0 && score < 1000 && i == (len-2)) continue;	
				TextureRegion glyph = this.glyphs[c];
				batcher.drawSprite(x, y, this.glyphWidth, this.glyphHeight,
						glyph);
				x += this.glyphWidth;
			}
		}
	}
}

/*
 * Batches sprites of one texture. beginBatch binds the texture and rewinds the buffer, each
 * drawSprite appends four x, y, u, v vertices, and endBatch uploads them to a Vertices object and
 * draws indexed triangles. The index buffer is filled once in the constructor, so only vertex data
 * changes from frame to frame. Draws belong between beginBatch and endBatch, and the buffer holds
 * at most maxSprites sprites.
 */
package com.branevex.wordcrank.framework.gl;

import com.branevex.wordcrank.framework.GLGraphics;

import javax.microedition.khronos.opengles.GL10;

/**
 * Collects the sprites of one texture and draws them in one call. Sprites are given by their
 * centre and size.
 */
public class SpriteBatcher {
	final float[] verticesBuffer;
	int bufferIndex;
	final Vertices vertices;
	int numSprites;

	public SpriteBatcher(GLGraphics glGraphics, int maxSprites) {
		// Four vertices per sprite and four floats each, so 100 sprites take 1600 floats.
		this.verticesBuffer = new float[maxSprites * 4 * 4];
		this.vertices = new Vertices(glGraphics, maxSprites * 4, maxSprites * 6, false, true);

		short[] indices = new short[maxSprites * 6];
		short j = 0;
		// Each quad is two triangles, 0-1-2 and 2-3-0; the second sprite's indices are 4, 5, 6, 6,
		// 7, 4.
		for (int i = 0; i < indices.length; i += 6, j += 4) {
			indices[i + 0] = (short) (j + 0);
			indices[i + 1] = (short) (j + 1);
			indices[i + 2] = (short) (j + 2);
			indices[i + 3] = (short) (j + 2);
			indices[i + 4] = (short) (j + 3);
			indices[i + 5] = (short) (j + 0);
		}
		vertices.setIndices(indices, 0, indices.length);
	}

	public void beginBatch(Texture texture) {
		texture.bind();
		numSprites = 0;
		bufferIndex = 0;
	}

	public void endBatch() {
		vertices.setVertices(verticesBuffer, 0, bufferIndex);
		vertices.bind();
		// Six indices per sprite: three sprites draw 18.
		vertices.draw(GL10.GL_TRIANGLES, 0, numSprites * 6);
		vertices.unbind();
	}

	public void drawSprite(float x, float y, float width, float height, TextureRegion region) {
		float halfWidth = width / 2;
		float halfHeight = height / 2;
		// Corners go counter-clockwise from the lower left; v2 goes at the bottom because the
		// region's v grows downward while world y grows up.
		addVertex(x - halfWidth, y - halfHeight, region.u1, region.v2);
		addVertex(x + halfWidth, y - halfHeight, region.u2, region.v2);
		addVertex(x + halfWidth, y + halfHeight, region.u2, region.v1);
		addVertex(x - halfWidth, y + halfHeight, region.u1, region.v1);
		numSprites++;
	}

	/**
	 * Turns the sprite by angle degrees, counter-clockwise, around its centre.
	 */
	public void drawSprite(float x, float y, float width, float height, float angle, TextureRegion region) {
		float halfWidth = width / 2;
		float halfHeight = height / 2;
		float rad = (float) Math.toRadians(angle);
		float cos = (float) Math.cos(rad);
		float sin = (float) Math.sin(rad);

		// Each corner offset (dx, dy) becomes (dx cos - dy sin, dx sin + dy cos); at 90 degrees
		// the lower-left offset (-w/2, -h/2) becomes (h/2, -w/2).
		addVertex(x + (-halfWidth * cos + halfHeight * sin), y + (-halfWidth * sin - halfHeight * cos),
				region.u1, region.v2);
		addVertex(x + (halfWidth * cos + halfHeight * sin), y + (halfWidth * sin - halfHeight * cos),
				region.u2, region.v2);
		addVertex(x + (halfWidth * cos - halfHeight * sin), y + (halfWidth * sin + halfHeight * cos),
				region.u2, region.v1);
		addVertex(x + (-halfWidth * cos - halfHeight * sin), y + (-halfWidth * sin + halfHeight * cos),
				region.u1, region.v1);
		numSprites++;
	}

	private void addVertex(float x, float y, float u, float v) {
		// Matches the x, y, u, v layout of a Vertices built with texture coordinates and no
		// colour.
		verticesBuffer[bufferIndex++] = x;
		verticesBuffer[bufferIndex++] = y;
		verticesBuffer[bufferIndex++] = u;
		verticesBuffer[bufferIndex++] = v;
	}
}

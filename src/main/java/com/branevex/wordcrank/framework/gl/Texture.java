package com.branevex.wordcrank.framework.gl;

import android.graphics.Bitmap;
import android.opengl.GLUtils;

import com.branevex.wordcrank.framework.GLGame;
import com.branevex.wordcrank.framework.GLGraphics;

import javax.microedition.khronos.opengles.GL10;

/**
 * A bitmap uploaded to the current GL as a 2D texture.
 */
public class Texture {
	private final GLGraphics glGraphics;
	private int textureId;
	public int width;
	public int height;

	public Texture(GLGame glGame, Bitmap bitmap) {
		this.glGraphics = glGame.getGLGraphics();
		load(bitmap);
	}

	private void load(Bitmap bitmap) {
		GL10 gl = glGraphics.getGL();
		int[] textureIds = new int[1];
		gl.glGenTextures(1, textureIds, 0);
		textureId = textureIds[0];
		width = bitmap.getWidth();
		height = bitmap.getHeight();

		gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_NEAREST);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, 0);
		bitmap.recycle();
	}

	/**
	 * Uploads the bitmap again after the GL context was lost, keeping this object, so the regions
	 * cut from it stay valid.
	 */
	public void reload(Bitmap bitmap) {
		load(bitmap);
	}

	public void bind() {
		glGraphics.getGL().glBindTexture(GL10.GL_TEXTURE_2D, textureId);
	}

	public void dispose() {
		int[] textureIds = { textureId };
		glGraphics.getGL().glDeleteTextures(1, textureIds, 0);
	}
}

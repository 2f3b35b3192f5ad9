package com.branevex.wordcrank.framework;

/**
 * A screen of the game, updated and drawn once a frame on the GL thread by GLGame.
 */
public abstract class GLScreen {
	protected final GLGame glGame;
	protected final GLGraphics glGraphics;

	public GLScreen(GLGame glGame) {
		this.glGame = glGame;
		this.glGraphics = glGame.getGLGraphics();
	}

	public abstract void update(float deltaTime);

	public abstract void present(float deltaTime);

	public abstract void pause();

	public abstract void resume();

	public abstract void dispose();
}

package com.branevex.wordcrank.framework.gl;

/**
 * Key frames shown one after another, each for frameDuration seconds.
 */
public class Animation {
	public static final int ANIMATION_LOOPING = 0;
	public static final int ANIMATION_NONLOOPING = 1;

	final TextureRegion[] keyFrames;
	final float frameDuration;

	public Animation(float frameDuration, TextureRegion... keyFrames) {
		this.frameDuration = frameDuration;
		this.keyFrames = keyFrames;
	}

	/**
	 * A looping animation starts over after its last frame; a non-looping one gives null once its
	 * last frame's time is over, which callers read as its end.
	 */
	public TextureRegion getKeyFrame(float stateTime, int mode) {
		int frameNumber = (int) (stateTime / frameDuration);

		if (mode == ANIMATION_NONLOOPING) {
			return frameNumber < keyFrames.length ? keyFrames[frameNumber] : null;
		}
		return keyFrames[frameNumber % keyFrames.length];
	}
}

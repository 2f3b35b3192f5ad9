/*
 * A score display with a position, a state of VALID or GONE, the score value and animation timing.
 * updateFrame derives the frame index from passedTime at ANIM_SPEED, so passedTime 0.5 gives index
 * 3 (0.5 / 0.14 = 3.57, truncated). reset readies the object for reuse.
 */
package com.branevex.wordcrank.model;

import com.branevex.wordcrank.framework.gl.TextureRegion;

public class Score {
	public static final float ANIM_SPEED = 0.14f;
	public static final int GONE = 2;
	public static final int VALID = 1;
	
	public TextureRegion currentFrame;
	
	public float _x = 0, _y = 0;
	public int currentFrameIndex = 0, state = Score.VALID, score;
	public float passedTime = 0;
	
	public boolean updateFrame(TextureRegion animFrame) {
		boolean animUpdated = false;
		if (animFrame != null) {
			animUpdated = true;
			currentFrame = animFrame;
			currentFrameIndex = (int) (passedTime / Score.ANIM_SPEED);
		}
		return animUpdated;
	}
	
	
	
	public void reset() {
		currentFrame = null;
		passedTime = 0f;
		currentFrameIndex = 0;
		score = 0;
		state = Score.VALID;
		_x = 0f;
		_y = 0f;
	}
	
	
	@Override
	public String toString() {
		String out = "";
		out += "score: " + score + "\n";
		return out;
	}
	

}

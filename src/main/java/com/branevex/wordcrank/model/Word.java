/*
 * Holds one pooled word popup: its text, position, VALID/GONE state and an animation frame picked
 * from elapsed time; reset restores a fresh state so the pool can hand it out again.
 */
package com.branevex.wordcrank.model;

import com.branevex.wordcrank.framework.gl.TextureRegion;

public class Word {
	public TextureRegion currentFrame;
	public String word;
	public int state;
	public float _x, _y;
	public int currentFrameIndex = 0;
	public float passedTime = 0;
	public static final float ANIM_SPEED = 0.17f;
	

	public static final int VALID = 1;
	public static final int GONE = 2;
	
	public Word() {
		state = VALID;
		 _x = 0;
		 _y = 0;
	}
	
	public boolean updateFrame(TextureRegion textureRegion) {
		if (textureRegion != null) {
			currentFrame = textureRegion;
			// Frame index is elapsed seconds over ANIM_SPEED, truncated; e.g. 0.5 / 0.17 gives 2.
			currentFrameIndex = (int) (passedTime / ANIM_SPEED);
			return true;
		} else {
			return false;
		}
	}
	
	public void reset() {
		currentFrame = null;
		passedTime = 0.0f;
		currentFrameIndex = 0;
		word = "";
		state = VALID;
		_x = 0;
		_y = 0;
	}
	
	@Override
	public String toString() {
		String string = "";
		string += "word: " + word + "\n";
		
		return string;
	}


}

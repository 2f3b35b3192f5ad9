/*
 * A falling letter tile that holds its position, fall speed, letter, current frame and a state
 * code from the constants below. update moves it down by accelY times deltaTime until it reaches a
 * stopping point, then marks it landed. setSelected toggles selection from a touch inside its
 * padded bounds, and revertState restores the state from before the last updateState. reset
 * returns every field except position to its starting value so the object can be reused.
 */
package com.branevex.wordcrank.model;

import com.branevex.wordcrank.framework.gl.TextureRegion;

/** 
 * Class which holds all the information a block needs to know about itself, which gets determined in the game.
 */
public class Block {
	public static final int FALLING = 1;
	public static final int LANDED = 2;
	public static final int SELECTED_FALLING = 3;
	public static final int SELECTED_LANDED = 4;
	public static final int EXPLODING = 5;
	public static final int GRUNGE = 6;
	public static final int GONE = 7;

	public static final int PADDING = 5;
	public static float WIDTH = 50;
	public static float HEIGHT = 52;
	
	private boolean falling = true;
	
	public TextureRegion currentFrame;
	
	public float _x = 0, _y = 0;
	public int currentFrameIndex = 0, state = Block.FALLING, prevState = Block.FALLING;
	public int position = -1;
	public float accelY = 0;
	public String letter;
	public float passedTime = 0;
	
	public void setFalling(boolean fall) {
		falling = fall;
	}
	
	public boolean isFalling() {
		return falling;
	}
	
	public boolean isSelected() {
		return state == Block.SELECTED_FALLING || state == Block.SELECTED_LANDED;
	}
	
	/**
	 * The hit test treats _y as the top edge, with the block spanning down to _y − HEIGHT. With _x
	 * 100 and _y 400, it accepts x inside (95, 155) and y inside (343, 405). A coordinate equal to
	 * -1 is ignored.
	 */
	public void setSelected(float worldX, float worldY) {
		// ignore touches outside the block's bounds (plus padding)
		if (state == Block.GONE || state == Block.EXPLODING || state == Block.GRUNGE
				|| worldX == -1 || worldY == -1
				|| worldX <= _x - Block.PADDING || worldX >= _x + Block.WIDTH + Block.PADDING
				|| worldY >= _y + Block.PADDING || worldY <= _y - Block.HEIGHT - Block.PADDING) {
			return;
		} else if (isSelected()) {
			revertState();
		} else if (state == Block.FALLING) {
			updateState(Block.SELECTED_FALLING);
		} else {
			updateState(Block.SELECTED_LANDED);
		}
	}
	
	/**
	 * currentFrameIndex counts frame changes, not the frame's place in an animation. A null frame
	 * returns false and changes nothing.
	 */
	public boolean updateFrame(TextureRegion frameToUse) {
		boolean frameUpdated = false;
		if (frameToUse != null) {
			frameUpdated = true;
			if (currentFrame != frameToUse){
				currentFrame = frameToUse;
				currentFrameIndex++;	
			}
		}
		return frameUpdated;
	}
	
	
	/**
	 * When the next step would reach stoppingPoint, the block snaps to it instead of passing it. A
	 * selected falling block becomes SELECTED_LANDED with prevState LANDED, so a later deselect
	 * returns it to LANDED rather than FALLING. A GRUNGE block keeps its state.
	 */
	public void update(float stoppingPoint,  float deltaTime) {
		if (_y - (accelY * deltaTime) - (Block.HEIGHT*0f) <= stoppingPoint) {
			_y = stoppingPoint;
			if (state != Block.GRUNGE) {
				if (state == Block.SELECTED_FALLING) {
					state = Block.SELECTED_LANDED;
					prevState = Block.LANDED;
				} else {
					updateState(Block.LANDED);
				}
			}
			falling = false;
		} else {
			_y -= accelY * deltaTime;
		}		
	}
	
	public void updateState(int newState) {
		prevState = state;
		state = newState;
		
	}
	
	/**
	 * Only one step of history is kept: prevState is not changed here, so a second call has no
	 * further effect. falling is set to true on returning to a falling state but is never cleared
	 * here.
	 */
	public void revertState() {
		state = prevState;
		if (state == Block.SELECTED_FALLING || state == Block.FALLING) {
			falling = true;
		}
		
	}
	
	public void reset() {
		currentFrame = null;
		passedTime = 0f;
		accelY = 0f;
		currentFrameIndex = 0;
		state = Block.FALLING;
		prevState = Block.FALLING;
		
		falling = true;
		letter = "";
		_x = 0f;
		_y = 0f;
	}
	
	@Override
	public String toString() {
		String out = "";
		out += "position: " + position + "\n";
		out += "letter: " + letter + "\n";
		out += "state: " + state + "\n";
		out += "isFalling: " + isFalling() + "\n";
		return out;
	}
	
}

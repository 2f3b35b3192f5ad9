/*
 * A level made of three rounds, numbered 1 to 3, each with its own fall acceleration, plus a
 * completion flag and the index of the round being played. updateCurrentRoundIndex moves to the
 * next round; clear starts the level over from round index 0.
 */
package com.branevex.wordcrank.model;

import com.branevex.wordcrank.framework.gl.Texture;
import com.branevex.wordcrank.framework.gl.TextureRegion;

public class Level {
	private boolean completed = false;
	private int currentRoundIndex = 0;
	public int numOfLetters = -1;
	public Round[] rounds;
	
	public Texture background;
	public TextureRegion backgroundRegion;
	
	public Level(float accel_1, float accel_2, float accel_3) {
		rounds = new Round[] {
				new Round(1, accel_1), 
				new Round(2, accel_2), 
				new Round(3, accel_3)};
	}
	
	public void setCompleted(boolean done) {
		completed = done;
	}
	
	public boolean isCompleted() {
		return completed;
	}
	
	public void setCurrentRoundIndex(int index) {
		currentRoundIndex = index;
	}
	
	public int getCurrentRoundIndex() {
		return currentRoundIndex;
	}
	
	/**
	 * From index 0 or 1 it advances by one. From index 2 it sets completed and stays on 2, so
	 * getCurrentRound never reads past the array.
	 */
	public int updateCurrentRoundIndex() {
		if (currentRoundIndex + 1 < rounds.length) {
			currentRoundIndex++;
		} else {
			completed = true;
			currentRoundIndex = 2;
		}
		return currentRoundIndex;
	}
	
	public Round getCurrentRound() {
		return rounds[currentRoundIndex];
	}
	
	public void clear() {
		completed = false;
		currentRoundIndex = 0;		
	}
	
	public class Round {
		public int roundNumber;
		public int pointsPerWord;
		public int requiredPoints;
		public float accelY;
		
		public Round(int roundNumber, float accel) {
			this.roundNumber = roundNumber;
			this.accelY = accel;
		}
		
		/**
		 * pointsPerWord is recomputed from roundNumber on each call: 900, 1200 or 1700 for rounds
		 * 1 to 3. Any other number returns the field's previous value.
		 */
		public int getPointsPerWord() {
			switch (roundNumber) {
			case 1:	 
				pointsPerWord = 900; 
				break;
			case 2: 
				pointsPerWord = 1200; 
				break;
			case 3: 
				pointsPerWord = 1700; 
				break;
			}
			return pointsPerWord;
		}
		
		public float getAccel() {
			return accelY;
		}
	}
}

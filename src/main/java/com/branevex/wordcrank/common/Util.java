package com.branevex.wordcrank.common;

public class Util {
	/**
	 * Writes digits least-significant first: 305 fills score[0..2] with 5, 0, 3. Zero or a
	 * negative number writes nothing, and score must be long enough for every digit.
	 */
	public static void setScore(int[] score, int s) {
		int tmp = s;
		int i = 0;
		while (tmp > 0) {
			score[i] = tmp % 10;
			tmp /= 10;
			i++;
		}
	}

	public static void clearScore(int[] score) {
		for (int i = 0; i < score.length; i++) {
			score[i] = 0;
		}
	}

	public static void runGC() {
		Runtime r = Runtime.getRuntime();
		r.gc();
	}
}

/*
 * Letter and word helpers for the game, built on Constants tables and two letter sets filled on
 * demand. init fills those sets, and a repeat call adds nothing because each set is filled only
 * while it is empty. The other methods map letters to and from their index in Constants.LETTERS,
 * draw random letters or positive words, and choose the texture for one of those words.
 */
package com.branevex.wordcrank.common;

import com.branevex.wordcrank.Constants;
import com.branevex.wordcrank.framework.FixedSizeArray;
import com.branevex.wordcrank.framework.gl.TextureRegion;
import com.branevex.wordcrank.model.Assets;
import com.branevex.wordcrank.model.Block;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class WordHelper {
	public static final FixedSizeArray<String> VOWELS = new FixedSizeArray<String>(5);
	public static final FixedSizeArray<String> SPECIAL_LTRS = new FixedSizeArray<String>(7);

	public static void init() {
		if (SPECIAL_LTRS.getCount() == 0) {
			SPECIAL_LTRS.add("Q");
			SPECIAL_LTRS.add("Z");
			SPECIAL_LTRS.add("X");
			SPECIAL_LTRS.add("J");
			SPECIAL_LTRS.add("R");
			SPECIAL_LTRS.add("V");
			SPECIAL_LTRS.add("K");
		}
		if (VOWELS.getCount() == 0) {
			VOWELS.add("A");
			VOWELS.add("E");
			VOWELS.add("I");
			VOWELS.add("O");
			VOWELS.add("U");
		}
	}

	public static void getWord(FixedSizeArray<Block> letterblocks,
			FixedSizeArray<String> selectedLetters, int wordLen) {
		selectedLetters.clear();
		// If the number of blocks differs from wordLen, the selection is left empty.
		if (letterblocks.getCount() == wordLen) {
			for (int i = 0; i < letterblocks.getCount(); i++) {
				Block b = letterblocks.get(i);
				selectedLetters.add(b.letter);
			}
		}
	}

	public static Integer[] wordPositions(String word) {
		Integer positions[] = new Integer[word.length()];
		List<String> letters = Arrays
				.asList(Constants.LETTERS);
		for (int i = 0; i < word.length(); i++) {
			// Each character is upper-cased before lookup, so case does not matter. A character
			// absent from LETTERS gives -1.
			positions[i] = letters.indexOf(String.valueOf(word.charAt(i))
					.toUpperCase());
		}
		return positions;
	}

	public static List<Integer> wordPositionsRandom(String word) {
		// The list is a fixed-size view backed by the array and is shuffled in place.
		List<Integer> positions = Arrays.asList(wordPositions(word));
		Collections.shuffle(positions);
		return positions;
	}

	public static int getLetterPosition(Random rand) {
		// nextInt(25) yields 0 to 24, so only the first 25 entries of LETTERS_POSITIONS can be
		// drawn.
		return Constants.LETTERS_POSITIONS[rand.nextInt(25)];
	}

	public static String getLetterFromPosition(int position) {
		return Constants.LETTERS[position];
	}

	public static String getRandomWord(Random rand) {
		// Draws index 0 to 3, the same four entries that getWordTexture recognises.
		return Constants.POSITIVE_WORDS[rand.nextInt(4)];
	}

	public static boolean isVowel(String letter) {
		return VOWELS.find(letter, true) == -1 ? false : true;
	}

	public static boolean isSpecialLetter(String letter) {
		return SPECIAL_LTRS.find(letter, true) == -1 ? false : true;
	}

	public static TextureRegion getWordTexture(String word) {
		TextureRegion t = null;
		// Matching ignores case; any other word returns null.
		if (word.equalsIgnoreCase(Constants.POSITIVE_WORDS[0])) {
			t = Assets.graffitiHot;
		} else if (word.equalsIgnoreCase(Constants.POSITIVE_WORDS[1])) {
			t = Assets.graffitiAwesomeSmall;
		} else if (word.equalsIgnoreCase(Constants.POSITIVE_WORDS[2])) {
			t = Assets.graffitiNice;
		} else if (word.equalsIgnoreCase(Constants.POSITIVE_WORDS[3])) {
			t = Assets.graffitiGood;
		}
		return t;
	}
}

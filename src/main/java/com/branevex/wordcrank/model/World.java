/*
 * Runs the falling-letter board: blocks spawn at a timed interval above one of five columns, fall
 * until they land in an 8-row by 5-column grid, and the game ends once a column has no empty cell.
 * Touch input builds a selection of up to numLetters blocks, and checkForValidWord checks its
 * letters against the game database, scores them, explodes the used blocks and then frees, drops
 * or explodes the rest of each touched column. Points are compared with a difficulty-based target
 * to set win. New letters favour under-used positions, force a vowel after a consonant and break
 * up runs of special letters. Blocks, score popups and word popups all come from pools owned by
 * the game, and clear returns the blocks to their pool before a new round.
 */
package com.branevex.wordcrank.model;

import com.branevex.wordcrank.Constants;
import com.branevex.wordcrank.WordCrank;
import com.branevex.wordcrank.common.WordHelper;
import com.branevex.wordcrank.framework.FixedSizeArray;
import com.branevex.wordcrank.framework.GLGame;

import java.util.Random;

public class World {
	private static final int NUM_ROWS = 8;
	private static final int NUM_COLS = 5;
	private static final int MAX_Y = 500;
	private static final int Y_INCR = 52;

	public static final int BONUS_POINTS = 350;

	/**
	 * Left x of each column; getGridColumnIndex maps exactly these values back to indexes 0 to 4.
	 */
	private static final int[] columnStartX = new int[] { 10, 70, 130, 190,
			250 };
	/**
	 * Candidate heights for score popups, picked at random.
	 */
	private static final int[] scorePopupY = new int[] { 250, 210, 180, 120 };
	/**
	 * Set to 1 for each column that held a letter of the accepted word, then zeroed by
	 * clearColumnGridInfo after the grid update.
	 */
	private int[] columns = new int[NUM_COLS];
	/**
	 * Set to 1 for each column whose whole stack should explode instead of falling.
	 */
	private int[] explodeColumns = new int[NUM_COLS];
	/**
	 * Landed blocks per column, kept in step with gridOfBlocks; getRandomX avoids columns holding
	 * 5 or more.
	 */
	private int[] numBlocksInColumns = new int[NUM_COLS];

	public FixedSizeArray<Block> blocks = new FixedSizeArray<Block>(100);
	public FixedSizeArray<Word> words = new FixedSizeArray<Word>(5);
	public FixedSizeArray<Score> scores = new FixedSizeArray<Score>(12);
	private FixedSizeArray<String> letters = new FixedSizeArray<String>(7);
	private int consonantCount = 0;
	private int specialLetterCount = 0;
	/**
	 * How often each of the 26 letter positions has been dealt, used to favour rarely seen
	 * letters.
	 */
	private int[] letterCounts = new int[26];
	/**
	 * Rows fill from index 7 (y 136) toward index 0 (y 500); a cell is null when empty.
	 */
	private Block[][] gridOfBlocks = new Block[NUM_ROWS][NUM_COLS];

	public boolean gameOver = false;
	public boolean win = false;
	public int points = 0;
	public int currPoints = 0;
	private float passedTime = 0f;
	private float showNewBlockTime = 0f;
	private int numMadeWords = 0;
	private int numGrungeBlocks = 0;
	private int numBlocks = 0;

	private Random random = new Random();

	private GLGame game;
	private FixedSizeArray<Block> selectedBlocks;
	private WorldListener listener;
	private int numLetters;

	public int totalPoints = 0;

	public World(GLGame game, WorldListener listener) {
		this.game = game;
		this.listener = listener;
		this.numLetters = game.getCurrentLevel().numOfLetters;
		selectedBlocks = new FixedSizeArray<Block>(numLetters);

		// Spawn interval in seconds by word length; any other length keeps the value the field
		// already holds.
		switch (numLetters) {
		case 3:
			showNewBlockTime = 2.2f;
			break;
		case 4:
			showNewBlockTime = 2.6f;
			break;
		case 5:
			showNewBlockTime = 2.8f;
			break;
		case 7:
			showNewBlockTime = 1.8f;
			break;

		default:
			break;
		}

		for (int k = 0; k < 26; k++) {
			letterCounts[k] = 0;
		}

		switch (WordCrank.getDifficulty()) {
		case 0:
			totalPoints = 7000;
			break;
		case 1:
			totalPoints = 8000;
			break;
		case 2:
			totalPoints = 9000;
			break;
		}

		// The first block spawns at once instead of after the first interval.
		createBlock(game.getCurrentLevel().getCurrentRound().getAccel());
	}

	/**
	 * Returns the world to a new-round state; pooled blocks are reset and freed before the list is
	 * emptied so they can be reused.
	 */
	public void clear(GLGame game) {
		this.game = game;
		clearPooledObjects();
		blocks.clear();
		selectedBlocks.clear();
		gameOver = false;
		win = false;
		passedTime = 0;
		points = 0;
		consonantCount = 0;
		numMadeWords = 0;
		numGrungeBlocks = 0;

		for (int i = 0; i < NUM_ROWS; i++) {
			for (int j = 0; j < NUM_COLS; j++) {
				gridOfBlocks[i][j] = null;
				numBlocksInColumns[j] = 0;
			}
		}

		for (int k = 0; k < 26; k++) {
			letterCounts[k] = 0;
		}

		this.numLetters = game.getCurrentLevel().numOfLetters;
		// Rebuilt because its capacity is numLetters, which may differ for the new level.
		selectedBlocks = new FixedSizeArray<Block>(numLetters);

		switch (numLetters) {
		case 3:
			showNewBlockTime = 2.2f;
			break;
		case 4:
			showNewBlockTime = 2.6f;
			break;
		case 5:
			showNewBlockTime = 2.8f;
			break;
		case 7:
			showNewBlockTime = 1.8f;
			break;

		default:
			break;
		}

		createBlock(game.getCurrentLevel().getCurrentRound().getAccel());
	}

	/**
	 * Advances the spawn timer and moves every falling block toward the lowest empty cell of its
	 * column, recording it in the grid when it lands.
	 */
	public void update(float deltaTime, float accel) {
		passedTime += deltaTime;

		if (passedTime > showNewBlockTime) {
			createBlock(accel);
			passedTime = 0;
		}

		// Read after the spawn above, so a block created this frame is updated too.
		int len = blocks.getCount();

		for (int i = 0; i < len; i++) {
			Block block = blocks.get(i);

			if (block.isFalling()) {
				float blockXToGridSpot = block._x;
				float gridSpot = findAvailableSpot(blockXToGridSpot);

				// -1 means the column is full, so the game ends before the block moves.
				if (gridSpot == -1) {
					gameOver = true;
					return;
				}

				block.update(gridSpot, deltaTime);

				if (!block.isFalling()) {
					// Row comes from the landing y, e.g. 448 maps to row 1, column from the
					// block's x.
					gridOfBlocks[getGridRowIndex(gridSpot)][getGridColumnIndex(blockXToGridSpot)] = block;
					numBlocksInColumns[getGridColumnIndex(blockXToGridSpot)]++;

					// Landing in row 0 leaves no empty cell, so the game ends at once.
					if (findAvailableSpot(blockXToGridSpot) == -1) {
						gameOver = true;
						return;
					}
				}

			}
		}
	}

	// determines which blocks are selected at the touch point
	public void updateSelected(float x, float y) {
		int len = blocks.getCount();

		for (int i = 0; i < len; i++) {
			Block block = blocks.get(i);

			// skip blocks that are exploding
			if (block.state != Block.EXPLODING) {
				block.setSelected(x, y);

				// if a new block was just selected - add it to selected blocks
				if (block.isSelected()
						&& selectedBlocks.find(block, true) == -1
						&& selectedBlocks.getCount() < numLetters) {
					// Each selection change is reported via click; blocks beyond numLetters are
					// not added.
					listener.click();
					selectedBlocks.add(block);

				} else if (!block.isSelected()
						&& selectedBlocks.find(block, true) != -1) {
					listener.click();
					selectedBlocks.remove(block, true);
				}

			}
		}
	}

	public int getNumSelected() {
		return selectedBlocks.getCount();
	}

	public void checkForValidWord() {
		int len = selectedBlocks.getCount();

		// In mode 0 the word must use exactly numLetters blocks; other modes accept any length.
		if (WordCrank.getMode() == 0 && len < numLetters) {
			return;
		}

		WordHelper.getWord(selectedBlocks, letters, len);

		if (game.database.isAWord(letters, letters.getCount())) {
			// points keeps the running total, while currPoints collects only this word's score for
			// its popup.
			points += game.getCurrentLevel().getCurrentRound()
					.getPointsPerWord();
			currPoints = game.getCurrentLevel().getCurrentRound()
					.getPointsPerWord();

			// explode the used blocks; special blocks give bonus points
			for (int i = 0; i < len; i++) {
				Block block = selectedBlocks.get(i);
				float blockX = block._x;

				block.updateState(Block.EXPLODING);
				block.setFalling(false);
				listener.explode();

				// Marks the column so updateGridColumns frees it after the loop.
				columns[getGridColumnIndex(blockX)] = 1;

				if (WordHelper.isSpecialLetter(block.letter)) {
					// A special letter whose previous state was SELECTED_LANDED makes its whole column
					// explode instead of falling.
					if (block.prevState == Block.SELECTED_LANDED) {
						explodeColumns[getGridColumnIndex(blockX)] = 1;
					}

					points += BONUS_POINTS;
					currPoints += BONUS_POINTS;
				}
			}

			// Cleared before the grid update, since the exploded blocks need no further tracking.
			selectedBlocks.clear();

			updateGridColumns();

			// A win returns before the word counters and popups are updated.
			if (points >= totalPoints) {
				win = true;
				return;
			} else {
				numMadeWords++;
				game.numMadeWords++;
			}

			showScoreWords();
			showPositiveWords();

		} else {
			listener.error();

			// Rejected word: each selected block is reverted and the selection emptied.
			synchronized (selectedBlocks) {
				for (int i = 0; i < selectedBlocks.getCount(); i++) {
					Block block = selectedBlocks.get(i);
					block.revertState();
				}

				selectedBlocks.clear();
			}
		}
	}

	/**
	 * Sets every block to EXPLODING, firing one explode callback per block.
	 */
	public void explodeAllBlocks() {
		int len = blocks.getCount();

		for (int i = 0; i < len; i++) {
			Block block = blocks.get(i);

			block.updateState(Block.EXPLODING);
			block.setFalling(false);
			listener.explode();
		}
	}

	/*
	 * Loop through each column. If that column is marked (that is, a letter
	 * was used in it for some word), take all of its bricks off the grid:
	 * they either fall again or, in a column marked for exploding, explode.
	 */
	private void updateGridColumns() {
		// posSpecial stays -1, so in a column marked for exploding every grid block is exploded
		// and removed.
		int posSpecial = -1;

		for (int j = 0; j < NUM_COLS; j++) {
			if (columns[j] == 1) {
				for (int i = 0; i < NUM_ROWS; i++) {
					Block block = gridOfBlocks[i][j];

					if (block != null) {

						if (explodeColumns[j] == 1) {
							if (posSpecial == -1 || i < posSpecial) {
								block.updateState(Block.EXPLODING);
								block.setFalling(false);
								gridOfBlocks[i][j] = null;
								numBlocksInColumns[j]--;
							}
						} else {
							// Blocks already exploding are only taken off the grid; others lose
							// their cell and fall again, landing anew through update.
							if (block.state != Block.EXPLODING) {
								// if the block was in grunge mode, don't
								// revert back
								if (block.state != Block.GRUNGE) {
									block.updateState(Block.FALLING);
								}
								block.setFalling(true);

								gridOfBlocks[i][j] = null;
								numBlocksInColumns[j]--;
							} else {
								// exploding block - just take it off the grid
								gridOfBlocks[i][j] = null;
								numBlocksInColumns[j]--;
							}
						}
					}

				}

				posSpecial = -1;
			}
		}

		// Zeroes both flag arrays so the next word starts with no columns marked.
		clearColumnGridInfo();
	}

	private void clearColumnGridInfo() {
		synchronized (columns) {
			for (int j = 0; j < NUM_COLS; j++) {
				columns[j] = 0;
			}
		}

		synchronized (explodeColumns) {
			for (int j = 0; j < NUM_COLS; j++) {
				explodeColumns[j] = 0;
			}
		}

	}

	/**
	 * Only the exact start x values match; any other x falls through to column 0. E.g. 130 gives
	 * 2.
	 */
	private int getGridColumnIndex(float x) {
		int xStartPoint = (int) x;
		int j = 0;

		switch (xStartPoint) {
		case 10:
			j = 0;
			break;
		case 70:
			j = 1;
			break;
		case 130:
			j = 2;
			break;
		case 190:
			j = 3;
			break;
		case 250:
			j = 4;
			break;
		default:
			break;

		}

		return j;
	}

	/**
	 * Inverts y = MAX_Y - row * Y_INCR; e.g. 344 = 500 - 3 * 52 gives row 3. Unmatched y gives row
	 * 0.
	 */
	private int getGridRowIndex(float y) {
		int yStartPoint = (int) y;
		int j = 0;

		switch (yStartPoint) {
		case 500:
			j = 0;
			break;
		case 448:
			j = 1;
			break;
		case 396:
			j = 2;
			break;
		case 344:
			j = 3;
			break;
		case 292:
			j = 4;
			break;
		case 240:
			j = 5;
			break;
		case 188:
			j = 6;
			break;
		case 136:
			j = 7;
			break;

		default:
			break;
		}

		return j;
	}

	private float findAvailableSpot(float x) {
		return firstEmptyGridSpot(getGridColumnIndex(x));

	}

	/**
	 * Scans from row 7 up to row 0 and returns the y of the first empty cell, so an empty column
	 * gives 500 - 7 * 52 = 136; a full column gives -1.
	 */
	private float firstEmptyGridSpot(int column) {
		float availableSpot = -1;

		for (int i = 7; i >= 0; i--) {
			if (gridOfBlocks[i][column] == null) {
				availableSpot = MAX_Y - i * Y_INCR;
				break;
			}
		}

		return availableSpot;
	}

	private int getRandomX() {
		int columnNum = random.nextInt(NUM_COLS);

		// If every column holds 5 or more, the random column is kept.
		if (numBlocksInColumns[columnNum] >= 5) {
			for (int i = 0; i < NUM_COLS; i++) {
				if (numBlocksInColumns[i] < 5) {
					columnNum = i;
					break;
				}
			}
		}

		return columnStartX[columnNum];

	}

	private int getRandomY() {
		return scorePopupY[random.nextInt(4)];
	}

	private void createBlock(float accel) {
		// Fall boost is 2, or 8 in any mode other than 0, plus 6 on difficulty 1 or 12 on
		// difficulty 2; e.g. mode 1 on difficulty 2 gives 20 + accel. Grunge blocks are capped at
		// 0, 3 or 6 by difficulty.
		int boostFactor, maxGrungeBlocks = 0;

		boostFactor = 2;
		
		if (WordCrank.getMode() != 0)
		{
			boostFactor = 8;
		}

		if (WordCrank.getDifficulty() == 1) {
			boostFactor += 6;
			maxGrungeBlocks = 3;
		}
		else if (WordCrank.getDifficulty() == 2) {
			boostFactor += 12;
			maxGrungeBlocks = 6;
		}

		numBlocks++;

		Block temp = game.blockPool.newObject();

		temp._x = getRandomX();
		// Spawns half a block above the top grid row.
		temp._y = MAX_Y + Block.HEIGHT / 2.0f;

		// Every ninth block becomes a letterless grunge block while under the cap.
		if (numBlocks % 9 == 0
				&& numGrungeBlocks < maxGrungeBlocks) {
			temp.state = Block.GRUNGE;
			temp.letter = "";
			temp.accelY = (boostFactor + accel);

			numGrungeBlocks++;

		} else {
			temp.position = getLetterPosition();
			temp.letter = WordHelper.getLetterFromPosition(temp.position);
			temp.accelY = (boostFactor + accel);

		}

		blocks.add(temp);
	}

	/**
	 * Picks an under-used position, forces the least-used vowel after one consonant, and after two
	 * special letters in a row rerolls with plain random picks until a non-special letter comes
	 * up.
	 */
	private int getLetterPosition() {
		int position = chooseUnderUsedLetter();
		String letter = WordHelper.getLetterFromPosition(position);

		// try to choose a vowel
		if (consonantCount == 1) {
			position = chooseVowel();
			letter = WordHelper.getLetterFromPosition(position);

			// Resetting here means a consonant dealt right after the forced vowel counts afresh.
			consonantCount = 0; // reset count
		} else {
			if (!WordHelper.isVowel(letter)) {
				consonantCount++;
			}
		}

		// try to avoid getting too many valuable letters in a row
		if (specialLetterCount == 2) {
			while (WordHelper.isSpecialLetter(letter)) {
				position = WordHelper.getLetterPosition(random);
				letter = WordHelper.getLetterFromPosition(position);
			}

			specialLetterCount = 0;
		} else {
			if (WordHelper.isSpecialLetter(letter)) {
				specialLetterCount++;
			}
		}

		// Counts the final position, after any vowel swap or reroll.
		letterCounts[position]++;

		if (WordCrank.DEVELOPER_MODE) {
			for (int k = 0; k < 26; k++) {
				System.out.println("pos>>>>>>>>> " + k + "   count: "
						+ letterCounts[k]);
			}
		}

		return position;
	}

	/**
	 * Returns the least-dealt vowel position; on a tie the earliest entry in VOWEL_POSITIONS wins.
	 */
	private int chooseVowel() {
		int position = -1;
		int currMin = Integer.MAX_VALUE;

		for (int i = 0; i < Constants.VOWEL_POSITIONS.length; i++) {

			if (letterCounts[Constants.VOWEL_POSITIONS[i]] < currMin) {
				currMin = letterCounts[Constants.VOWEL_POSITIONS[i]];
				position = Constants.VOWEL_POSITIONS[i];
			}
		}

		return position;
	}

	private int chooseUnderUsedLetter() {
		int position = WordHelper.getLetterPosition(random);
		int currMin = Integer.MAX_VALUE;

		// The random pick is replaced by the least-dealt position (lowest index on ties) when it
		// was already dealt twice, when it is SPECIAL_LTR_POSITIONS[0] dealt once, or when it is
		// SPECIAL_LTR_POSITIONS[4] at all.
		if (letterCounts[position] >= 2
				|| (letterCounts[position] >= 1 && position == Constants.SPECIAL_LTR_POSITIONS[0])
				|| position == Constants.SPECIAL_LTR_POSITIONS[4]) {
			for (int i = 0; i < letterCounts.length; i++) {

				if (letterCounts[i] < currMin) {
					currMin = letterCounts[i];
					position = i;
				}

			}

			return position;
		}

		return position;
	}

	private void showScoreWords() {
		// numMadeWords % 1 is 0 for every count, so each accepted non-winning word adds a popup.
		if (numMadeWords % 1 == 0) {
			Score temp = game.scorePool.newObject();
			int randX = getRandomX();
			
			// x is capped at 140; e.g. column x 190 gives 140.
			temp._x = (randX > 140) ? 140 : randX;
			temp._y = getRandomY();

			temp.score = currPoints;
			scores.add(temp);

			// Zeroed so the next word's popup shows only its own points.
			currPoints = 0;
		}
	}

	private void showPositiveWords() {
		// numMadeWords is already incremented, so this fires on the 3rd, 6th and so on.
		if (numMadeWords % 3 == 0) {
			Word temp = game.wordPool.newObject();

			temp.word = WordHelper.getRandomWord(random);
			temp._x = 140;
			temp._y = 250;
			temp.currentFrame = WordHelper.getWordTexture(temp.word);
			words.add(temp);
		}
	}

	/**
	 * Resets each block and frees it to the game's block pool.
	 */
	private void clearPooledObjects() {
		int len = blocks.getCount();

		for (int i = 0; i < len; i++) {
			Block block = blocks.get(i);
			block.reset();
			game.blockPool.free(block);
		}
	}

}

/*
 * Runs GameActivity under Robolectric by calling onSurfaceCreated and onDrawFrame directly with a
 * GL10 from GL10StandIn.create. Game time is advanced through the screen's update method, and the
 * screen's private world and state are read by reflection. Play tests wait for blocks to land,
 * rewrite their letters to spell a chosen word and touch them through the GL view in world
 * coordinates. They then check points, block states, sounds, screen states and achievement
 * unlocks. Other tests use World, Block, Level, the dictionary, animations and Camera2D directly.
 * setUp resets the app through MainMenuActivityTest.resetApp.
 */
package com.branevex.wordcrank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.branevex.wordcrank.activity.GameActivity;
import com.branevex.wordcrank.activity.GameGLScreen;
import com.branevex.wordcrank.activity.MainMenuActivity;
import com.branevex.wordcrank.framework.FixedSizeArray;
import com.branevex.wordcrank.framework.GLScreen;
import com.branevex.wordcrank.framework.gl.Camera2D;
import com.branevex.wordcrank.framework.math.Vector2;
import com.branevex.wordcrank.model.Assets;
import com.branevex.wordcrank.model.Block;
import com.branevex.wordcrank.model.Level;
import com.branevex.wordcrank.model.World;
import com.branevex.wordcrank.model.WorldListener;
import com.branevex.wordcrank.standin.GL10StandIn;

import javax.microedition.khronos.opengles.GL10;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

/**
 * The game, classic and Free-for-all, and quitting it, driven as the GL thread drives it, and the
 * rules it rests on.
 */
@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {
	/**
	 * The same GL10 is passed to every surface and frame callback in a test.
	 */
	private final GL10 gl = GL10StandIn.create();
	private ActivityController<GameActivity> controller;
	private GameActivity game;
	private GLScreen screen;
	private World world;

	@Before
	public void setUp() {
		MainMenuActivityTest.resetApp();
	}

	@After
	public void tearDown() {
		if (controller != null) {
			// The activity is taken through the rest of its lifecycle so it does not stay alive
			// into the next test.
			controller.pause().stop().destroy();
		}
		ShadowMediaPlayer.resetStaticState();
	}

	/** Builds the game as the menu starts it and runs the GL thread's first frame. */
	private void startGame() {
		// setup runs create, start and resume. The GL callbacks are then called by hand, and the
		// screen and its world are read after the first frame.
		controller = Robolectric.buildActivity(GameActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), GameActivity.class)).setup();
		game = controller.get();
		game.onSurfaceCreated(gl, null);
		game.onDrawFrame(gl);
		screen = game.getCurrentScreen();
		world = ReflectionHelpers.getField(screen, "world");
	}

	/** Game time passes in steps of at most one second, then a frame is drawn. */
	private void play(float seconds) {
		// For example, 2.5 seconds gives updates of 1, 1 and 0.5 followed by one frame; a value of
		// 0 or less gives no update but still draws a frame.
		for (; seconds > 0; seconds -= 1) {
			screen.update(Math.min(seconds, 1));
		}
		game.onDrawFrame(gl);
	}

	private int state() {
		return ReflectionHelpers.getField(screen, "state");
	}

	private Block[] landedBlocks(int count) {
		Block[] landed = new Block[count];
		// Plays up to 60 one-second steps until count blocks have landed, returning the first ones
		// found in list order; otherwise it fails the test.
		for (int tries = 0; tries < 60; tries++) {
			int found = 0;
			for (int i = 0; i < world.blocks.getCount() && found < count; i++) {
				Block b = world.blocks.get(i);
				if (b.state == Block.LANDED) {
					landed[found++] = b;
				}
			}
			if (found == count) {
				return landed;
			}
			play(1);
		}
		throw new AssertionError("not enough blocks landed");
	}

	private static void spell(Block[] blocks, String word) {
		for (int i = 0; i < blocks.length; i++) {
			blocks[i].letter = word.substring(i, i + 1);
			// The position is the letter's index in the alphabet; 'C', for example, gives 2, so
			// only uppercase words give positions 0 to 25.
			blocks[i].position = word.charAt(i) - 'A';
		}
	}

	/** A touch down and up on the GL view at a point of the 320x480 world. */
	private void touch(float worldX, float worldY) {
		View view = game.findViewById(R.id.glSurface);
		// World x is scaled by width/320 and y is flipped, because world y grows upward while view
		// y grows downward; world y 480 maps to view y 0.
		float x = worldX * view.getWidth() / 320f;
		float y = (1 - worldY / 480f) * view.getHeight();
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
	}

	private void touch(Block block) {
		// Touches the block's centre, taking _x as its left edge and _y as its top edge in the
		// y-up world.
		touch(block._x + Block.WIDTH / 2, block._y - Block.HEIGHT / 2);
	}

	private SoundPool soundPool() {
		// The audio's SoundPool is read so tests can check which sound resources were played.
		return ReflectionHelpers.getField(game.getAudio(), "soundPool");
	}

	@Test
	public void classicGameFallsSelectsScoresAndPauses() {
		startGame();
		assertEquals(3, game.getCurrentLevel().numOfLetters);
		assertSame(Assets.background1, game.getCurrentLevel().background);
		assertTrue(Assets.levelOneMusic.isPlaying());

		Block[] blocks = landedBlocks(3);
		spell(blocks, "CAT");
		for (Block block : blocks) {
			touch(block);
		}
		// One short step lets the world check the full selection; CAT counts 900 in both the world
		// and the game.
		play(0.1f);
		assertEquals(900, world.points);
		assertEquals(900, game.points);
		for (Block block : blocks) {
			assertEquals(Block.EXPLODING, block.state);
		}
		assertTrue(shadowOf(soundPool()).wasResourcePlayed(R.raw.wind));
		// Forty-five steps of 0.01 s, 0.45 s in all, let the on-screen point counter reach the 900
		// scored.
		for (int i = 0; i < 45; i++) {
			screen.update(0.01f);
		}
		assertEquals(900, (int) ReflectionHelpers.getField(screen, "pointCount"));

		blocks = landedBlocks(3);
		// BCD is not a word, so no points are added, the blocks return to LANDED and the clang
		// sound plays.
		spell(blocks, "BCD");
		for (Block block : blocks) {
			touch(block);
		}
		play(0.1f);
		assertEquals(900, world.points);
		for (Block block : blocks) {
			assertEquals(Block.LANDED, block.state);
		}
		assertTrue(shadowOf(soundPool()).wasResourcePlayed(R.raw.clang));

		// A touch at (300, 56) pauses the running screen and a second touch there resumes it.
		touch(300, 56);
		play(0.1f);
		assertEquals(GameGLScreen.Paused, state());
		touch(300, 56);
		play(0.1f);
		assertEquals(GameGLScreen.Running, state());
	}

	@Test
	public void pauseThatNoFrameTakesStillPausesTheScreenAndResumeReloadsTheMusic() {
		controller = Robolectric.buildActivity(GameActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), GameActivity.class)).setup();
		game = controller.get();
		// Pausing and resuming before any surface or frame exists still leaves the screen Running
		// after the first frame.
		controller.pause().resume();
		game.onSurfaceCreated(gl, null);
		game.onDrawFrame(gl);
		screen = game.getCurrentScreen();
		assertEquals(GameGLScreen.Running, state());

		// The activity's pause alone moves the screen to Paused, with no frame drawn in between.
		controller.pause();
		assertEquals(GameGLScreen.Paused, state());
		MediaPlayer oldPlayer = ReflectionHelpers.getField(Assets.levelOneMusic, "mediaPlayer");
		controller.resume();
		game.onSurfaceCreated(gl, null);
		// The music player held before the pause is released once the surface is created again
		// after resume.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(oldPlayer).getState());

		game.finish();
		controller.pause();
		// Once the activity is finishing, a pause drops the screen's world.
		assertNull(ReflectionHelpers.getField(screen, "world"));
		controller.stop().destroy();
		// Nulling the controller stops tearDown from driving the destroyed activity again.
		controller = null;
	}

	@Test
	public void lettersStillComeLongAfterEveryVowelWasPlacedThirtyTimes() {
		startGame();
		for (int i = 0; i < 1000; i++) {
			// One thousand calls to the private getLetterPosition must each return an alphabet
			// index from 0 to 25.
			int position = ReflectionHelpers.callInstanceMethod(world, "getLetterPosition");
			assertTrue(position >= 0 && position < 26);
		}
	}

	@Test
	public void freeForAllChecksAnyLengthAfterThePause() {
		// Mode 1 is Free-for-all, in which every level uses seven letters and background4.
		WordCrank.setMode(1);
		startGame();
		for (int i = 0; i < 3; i++) {
			assertEquals(7, WordCrank.GAME_LEVELS[i].numOfLetters);
			assertSame(Assets.background4, WordCrank.GAME_LEVELS[i].background);
		}
		Block[] blocks = landedBlocks(3);
		spell(blocks, "CAT");
		for (Block block : blocks) {
			touch(block);
		}
		// The selection is not checked at once: after 0.1 s and after 0.6 s the three blocks are
		// still selected and score nothing, and by 0.7 s CAT has scored 900.
		screen.update(0.1f);
		assertEquals(0, world.points);
		assertEquals(3, world.getNumSelected());
		screen.update(0.5f);
		assertEquals(0, world.points);
		screen.update(0.1f);
		assertEquals(900, world.points);
	}

	@Test
	public void backAsksBeforeQuittingAndMenuIsOnlyTracked() {
		startGame();
		// MENU is consumed and only logged with the tracker as "menu_button"; no dialog opens.
		assertTrue(game.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
		assertTrue(ShadowLog.getLogsForTag("GoogleAnalyticsTracker").stream()
				.anyMatch(log -> log.msg.contains("menu_button")));
		assertNull(ShadowDialog.getLatestDialog());

		// BACK opens a quit dialog: the negative button keeps the game going and the positive one
		// finishes it. Idling the main looper runs the click's posted work.
		assertTrue(game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		AlertDialog quit = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(quit.isShowing());
		quit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(game.isFinishing());

		game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(game.isFinishing());
	}

	@Test
	public void wordCheckWantsTheWholeSelectionAndGivesSpecialBonus() {
		startGame();
		// Level index 1 uses four letters. With three of JAZZ selected, the check keeps the
		// selection and reports no error.
		game.setCurrentLevel(WordCrank.GAME_LEVELS[1]);
		World classic = new World(game, listener);
		Block[] jazz = place(classic, "JAZZ");
		for (int i = 0; i < 3; i++) {
			select(classic, jazz[i]);
		}
		classic.checkForValidWord();
		assertEquals(3, classic.getNumSelected());
		assertEquals(0, errors);
		select(classic, jazz[3]);
		classic.checkForValidWord();
		// Once the fourth letter is selected, JAZZ scores 900 plus three times BONUS_POINTS,
		// explodes and clears the selection.
		assertEquals(900 + 3 * World.BONUS_POINTS, classic.points);
		assertEquals(Block.EXPLODING, jazz[3].state);
		assertEquals(0, classic.getNumSelected());

		WordCrank.setMode(1);
		// In Free-for-all, the six letters of APPLES on a seven-letter level are checked but are
		// not found, so one error is reported and no points are added.
		Level sevenLetters = new Level(30, 36, 42);
		sevenLetters.numOfLetters = 7;
		game.setCurrentLevel(sevenLetters);
		World freeForAll = new World(game, listener);
		for (Block block : place(freeForAll, "APPLES")) {
			select(freeForAll, block);
		}
		freeForAll.checkForValidWord();
		assertEquals(0, freeForAll.points);
		assertEquals(1, errors);
	}

	private int errors;
	/**
	 * Counts error callbacks for the directly built worlds; explode and click are ignored.
	 */
	private final WorldListener listener = new WorldListener() {
		public void explode() {
		}

		public void click() {
		}

		public void error() {
			errors++;
		}
	};

	/** Landed blocks spelling the word, side by side on the bottom row. */
	private Block[] place(World world, String word) {
		Block[] blocks = new Block[word.length()];
		for (int i = 0; i < blocks.length; i++) {
			blocks[i] = new Block();
			// Blocks sit 60 apart from x 10 with their top edge at y 136; JAZZ, for example, lands
			// at x 10, 70, 130 and 190.
			blocks[i]._x = 10 + 60 * i;
			blocks[i]._y = 136;
			blocks[i].setFalling(false);
			blocks[i].updateState(Block.LANDED);
			world.blocks.add(blocks[i]);
		}
		spell(blocks, word);
		return blocks;
	}

	private static void select(World world, Block block) {
		// Picks the same centre point as touch(Block) but passes it to the world directly.
		world.updateSelected(block._x + Block.WIDTH / 2, block._y - Block.HEIGHT / 2);
	}

	@Test
	public void fullColumnEndsTheGameWhichRestartsAfterEightSeconds() {
		startGame();
		// Up to 60 updates of 20 s each are run until the game is over.
		for (int i = 0; i < 60 && state() != GameGLScreen.GameOver; i++) {
			screen.update(20);
		}
		assertEquals(GameGLScreen.GameOver, state());
		assertTrue(world.gameOver);
		int[] perColumn = new int[5];
		for (int i = 0; i < world.blocks.getCount(); i++) {
			// The column is _x / 60, so x 130 falls in column 2. The game ends with one of the
			// five columns holding 8 blocks.
			perColumn[(int) world.blocks.get(i)._x / 60]++;
		}
		assertTrue(perColumn[0] == 8 || perColumn[1] == 8 || perColumn[2] == 8 || perColumn[3] == 8
				|| perColumn[4] == 8);
		assertFalse(Assets.levelOneMusic.isPlaying());

		// After 7 s the screen is still GameOver; after 1.5 s and 0.1 s more, 8.6 s in all, a new
		// game runs with one block and no points.
		screen.update(7);
		assertEquals(GameGLScreen.GameOver, state());
		screen.update(1.5f);
		screen.update(0.1f);
		assertEquals(GameGLScreen.Running, state());
		assertFalse(world.gameOver);
		assertEquals(1, world.blocks.getCount());
		assertEquals(0, game.points);
	}

	@Test
	public void roundsAndLevelsAdvanceCarryingPointsUntilTheWin() {
		startGame();
		// Starting from 6500, CAT's 900 brings the round to 7400 and ends it. After 3 s the next
		// round begins with world points back to 0, while the game keeps 7400.
		world.points = 6500;
		play(0.1f);
		Block[] blocks = landedBlocks(3);
		spell(blocks, "CAT");
		for (Block block : blocks) {
			touch(block);
		}
		play(0.1f);
		assertEquals(GameGLScreen.LevelEnd, state());
		play(3);
		assertEquals(GameGLScreen.Running, state());
		assertEquals(2, game.getCurrentLevel().getCurrentRound().roundNumber);
		assertEquals(0, world.points);
		assertEquals(7400, game.points);

		// Setting win ends a round; after the third round of level 0 the next level starts and
		// achievement 1058832 unlocks. 7 s later, the four-letter level begins at round 0 with the
		// points kept.
		world.win = true;
		play(4);
		assertEquals(3, game.getCurrentLevel().getCurrentRound().roundNumber);
		world.win = true;
		play(4);
		assertEquals(GameGLScreen.StartNewLevel, state());
		assertEquals(1, game.currLevelIndex);
		assertTrue(unlocked("1058832"));
		play(7);
		assertEquals(4, game.getCurrentLevel().numOfLetters);
		assertEquals(0, game.getCurrentLevel().getCurrentRoundIndex());
		assertEquals(7400, game.points);

		// Jumping to the last round of the last level and winning reaches Winner and unlocks two
		// achievements. 9 s later the main menu starts and the game finishes.
		game.currLevelIndex = 2;
		game.setCurrentLevel(WordCrank.GAME_LEVELS[2]);
		WordCrank.GAME_LEVELS[2].setCurrentRoundIndex(2);
		world.win = true;
		play(0.1f);
		assertEquals(GameGLScreen.Winner, state());
		assertTrue(unlocked("1058962"));
		assertTrue(unlocked("1060152"));
		play(9);
		assertEquals(MainMenuActivity.class.getName(),
				shadowOf(game).getNextStartedActivity().getComponent().getClassName());
		assertTrue(game.isFinishing());
	}

	private static boolean unlocked(String id) {
		// Reads the stored achievement through MainMenuActivityTest.loaded.
		return MainMenuActivityTest.loaded(id).isUnlocked;
	}

	@Test
	public void roundLevelAndGameEndFollowTheLevelTable() {
		startGame();
		assertEquals(0, game.currLevelIndex);
		// The first two calls advance rounds within level 0. The third returns that level, marked
		// completed, and moves the index to 1.
		game.updateLevel();
		game.updateLevel();
		assertEquals(0, game.currLevelIndex);
		assertTrue(game.nextLevelOrRoundExists());
		assertSame(WordCrank.GAME_LEVELS[0], game.updateLevel());
		assertTrue(WordCrank.GAME_LEVELS[0].isCompleted());
		assertEquals(1, game.currLevelIndex);

		game.currLevelIndex = 2;
		game.setCurrentLevel(WordCrank.GAME_LEVELS[2]);
		assertFalse(game.isGameOver());
		// On the last level, two advances make isGameOver true while nextLevelOrRoundExists is
		// still true. After the third advance the index stays at 2 and nothing is left.
		game.updateLevel();
		game.updateLevel();
		assertTrue(game.isGameOver());
		assertTrue(game.nextLevelOrRoundExists());
		game.updateLevel();
		assertEquals(2, game.currLevelIndex);
		assertFalse(game.nextLevelOrRoundExists());

		// clear resets the level index, completion and round indices. accelY grows from round to
		// round and from level to level.
		game.clear();
		assertEquals(0, game.currLevelIndex);
		assertFalse(WordCrank.GAME_LEVELS[0].isCompleted());
		assertEquals(0, WordCrank.GAME_LEVELS[2].getCurrentRoundIndex());
		assertTrue(WordCrank.GAME_LEVELS[0].rounds[0].accelY < WordCrank.GAME_LEVELS[0].rounds[2].accelY);
		assertTrue(WordCrank.GAME_LEVELS[0].rounds[2].accelY < WordCrank.GAME_LEVELS[2].rounds[2].accelY);
	}

	@Test
	public void dictionaryLooksUpTheTableOfTheLength() {
		startGame();
		// Looks a word up in the table for the given length: CAT is found with 3 but not with 4,
		// lowercase is not found and APPLES is not found with 6.
		assertTrue(isAWord("CAT", 3));
		assertTrue(isAWord("ABLE", 4));
		assertTrue(isAWord("APPLE", 5));
		assertFalse(isAWord("CAT", 4));
		assertFalse(isAWord("cat", 3));
		assertFalse(isAWord("XQZ", 3));
		assertFalse(isAWord("APPLES", 6));
	}

	private boolean isAWord(String word, int numLetters) {
		// Letters go one per element into a FixedSizeArray with room for 7.
		FixedSizeArray<String> letters = new FixedSizeArray<String>(7);
		for (int i = 0; i < word.length(); i++) {
			letters.add(word.substring(i, i + 1));
		}
		return game.database.isAWord(letters, numLetters);
	}

	@Test
	public void blockIsSelectedOnlyInsideItsPaddedBounds() {
		// With the block at x 100 and y 300, points from x 96 to 154 and y 250 to 296 hit it, and
		// a second hit toggles it back. x 95, x 155, y 305, y 243 and x -1 all miss.
		Block block = new Block();
		block._x = 100;
		block._y = 300;
		block.setSelected(96, 250);
		assertEquals(Block.SELECTED_FALLING, block.state);
		block.setSelected(154, 296);
		assertEquals(Block.FALLING, block.state);
		block.setSelected(95, 250);
		block.setSelected(155, 250);
		block.setSelected(120, 305);
		block.setSelected(120, 243);
		block.setSelected(-1, 250);
		assertEquals(Block.FALLING, block.state);
		// After falling onto y 290 the block is LANDED and its selection becomes SELECTED_LANDED;
		// a GRUNGE block ignores selection.
		block.accelY = 20;
		block.update(290, 1);
		assertEquals(Block.LANDED, block.state);
		block.setSelected(120, 250);
		assertEquals(Block.SELECTED_LANDED, block.state);
		block.updateState(Block.GRUNGE);
		block.setSelected(120, 250);
		assertEquals(Block.GRUNGE, block.state);
	}

	@Test
	public void nonLoopingAnimationEndsAfterItsLastFrame() {
		startGame();
		// hotAnim's 8 frames of 0.17 s last 1.36 s; with mode 1 it returns the last frame just
		// before that time and null after it. specialBricksGlow in mode 0 wraps after 9 frames of
		// 0.22 s, and brickFade ends at 1.5 s.
		assertSame(Assets.graffitiHot, Assets.hotAnim.getKeyFrame(8 * 0.17f - 0.01f, 1));
		assertNull(Assets.hotAnim.getKeyFrame(8 * 0.17f + 0.01f, 1));
		assertSame(Assets.specialBricksGlow.getKeyFrame(0.01f, 0),
				Assets.specialBricksGlow.getKeyFrame(9 * 0.22f + 0.01f, 0));
		assertNotNull(Assets.brickFade.getKeyFrame(1.49f, 1));
		assertNull(Assets.brickFade.getKeyFrame(1.51f, 1));
	}

	@Test
	public void cameraMapsViewPixelsToTheWorldWithYUp() {
		startGame();
		View view = game.findViewById(R.id.glSurface);
		// The view's top-left corner maps to world (0, 480), and (width, height / 2) maps to (320,
		// 240).
		Camera2D camera = new Camera2D(game.getGLGraphics(), 320, 480);
		Vector2 point = new Vector2(0, 0);
		camera.touchToWorld(point);
		assertEquals(0, point.x, 0.01f);
		assertEquals(480, point.y, 0.01f);
		point.set(view.getWidth(), view.getHeight() / 2f);
		camera.touchToWorld(point);
		assertEquals(320, point.x, 0.01f);
		assertEquals(240, point.y, 0.01f);
	}
}

package com.branevex.wordcrank;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Build;

import com.branevex.wordcrank.model.Level;

import java.io.File;

/**
 * The application: holds the settings and the level table that the activities and the game share.
 */
public class WordCrank extends Application {

	public static final boolean DEVELOPER_MODE = false;
	public static final boolean DEBUG = false;

	/**
	 * App-specific external storage (Context.getExternalFilesDir) exists from Froyo on.
	 */
	public static final boolean RECENT_VERSION = Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;

	/**
	 * Three levels of three rounds; the falling speed rises round by round and level by level.
	 */
	public static final Level[] GAME_LEVELS = {
			new Level(30, 36, 42),
			new Level(40, 46, 52),
			new Level(50, 56, 62) };

	private static final int START_LEVEL_INDEX = 0;

	private static WordCrank instance;
	private static int mode = 0;
	private static int difficulty = 0;
	private static boolean musicEnabled = true;
	private static boolean effectsEnabled = true;
	private static boolean inAppPurchased = false;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// The difficulty chosen in Options holds from one start to the next.
		difficulty = Integer.valueOf(getSharedPreferences("word_crank", MODE_PRIVATE).getString("difficulty", "0"));
	}

	public static int getLevelIndex() {
		return START_LEVEL_INDEX;
	}

	/**
	 * Puts every level back to its first round, not completed.
	 */
	public static void clearLevels() {
		for (Level level : GAME_LEVELS) {
			level.clear();
		}
	}

	public static int getMode() {
		return mode;
	}

	public static void setMode(int newMode) {
		mode = newMode;
	}

	public static int getDifficulty() {
		return difficulty;
	}

	public static void setDifficulty(int newDifficulty) {
		difficulty = newDifficulty;
	}

	public static boolean isMusicEnabled() {
		return musicEnabled;
	}

	public static void setMusicEnabled(boolean enabled) {
		musicEnabled = enabled;
	}

	public static boolean isEffectsEnabled() {
		return effectsEnabled;
	}

	public static void setEffectsEnabled(boolean enabled) {
		effectsEnabled = enabled;
	}

	public static boolean isInAppPurchased() {
		return inAppPurchased;
	}

	public static void setInAppPurchased(boolean purchased) {
		inAppPurchased = purchased;
	}

	/**
	 * Stores the sound settings under the keys that MainMenuActivity and GLGame read.
	 */
	public static void save(SharedPreferences.Editor editor) {
		editor.putBoolean("enableMusic", musicEnabled);
		editor.putBoolean("enableEffects", effectsEnabled);
		editor.commit();
	}

	/**
	 * The app's external files directory, or null when there is none.
	 */
	public static File getExternalStorage() {
		return instance == null ? null : instance.getExternalFilesDir(null);
	}
}

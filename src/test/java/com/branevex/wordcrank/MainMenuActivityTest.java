/*
 * Tests the main menu as the launcher opens it: sound settings read from and written to the
 * "word_crank" preferences, the headphones toggle, Start's mode dialog and the games-played
 * achievement, Help, Scores tracking and the options menu. setUp puts WordCrank's static settings,
 * billing and the media provider back to a first start before each test. tearDown clears media
 * state and achievement 1067912, which hundredGames reads. The static helpers launch, find and
 * resetApp are shared with Launcher and PiledUpPreferencesActivityTest.
 */
package com.branevex.wordcrank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.android.vending.billing.MarketBillingService;
import com.branevex.wordcrank.activity.GameActivity;
import com.branevex.wordcrank.activity.HelpActivity;
import com.branevex.wordcrank.activity.MainMenuActivity;
import com.branevex.wordcrank.framework.Music;
import com.openfeint.api.resource.Achievement;

import java.util.ArrayList;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainMenuActivityTest {
	private Application app;
	private SharedPreferences prefs;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// Mode 0 is MODE_PRIVATE, the same file the assertions below read.
		prefs = app.getSharedPreferences("word_crank", 0);
		// WordCrank's settings are set through static setters, so without this each test would
		// start from whatever the previous test left.
		resetApp();
	}

	@After
	public void tearDown() {
		// The next line removes achievement 1067912 from Achievement's private static STORE by
		// reflection; otherwise one test's games-played progress would be seen by the next.
		ShadowMediaPlayer.resetStaticState();
		((Map<?, ?>) ReflectionHelpers.getStaticField(Achievement.class, "STORE")).remove("1067912");
	}

	/** The app's settings as at a first start, the store unpaid, and media the host can play. */
	static void resetApp() {
		// Mode 0 is the value that picking Classic sets, as startClassicShowsLoadingAndStartsGame
		// checks.
		WordCrank.setMode(0);
		WordCrank.setDifficulty(0);
		WordCrank.setMusicEnabled(true);
		WordCrank.setEffectsEnabled(true);
		// The app's flag and the billing service are both reset; requestPurchase answers
		// USER_CANCELED until setPaid(true).
		WordCrank.setInAppPurchased(false);
		MarketBillingService.reset();
		// Every data source gets a duration of 200 ms and no preparation delay, so the menu's
		// music can be prepared and played.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(200, 0));
	}

	/**
	 * Builds an ACTION_MAIN/CATEGORY_LAUNCHER intent limited to this package and resolves it as
	 * the home screen would. If no activity declared that filter, resolveActivity would return
	 * null and the next line would throw. The resolved component is set explicitly and checked
	 * before the activity is built and set up.
	 */
	static MainMenuActivity launch() {
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(app.getPackageName());
		ResolveInfo info = app.getPackageManager().resolveActivity(launch, 0);
		launch.setClassName(info.activityInfo.packageName, info.activityInfo.name);
		assertEquals(MainMenuActivity.class.getName(), info.activityInfo.name);
		return Robolectric.buildActivity(MainMenuActivity.class, launch).setup().get();
	}

	/**
	 * findViewsWithText matches a case-insensitive substring of the text or the content
	 * description, so "Start" would also match a longer label. The first match in tree order is
	 * returned; no match throws IndexOutOfBoundsException and fails the test.
	 */
	static View find(Activity activity, String text) {
		ArrayList<View> found = new ArrayList<View>();
		activity.getWindow().getDecorView().findViewsWithText(found, text,
				View.FIND_VIEWS_WITH_TEXT | View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
		return found.get(0);
	}

	/**
	 * Returns the drawable resource id the head_phones background was created from, so tests can
	 * compare it with R.drawable ids.
	 */
	static int iconOf(Activity menu) {
		return shadowOf(menu.findViewById(R.id.head_phones).getBackground()).getCreatedFromResId();
	}

	private static Music music(Activity menu) {
		return ReflectionHelpers.getField(menu, "music");
	}

	/**
	 * Sends a real down and up pair at (2, 2), 50 ms apart. Unlike performClick, this goes through
	 * any touch listener on the view. Idling afterwards runs whatever the touch queued.
	 */
	private static void touch(View v) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 2, 2, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 2, 2, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void launcherOpensMenuWithSoundSettingsFromPrefs() {
		// resetApp left music enabled, so the icon and silence asserted next show that the menu
		// reads the stored preference at launch.
		prefs.edit().putBoolean("enableMusic", false).commit();
		MainMenuActivity menu = launch();
		assertTrue(find(menu, "Start").isShown());
		assertFalse(WordCrank.isMusicEnabled());
		assertEquals(R.drawable.head_phones_off, iconOf(menu));
		assertFalse(music(menu).isPlaying());

		prefs.edit().putBoolean("enableMusic", true).commit();
		menu = launch();
		assertTrue(WordCrank.isMusicEnabled());
		assertEquals(R.drawable.head_phones_on, iconOf(menu));
		assertTrue(music(menu).isLooping());
		assertTrue(music(menu).isPlaying());
	}

	@Test
	public void headphonesTouchSwitchesSoundOffThenOn() {
		MainMenuActivity menu = launch();
		View phones = menu.findViewById(R.id.head_phones);
		touch(phones);
		assertFalse(WordCrank.isMusicEnabled());
		assertFalse(WordCrank.isEffectsEnabled());
		// The default is the opposite of the expected value, so a missing key fails the assertion.
		assertFalse(prefs.getBoolean("enableMusic", true));
		assertFalse(prefs.getBoolean("enableEffects", true));
		assertFalse(music(menu).isPlaying());
		assertEquals(R.drawable.head_phones_off, iconOf(menu));

		touch(phones);
		assertTrue(WordCrank.isMusicEnabled());
		assertTrue(WordCrank.isEffectsEnabled());
		assertTrue(prefs.getBoolean("enableMusic", false));
		assertTrue(prefs.getBoolean("enableEffects", false));
		assertTrue(music(menu).isPlaying());
		assertEquals(R.drawable.head_phones_on, iconOf(menu));
	}

	/** The achievement as the game's stand-in service holds it. */
	static Achievement loaded(String id) {
		Achievement a = new Achievement(id);
		a.load(new Achievement.LoadCB() {
			public void onSuccess() {
			}
		});
		return a;
	}

	private static float hundredGames() {
		return loaded("1067912").percentComplete;
	}

	@Test
	public void startClassicShowsLoadingAndStartsGame() {
		MainMenuActivity menu = launch();
		float before = hundredGames();
		// Mode is set to 1 first, so finding 0 afterwards proves that picking Classic sets it.
		WordCrank.setMode(1);
		find(menu, "Start").performClick();
		AlertDialog modes = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Game Mode", shadowOf(modes).getTitle());
		shadowOf(modes).clickOnItem(0);

		assertEquals(0, WordCrank.getMode());
		AlertDialog loading = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Loading...", shadowOf(loading).getTitle());
		assertTrue(loading.isShowing());
		assertEquals(GameActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		// The delta is 0: each Classic start must add exactly one percent.
		assertEquals(before + 1, hundredGames(), 0f);
	}

	@Test
	public void unlockedHundredGamesIsNotRaised() {
		// Progression of 100 also marks the achievement unlocked in the store, so the start below
		// must leave it at 100 instead of 101.
		new Achievement("1067912").updateProgression(100f, new Achievement.UpdateProgressionCB() {
			public void onSuccess(boolean newUnlock) {
			}
		});
		MainMenuActivity menu = launch();
		find(menu, "Start").performClick();
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		assertEquals(100f, hundredGames(), 0f);
	}

	@Test
	public void helpOpensHelpScreen() {
		MainMenuActivity menu = launch();
		find(menu, "Help").performClick();
		Intent sent = shadowOf(menu).getNextStartedActivity();
		HelpActivity help = Robolectric.buildActivity(HelpActivity.class, sent).setup().get();
		// Finds the view by a substring of the help text, then compares its full text with the
		// string resource.
		TextView text = (TextView) find(help, "Lettered blocks fall into a grid");
		assertTrue(text.isShown());
		assertEquals(app.getString(R.string.help_text), text.getText().toString());
	}

	@Test
	public void scoresImageTracksAndOpensDashboard() {
		MainMenuActivity menu = launch();
		find(menu, "Scores").performClick();
		boolean tracked = false;
		// The tracker logs each page as "page " plus its path under this tag, so any message
		// containing "/scoresScreen" counts.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GoogleAnalyticsTracker")) {
			tracked |= item.msg.contains("/scoresScreen");
		}
		assertTrue(tracked);
		assertFalse(ShadowLog.getLogsForTag("Dashboard").isEmpty());
	}

	@Test
	public void optionsMenuRatesAndQuits() {
		MainMenuActivity menu = launch();
		// clickMenuItem returns true only if the menu handled the item.
		assertTrue(shadowOf(menu).clickMenuItem(Menu.FIRST + 1));
		Intent rate = shadowOf(menu).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		assertEquals(Uri.parse("market://details?id=com.branevex.wordcrank"), rate.getData());
		assertFalse(menu.isFinishing());

		shadowOf(menu).clickMenuItem(Menu.FIRST);
		assertTrue(menu.isFinishing());
	}
}

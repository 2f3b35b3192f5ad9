/*
 * Opens the options screen as a player would, through the menu's Options button and the intent it
 * sends. The first test checks that each preference reaches both WordCrank's static settings and
 * the "word_crank" file, and that the link preferences start the expected activities. The second
 * checks that difficulty "2" sets a fresh game's target and is read back when the application's
 * onCreate runs again.
 */
package com.branevex.wordcrank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;

import com.branevex.wordcrank.activity.GameActivity;
import com.branevex.wordcrank.activity.InAppPurchaseActivity;
import com.branevex.wordcrank.activity.MainMenuActivity;
import com.branevex.wordcrank.activity.PiledUpPreferencesActivity;
import com.branevex.wordcrank.model.World;
import com.branevex.wordcrank.standin.GL10StandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PiledUpPreferencesActivityTest {
	private Application app;
	private PiledUpPreferencesActivity options;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// Settings must be reset before launch, because the menu reads them as it starts.
		MainMenuActivityTest.resetApp();
		MainMenuActivity menu = MainMenuActivityTest.launch();
		MainMenuActivityTest.find(menu, "Options").performClick();
		Intent sent = shadowOf(menu).getNextStartedActivity();
		options = Robolectric.buildActivity(PiledUpPreferencesActivity.class, sent).setup().get();
	}

	@After
	public void tearDown() {
		ShadowMediaPlayer.resetStaticState();
	}

	/**
	 * Calls the preference's click listener directly instead of tapping, and asserts the listener
	 * reports the click as handled. It returns the next started intent, or null if nothing was
	 * started.
	 */
	private Intent click(String key) {
		Preference p = options.findPreference(key);
		assertTrue(p.getOnPreferenceClickListener().onPreferenceClick(p));
		return shadowOf(options).getNextStartedActivity();
	}

	@Test
	public void optionsSaveSettingsAndOpenLinks() {
		SharedPreferences prefs = app.getSharedPreferences("word_crank", 0);
		// The preference screen uses the same file as the app, so the setValue and setChecked
		// writes below land where WordCrank reads them.
		assertEquals("word_crank", options.getPreferenceManager().getSharedPreferencesName());
		((ListPreference) options.findPreference("difficulty")).setValue("2");
		// setValue stores the value without a dialog; WordCrank already reporting 2 shows the app
		// picks up the stored change at once.
		assertEquals(2, WordCrank.getDifficulty());
		assertEquals("2", prefs.getString("difficulty", null));
		((CheckBoxPreference) options.findPreference("enableMusic")).setChecked(false);
		assertFalse(WordCrank.isMusicEnabled());
		assertFalse(prefs.getBoolean("enableMusic", true));
		((CheckBoxPreference) options.findPreference("enableEffects")).setChecked(false);
		assertFalse(WordCrank.isEffectsEnabled());
		assertFalse(prefs.getBoolean("enableEffects", true));

		Intent blog = click("blogLink");
		assertEquals(Intent.ACTION_VIEW, blog.getAction());
		assertEquals(Uri.parse("http://www.developer.example"), blog.getData());
		Intent rate = click("rateLink");
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		assertEquals(Uri.parse("market://details?id=com.branevex.wordcrank"), rate.getData());
		// The external links leave the options screen open; only the in-app purchase link finishes
		// it.
		assertFalse(options.isFinishing());
		Intent inApp = click("inAppPurchase");
		assertEquals(InAppPurchaseActivity.class.getName(), inApp.getComponent().getClassName());
		assertTrue(options.isFinishing());
	}

	@Test
	public void hardDifficultyRaisesGameTargetAndHoldsAtNextStart() {
		((ListPreference) options.findPreference("difficulty")).setValue("2");
		// The game is built from a plain explicit intent, not from the menu, so only the stored
		// difficulty shapes it.
		GameActivity game = Robolectric.buildActivity(GameActivity.class, new Intent(app, GameActivity.class))
				.setup().get();
		// The surface must be created before the current screen's world can be read below.
		game.onSurfaceCreated(GL10StandIn.create(), null);
		World world = ReflectionHelpers.getField(game.getCurrentScreen(), "world");
		// With difficulty 2, the first level's target is 9000 points.
		assertEquals(9000, world.totalPoints);
		game.finish();

		// The static is cleared to 0 first, so reading 2 after onCreate proves the application
		// reloads difficulty from the preferences file.
		WordCrank.setDifficulty(0);
		app.onCreate();
		assertEquals(2, WordCrank.getDifficulty());
	}
}

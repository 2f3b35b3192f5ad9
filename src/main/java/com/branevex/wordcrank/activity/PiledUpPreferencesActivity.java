/*
 * Shows the game's settings screen and keeps the game's static sound and difficulty settings in
 * step with it. The preference manager is pointed at the private "word_crank" file before the
 * layout is loaded, so the screen reads and writes the same file the main menu reads. Three link
 * entries open a web page, the market listing and the purchase screen. A change listener
 * registered in onCreate and removed in onDestroy copies each edited value into WordCrank.
 */
package com.branevex.wordcrank.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.branevex.wordcrank.R;
import com.branevex.wordcrank.WordCrank;

public class PiledUpPreferencesActivity
	extends PreferenceActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
			
		// Mode and name must be set before addPreferencesFromResource, which binds the entries to
		// the chosen file.
		this.getPreferenceManager().setSharedPreferencesMode(MODE_PRIVATE);
		this.getPreferenceManager().setSharedPreferencesName("word_crank");
		addPreferencesFromResource(R.xml.preferences);
		
		Preference customPref = findPreference("blogLink");

		customPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			public boolean onPreferenceClick(Preference preference) {
				// Any exception from starting the viewer is caught and ignored, and the click is
				// still reported as handled.
				try {
					Intent myIntent = new Intent(Intent.ACTION_VIEW);
					myIntent.setData(Uri.parse("http://www.developer.example"));
					startActivity(myIntent);
				} catch (Exception ex) {
				}
				return true;
			}

		});
		
		final Preference rateApp = findPreference("rateLink");

        rateApp.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            public boolean onPreferenceClick(Preference preference) {
                try {
                    Intent myIntent = new Intent(Intent.ACTION_VIEW);
                    myIntent.setData(Uri.parse("market://details?id=com.branevex.wordcrank"));
                    startActivity(myIntent);
                } catch (Exception ex) {
                }
                return true;
            }

        });
        
        // add a link back to the in-app purchase activity
        final Preference inAppPurchase = findPreference("inAppPurchase");

        inAppPurchase.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            public boolean onPreferenceClick(Preference preference) {
                try {
                    // Finishes this screen before opening the purchase screen so it is not left on
                    // the back stack.
                    PiledUpPreferencesActivity.this.finish();
                    startActivity(new Intent(PiledUpPreferencesActivity.this, InAppPurchaseActivity.class));
                } catch (Exception ex) {
                }
                return true;
            }

        });
		
		this.getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(listener);
	}

	/**
	 * Kept in a field so the listener stays referenced for as long as it is registered; keys other
	 * than the three below are ignored.
	 */
	SharedPreferences.OnSharedPreferenceChangeListener listener = new SharedPreferences.OnSharedPreferenceChangeListener() {
		public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
											  String key) {
			if ("enableMusic".equals(key)) {
				WordCrank.setMusicEnabled(sharedPreferences.getBoolean(key,true));
			} else if ("enableEffects".equals(key)) {
				WordCrank.setEffectsEnabled(sharedPreferences.getBoolean(key,true));
			} else if ("difficulty".equals(key)) {
				// Difficulty is stored as a string, so it is parsed here; a missing value defaults
				// to "0", and a non-numeric string makes Integer.valueOf throw.
				WordCrank.setDifficulty(Integer.valueOf(sharedPreferences.getString(key,"0")));
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		this.getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(listener);
	}
}

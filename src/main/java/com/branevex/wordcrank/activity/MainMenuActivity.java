package com.branevex.wordcrank.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.openfeint.api.resource.Achievement;
import com.openfeint.api.ui.Dashboard;
import com.branevex.wordcrank.R;
import com.branevex.wordcrank.WordCrank;
import com.branevex.wordcrank.framework.Music;

/** 
 * Main menu activity with play, options, and help buttons.
 */
public class MainMenuActivity extends Activity {

	/**
	 * Short scratch sound played on button clicks when effects are enabled.
	 */
	private MediaPlayer mp;
	private Music music;
	private Achievement hundredGames;
	private GoogleAnalyticsTracker tracker;

	public static final int LOADING_GAME_DIALOG = 1;
	public static final int GAME_MODE_DIALOG = 2;
	/**
	 * Menu ids start at Menu.FIRST; MENU_MARKET is the next id.
	 */
	private static final int MENU_QUIT = Menu.FIRST;
	private static final int MENU_MARKET = MENU_QUIT + 1;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		menu.add(Menu.NONE, MENU_QUIT, Menu.NONE, R.string.menu_quit);
		menu.add(Menu.NONE, MENU_MARKET, Menu.NONE, R.string.menu_rate_app);
		return true;
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		switch (item.getItemId()) {
		case MENU_QUIT:
			// Quit finishes and still falls through to the super call; the market item returns
			// true directly.
			finish();
			break;
		case MENU_MARKET:
			goToMarket();
			return true;
		}
		return super.onMenuItemSelected(featureId, item);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.main_layout);

		// set the sound and music options
		SharedPreferences prefs = getSharedPreferences("word_crank", MODE_PRIVATE);
		WordCrank.setMusicEnabled(prefs.getBoolean("enableMusic", true));
		WordCrank.setEffectsEnabled(prefs.getBoolean("enableEffects", true));

		// volume buttons control the music stream
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

		mp = MediaPlayer.create(this, R.raw.dj_scratch);
		// Effects play at half volume on both channels.
		mp.setVolume(0.5f, 0.5f);

		AssetFileDescriptor assetDescriptor = getResources().openRawResourceFd(R.raw.breakups);
		music = new Music(assetDescriptor);
		// loop the background music
		music.setLooping(true);

		tracker = GoogleAnalyticsTracker.getInstance();
		tracker.start("UA-00000000-0", 60, this);

		if (!WordCrank.isMusicEnabled()) {
			findViewById(R.id.head_phones)
					.setBackgroundResource(R.drawable.head_phones_off);
		}

	}

	/**
	 * Starts an in app purchase to purchase free-for-all app from the main
	 * menu. Launches into the In-App purchase activity.
	 * 
	 * @param v
	 *            - View from a button click
	 */
	public void onFreeForAllClick(View v) {
		if (WordCrank.isEffectsEnabled()) {
			mp.start();
		}
		tracker.trackPageView("/inAppScreen");
		startActivity(new Intent(this, InAppPurchaseActivity.class));
	}

	/**
	 * Occurs when the start button is clicked.
	 * 
	 * @param v
	 *            - The button view
	 */
	public void onStartClick(View v) {
		if (WordCrank.isEffectsEnabled()) {
			mp.start();
		}

		// show the choose mode dialog
		showDialog(GAME_MODE_DIALOG);

	}

	/**
	 * Occurs when the options button is clicked.
	 * 
	 * @param v
	 *            - The button view
	 */
	public void onOptionsClick(View v) {
		if (WordCrank.isEffectsEnabled()) {
			mp.start();
		}
		tracker.trackPageView("/optionsScreen");
		startActivity(new Intent(this, PiledUpPreferencesActivity.class));
	}

	/**
	 * Occurs when the help button is clicked.
	 * 
	 * @param v
	 *            - The button view
	 */
	public void onHelpClick(View v) {
		if (WordCrank.isEffectsEnabled()) {
			mp.start();
		}
		tracker.trackPageView("/helpScreen");
		startActivity(new Intent(this, HelpActivity.class));
	}

	/**
	 * Occurs when the scores image is clicked on.
	 * 
	 * @param v
	 *            - The image view that was clicked
	 */
	public void onScoresClick(View v) {
		if (WordCrank.isEffectsEnabled()) {
			mp.start();
		}
		tracker.trackPageView("/scoresScreen");
		Dashboard.open();

	}

	/**
	 * Occurs when the headphones button is clicked. Turns the effects and
	 * music on or off.
	 * 
	 * @param v
	 *            - The button view
	 */
	public void onSoundClick(View v) {
		SharedPreferences prefs = getSharedPreferences("word_crank", MODE_PRIVATE);
		// Both switch off only when music is currently on; any other case switches music and
		// effects on together.
		if (v.isPressed() && WordCrank.isMusicEnabled()) {
			v.setBackgroundResource(R.drawable.head_phones_off);
			WordCrank.setMusicEnabled(false);
			WordCrank.setEffectsEnabled(false);
			WordCrank.save(prefs.edit());
			if (music != null) {
				music.stop();
			}

		} else {
			v.setBackgroundResource(R.drawable.head_phones_on);
			WordCrank.setMusicEnabled(true);
			WordCrank.setEffectsEnabled(true);
			WordCrank.save(prefs.edit());
			if (music != null) {
				music.play();
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Music stops whenever the menu is hidden and restarts in onResume.
		if (music != null) {
			music.stop();
		}
	}

	/**
	 * If the activity is stopped and restarts, set the sound.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Drops dialogs cached by showDialog, so the loading dialog left up by startGame is gone
		// on return and both are rebuilt when next shown.
		removeDialog(LOADING_GAME_DIALOG);
		removeDialog(GAME_MODE_DIALOG);
		// set the sound and music options
		SharedPreferences prefs = getSharedPreferences("word_crank", MODE_PRIVATE);
		WordCrank.setMusicEnabled(prefs.getBoolean("enableMusic", true));
		WordCrank.setEffectsEnabled(prefs.getBoolean("enableEffects", true));

		// set the music and pictures of headphones back to normal
		if (WordCrank.isMusicEnabled() && music != null) {
			music.play();
			findViewById(R.id.head_phones)
					.setBackgroundResource(R.drawable.head_phones_on);
		}
		// See if headphones are off and change the icon
		if (!WordCrank.isMusicEnabled()) {
			findViewById(R.id.head_phones)
					.setBackgroundResource(R.drawable.head_phones_off);
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mp != null) {

			// stop and release resources on the mediaplayer
			if (mp.isPlaying()) {
				mp.stop();
			}
			// Released and nulled so the null check above guards a second pass.
			mp.release();
			mp = null;

		}
		if (music != null) {
			music.dispose();
		}
		tracker.stop();
		Log.i("MainMenuActivity", "on destroy");

	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		if (id == LOADING_GAME_DIALOG) {
			// create a dialog that only appears when the game is starting

			LayoutInflater inflater = (LayoutInflater) getApplicationContext()
					.getSystemService(LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.custom_dialog,
					(ViewGroup) findViewById(R.id.layout_root));

			TextView text = (TextView) layout.findViewById(R.id.textView);
			text.setText(getResources().getString(R.string.message_updating));

			dialog = new AlertDialog.Builder(this).setTitle("Loading...")
					.setView(layout).create();

		} else if (id == GAME_MODE_DIALOG) {
			// create a dialog for choosing a mode (classic or free-for-all)
			final CharSequence[] items = { "Classic", "Free-for-all (Paid)" };

			dialog = new AlertDialog.Builder(this).setTitle("Game Mode")
					.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
					    public void onClick(DialogInterface dialog, int item) {
					    	// Calls start on the click of the new dialog
					        WordCrank.setMode(item);
					        if (item == 1) {
					        	if(!WordCrank.isInAppPurchased()) {
					        		tracker.trackPageView("/inAppScreen");
					        		startActivity(new Intent(MainMenuActivity.this, InAppPurchaseActivity.class));
					        	}
					        	else {
					        		startGame();
					        	}
					        } else {
					        	startGame();
					        }
					    }
					}).create();
		}

		return dialog;
	}

	private void goToMarket() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse("market://details?id=com.branevex.wordcrank"));
		startActivity(intent);
	}
	
	private void startGame() {
		tracker.trackPageView("/gameScreen");
		
		hundredGames = new Achievement("1067912");
		hundredGames.load(new Achievement.LoadCB(){
		    @Override
		    public void onSuccess() {
		        updateOneHundredGame();
		    }});
		
		// Swaps the mode dialog for the loading dialog; onResume removes it when the menu returns.
		removeDialog(GAME_MODE_DIALOG);
		showDialog(LOADING_GAME_DIALOG);
		startActivity(new Intent(this, GameActivity.class));
	}
	
	/**
	 * Progress goes up by one per game start only while locked; e.g. percentComplete 41 becomes
	 * 42.
	 */
	private void updateOneHundredGame(){
	    if(!hundredGames.isUnlocked){
	        float numGamesPlayed = hundredGames.percentComplete + 1;
	        hundredGames.updateProgression(numGamesPlayed, new Achievement.UpdateProgressionCB(){
	            @Override
	            public void onSuccess(final boolean newUnlock){
	                setResult(Activity.RESULT_OK);
	            }
	        });
	    }
	}

}

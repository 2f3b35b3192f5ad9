/*
 * Shows how to play by setting the help layout when the activity is created; it keeps no state.
 */
package com.branevex.wordcrank.activity;

import android.app.Activity;
import android.os.Bundle;

import com.branevex.wordcrank.R;

/**
 * Tells how to play.
 */
public class HelpActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help_layout);
	}
}

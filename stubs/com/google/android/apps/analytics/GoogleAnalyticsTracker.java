// Stand-in for Google Analytics for Mobile's tracker. It sends nothing; each tracked page or
// event is written to the log instead.
package com.google.android.apps.analytics;

import android.content.Context;
import android.util.Log;

/**
 * One shared tracker that logs what it is asked to track.
 */
public class GoogleAnalyticsTracker {
	private static final String TAG = "GoogleAnalyticsTracker";
	private static final GoogleAnalyticsTracker INSTANCE = new GoogleAnalyticsTracker();

	public static GoogleAnalyticsTracker getInstance() {
		return INSTANCE;
	}

	/**
	 * Nothing is dispatched, so the account and period are only logged.
	 */
	public void start(String accountId, int dispatchPeriod, Context context) {
		Log.i(TAG, "start " + accountId);
	}

	public void trackPageView(String page) {
		Log.i(TAG, "page " + page);
	}

	public void trackEvent(String category, String action, String label, int value) {
		Log.i(TAG, "event " + category + " " + action + " " + label + " " + value);
	}

	public void stop() {
		Log.i(TAG, "stop");
	}
}

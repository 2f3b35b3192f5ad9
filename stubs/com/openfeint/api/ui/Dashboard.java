// Stand-in for OpenFeint's dashboard, which shows the leaderboard screen. It opens nothing and
// logs that it was asked to open.
package com.openfeint.api.ui;

import android.util.Log;

/**
 * The leaderboard screen.
 */
public class Dashboard {
	public static void open() {
		Log.i("Dashboard", "opened the dashboard");
	}
}

/*
 * Reports whether the device has an active network that is both available and connected. A null
 * context or a missing service gives false.
 */
package com.branevex.wordcrank.common;

import android.content.Context;
import android.net.ConnectivityManager;

public class Reachability {

	public static boolean checkInternetConnectivity(Context context) {
		if (context == null) {
			return false;
		}
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm != null && cm.getActiveNetworkInfo() != null) {
			return cm.getActiveNetworkInfo().isAvailable()
					&& cm.getActiveNetworkInfo().isConnected();
		} else {
			return false;
		}
	}
}

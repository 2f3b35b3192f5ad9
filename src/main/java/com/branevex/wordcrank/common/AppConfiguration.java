/*
 * Process-wide settings holder that can replace its built-in defaults with a JSON document fetched
 * over HTTP. The first getInstance call decides the instance: without a context it keeps the
 * defaults, and with one it downloads SERVER_URL_PREFIX plus config.json and applies the keys it
 * recognises through setUrls. Later calls return that same instance whatever they pass.
 */
package com.branevex.wordcrank.common;

import android.content.Context;
import android.util.Log;

import com.branevex.wordcrank.WordCrank;

import org.json.JSONObject;

public class AppConfiguration {

	private static AppConfiguration instance = null;

	/**
	 * Static, and overwritten by a downloaded SERVER_URL_PREFIX value, so the change is seen by
	 * every later reader in the process.
	 */
	public static String SERVER_URL_PREFIX = "http://wordcrank-config.example/";

	public static String IMAGES = "images/";

	private static String SOUNDS = "sounds/";

	private static String FONTS = "fonts/";

	private static String CONFIG_FILE_NAME = "config.json";

	private int MIN_SUPPORTED_VERSION = 1;

	private String MIN_SUPPORTED_VERSION_MSG = "This version of the application is no longer supported.\nPlease upgrade.";

	private JSONObject configs = null;

	protected AppConfiguration(String fileUrl) {
		if (fileUrl != null) {
			try {
				String response = ConnectionUtil.getUrl(fileUrl);
				configs = new JSONObject(response);
				setUrls();
			} catch (Exception ex) {
				if (WordCrank.DEVELOPER_MODE) {
					Log.e("AppConfiguration", "error message: "
							+ ex.getMessage());
				}
				// On any failure the defaults stay, but fields that setUrls updated before the
				// error keep their new values.
				configs = null;
			}
		}
	}

	public static synchronized AppConfiguration getInstance() {
		if (instance == null) {
			instance = new AppConfiguration(null);
		}
		return instance;
	}

	public static synchronized AppConfiguration getInstance(Context context) {
		if (instance == null) {
			if (context == null) {
				instance = new AppConfiguration(null);
			} else {
				instance = new AppConfiguration(SERVER_URL_PREFIX + CONFIG_FILE_NAME);
			}
		}
		return instance;
	}

	public int getMIN_SUPPORTED_VERSION() {
		return MIN_SUPPORTED_VERSION;
	}

	public String getMIN_SUPPORTED_VERSION_MSG() {
		return MIN_SUPPORTED_VERSION_MSG;
	}

	public String getSERVER_URL_PREFIX() {
		return SERVER_URL_PREFIX;
	}

	public JSONObject getConfigs() {
		return configs;
	}

	public static String getCONFIG_FILE_NAME() {
		return CONFIG_FILE_NAME;
	}

	private void setUrls() {
		// pull configs, also can be used to force version
		Integer intVal = configs.optInt("MIN_SUPPORTED_VERSION", MIN_SUPPORTED_VERSION);
		if (!empty(intVal)) {
			MIN_SUPPORTED_VERSION = intVal.intValue();
		}

		// A missing or blank entry keeps the default text.
		String value = configs.optString("MIN_SUPPORTED_VERSION_MSG");
		if (!empty(value)) {
			MIN_SUPPORTED_VERSION_MSG = value;
		}

		value = configs.optString("SERVER_URL_PREFIX");
		if (!empty(value)) {
			SERVER_URL_PREFIX = value;
		}
	}

	private boolean empty(String value) {
		return (value == null || value.length() < 1) ? true : false;
	}

	private boolean empty(Integer value) {
		return (value == null) ? true : false;
	}
}

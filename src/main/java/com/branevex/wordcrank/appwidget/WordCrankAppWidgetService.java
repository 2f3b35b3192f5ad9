/*
 * Background worker that downloads today's word at most once per process and hands it to the
 * widget provider for display. onHandleIntent builds a dated query, parses it with FeedParser and
 * caches the result in a static field. Later intents skip the fetch while that cache is set, and
 * configuration changes redraw from it.
 */
package com.branevex.wordcrank.appwidget;

import android.app.IntentService;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.IBinder;

import com.branevex.wordcrank.model.WOTD;

import java.util.Calendar;

public class WordCrankAppWidgetService extends IntentService {

	/**
	 * Stays null after a failed fetch, so the next intent retries. Once set, it is never
	 * refreshed.
	 */
	private static WOTD wotd;

	public WordCrankAppWidgetService() {
		super("WordCrankAppWidgetService");
	}

	public WordCrankAppWidgetService(String name) {
		super(name);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (wotd == null) {
			try {
				Calendar cal = Calendar.getInstance();
				int day = cal.get(Calendar.DAY_OF_MONTH);
				// Calendar.MONTH counts from 0, so March gives 2 and is sent as 3.
				int month = cal.get(Calendar.MONTH) + 1;
				int year = cal.get(Calendar.YEAR);

				StringBuilder sb = new StringBuilder();
				sb.append("http://api-pub.dictionary.com/v001?vid=");
				sb.append("YOUR_DICTIONARY_API_VID");
				sb.append("&type=wotd");
				sb.append("&day=").append(day);
				sb.append("&month=").append(month);
				sb.append("&year=").append(year);
				sb.append("&lang=en_US");

				FeedParser parser = new FeedParser(sb.toString());
				wotd = parser.parse();
				AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
				WordCrankAppWidgetProvider.updateAppWidget(this,appWidgetManager, wotd);
			} catch (Exception ex) {
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
		WordCrankAppWidgetProvider.updateAppWidget(this, appWidgetManager, wotd);
	}
}

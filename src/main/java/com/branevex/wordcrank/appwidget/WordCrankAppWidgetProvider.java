/*
 * Draws the home-screen widget and leaves the download to WordCrankAppWidgetService. onUpdate
 * stores one widget id in a static field and starts the service. The service later calls
 * updateAppWidget, which builds the views, attaches click targets and pushes them to that stored
 * id. Disabling or deleting the widget stops the service, and enabling it logs an analytics event;
 * errors in these callbacks are swallowed.
 */
package com.branevex.wordcrank.appwidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.RemoteViews;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.branevex.wordcrank.R;
import com.branevex.wordcrank.activity.MainMenuActivity;
import com.branevex.wordcrank.model.WOTD;

public class WordCrankAppWidgetProvider extends AppWidgetProvider {

	/**
	 * Shared between onUpdate and the static updateAppWidget, which takes no id parameter. Only
	 * one widget id is kept at a time.
	 */
	private static int appWidgetId;

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		if (appWidgetIds != null) {
			// Only the first id is used: for ids {7, 9}, widget 9 is never updated here.
			appWidgetId = appWidgetIds[0];

			Intent servIntent = new Intent(context, WordCrankAppWidgetService.class);
			servIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
			servIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,appWidgetId);
			context.startService(servIntent);
		}
	}

	public static void updateAppWidget(Context context,AppWidgetManager appWidgetManager, WOTD wotd) {
		// A null wotd leaves the widget as it was.
		if (wotd != null) {
			RemoteViews views = new RemoteViews(context.getPackageName(),R.layout.appwidget);

			Intent intent = new Intent(context, MainMenuActivity.class);
			PendingIntent actionPendingIntent = PendingIntent.getActivity(context, 0,intent, 0);

			// A click anywhere on the layout opens the main menu, while a click on the logo opens
			// an external web page in a browser.
			views.setOnClickPendingIntent(R.id.widget_layout,actionPendingIntent);

			Intent viewIntent = new Intent(Intent.ACTION_VIEW,Uri.parse("http://www.Dictionary.com"));
			actionPendingIntent = PendingIntent.getActivity(context, 0,viewIntent, 0);

			views.setOnClickPendingIntent(R.id.logo,actionPendingIntent);

			updateView(context, views, wotd);
			try {
				appWidgetManager.updateAppWidget(appWidgetId, views);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	private static void updateView(Context context, RemoteViews remoteView,WOTD wotd) {
		// When no word was parsed, an apology replaces the word and the definition is blanked.
		if (wotd.word != null) {
			remoteView.setTextViewText(R.id.word, wotd.word);
			remoteView.setTextViewText(R.id.definition, wotd.definition);
		} else {
			remoteView.setTextViewText(R.id.word,"Opps...we were not able to get today's word:-(");
			remoteView.setTextViewText(R.id.definition, "");
		}
	}

	@Override
	public void onDisabled(Context context) {
		super.onDisabled(context);
		try {
			context.stopService(new Intent(context,	WordCrankAppWidgetService.class));
		} catch (Exception ex) {
		}
	}

	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);
		try {
			GoogleAnalyticsTracker.getInstance().trackEvent("Clicks",	"Button", "app_widget", 1);
		} catch (Exception ex) {
		}
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		try {
			context.stopService(new Intent(context,
					WordCrankAppWidgetService.class));
		} catch (Exception ex) {
		}
	}
}

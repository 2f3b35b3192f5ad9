/*
 * Checks the word-of-the-day home-screen widget under Robolectric. Creating a widget starts the
 * update service, which fetches the feed through the server started in setUp and fills in the
 * widget's word and definition; taps on the widget then open the main menu or a web page. The
 * second test passes XML straight to the parser to check which elements it reads, and which text
 * the widget shows when no word was found. setUp clears the service's static word, and tearDown
 * stops the server and removes the proxy properties.
 */
package com.branevex.wordcrank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.branevex.wordcrank.activity.MainMenuActivity;
import com.branevex.wordcrank.appwidget.FeedParser;
import com.branevex.wordcrank.appwidget.WordCrankAppWidgetProvider;
import com.branevex.wordcrank.appwidget.WordCrankAppWidgetService;
import com.branevex.wordcrank.model.WOTD;
import com.branevex.wordcrank.standin.WordOfTheDayServer;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AppWidgetTest {
	private Application app;
	private WordOfTheDayServer server;
	private ShadowAppWidgetManager widgets;
	private int id;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		server = WordOfTheDayServer.start();
		server.useAsProxy();
		// Sets the service's static wotd field to null so that no word left by an earlier test
		// carries over into this one.
		ReflectionHelpers.setStaticField(WordCrankAppWidgetService.class, "wotd", null);
		widgets = shadowOf(AppWidgetManager.getInstance(app));
		// The first test depends on this creation having already started the update service with
		// the new widget's id.
		id = widgets.createWidget(WordCrankAppWidgetProvider.class, R.layout.appwidget);
	}

	@After
	public void tearDown() {
		server.stop();
		// These system properties are JVM-wide, so leaving them set would send later HTTP traffic
		// to a server that has been stopped.
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	/**
	 * Reads from the widget's current views, so the result reflects the most recent update.
	 */
	private String text(int viewId) {
		return ((TextView) widgets.getViewFor(id).findViewById(viewId)).getText().toString();
	}

	/**
	 * Overrides getInputStream so the parser reads the given XML as UTF-8 bytes in memory.
	 */
	private static WOTD parse(String xml) {
		return new FeedParser("http://feed.example/") {
			@Override
			protected InputStream getInputStream() {
				return new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8));
			}
		}.parse();
	}

	@Test
	public void widgetShowsTodaysWordFromFeed() {
		Intent sent = shadowOf(app).getNextStartedService();
		assertEquals(WordCrankAppWidgetService.class.getName(), sent.getComponent().getClassName());
		// The default of -1 makes the assertion fail if the id extra is missing.
		assertEquals(id, sent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
		// handleIntent runs the service's work on the test thread, so the widget is updated by the
		// time the call returns.
		Robolectric.buildIntentService(WordCrankAppWidgetService.class, sent).create().handleIntent();

		String[][] words = ReflectionHelpers.getStaticField(WordOfTheDayServer.class, "WORDS");
		// The expected entry is at day-of-year modulo the table size; on day 40 with 7 entries,
		// for example, that is index 5. Element 0 holds the word and element 1 the definition.
		String[] today = words[Calendar.getInstance().get(Calendar.DAY_OF_YEAR) % words.length];
		assertEquals(today[0], text(R.id.word));
		assertEquals(today[1], text(R.id.definition));

		View view = widgets.getViewFor(id);
		view.findViewById(R.id.widget_layout).performClick();
		assertEquals(MainMenuActivity.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		view.findViewById(R.id.logo).performClick();
		assertEquals(Uri.parse("http://www.Dictionary.com"), shadowOf(app).getNextStartedActivity().getData());
	}

	@Test
	public void feedFieldsAndFallbackText() {
		WOTD wotd = parse("<wordoftheday><entry><word>crank</word>"
				+ "<shortdefinition>a handle</shortdefinition></entry></wordoftheday>");
		assertEquals("crank", wotd.word);
		assertEquals("a handle", wotd.definition);

		// Here the word element sits outside entry and is not read, so word stays null even though
		// the entry has a definition.
		wotd = parse("<wordoftheday><word>loose</word><entry><shortdefinition>d</shortdefinition></entry></wordoftheday>");
		assertNull(wotd.word);
		// With a null word, the widget shows the apology text and an empty definition.
		WordCrankAppWidgetProvider.updateAppWidget(app, AppWidgetManager.getInstance(app), wotd);
		assertEquals("Opps...we were not able to get today's word:-(", text(R.id.word));
		assertEquals("", text(R.id.definition));
	}
}

/*
 * Tests three shared helpers. FileIO downloads an image over HTTP, caches it in its image
 * directory and loads it again after the server has stopped; it also writes and reads plain files
 * in its cache directory. AppConfiguration loads config.json relative to SERVER_URL_PREFIX and
 * keeps its defaults when the fetch fails. Reachability reports connectivity only for an active
 * network that is both available and connected. Each test gets its own loopback HTTP server, a
 * cleared FileIO directory and a cleared AppConfiguration singleton. tearDown restores the static
 * prefix, because tests assign to it.
 */
package com.branevex.wordcrank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.branevex.wordcrank.common.AppConfiguration;
import com.branevex.wordcrank.common.Reachability;
import com.branevex.wordcrank.framework.FileIO;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CommonTest {
	/**
	 * The message AppConfiguration keeps when no remote value is loaded; it has to match the
	 * default text exactly.
	 */
	private static final String DEFAULT_MSG = "This version of the application is no longer supported.\nPlease upgrade.";
	private Application app;
	private HttpServer server;
	private String base;
	private String prefix;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// External storage is reported as mounted, and FileIO's cached SDCARD_DIR is cleared so
		// the directory is worked out again in this test's environment.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ReflectionHelpers.setStaticField(FileIO.class, "SDCARD_DIR", null);
		// Clearing the singleton makes getInstance build a new configuration and fetch it again.
		ReflectionHelpers.setStaticField(AppConfiguration.class, "instance", null);
		// The prefix is a public static that tests overwrite, so it is saved here and restored in
		// tearDown.
		prefix = AppConfiguration.SERVER_URL_PREFIX;
		// Port 0 lets the system pick a free port; base is then built from the port that was
		// actually bound.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	@After
	public void tearDown() {
		server.stop(0);
		AppConfiguration.SERVER_URL_PREFIX = prefix;
		ReflectionHelpers.setStaticField(AppConfiguration.class, "instance", null);
	}

	/**
	 * HttpServer matches contexts by path prefix, so serving "/img/" also answers "/img/icon.png",
	 * with status 200 and the given bytes.
	 */
	private void serve(String path, byte[] body) {
		server.createContext(path, exchange -> {
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
	}

	@Test
	public void imageIsDownloadedCachedAndServedFromCache() throws Exception {
		serve("/img/", Files.readAllBytes(Paths.get("src/main/res/drawable/icon.png")));
		FileIO io = new FileIO(app.getAssets());
		Bitmap first = io.loadImage(base + "img/icon.png");
		assertNotNull(first);
		assertTrue(new File(FileIO.getImageDirectory(), "icon.png").isFile());
		// With the server stopped, the second load can only come from the file cached under
		// getImageDirectory.
		server.stop(0);
		Bitmap cached = io.loadImage(base + "img/icon.png");
		assertNotNull(cached);
		assertEquals(first.getWidth(), cached.getWidth());
		assertEquals(first.getHeight(), cached.getHeight());

		// writeFile and readFile take names relative to the cache directory, as the file check on
		// the next lines confirms.
		try (OutputStream out = io.writeFile("notes.txt")) {
			out.write("crank".getBytes(StandardCharsets.UTF_8));
		}
		assertTrue(new File(FileIO.getCacheDirectory(), "notes.txt").isFile());
		try (InputStream in = io.readFile("notes.txt")) {
			assertEquals("crank", new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	@Test
	public void remoteConfigurationOverridesDefaults() {
		// The remote JSON sets all three values. Its new prefix points at v2/, so the test can see
		// that loading replaces the prefix itself.
		serve("/v1/config.json", ("{\"MIN_SUPPORTED_VERSION\": 5, \"MIN_SUPPORTED_VERSION_MSG\": \"Upgrade now\","
				+ " \"SERVER_URL_PREFIX\": \"" + base + "v2/\"}").getBytes(StandardCharsets.UTF_8));
		AppConfiguration.SERVER_URL_PREFIX = base + "v1/";
		AppConfiguration config = AppConfiguration.getInstance(app);
		assertEquals(5, config.getMIN_SUPPORTED_VERSION());
		assertEquals("Upgrade now", config.getMIN_SUPPORTED_VERSION_MSG());
		assertEquals(base + "v2/", AppConfiguration.SERVER_URL_PREFIX);
	}

	@Test
	public void failedConfigurationFetchKeepsDefaults() {
		// No context is registered for "missing/", so the server answers 404 and the defaults of 1
		// and DEFAULT_MSG stay, along with the prefix.
		AppConfiguration.SERVER_URL_PREFIX = base + "missing/";
		AppConfiguration config = AppConfiguration.getInstance(app);
		assertEquals(1, config.getMIN_SUPPORTED_VERSION());
		assertEquals(DEFAULT_MSG, config.getMIN_SUPPORTED_VERSION_MSG());
		assertEquals(base + "missing/", AppConfiguration.SERVER_URL_PREFIX);

		// The second fetch meets a stopped server rather than a 404, and the defaults still hold.
		server.stop(0);
		ReflectionHelpers.setStaticField(AppConfiguration.class, "instance", null);
		config = AppConfiguration.getInstance(app);
		assertEquals(1, config.getMIN_SUPPORTED_VERSION());
		assertEquals(DEFAULT_MSG, config.getMIN_SUPPORTED_VERSION_MSG());
	}

	@Test
	public void connectivityNeedsActiveAvailableConnectedNetwork() {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The arguments are the detailed state, type, subtype, availability and state. Only this
		// first case passes; an unavailable network, a disconnected network, no active network and
		// a null context all give false.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		assertTrue(Reachability.checkInternetConnectivity(app));
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.CONNECTED));
		assertFalse(Reachability.checkInternetConnectivity(app));
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		assertFalse(Reachability.checkInternetConnectivity(app));
		shadowOf(cm).setActiveNetworkInfo(null);
		assertFalse(Reachability.checkInternetConnectivity(app));
		assertFalse(Reachability.checkInternetConnectivity(null));
	}
}

// Stand-in for the word-of-the-day feed server (api-pub.dictionary.com), which this machine
// cannot reach. A small HTTP server on loopback answers the app's request with the XML feed.
package com.branevex.wordcrank.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * Serves one word per day, chosen from a few by the day, month and year asked.
 */
public class WordOfTheDayServer {
	private static final String[][] WORDS = {
			{ "crank", "a handle turned to make a machine go round" },
			{ "lexicon", "the words a language or a person uses" },
			{ "anagram", "a word made by moving the letters of another word" },
			{ "tile", "a small flat piece, as one with a letter on it" },
			{ "puzzle", "a game or question that takes thought to solve" },
			{ "vowel", "a speech sound made with the mouth open, or its letter" },
	};

	private final HttpServer server;

	private WordOfTheDayServer(HttpServer server) {
		this.server = server;
	}

	/**
	 * Binds 127.0.0.1 on a free port and starts serving.
	 */
	public static WordOfTheDayServer start() throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", WordOfTheDayServer::handle);
		server.start();
		return new WordOfTheDayServer(server);
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/**
	 * Routes the JVM's plain HTTP requests through this server, so the app's URL is unchanged.
	 */
	public void useAsProxy() {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(getPort()));
	}

	private static void handle(HttpExchange exchange) throws IOException {
		// getRawQuery reads the query from both the absolute (proxy) and the relative form.
		Map<String, String> query = new HashMap<String, String>();
		String raw = exchange.getRequestURI().getRawQuery();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					query.put(pair.substring(0, eq), pair.substring(eq + 1));
				}
			}
		}
		int status = 404;
		String body = "";
		if ("GET".equals(exchange.getRequestMethod()) && "wotd".equals(query.get("type"))) {
			try {
				Calendar cal = Calendar.getInstance();
				cal.clear();
				cal.set(Integer.parseInt(query.get("year")), Integer.parseInt(query.get("month")) - 1,
						Integer.parseInt(query.get("day")));
				String[] word = WORDS[cal.get(Calendar.DAY_OF_YEAR) % WORDS.length];
				body = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<wordoftheday><entry><word>" + word[0]
						+ "</word><shortdefinition>" + word[1] + "</shortdefinition></entry></wordoftheday>\n";
				status = 200;
			} catch (NumberFormatException e) {
				status = 400;
			}
		}
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}
}

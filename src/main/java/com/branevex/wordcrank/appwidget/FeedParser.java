/*
 * Fetches an XML document from a URL and reads one word and its short definition into a WOTD,
 * using Android's SAX element listeners. The constructor checks the URL once. parse registers
 * listeners on the paths root > entry > word and root > entry > shortdefinition, then streams the
 * body from getInputStream through the handler and returns the filled object. Any I/O or parse
 * failure surfaces as a RuntimeException.
 */
package com.branevex.wordcrank.appwidget;

import android.sax.Element;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.util.Xml;

import com.branevex.wordcrank.model.WOTD;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class FeedParser {
    private final URL feedUrl;
 
    static final String ROOT = "wordoftheday";
    static final String ENTRY = "entry";
    static final String WORD = "word";
    static final String DESCRIPTION = "shortdefinition";
 
    public FeedParser(String feedUrl) {
        try {
            this.feedUrl = new URL(feedUrl);
        } catch (MalformedURLException e) {
            throw new RuntimeException(e);
        }
    }

    public WOTD parse() {
    	// Final so the anonymous listeners can write into it. If an element is missing, its field
    	// is never assigned; if there are several entries, the last one's text wins.
    	final WOTD wotd = new WOTD();
 
        RootElement root = new RootElement(ROOT);
        Element entry = root.getChild(ENTRY);

        entry.getChild(WORD).setEndTextElementListener(new EndTextElementListener(){
            public void end(String body) {
            	wotd.word = body;            	
            }
        });

        entry.getChild(DESCRIPTION).setEndTextElementListener(new EndTextElementListener(){
            public void end(String body) {
            	wotd.definition = body;
            }
        });
 
        try (InputStream in = this.getInputStream()) {
            Xml.parse(in, Xml.Encoding.UTF_8, root.getContentHandler());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return wotd;
    }
    /**
     * Protected, so a subclass can override it to feed parse a different stream.
     */
    protected InputStream getInputStream() {
        try {
            return feedUrl.openConnection().getInputStream();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}

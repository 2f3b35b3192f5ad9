// Stand-in for AdMob's ad request. It only keeps what was set on it.
package com.google.ads;

import java.util.ArrayList;
import java.util.List;

/**
 * Keywords and the testing flag of one ad request.
 */
public class AdRequest {
	public final List<String> keywords = new ArrayList<String>();
	public boolean testing;

	public void addKeyword(String keyword) {
		keywords.add(keyword);
	}

	public void setTesting(boolean testing) {
		this.testing = testing;
	}
}

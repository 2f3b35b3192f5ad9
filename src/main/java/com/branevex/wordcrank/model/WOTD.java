/*
 * Plain holder pairing a word with its definition, set by constructor or fields.
 */
package com.branevex.wordcrank.model;

public class WOTD {

	public String word;
	public String definition;
	public WOTD() {
		
	}
	
	public WOTD(String word, String definition) {
		this.word = word;
		this.definition = definition;
	}
	
}

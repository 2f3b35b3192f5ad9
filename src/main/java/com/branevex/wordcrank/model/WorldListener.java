/*
 * Callbacks World fires when blocks explode, selection changes or a word fails.
 */
package com.branevex.wordcrank.model;

public interface WorldListener {
    public void explode();
    public void click();
    public void error();
}

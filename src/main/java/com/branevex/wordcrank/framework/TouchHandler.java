/*
 * Touch listener that also reports per-pointer state, coordinates and buffered events.
 */
package com.branevex.wordcrank.framework;

import android.view.View;

public interface TouchHandler extends View.OnTouchListener {
	boolean isTouchDown(int pointer);

	int getTouchX(int pointer);

	int getTouchY(int pointer);
	
	FixedSizeArray<Input.TouchEvent> getTouchEvents();
}

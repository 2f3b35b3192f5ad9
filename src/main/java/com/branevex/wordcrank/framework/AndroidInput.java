/*
 * Gives the game touch input by handing the view and its scale factors to a SingleTouchHandler,
 * which registers itself as the view's touch listener; getTouchEvents forwards to it.
 */
package com.branevex.wordcrank.framework;

import android.content.Context;
import android.view.View;

/**
 * Input from the touches on one view.
 */
public class AndroidInput implements Input {
	private final TouchHandler touchHandler;

	public AndroidInput(Context context, View view, float scaleX, float scaleY) {
		touchHandler = new SingleTouchHandler(view, scaleX, scaleY);
	}

	@Override
	public FixedSizeArray<TouchEvent> getTouchEvents() {
		return touchHandler.getTouchEvents();
	}
}

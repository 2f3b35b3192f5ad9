package com.branevex.wordcrank.framework;

public interface Input {
	public static class TouchEvent {
		public static final int TOUCH_DOWN = 0;
		public static final int TOUCH_UP = 1;

		public int type;
		public int x, y;
	}

	/**
	 * The touch events since the last call; the array is reused by the next call.
	 */
	public FixedSizeArray<TouchEvent> getTouchEvents();
}

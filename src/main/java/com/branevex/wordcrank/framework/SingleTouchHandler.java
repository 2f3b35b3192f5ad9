/*
 * Double-buffers touches between two threads. onTouch fills touchEventsBuffer with pooled events.
 * getTouchEvents first returns the previous batch to the pool, then moves the buffered events into
 * touchEvents. Every method locks on the handler, since both threads share its fields. The latest
 * position and the touched flag are also kept for polling.
 */
package com.branevex.wordcrank.framework;

import android.view.MotionEvent;
import android.view.View;

import com.branevex.wordcrank.framework.Input.TouchEvent;

/**
 * Listens to one view's touches on the UI thread and hands them to the GL thread as touch-down and
 * touch-up events, with coordinates scaled from view pixels.
 */
public class SingleTouchHandler implements TouchHandler {
	/**
	 * Caps both event arrays and the pool: once 100 events wait in the buffer, further ones are
	 * dropped by FixedSizeArray.add.
	 */
	private static final int MAX_EVENTS = 100;

	private boolean isTouched;
	private int touchX;
	private int touchY;
	private final Pool<TouchEvent> touchEventPool;
	private final FixedSizeArray<TouchEvent> touchEvents = new FixedSizeArray<TouchEvent>(MAX_EVENTS);
	private final FixedSizeArray<TouchEvent> touchEventsBuffer = new FixedSizeArray<TouchEvent>(MAX_EVENTS);
	private final float scaleX;
	private final float scaleY;

	public SingleTouchHandler(View view, float scaleX, float scaleY) {
		Pool.PoolObjectFactory<TouchEvent> factory = new Pool.PoolObjectFactory<TouchEvent>() {
			@Override
			public TouchEvent createObject() {
				return new TouchEvent();
			}
		};
		touchEventPool = new Pool<TouchEvent>(factory, MAX_EVENTS);
		view.setOnTouchListener(this);
		this.scaleX = scaleX;
		this.scaleY = scaleY;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		synchronized (this) {
			// The position updates on every action, moves included, though only down, up and
			// cancel make events; an x of 240 with scaleX 0.5 gives 120.
			touchX = (int) (event.getX() * scaleX);
			touchY = (int) (event.getY() * scaleY);
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				isTouched = true;
				addEvent(TouchEvent.TOUCH_DOWN);
				break;
			case MotionEvent.ACTION_UP:
			// A cancelled gesture still reaches the game as a touch-up.
			case MotionEvent.ACTION_CANCEL:
				isTouched = false;
				addEvent(TouchEvent.TOUCH_UP);
				break;
			}
			// Returning true consumes the event, so the view keeps sending the rest of the
			// gesture.
			return true;
		}
	}

	private void addEvent(int type) {
		TouchEvent touchEvent = touchEventPool.newObject();
		touchEvent.type = type;
		touchEvent.x = touchX;
		touchEvent.y = touchY;
		touchEventsBuffer.add(touchEvent);
	}

	@Override
	public boolean isTouchDown(int pointer) {
		synchronized (this) {
			// Only pointer 0 exists; any other index reads as not touched.
			return pointer == 0 && isTouched;
		}
	}

	@Override
	public int getTouchX(int pointer) {
		synchronized (this) {
			return touchX;
		}
	}

	@Override
	public int getTouchY(int pointer) {
		synchronized (this) {
			return touchY;
		}
	}

	/**
	 * The events of the last call go back to the pool.
	 */
	@Override
	public FixedSizeArray<TouchEvent> getTouchEvents() {
		synchronized (this) {
			// Last frame's events return to the pool only now, so the caller can read them until
			// its next call.
			for (int i = 0; i < touchEvents.getCount(); i++) {
				touchEventPool.free(touchEvents.get(i));
			}
			touchEvents.clear();
			// Copies the references in arrival order, then empties the buffer for new touches.
			for (int i = 0; i < touchEventsBuffer.getCount(); i++) {
				touchEvents.add(touchEventsBuffer.get(i));
			}
			touchEventsBuffer.clear();
			return touchEvents;
		}
	}
}

/*
 * Feeds every touch to a GestureDetector while enabled and turns the detector's callbacks into
 * seven hooks that do nothing here, for subclasses such as NumberPager's listener to override.
 * Every hook is called with true except onTap, which is first called early with false.
 */
package com.evdelia.webaxn.ui;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener that reports swipes, taps, double taps and long presses through methods a
 * subclass overrides. It never consumes the touch, so the view it is set on (a ViewPager, say)
 * still scrolls and clicks.
 */
public class SwipeGestureListener implements View.OnTouchListener {

	/** While false, touches pass by and no gesture is reported. */
	public boolean enabled;

	private final GestureDetector detector;

	public SwipeGestureListener(Context context, boolean enabled) {
		this.enabled = enabled;
		detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// GestureListener's rule
				char swipe = GestureListener.swipe(e1, e2, velocityX, velocityY);
				// The rule returns one of 'R', 'L', 'D' or 'U'; any other character reports
				// nothing.
				if (swipe == 'R') {
					onSwipeRight(true);
				} else if (swipe == 'L') {
					onSwipeLeft(true);
				} else if (swipe == 'D') {
					onSwipeDown(true);
				} else if (swipe == 'U') {
					onSwipeUp(true);
				}
				// onTouch ignores the detector's result and always returns false itself.
				return false;
			}

			// A single tap is reported twice: at once as not yet detected (it may still become a
			// double tap), then as detected once no second tap has followed.
			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				onTap(false);
				return false;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				onTap(true);
				return false;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// The qualifier is needed here: inside this anonymous class the plain name
				// onDoubleTap finds only its own MotionEvent overload. The same holds for
				// onLongPress.
				SwipeGestureListener.this.onDoubleTap(true);
				return false;
			}

			@Override
			public void onLongPress(MotionEvent e) {
				SwipeGestureListener.this.onLongPress(true);
			}
		});
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// While disabled the detector is not fed at all, so it sees no part of those touches.
		if (enabled) {
			detector.onTouchEvent(event);
		}
		return false;
	}

	/**
	 * These defaults are empty, so a subclass overrides only the gestures it handles.
	 */
	public void onSwipeRight(boolean detected) {}

	public void onSwipeLeft(boolean detected) {}

	public void onSwipeUp(boolean detected) {}

	public void onSwipeDown(boolean detected) {}

	public void onTap(boolean detected) {}

	public void onDoubleTap(boolean detected) {}

	public void onLongPress(boolean detected) {}
}

/*
 * Turns gestures on a GestureWidget's view into calls on that widget, each passing the widget's
 * model. onDown claims every gesture so later events reach the detector. Flings are classified by
 * swipe and sent to the matching swipe handler. Long press and show press let the parent intercept
 * touches again.
 */
package com.evdelia.webaxn.ui;

import android.view.GestureDetector;
import android.view.MotionEvent;

final class GestureListener extends GestureDetector.SimpleOnGestureListener {

	final GestureWidget host;

	public GestureListener(GestureWidget host) {
		this.host = host;
	}


	@Override
	public boolean onDoubleTap(MotionEvent e) {
		host.onDoubleTap(host.model);
		return super.onDoubleTap(e);
	}

	@Override
	public boolean onDoubleTapEvent(MotionEvent e) {
		return super.onDoubleTapEvent(e);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		// Returning false here would make GestureDetector drop the rest of the gesture, so no tap,
		// fling or long press would be reported.
		return true;
	}


	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

		//e1 and e2 defines the starting and ending points of the fling.
		try {

			// Exceptions from the host's handlers are printed and swallowed.
			char swipe = swipe(e1, e2, velocityX, velocityY);
			if (swipe == 'R') {
				host.onSwipeRight(host.model);
			} else if (swipe == 'L') {
				host.onSwipeLeft(host.model);
			} else if (swipe == 'D') {
				host.onSwipeDown(host.model);
			} else if (swipe == 'U') {
				host.onSwipeUp(host.model);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Returns false even when a swipe was handled.
		return false;
	}

	/**
	 * The swipe a fling makes: 'R', 'L', 'D', 'U', or 0 for none. The larger axis decides the
	 * direction, then needs over 25 px travel and 50 px/s speed. Example: dx -40, dy 10, vx -200
	 * gives swipe left.
	 */
	static char swipe(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		float diffY = e2.getY() - e1.getY();
		float diffX = e2.getX() - e1.getX();
		if (Math.abs(diffX) > Math.abs(diffY)) {
			if (Math.abs(diffX) > 25 && Math.abs(velocityX) > 50) {
				return diffX > 0 ? 'R' : 'L';
			}
		} else {
			if (Math.abs(diffY) > 25 && Math.abs(velocityY) > 50) {
				return diffY > 0 ? 'D' : 'U';
			}
		}
		// Example: dx 20, dy 5 gives 0, since 20 is not over 25. When both axes have equal size,
		// the vertical test decides.
		return 0;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		host.onLongPress(host.model);
		super.onLongPress(e);
		// Passing false lets the parent intercept touches again, for example to scroll.
		host.view.getParent().requestDisallowInterceptTouchEvent(false);
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return super.onScroll(e1, e2, distanceX, distanceY);
	}

	@Override
	public void onShowPress(MotionEvent e) {
		host.view.getParent().requestDisallowInterceptTouchEvent(false);
		super.onShowPress(e);
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		return super.onSingleTapConfirmed(e);
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		// Fires on every tap, including the first tap of a double tap.
		host.onSingleTap(host.model);
		return super.onSingleTapUp(e);
	}


}

/*
 * Adjusts interception in dispatchTouchEvent before ScrollView handles the event. On a down it
 * asks its parents not to intercept when there is room to scroll either way, and on a move that is
 * more horizontal than vertical it releases that request.
 */
package com.evdelia.webaxn.ui;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * The vertical scroller of a row with a fixed height, inside the row's HorizontalScrollHost and
 * the page's own scroller. While its content is taller than it, it keeps vertical drags from the
 * page so it can scroll itself, and passes horizontal drags on to the parents.
 */
class VerticalScrollHost extends ScrollView {

	private float downX, downY;

	VerticalScrollHost(Context context) {
		super(context);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			if (canScrollVertically(1) || canScrollVertically(-1))
				getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			// The move is measured from the down point, not from the last move, so a drag that
			// starts vertical and drifts sideways is handed back once its overall slope turns
			// horizontal.
			if (Math.abs(ev.getX() - downX) > Math.abs(ev.getY() - downY))
				getParent().requestDisallowInterceptTouchEvent(false);
			break;
		}
		return super.dispatchTouchEvent(ev);
	}
}

/*
 * Scrolls its single child sideways only when that child is wider than the host itself.
 */
package com.evdelia.webaxn.ui;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

/**
 * The root view of an ElementContainer row: it scrolls the row sideways, but only when the row is
 * wider than the host, so a row that fits leaves horizontal drags to its own views and parents.
 */
class HorizontalScrollHost extends HorizontalScrollView {

	HorizontalScrollHost(ElementContainer owner, Context context) {
		super(context);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// With no child, or a child no wider than the host, it never intercepts. For example, a
		// 300-wide row in a 320-wide host passes every drag through.
		return getChildCount() > 0 && getChildAt(0).getWidth() > getWidth() && super.onInterceptTouchEvent(ev);
	}
}

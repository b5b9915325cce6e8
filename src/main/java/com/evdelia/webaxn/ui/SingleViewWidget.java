/*
 * Implements the placement hooks by acting on getView directly, so a subclass need only supply
 * that one view, already carrying AbsoluteLayout params.
 */
package com.evdelia.webaxn.ui;

import android.content.Context;
import android.widget.AbsoluteLayout;

/**
 * A widget that is one view (its getView): on a row's absolute canvas that view is moved, padded
 * and added as it is. CounterView and SelectElement are placed so (LabelView, the linear twin of
 * SelectElement, adds its view to a linear layout instead).
 */
public abstract class SingleViewWidget extends BaseWidget {

	public SingleViewWidget(Context context) {
		super(context);
	}

	/**
	 * Only x and y are copied, and width and height stay as they were. getView's params must
	 * already be AbsoluteLayout params, or the cast fails.
	 */
	@Override
	public void updateLayoutParams(AbsoluteLayout.LayoutParams lp) {
		((AbsoluteLayout.LayoutParams) getView().getLayoutParams()).x = lp.x;
		((AbsoluteLayout.LayoutParams) getView().getLayoutParams()).y = lp.y;
	}

	@Override
	public void setPadding(Margins margins) {
		padView(getView(), margins);
	}

	@Override
	public void addToContainer() {
		// The view is added with the params it already carries, so they must be set before this
		// call.
		container.addView(getView());
		container.invalidate();
	}
}

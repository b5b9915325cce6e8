/*
 * Reuses LabelView for the value and the popup and changes only how the label is placed. Its text
 * view goes straight onto the absolute canvas, with layout params measured by placeView.
 */
package com.evdelia.webaxn.ui;

import android.content.Context;
import android.widget.AbsoluteLayout;

import unnamed.UiNode;

/**
 * A select field (depth 6) on a row's absolute canvas, built by
 * ElementContainer.addSelectElement. Its value and popup are LabelView's.
 */
public class SelectElement extends LabelView {

	public SelectElement(Context context, String key, UiNode model, LayoutNode node, ActionContext layoutManager) {
		super(context);
	}

	/**
	 * Measures the label: a positive width or height is kept, any other is the text's own.
	 */
	@Override
	public void finalizeLayoutParams(AbsoluteLayout.LayoutParams lp) {
		placeView(textView, lp);
	}

	/**
	 * On the row's canvas as SingleViewWidget adds a view; LabelView's own is the linear layout's.
	 */
	@Override
	public void addToContainer() {
		container.addView(textView);
		// Invalidating redraws the canvas with the new child in place.
		container.invalidate();
	}
}

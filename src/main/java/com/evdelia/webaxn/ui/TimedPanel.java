/*
 * Overrides only addToContainer, so the text, colour, refresh and enabling all come from
 * TimedView. The node's size and position are copied into width and height and used as
 * AbsoluteLayout params.
 */
package com.evdelia.webaxn.ui;

import android.content.Context;
import android.widget.AbsoluteLayout;

import unnamed.UiNode;

/**
 * The absolute twin of TimedView: the same timed text, placed and sized from its layout node's
 * viewWidth, viewHeight, x and y.
 */
public class TimedPanel extends TimedView {

	private LayoutNode node;

	public TimedPanel(Context context, UiNode model, LayoutNode node) {
		super(context, model);
		this.node = node;
	}

	@Override
	public void addToContainer() {
		width = node.viewWidth;
		height = node.viewHeight;
		container.addView(textView, new AbsoluteLayout.LayoutParams(width, height, node.x, node.y));
	}
}

package com.evdelia.webaxn.ui;

import android.content.Context;
import android.widget.AbsoluteLayout;

import unnamed.UiNode;

/**
 * The absolute twin of TimedView: the same timed text, placed and sized from its layout node
 * (widthMode is the width, gravity the height, right and bottom the position).
 */
public class TimedPanel extends TimedView {

	private LayoutNode node;

	public TimedPanel(Context context, UiNode model, LayoutNode node) {
		super(context, model);
		this.node = node;
	}

	@Override
	public void addToContainer() {
		width = node.widthMode;
		height = node.gravity;
		container.addView(textView, new AbsoluteLayout.LayoutParams(width, height, node.right, node.bottom));
	}
}

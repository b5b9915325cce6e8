/*
 * Places a MediaCaptureView's single button on its row's absolute canvas and keeps it there as the
 * row moves, pads, adds and removes it.
 */
package com.evdelia.webaxn.ui;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;

import unnamed.UiNode;

/**
 * A capture button (depth 9) on a row's absolute canvas, built by
 * ElementContainer.addCaptureElement. It places itself from its layout node's viewWidth,
 * viewHeight, x and y (a size of 0 or less is its own).
 * Recording is MediaCaptureView's.
 */
public class AudioCaptureView extends MediaCaptureView {

	public AudioCaptureView(Context context, UiNode model, LayoutNode node) {
		super(context, model);
		// Example: viewWidth 120 gives 120 pixels wide, viewWidth 0 gives WRAP_CONTENT; x and y
		// are used as given.
		placeView(button, new AbsoluteLayout.LayoutParams(
				node.viewWidth > 0 ? node.viewWidth : ViewGroup.LayoutParams.WRAP_CONTENT,
				node.viewHeight > 0 ? node.viewHeight : ViewGroup.LayoutParams.WRAP_CONTENT, node.x, node.y));
	}

	@Override
	public void updateLayoutParams(AbsoluteLayout.LayoutParams lp) {
		((AbsoluteLayout.LayoutParams) button.getLayoutParams()).x = lp.x;
		((AbsoluteLayout.LayoutParams) button.getLayoutParams()).y = lp.y;
	}

	@Override
	public void setPadding(Margins margins) {
		padView(button, margins);
	}

	@Override
	public void addToContainer() {
		container.addView(button);
		container.invalidate();
	}

	/**
	 * Leaves the canvas before the row builds the button again.
	 */
	@Override
	public void onShow() {
		container.removeView(button);
	}
}

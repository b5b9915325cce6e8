/*
 * Draws an image clipped to the rounded rectangle of the closest ancestor that has a background.
 * On each draw it walks up from its own position, adding the left and top offsets of the parents
 * that have no background. It then asks that ancestor's background for its outline, shifts the
 * outline into its own coordinates and clips to it before ImageView draws.
 */
package com.evdelia.webaxn.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Outline;
import android.graphics.Path;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;

/**
 * The image view of a widget whose background has rounded corners (model.backgroundCorners): the
 * picture is clipped to the rounded outline of the nearest enclosing background, so it does not
 * cover the corners. Devices before API 24 draw it unclipped.
 */
class ImageViewWrapper extends ImageView {

	/**
	 * These objects are reused across draws, so onDraw allocates nothing.
	 */
	private final Path clip = new Path();
	private final Outline outline = new Outline();
	private final Rect rect = new Rect();

	ImageViewWrapper(Context context) {
		super(context);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			// The outline is in the coordinates of the view that has the background, so the
			// offsets of the views in between are added up.
			int dx = getLeft(), dy = getTop();
			View parent = (getParent() instanceof View) ? (View) getParent() : null;
			// The walk stops at the first parent with a background. Reaching the top without one
			// leaves the image unclipped.
			while (parent != null && parent.getBackground() == null) {
				dx += parent.getLeft();
				dy += parent.getTop();
				parent = (parent.getParent() instanceof View) ? (View) parent.getParent() : null;
			}
			if (parent != null) {
				parent.getBackground().getOutline(outline);
				// Only a rectangle, rounded or not, is reported with its bounds and radius.
				if (outline.getRect(rect)) {
					// For example, an image at 10,20 inside a plain parent at 5,5 gets dx 15 and
					// dy 25, so an outline from 0,0 to 200,100 becomes -15,-25 to 185,75.
					rect.offset(-dx, -dy);
					clip.reset();
					clip.addRoundRect(rect.left, rect.top, rect.right, rect.bottom, outline.getRadius(),
							outline.getRadius(), Path.Direction.CW);
					canvas.clipPath(clip);
				}
			}
		}
		super.onDraw(canvas);
	}
}

/*
 * onMeasure fits and centres the drawable while the scale is 1 and records the fitted size.
 * onTouchEvent passes every event to the ScaleGestureDetector first and then handles one-finger
 * drags, and fixTranslation clamps the matrix after each move and each measure. mode, saveScale
 * and matrix are shared with PinchZoomListener, which changes the scale and the mode during a
 * pinch.
 */
package com.evdelia.webaxn.ui;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An image that zooms between minScale and maxScale with two fingers (PinchZoomListener) and is
 * dragged with one once it is larger than the view. The image matrix holds both, and the picture
 * never leaves the view's edges. Unzoomed, it is fitted and centred.
 */
public class TouchImageView extends ImageView {

	Matrix matrix = new Matrix();
	/** 0 idle, 1 dragging, 2 zooming (set by PinchZoomListener). */
	int mode = 0;
	float minScale = 1f;
	float maxScale = 3f;
	float saveScale = 1f;
	/** The fitted picture's size at scale 1. */
	float origWidth, origHeight;
	int viewWidth, viewHeight;

	private final PointF last = new PointF();
	private final ScaleGestureDetector scaleDetector;

	public TouchImageView(Context context) {
		super(context);
		scaleDetector = new ScaleGestureDetector(context, new PinchZoomListener(this));
		setScaleType(ScaleType.MATRIX);
		setImageMatrix(matrix);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			last.set(event.getX(), event.getY());
			// Every touch starts as a drag. Moves count only while mode is still 1, so a pinch
			// that switches mode stops the drag.
			mode = 1;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mode == 1) {
				// Only an axis on which the picture is larger than the view can be dragged.
				float dx = (origWidth * saveScale > viewWidth) ? event.getX() - last.x : 0;
				float dy = (origHeight * saveScale > viewHeight) ? event.getY() - last.y : 0;
				matrix.postTranslate(dx, dy);
				fixTranslation();
				// last moves on with each event, so dx and dy are steps between events, not totals
				// from the down point.
				last.set(event.getX(), event.getY());
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
			// Lifting any finger ends the drag, and the remaining finger drags again only after a
			// new ACTION_DOWN.
			mode = 0;
			break;
		}
		setImageMatrix(matrix);
		// Returning true keeps the whole gesture for this view.
		return true;
	}

	/**
	 * Moves the matrix back so the picture covers the view where it is larger, and stays inside
	 * it where it is smaller.
	 */
	void fixTranslation() {
		float[] values = new float[9];
		matrix.getValues(values);
		// MTRANS_X and MTRANS_Y are the picture's left and top offsets in view pixels.
		float fixX = fixTranslation(values[Matrix.MTRANS_X], viewWidth, origWidth * saveScale);
		float fixY = fixTranslation(values[Matrix.MTRANS_Y], viewHeight, origHeight * saveScale);
		if (fixX != 0 || fixY != 0)
			matrix.postTranslate(fixX, fixY);
	}

	private float fixTranslation(float trans, float viewSize, float contentSize) {
		// Worked example: a view of 400 and content of 600 give the range -200 to 0, so a
		// translation of 50 is pulled back by -50. Content of 300 gives 0 to 100, which keeps the
		// picture inside the view.
		float minTrans = Math.min(0, viewSize - contentSize);
		float maxTrans = Math.max(0, viewSize - contentSize);
		if (trans < minTrans)
			return minTrans - trans;
		if (trans > maxTrans)
			return maxTrans - trans;
		return 0;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		viewWidth = MeasureSpec.getSize(widthMeasureSpec);
		viewHeight = MeasureSpec.getSize(heightMeasureSpec);
		Drawable drawable = getDrawable();
		// The picture is refitted only while unzoomed, so a relayout does not reset a zoom. A
		// drawable without an intrinsic size is skipped.
		if (saveScale == 1 && drawable != null && drawable.getIntrinsicWidth() > 0
				&& drawable.getIntrinsicHeight() > 0) {
			// Worked example: a 400x800 view and a 200x100 image give scale min(2, 8) = 2 and a
			// fitted size of 400x200, moved down by 300 to centre it.
			float scale = Math.min((float) viewWidth / drawable.getIntrinsicWidth(),
					(float) viewHeight / drawable.getIntrinsicHeight());
			origWidth = scale * drawable.getIntrinsicWidth();
			origHeight = scale * drawable.getIntrinsicHeight();
			matrix.setScale(scale, scale);
			matrix.postTranslate((viewWidth - origWidth) / 2, (viewHeight - origHeight) / 2);
		}
		fixTranslation();
		setImageMatrix(matrix);
	}
}

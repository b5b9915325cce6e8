/*
 * Turns pinch gestures into scaling of a TouchImageView's matrix. The cumulative scale is kept in
 * the view's saveScale, clamped between minScale and maxScale. Each step post-multiplies the
 * view's matrix and then has the view correct its translation.
 */
package com.evdelia.webaxn.ui;

import android.view.ScaleGestureDetector;

class PinchZoomListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

    final TouchImageView view;

    PinchZoomListener(TouchImageView view) {
        this.view = view;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        float mScaleFactor = detector.getScaleFactor();
        float origScale = view.saveScale;
        view.saveScale *= mScaleFactor;

        if (view.saveScale > view.maxScale) {
            view.saveScale = view.maxScale;
            // The step is recomputed so the total lands exactly on the limit: at saveScale 2.5
            // with max 3, a factor of 1.5 becomes 1.2.
            mScaleFactor = view.maxScale / origScale;
        } else if (view.saveScale < view.minScale) {
            view.saveScale = view.minScale;
            mScaleFactor = view.minScale / origScale;
        }

        // While the scaled image still fits within the view in either dimension, it zooms about
        // the view centre; otherwise it zooms about the fingers.
        if (view.origWidth * view.saveScale <= view.viewWidth || view.origHeight * view.saveScale <= view.viewHeight)
            view.matrix.postScale(mScaleFactor, mScaleFactor, view.viewWidth / 2, view.viewHeight / 2);
        else
            view.matrix.postScale(mScaleFactor, mScaleFactor, detector.getFocusX(), detector.getFocusY());

        view.fixTranslation();
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        view.mode = 2;
        return true;
    }
}

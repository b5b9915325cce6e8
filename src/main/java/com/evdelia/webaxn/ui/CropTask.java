package com.evdelia.webaxn.ui;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.evdelia.webaxn.utils.CameraImageSaver;
import com.evdelia.webaxn.utils.FileImageSaver;

/**
 * Crops the activity's image on a background thread, then saves it and finishes the activity on
 * the UI thread.
 */
class CropTask extends AsyncTask {
    final CropActivity activity;

    CropTask(final CropActivity cropActivity) {
        super();
        this.activity = cropActivity;
    }

    /**
     * Any exception yields null, which is reported as a cancelled result. The image is copied out
     * of its drawing cache before caching is turned off.
     */
    protected Bitmap cropImage(final String... array) {
        final String s = array[0];
        Bitmap cropCircleBitmap = null;
        try {
            cropCircleBitmap = BitmapCropper.cropCircleBitmap(Bitmap.createBitmap(this.activity.imageView.getDrawingCache(true)), this.activity.overlayView.getDrawingCache(true), this.activity.cropWidth, this.activity.cropHeight);
            this.activity.imageView.setDrawingCacheEnabled(false);
            this.activity.overlayView.setDrawingCacheEnabled(false);
        } catch (Exception ex) {}
        return cropCircleBitmap;
    }

    protected void deliverResult(final Bitmap bitmap) {
        if (bitmap != null) {
            if (this.activity.fromCamera) {
                CameraImageSaver.getInstance(this.activity).save(bitmap);
            }
            else {
                FileImageSaver.getInstance(this.activity).save(bitmap);
            }
            // -1 is RESULT_OK and 0 is RESULT_CANCELED.
            this.activity.setResult(-1);
        }
        else {
            this.activity.setResult(0);
        }
        // finished is set before release and finish.
        this.activity.finished = true;
        this.activity.release();
        this.activity.finish();
    }

    @Override
    protected Object doInBackground(final Object... array) {
        return this.cropImage((String[])array);
    }

    @Override
    protected void onPostExecute(final Object o) {
        this.deliverResult((Bitmap)o);
    }
}

package com.evdelia.webaxn.ui;

import android.app.Activity;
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
    // Copies of the two drawing caches, taken on the UI thread by onPreExecute.
    private Bitmap image;
    private Bitmap overlay;

    CropTask(final CropActivity cropActivity) {
        super();
        this.activity = cropActivity;
    }

    /**
     * On the UI thread, before the crop: the image and the ring are copied out of their drawing
     * caches before caching is turned off. A copy that fails stays null, and the crop is null then.
     */
    @Override
    protected void onPreExecute() {
        try {
            this.image = Bitmap.createBitmap(this.activity.imageView.getDrawingCache(true));
            this.overlay = Bitmap.createBitmap(this.activity.overlayView.getDrawingCache(true));
            this.activity.imageView.setDrawingCacheEnabled(false);
            this.activity.overlayView.setDrawingCacheEnabled(false);
        } catch (Exception ex) {}
    }

    /**
     * Crops the copies, touching no view. Any exception yields null, which is reported as a
     * cancelled result.
     */
    protected Bitmap cropImage(final String... array) {
        final String s = array[0];
        Bitmap cropCircleBitmap = null;
        try {
            cropCircleBitmap = BitmapCropper.cropCircleBitmap(this.image, this.overlay, this.activity.cropWidth, this.activity.cropHeight);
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
            this.activity.setResult(Activity.RESULT_OK);
        }
        else {
            this.activity.setResult(Activity.RESULT_CANCELED);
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

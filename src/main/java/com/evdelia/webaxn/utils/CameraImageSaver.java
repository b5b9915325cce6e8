/*
 * Writes a bitmap as lossless PNG, through the content resolver, over the URI held in the calling
 * activity's intent data. getInstance builds a new saver on every call and casts the context to
 * Activity, so it works only when given an Activity.
 */
package com.evdelia.webaxn.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Saves a cropped camera picture over the capture it was cut from: the crop screen's intent data,
 * the file the app had the camera write. PNG keeps the circle's transparent corners.
 */
public class CameraImageSaver {
    private final Activity activity;

    private CameraImageSaver(Activity activity) {
        this.activity = activity;
    }

    /**
     * The context must be the crop screen, whose intent names the capture.
     */
    public static CameraImageSaver getInstance(Context context) {
        return new CameraImageSaver((Activity) context);
    }

    public void save(Bitmap bitmap) {
        // The target is read from the intent when save runs, not when the saver is built.
        savePng(activity, activity.getIntent().getData(), bitmap);
    }

    static void savePng(Activity activity, Uri target, Bitmap bitmap) {
        try {
            OutputStream out = activity.getContentResolver().openOutputStream(target);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (IOException e) {
            // An I/O failure is only printed; save returns normally and the caller is not told.
            e.printStackTrace();
        }
    }
}

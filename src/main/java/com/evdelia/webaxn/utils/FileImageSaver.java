/*
 * Writes the bitmap produced by the crop screen as a PNG to the Uri carried in that screen's
 * intent, and hands the write itself to CameraImageSaver. Callers get an instance with getInstance
 * and then call save.
 */
package com.evdelia.webaxn.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Saves a cropped picked picture. The picked file is not the app's to overwrite, so the crop goes
 * where the crop screen's intent extra MediaStore.EXTRA_OUTPUT says. PNG keeps the circle's
 * transparent corners.
 */
public class FileImageSaver {
    private final Activity activity;

    private FileImageSaver(Activity activity) {
        this.activity = activity;
    }

    /**
     * The context must be the crop screen, whose intent names the output.
     */
    public static FileImageSaver getInstance(Context context) {
        // A context that is not an Activity throws ClassCastException here.
        return new FileImageSaver((Activity) context);
    }

    public void save(Bitmap bitmap) {
        CameraImageSaver.savePng(activity, (Uri) activity.getIntent().getParcelableExtra(MediaStore.EXTRA_OUTPUT), bitmap);
    }
}

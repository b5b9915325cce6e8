package com.evdelia.webaxn.utils;

import android.content.Context;

import com.evdelia.webaxn.ui.CropDialog;

/**
 * Keeps the picker dialog that is open, so that a new page can cancel it.
 */
public class ImageCropper {
    private static ImageCropper instance;
    private CropDialog active;

    public static ImageCropper getInstance(Context context) {
        if (instance == null) {
            instance = new ImageCropper();
        }
        return instance;
    }

    public CropDialog getActive() {
        return active;
    }

    public void setActive(CropDialog dialog) {
        this.active = dialog;
    }

    /**
     * Drops the shared instance, and with it the dialog it kept.
     */
    public void release() {
        instance = null;
    }
}

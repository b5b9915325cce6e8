/*
 * Process-wide holder of the picker dialog currently shown: the code that shows it stores it with
 * setActive, and other code reads it with getActive. getInstance ignores its context and creates
 * the holder on first use. After release, the next getInstance returns a fresh holder with no
 * active dialog.
 */
package com.evdelia.webaxn.utils;

import android.content.Context;

import com.evdelia.webaxn.ui.DateDialog;

/**
 * Keeps the picker dialog that is open, so that a new page can cancel it.
 */
public class DateDialogHolder {
    private static DateDialogHolder instance;
    private DateDialog active;

    public static DateDialogHolder getInstance(Context context) {
        if (instance == null) {
            instance = new DateDialogHolder();
        }
        return instance;
    }

    public DateDialog getActive() {
        return active;
    }

    public void setActive(DateDialog dialog) {
        this.active = dialog;
    }

    /**
     * Drops the shared instance, and with it the dialog it kept.
     */
    public void release() {
        instance = null;
    }
}

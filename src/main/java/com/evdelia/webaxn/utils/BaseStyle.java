/*
 * Holds optional style values for a view. Each setter stores its value and raises the matching
 * has* flag. When nothing was set, the colour getters return the Java default of 0, so only the
 * flag tells an unset colour from a real one. getTextSize differs from the other getters: it
 * converts through ViewUtils.scaleTextSize on every read, so callers get a scaled size rather than
 * the stored one.
 */
package com.evdelia.webaxn.utils;

import android.content.Context;

/**
 * Base of the style classes: text colour, text size, background colour and alignment code, where
 * each has* flag records whether the matching setter ran.
 */
public class BaseStyle {
    protected Context context;
    private int textColor;
    private float textSize;
    private int backgroundColor;
    private String alignment;
    private boolean hasTextColor;
    private boolean hasTextSize;
    private boolean hasBackgroundColor;

    public BaseStyle(Context context, float density) {
        this.context = context;
        // A textSize of -1 and false flags mean "not set".
        this.textSize = -1;
    }

    public void setTextColor(int color) {
        // A colour of 0 is a valid value, which is why the flag, not the value, records that a
        // colour was set.
        this.hasTextColor = true;
        this.textColor = color;
    }

    public boolean hasTextColor() {
        return this.hasTextColor;
    }

    public int getTextColor() {
        return this.textColor;
    }

    public void setTextSize(float size) {
        this.hasTextSize = true;
        this.textSize = size;
    }

    public boolean hasTextSize() {
        return this.hasTextSize;
    }

    /**
     * Scaled on every call, and an unset -1 is passed through the scaling too.
     */
    public float getTextSize() {
        return ViewUtils.scaleTextSize(context, textSize);
    }

    public void setBackgroundColor(int color) {
        this.hasBackgroundColor = true;
        this.backgroundColor = color;
    }

    public boolean hasBackgroundColor() {
        return this.hasBackgroundColor;
    }

    public int getBackgroundColor() {
        return this.backgroundColor;
    }

    /**
     * The alignment code: "L", "C" or "R", or null when none was given.
     */
    public String getAlignment() {
        return this.alignment;
    }
}

package com.evdelia.webaxn.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;

/**
 * A node's text and box style as the widgets read it: the base colours and size, plus typeface,
 * style bits (as for Typeface, with 4 = underline), line and letter spacing and the pressable flag.
 */
public class TextStyle extends BaseStyle {
    private float lineSpacing;
    private float letterSpacing;
    private int fontStyle;
    private boolean hasFontStyle;
    private boolean pressable;
    private Typeface typeface = null;

    public TextStyle(Context context, float density) {
        super(context, density);
    }

    public void setLineSpacing(float size) {
        this.lineSpacing = size;
    }

    public void setLetterSpacing(float size) {
        this.letterSpacing = size;
    }

    public void setFontStyle(int style) {
        this.hasFontStyle = true;
        this.fontStyle = style;
    }

    public boolean hasFontStyle() {
        return this.hasFontStyle;
    }

    /**
     * An empty path is ignored, and a load failure keeps the previous typeface.
     */
    public void loadFont(String path) {
        if (!TextUtils.isEmpty(path)) {

            try {
                this.typeface = FontLoader.loadTypeface(path);
            } catch (Exception e) {
            }

        }
    }

    public int getFontStyle() {
        return this.fontStyle;
    }

    public float getLineSpacing() {
        return this.lineSpacing;
    }

    public float getLetterSpacing() {
        return this.letterSpacing;
    }

    public Typeface getTypeface() {
        return this.typeface;
    }

    public boolean isPressable() {
        return this.pressable;
    }
}

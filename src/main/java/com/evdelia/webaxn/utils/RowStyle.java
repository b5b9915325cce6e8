/*
 * Adds nothing to BaseStyle; it passes the context and screen density straight to the BaseStyle
 * constructor.
 */
package com.evdelia.webaxn.utils;

import android.content.Context;

/**
 * Style of an ItemList's rows: TableMenuPanel gives a row this background when its cell's own
 * style sets none, and again when a touch on the row ends.
 */
public class RowStyle extends BaseStyle {

    public RowStyle(Context context, float density) {
        super(context, density);
    }
}

/*
 * Keeps every typeface it creates in a static map keyed by file name, so a second request for the
 * same name returns the same object without reading the asset again.
 */
package com.evdelia.webaxn.utils;

import android.graphics.Typeface;
import android.text.TextUtils;

import com.evdelia.webaxn.ui.WebAxnActivity;

import java.util.HashMap;

import unnamed.UiDefaults;

/**
 * Loads typefaces by file name from the app's assets under "fonts/", each once.
 */
public final class FontLoader {

    private static final HashMap<String, Typeface> loaded = new HashMap<String, Typeface>();

    private FontLoader() {
    }

    /**
     * No name gives the default font. A font missing from the assets throws, so the caller keeps
     * what it had.
     */
    public static Typeface loadTypeface(String name) {
        if (TextUtils.isEmpty(name)) {
            return UiDefaults.defaultFont;
        }
        Typeface typeface = loaded.get(name);
        if (typeface == null) {
            // Example: the name "title.ttf" reads "fonts/title.ttf" through the running
            // WebAxnActivity's assets, and the entry stays in the map for the life of the process.
            typeface = Typeface.createFromAsset(WebAxnActivity.getInstance().getAssets(), "fonts/" + name);
            loaded.put(name, typeface);
        }
        return typeface;
    }
}

/*
 * Copies values out of DisplayMetrics and the configuration into fields, at construction and on
 * each refresh. The getters only return those copies, which stay unchanged until refresh runs
 * again, for example after a rotation.
 */
package com.evdelia.webaxn.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

/**
 * The display metrics the widgets and the transport size things by. They are read again by
 * refresh, so background threads read the values of the last refresh.
 */
public class ScreenMetrics {

	private final Context context;
	private float density;
	private int densityDpi;
	private int screenWidth;
	private int screenHeight;
	private boolean largeScreen;

	public ScreenMetrics(Context context) {
		// The application context is kept, so this object never holds an Activity.
		this.context = context.getApplicationContext();
		refresh();
	}

	public void refresh() {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		density = metrics.density;
		densityDpi = metrics.densityDpi;
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;
		int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		// Large and extra-large layouts both count, since SIZE_LARGE is below SIZE_XLARGE.
		largeScreen = size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	public float getDensity() {
		return density;
	}

	public int getDensityDpi() {
		return densityDpi;
	}

	public int getScreenWidth() {
		return screenWidth;
	}

	public int getScreenHeight() {
		return screenHeight;
	}

	public boolean isLandscape() {
		// A square screen counts as portrait; 1920 by 1080 is landscape.
		return screenWidth > screenHeight;
	}

	public boolean isLargeScreen() {
		return largeScreen;
	}
}

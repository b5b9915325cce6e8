package com.evdelia.webaxn.utils;

/**
 * Build constants of the app.
 */
public class AppConstants {

	/** Same as android:versionName in the manifest. */
	public static final String versionName = "1.0";
}

/*
 * The constructor takes one snapshot of the display metrics, the screen size class and the
 * runtime's http.agent property, so an instance keeps those values even if the configuration
 * changes later. The static getters query the system on every call. Calls that need a permission
 * return "" when they catch SecurityException instead of failing.
 */
package com.evdelia.webaxn.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Patterns;

/**
 * The device's identity as the phone reports it: IMEI, line number, account e-mail and OS level,
 * each "" when the phone withholds it (no permission, or no such identity). An instance describes
 * the screen and browser for one request.
 */
public class DeviceInfo {

	private final float density;
	private final int width;
	private final int height;
	private final int dpi;
	private final String screenName;
	private final String userAgent;

	public DeviceInfo(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		density = metrics.density;
		width = metrics.widthPixels;
		height = metrics.heightPixels;
		dpi = metrics.densityDpi;
		// The mask keeps only the size bits of screenLayout; an undefined size class falls through
		// to "normal".
		switch (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) {
		case Configuration.SCREENLAYOUT_SIZE_SMALL:
			screenName = "small";
			break;
		case Configuration.SCREENLAYOUT_SIZE_LARGE:
			screenName = "large";
			break;
		case Configuration.SCREENLAYOUT_SIZE_XLARGE:
			screenName = "xlarge";
			break;
		default:
			screenName = "normal";
		}
		// System.getProperty returns null when the property is not set, and getUserAgent then
		// returns null.
		userAgent = System.getProperty("http.agent");
	}

	public float getDensity() {
		return density;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public int getDpi() {
		return dpi;
	}

	/** The screen's size class: small, normal, large or xlarge. */
	public String getScreenName() {
		return screenName;
	}

	public String getUserAgent() {
		return userAgent;
	}

	public static String getImei(Context context) {
		try {
			// A null id becomes "", the same answer as a refused permission.
			String imei = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
			return imei != null ? imei : "";
		} catch (SecurityException e) {
			return "";
		}
	}

	public static int getOsVersion() {
		return Build.VERSION.SDK_INT;
	}

	public static String getMsisdn(Context context) {
		try {
			// Handles null and a refused permission the same way getImei does.
			String number = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getLine1Number();
			return number != null ? number : "";
		} catch (SecurityException e) {
			return "";
		}
	}

	/**
	 * The first account name that is an e-mail address.
	 */
	public static String getEmail(Context context) {
		try {
			// Accounts are checked in the order AccountManager returns them, and the first name
			// that matches the e-mail pattern is returned.
			for (Account account : AccountManager.get(context).getAccounts()) {
				if (Patterns.EMAIL_ADDRESS.matcher(account.name).matches()) {
					return account.name;
				}
			}
		} catch (SecurityException e) {
		}
		// Reached both when no account matches and after a refused permission ends the search.
		return "";
	}
}

/*
 * Static helpers for building requests. getVariable resolves location placeholders through
 * LocationHelper, getAcsType reads a server-set preference, and isOnWifi checks the active
 * network. jobId is shared static state, so getJobId reports to every caller whatever value was
 * set last.
 */
package com.evdelia.webaxn.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Values a form can ask the device for, and device capabilities reported with each request.
 */
public class AppUtils {

	/** The job the current request belongs to, if any. */
	public static String jobId = null;

	/**
	 * The value of a %varId% form key: "LOC-LAT" and "LOC-LON" give the best location fix, null
	 * when location is off and "NAN" when there is no fix. Other ids give null.
	 */
	public static String getVariable(Context context, String varId) {
		if ("LOC-LAT".equals(varId)) {
			return LocationHelper.getInstance(context).getLatitude();
		} else if ("LOC-LON".equals(varId)) {
			return LocationHelper.getInstance(context).getLongitude();
		}
		return null;
	}

	/**
	 * The ACS type the server set for this app; 0 when it set none.
	 */
	public static int getAcsType(Context context) {
		String type = PreferenceStore.getInstance(context).getString("acstype");
		// Integer.parseInt throws NumberFormatException when the stored value is not a decimal
		// integer: "2" gives 2, but "x" throws.
		return type == null ? 0 : Integer.parseInt(type);
	}

	/**
	 * Whether requests travel over Wi-Fi.
	 */
	public static boolean isOnWifi(Context context) {
		NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();
		// No active network gives false, the same answer as a mobile connection.
		return network != null && network.getType() == ConnectivityManager.TYPE_WIFI;
	}

	public static String getJobId() {
		return jobId;
	}
}

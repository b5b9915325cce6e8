/*
 * Holds app-wide settings as mutable static fields and checks the running package against its
 * expected configuration. On a match, validatePackage sets the portal URLs, stores any missing URL
 * and push preferences, and loads the app name and header title from resources. On a mismatch it
 * shows a warning dialog on the activity. It then compares the push port with a resource value,
 * showing a second warning and failing the check when they differ, and saves the port in
 * preferences. The failure paths cast the context to the activity type, so callers must pass that
 * activity.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;

import com.evdelia.webaxn.ui.WebAxnActivity;
import com.evdelia.webaxn.utils.AppConstants;
import com.evdelia.webaxn.utils.TextStyle;
import com.evdelia.webaxn.utils.PreferenceStore;
import com.mtnstoresa.R;

/**
 * Holds configuration values used across the application.
 */
public class AppConfig
{

	public static String appName;
	public static String headerTitle;
	public static String serverUrl = null;
	public static String ipUrl = null;
	public static String fallbackUrl = null;
	public static String primaryUrl = null;
	public static String secondaryUrl = null;
	public static String pushPort;

	public static int STATE_LOADING = 1;
	public static int STATE_ONLINE = 2;
	public static int STATE_OFFLINE = 3;
	public static int defaultState = STATE_ONLINE;

	public static int notifyIcon = R.drawable.ic_stat_notify_webaxn;
	public static boolean forceUpdate = false;
	public static boolean debugEnabled = false;
	public static boolean autoRefresh = true;
	public static boolean vibrateEnabled = true;
	public static boolean logEnabled = false;
	public static String language = "en";
	public static final String version = AppConstants.versionName;
	public static boolean offlineMode = false;
	public static boolean sslEnabled = false;
	
	public static final String splashFrames[] = { "splashloader1.png",
			"splashloader2.png", "splashloader3.png", "splashloader4.png",
			"splashloader5.png", "splashloader6.png", "splashloader7.png",
			"splashloader8.png", "splashloader9.png", "splashloader10.png",
			"splashloader11.png", "splashloader12.png",};

	public static boolean pushEnabled = false;
	public static boolean analyticsEnabled = false;
	public static boolean maintenanceMode = false;

	/**
	 * 100 * 1024 gives a limit of 102400 bytes.
	 */
	public static long maxCacheBytes = 100 * 1024;

	public static Bitmap.CompressFormat jpegFormat = Bitmap.CompressFormat.JPEG;
	public static Bitmap.CompressFormat pngFormat = Bitmap.CompressFormat.PNG;

	public static int qualityLow = 25;
	public static int qualityMedium = 50;
	public static int qualityHigh = 75;
	public static int qualityMax = 100;

	/**
	 * By default images are encoded as PNG at quality 100 (qualityMax).
	 */
	public static Bitmap.CompressFormat imageFormat = pngFormat;
	public static int imageQuality = qualityMax;
	public static float scaleFactor = 1.01F;

	/**
	 * Applies the configuration for the given package and checks it against
	 * the app resources; warns the user when the check fails.
	 */
	public static boolean validatePackage(Context context, String name)
	{

		boolean isValid = false;
		// The name must equal both the literal and the package string from resources; if only one
		// matches, the warning branch runs.
		if (name.equals("com.mtnstoresa") && name.equals(context.getResources().getString(R.string.gcm_conf_package)))
		{

			primaryUrl = "http://store.example/portal?group=store&platform=android";
			serverUrl = "http://store.example/portal?group=store&platform=android";
			isValid = true;
			secondaryUrl = null;
			ipUrl = null;

			// The server URL is stored only when no domain URL is saved yet, so an existing stored
			// domain is kept.
			if (PreferenceStore.getInstance(context)
					.getString("domainurl") == null)
			{
				PreferenceStore.getInstance(context).setDomainUrl(serverUrl, false);
			}

			if (PreferenceStore.getInstance(context)
					.getString("ipurl") == null)
			{
				// ipUrl was just set to null, so a missing "ipurl" entry is filled with null.
				PreferenceStore.getInstance(context).setIpUrl(ipUrl, false);

			}

			appName = context.getResources().getString(R.string.app_name_mtnstoresa);
			headerTitle =  context.getResources().getString(R.string.app_header_title_mtnstoresa);

			pushPort = "5143";


			// The push setting is written only when none exists, using pushEnabled, which defaults
			// to false.
			if (PreferenceStore.getInstance(context).hasPushSetting() == false)
			{

				PreferenceStore.getInstance(context).setPushEnabled(AppConfig.pushEnabled);

			}

		}
		else
		{

			// The context must be the activity type or the cast throws ClassCastException; a
			// finishing activity skips the dialog, and the package is still not valid.
			if (!((WebAxnActivity) context).isFinishing())
			{
				AlertDialog.Builder b = new AlertDialog.Builder(
						(WebAxnActivity) context);
				b.setIcon(android.R.drawable.ic_dialog_alert);
				b.setTitle("Warning!");
				b.setMessage("Application with provided package configurations doesn't exist."
						+ "Please check the app package configurations.");
				b.setPositiveButton("OK", null);
				b.setCancelable(true);
				b.show();
			}
			else
			{
				isValid = false;
			}
		}

		// Short-circuiting matters here: when isValid is false, pushPort is not read and the cast
		// is not made. A finishing activity skips this block, so the result stays true even if the
		// port differs.
		if (isValid
				&& !pushPort.equals(context.getResources().getString(R.string.app_push_port))
				&& !((WebAxnActivity) context).isFinishing())
		{
			AlertDialog.Builder b = new AlertDialog.Builder((WebAxnActivity) context);
			b.setIcon(android.R.drawable.ic_dialog_alert);
			b.setTitle("Warning!");
			b.setMessage("Application push port configured for this package is wrong.Please check app push port.");
			b.setPositiveButton("OK", null);
			b.setCancelable(true);
			b.show();
			isValid = false;
		}
		// Both paths reach this line, so after a failed package check it stores whatever pushPort
		// already holds from an earlier call.
		PreferenceStore.getInstance(context).setPushPort(pushPort);
		PreferenceStore.getInstance(context).setAppPushPort(pushPort);


		// True only when the package matched and either the push port equalled the resource value
		// or the activity was finishing.
		return isValid;

	}


	public static TextStyle findConfig(Context context)
	{
		TextStyle style = null;


		return style;
	}
}

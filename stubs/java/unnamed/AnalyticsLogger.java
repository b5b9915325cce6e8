package unnamed;

import android.util.Log;

/**
 * Stand-in for the analytics SDK's logger (the SDK can't be had here): writes to the Android log.
 */
public class AnalyticsLogger {
    private static final String TAG = "Analytics";

    public static void warn(String message) {
        Log.w(TAG, message);
    }

    public static void info(String message) {
        Log.i(TAG, message);
    }
}

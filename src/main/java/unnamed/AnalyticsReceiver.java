/*
 * Starts AnalyticsService on each broadcast, then takes a one-second partial wake lock kept in a
 * static field that the service releases under the same lock object. Without the permission, only
 * a warning is logged.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

/**
 * Starts the analytics service and holds a short wake lock so that it can start reliably.
 */
public final class AnalyticsReceiver extends BroadcastReceiver {

    /**
     * Replaced on each broadcast; acquire(1000) lets it lapse on its own if the service never
     * releases it.
     */
    static PowerManager.WakeLock wakeLock;
    static Object lock = new Object();

    @Override
    public void onReceive(final Context context, Intent intent) {
        Intent serviceIntent = new Intent(context, AnalyticsService.class);
        // The service synchronizes on this object too, so it cannot check the wake lock before it
        // has been stored here.
        synchronized (AnalyticsReceiver.lock) {
            context.startService(serviceIntent);
            try {
                PowerManager powerManager =
                    (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                wakeLock =
                    powerManager
                        .newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Analytics WakeLock");
                wakeLock.acquire(1000);
            } catch (SecurityException e) {
                AnalyticsLogger.warn("Analytics service at risk of not starting. For more reliable analytics"
                        + ", add the WAKE_LOCK permission to your manifest. See"
                        + " http://goo.gl/8Rd3yj for instructions.");
            }
        }
    }
}

/*
 * Runs on the IntentService worker thread. It first releases the receiver's wake lock under the
 * shared lock, then dispatches through AnalyticsManager only when the stored last-dispatch time
 * lies at least intervalSeconds from now.
 */
package unnamed;

import android.app.IntentService;
import android.content.Intent;
import android.util.Pair;

/**
 * Releases the receiver's wake lock and dispatches analytics once the configured interval has
 * passed since the stored time.
 */
public final class AnalyticsService extends IntentService {
    /**
     * Static, so setIntervalSeconds affects every later run; the default of 1800 seconds is 30
     * minutes.
     */
    static int intervalSeconds = 1800;

    public AnalyticsService() {
        super("AnalyticsService");
    }

    static void setIntervalSeconds(int intervalSeconds) {
        AnalyticsService.intervalSeconds = intervalSeconds;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            synchronized (AnalyticsReceiver.lock) {
                if (AnalyticsReceiver.wakeLock != null && AnalyticsReceiver.wakeLock.isHeld()) {
                    AnalyticsReceiver.wakeLock.release();
                }
            }
        } catch (SecurityException e) {
            // ignore
        }
        AnalyticsManager analytics = AnalyticsManager.getInstance(this);
        AnalyticsLogger.info("Analytics Service called.");
        Pair<Long, Long> lastDispatchTime = analytics.getStore().getLastDispatch();
        // A null pair or a null element skips dispatch, and only the first element is compared
        // with the clock.
        if (lastDispatchTime != null
                && lastDispatchTime.first != null
                && lastDispatchTime.second != null
                && Math.abs(System.currentTimeMillis() - lastDispatchTime.first) >= intervalSeconds * 1000) {
            analytics.dispatch();
        }
        stopSelf();
    }
}

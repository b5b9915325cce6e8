package unnamed;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the analytics SDK's entry point (the SDK can't be had here). Its trackers keep their
 * hits in a local store; an alarm wakes AnalyticsReceiver every AnalyticsService interval, and
 * dispatch() records when it ran and how many hits it found new (nothing is sent anywhere).
 */
public class AnalyticsManager {
    private static AnalyticsManager instance;
    private final Store store = new Store();

    private AnalyticsManager(Context context) {
        long interval = AnalyticsService.intervalSeconds * 1000L;
        PendingIntent dispatch = PendingIntent.getBroadcast(context, 0,
                new Intent(context, AnalyticsReceiver.class), PendingIntent.FLAG_IMMUTABLE);
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).setInexactRepeating(
                AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + interval, interval, dispatch);
    }

    public static synchronized AnalyticsManager getInstance(Context context) {
        if (instance == null) {
            instance = new AnalyticsManager(context.getApplicationContext());
        }
        return instance;
    }

    public HitTracker newTracker() {
        return new HitTracker(store);
    }

    public Store getStore() {
        return store;
    }

    public void dispatch() {
        store.dispatch();
    }

    /**
     * Every hit sent, and the last dispatch as (time in ms, count of hits new to it); the store's
     * creation counts as a dispatch of none.
     */
    public static class Store {
        public final List<Map<String, String>> hits = new ArrayList<Map<String, String>>();
        private int dispatched;
        private Pair<Long, Long> lastDispatch = new Pair<Long, Long>(System.currentTimeMillis(), 0L);

        synchronized void add(Map<String, String> hit) {
            hits.add(hit);
        }

        synchronized void dispatch() {
            lastDispatch = new Pair<Long, Long>(System.currentTimeMillis(), (long) (hits.size() - dispatched));
            dispatched = hits.size();
        }

        public synchronized Pair<Long, Long> getLastDispatch() {
            return lastDispatch;
        }
    }
}

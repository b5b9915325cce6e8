/*
 * Hands out analytics trackers lazily, one per TrackerType, and keeps them in an EnumMap for the
 * application's lifetime. getTracker is synchronized, so two threads asking for the same type at
 * once still share one tracker instead of each creating its own.
 */
package com.evdelia.webaxn.ui;

import android.app.Application;

import java.util.EnumMap;

import unnamed.AnalyticsManager;
import unnamed.HitTracker;

/**
 * The app's Application: it keeps one analytics tracker per TrackerType, made on first use.
 */
public class WebaxnApplicationTracker extends Application {
    private final EnumMap<TrackerType, HitTracker> trackers = new EnumMap<TrackerType, HitTracker>(TrackerType.class);

    public synchronized HitTracker getTracker(TrackerType trackerType) {
        HitTracker tracker = trackers.get(trackerType);
        if (tracker == null) {
            tracker = AnalyticsManager.getInstance(this).newTracker();
            trackers.put(trackerType, tracker);
        }
        return tracker;
    }
}

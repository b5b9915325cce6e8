/*
 * Keeps one shared analytics tracker for the process and sends screen-view and event hits through
 * it. getInstance creates the instance on first use and replaces it whenever a different
 * TrackerType is asked for, so callers holding an older instance keep sending to the tracker they
 * got. The tracker itself is fetched from the hosting Activity's application.
 */
package com.evdelia.webaxn.ui;

import android.app.Activity;
import android.content.Context;

import unnamed.EventHitBuilder;
import unnamed.HitTracker;
import unnamed.ScreenViewHitBuilder;

public class AnalyticsTracker {

    private static TrackerType trackerType;
    private HitTracker tracker;
    private static AnalyticsTracker instance;
    private final static String android = "android";
    public static String platform = "Android";

    private AnalyticsTracker(Context activityContext, TrackerType trackerType) {
        AnalyticsTracker.trackerType = trackerType;
        // The context must be an Activity whose Application is a WebaxnApplicationTracker; any
        // other context fails here with a ClassCastException.
        tracker = ((WebaxnApplicationTracker) ((Activity) activityContext).getApplication()).getTracker(trackerType);
        if (android.equals("bb10")) {
            platform = "BB10";
        }
    }

    public static AnalyticsTracker getInstance(Context activityContext, TrackerType trackerType) {
        if (instance == null) {
            instance = new AnalyticsTracker(activityContext, trackerType);
        } else if (AnalyticsTracker.trackerType != null && !AnalyticsTracker.trackerType.equals(trackerType)) {
            instance = new AnalyticsTracker(activityContext, trackerType);
        }
        return instance;
    }

    public void sendScreen(String screenName){
        // The screen name is set on the tracker before the hit is built and sent.
        tracker.setScreenName(screenName);
        tracker.send(new ScreenViewHitBuilder().build());
    }

    public void sendEvent(String category, String action, String label, long value) {
        tracker.send(new EventHitBuilder().setCategory(category).setAction(action).setLabel(label).setValue(value).build());
    }
}

/*
 * Names the kinds of tracker that AnalyticsTracker asks the application for.
 */
package com.evdelia.webaxn.ui;

public enum TrackerType{
    APP_TRACKER,

    GLOBAL_TRACKER,

    ECOMMERCE_TRACKER
}

/*
 * One shared instance holds the timer; isRunning and stop together let a caller cancel a scheduled
 * timer and then forget it.
 */
package com.evdelia.webaxn.utils;

import com.evdelia.webaxn.ui.PageTimer;

/**
 * Keeps the PageTimer that was scheduled last, so that a new page
 * can stop it before its delayed action fires.
 */
public final class TimerAction {

    private static TimerAction instance;

    /**
     * Set by PageTimer when it schedules its action.
     */
    public PageTimer current;

    public static TimerAction getInstance() {
        if (instance == null) {
            instance = new TimerAction();
        }
        return instance;
    }

    public boolean isRunning() {
        return current != null && current.state == PageTimer.SCHEDULED;
    }

    public void stop() {
        // Throws NullPointerException when no timer is held, so callers check isRunning or current
        // first.
        current.cancelTimer();
        current = null;
    }
}

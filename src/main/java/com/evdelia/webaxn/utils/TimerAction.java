package com.evdelia.webaxn.utils;

import com.evdelia.webaxn.ui.MediaPlaybackState;

/**
 * Keeps the page timer that was scheduled last (a page's MediaPlaybackState), so that a new page
 * can stop it before its delayed action fires.
 */
public final class TimerAction {

    private static TimerAction instance;

    /**
     * Set by MediaPlaybackState when it schedules its action.
     */
    public MediaPlaybackState current;

    public static TimerAction getInstance() {
        if (instance == null) {
            instance = new TimerAction();
        }
        return instance;
    }

    public boolean isRunning() {
        return current != null && current.state == MediaPlaybackState.SCHEDULED;
    }

    public void stop() {
        current.cancelTimer();
        current = null;
    }
}

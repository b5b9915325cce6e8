package com.evdelia.webaxn.ui;

/**
 * Both callbacks are posted after a short delay so the status shows first.
 */
public interface FingerprintListener {
    /**
     * Called after authentication is completed
     */
    void onFingerprintAuthenticated();

    /**
     * Called after an authentication error
     */
    void onFingerprintFailed();
}

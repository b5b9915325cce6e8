/*
 * Keeps one shared instance that remembers the latest caller's activity and the listener of the
 * latest request. authenticate either opens the dialog or reports failure at once. onAuthenticated
 * and onFallback forward to the stored listener. getInstance must come before authenticate, and
 * authenticate before either callback.
 */
package com.evdelia.webaxn.utils;

import android.app.Activity;
import android.hardware.fingerprint.FingerprintManager;

import com.evdelia.webaxn.ui.FingerprintDialog;
import com.evdelia.webaxn.ui.FingerprintListener;

/**
 * Asks for a fingerprint: opens FingerprintDialog on the activity, which listens through Android's
 * FingerprintManager, and passes its result on to the listener that asked: authenticated, or
 * failed when the user falls back to the password.
 */
public class FingerprintAuthenticator {
    private static FingerprintAuthenticator instance;
    private Activity activity;
    private FingerprintListener listener;

    /**
     * The latest caller's activity is the one the dialog opens on; it must be a WebAxnActivity,
     * which the dialog attaches to.
     */
    public static FingerprintAuthenticator getInstance(Activity activity) {
        if (instance == null) {
            instance = new FingerprintAuthenticator();
        }
        instance.activity = activity;
        return instance;
    }

    /**
     * Without the hardware or an enrolled finger there is nothing to ask: the listener falls back
     * to the password at once.
     */
    public void authenticate(FingerprintListener listener) {
        // The listener is stored before the check so that the immediate fallback below, and any
        // later callback, reach it. A second request replaces the first one's listener.
        this.listener = listener;
        FingerprintManager manager = activity.getSystemService(FingerprintManager.class);
        if (manager.isHardwareDetected() && manager.hasEnrolledFingerprints()) {
            new FingerprintDialog().show(activity.getFragmentManager(), "fingerprint");
        } else {
            onFallback();
        }
    }

    public void onAuthenticated() {
        listener.onFingerprintAuthenticated();
    }

    public void onFallback() {
        listener.onFingerprintFailed();
    }
}

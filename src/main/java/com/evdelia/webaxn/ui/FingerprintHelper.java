/*
 * Runs one fingerprint authentication and mirrors its progress in an icon and a status text, then
 * forwards the outcome to a FingerprintListener. startListening makes a new CancellationSignal and
 * clears the cancelled flag. stopListening sets the flag and cancels, so the error raised by
 * cancelling is ignored. Rejections and help messages show in the warning colour and revert to the
 * hint 1600 ms later. Hard errors call onFingerprintFailed after 1600 ms, and success calls
 * onFingerprintAuthenticated after 1300 ms.
 */
package com.evdelia.webaxn.ui;

import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;
import android.widget.ImageView;
import android.widget.TextView;

import com.mtnstoresa.R;

public class FingerprintHelper extends FingerprintManager.AuthenticationCallback {

    private final FingerprintManager fingerprintManager;
    /**
     * Null whenever no authentication is running.
     */
    private CancellationSignal cancellationSignal;
    /**
     * Tells our own cancellation apart from a real sensor error.
     */
    private boolean cancelled;
    final FingerprintListener listener;
    final TextView statusView;
    final ImageView iconView;

    FingerprintHelper(FingerprintManager fingerprintManager,
               ImageView icon, TextView errorTextView, FingerprintListener listener) {
        this.fingerprintManager = fingerprintManager;
        this.iconView = icon;
        this.statusView = errorTextView;
        this.listener = listener;
    }

    private void showError(CharSequence error) {
        iconView.setImageResource(R.drawable.ic_fingerprint_error);
        statusView.setText(error);
        statusView.setTextColor(statusView.getResources().getColor(R.color.warning_color, null));
        // Removing the pending reset before posting restarts the timer, so the hint returns 1600
        // ms after the latest message.
        statusView.removeCallbacks(resetHintRunnable);
        statusView.postDelayed(resetHintRunnable, 1600);
    }

    /**
     * Call to allow user authentication
     *
     * @param cryptoObject crypto object to be authenticated from fingerprint
     */
    public void startListening(FingerprintManager.CryptoObject cryptoObject) {
        // Without hardware or an enrolled finger, nothing starts and the listener is never called.
        if (!isFingerprintAvailable()) {
            return;
        }
        cancellationSignal = new CancellationSignal();
        cancelled = false;
        // Flags 0 and a null handler deliver the callbacks on the main looper.
        fingerprintManager.authenticate(cryptoObject, cancellationSignal, 0, this, null);
        iconView.setImageResource(R.drawable.ic_fp_40px);
    }

    /**
     * @return true if fingerprint is available
     */
    public boolean isFingerprintAvailable() {
        return fingerprintManager.isHardwareDetected() &&
                fingerprintManager.hasEnrolledFingerprints();
    }

    /**
     * stop users's authentication
     * Used when fingerprint is no longer required
     */
    public void stopListening() {
        // A second call, or a call before any start, does nothing.
        if (cancellationSignal != null) {
            cancelled = true;
            cancellationSignal.cancel();
            cancellationSignal = null;
        }
    }

    @Override
    public void onAuthenticationError(int errMsgId, final CharSequence errString) {
        // Cancelling through stopListening also lands here; the flag keeps that quiet.
        if (!cancelled) {
            showError(errString);
            iconView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    listener.onFingerprintFailed();
                }
            }, 1600);
        }
    }

    @Override
    public void onAuthenticationFailed() {
        // An unrecognised finger is a soft failure, and the sensor keeps listening.
        showError(iconView.getResources().getString(R.string.fingerprint_not_recognized));
    }

    @Override
    public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
        showError(helpString);
    }

    @Override
    public void onAuthenticationSucceeded(
            FingerprintManager.AuthenticationResult result) {
        // Drops any pending reset so it cannot overwrite the success message.
        statusView.removeCallbacks(resetHintRunnable);
        iconView.setImageResource(R.drawable.ic_fingerprint_success);
        statusView.setTextColor(
                statusView.getResources().getColor(R.color.success_color, null));
        statusView.setText(
                statusView.getResources().getString(R.string.fingerprint_success));
        iconView.postDelayed(new Runnable() {
            @Override
            public void run() {
                listener.onFingerprintAuthenticated();
            }
        }, 1300);
    }

    /**
     * Restores the hint colour, text and icon after showError's delay.
     */
    private Runnable resetHintRunnable = new Runnable() {
        @Override
        public void run() {
            statusView.setTextColor(statusView.getResources().getColor(R.color.hint_color, null));
            statusView.setText(statusView.getResources().getString(R.string.fingerprint_hint));
            iconView.setImageResource(R.drawable.ic_fp_40px);
        }
    };


}

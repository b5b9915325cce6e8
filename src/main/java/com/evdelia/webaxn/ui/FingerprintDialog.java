/*
 * Asks the user to sign in with a fingerprint and reports the outcome to FingerprintAuthenticator
 * for the host WebAxnActivity. onCreateView wires the buttons and builds a FingerprintHelper with
 * this dialog as its listener. onResume starts listening only in the FINGERPRINT stage, and
 * onPause stops it. Success calls onAuthenticated, while a sensor error or the password button
 * calls onFallback; the cancel button only dismisses. setCryptoObject and setStage should run
 * before the dialog resumes.
 */
package com.evdelia.webaxn.ui;

import android.app.Activity;
import android.app.DialogFragment;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdelia.webaxn.utils.FingerprintAuthenticator;
import com.mtnstoresa.R;

public class FingerprintDialog extends DialogFragment implements FingerprintListener {

    /**
     * Stage of the dialog
     */
    private FingerprintStage stage = FingerprintStage.FINGERPRINT;

    /**
     * Cancel button on the dialog
     */
    private Button cancelButton;
    /**
     * Second button on the dialog, used to fall back to the password
     */
    private Button backupButton;

    /**
     * Container view for the fingerprint stage
     */
    private View fingerprintContainer;
    /**
     * Container view for the backup stage
     */
    private View backupContainer;

    /**
     * Check box to get future access to the fingerprint
     */
    private CheckBox useFingerprintInFutureCheck;
    /**
     * Text shown when new fingerprint enrolled
     */
    private TextView newFingerprintEnrolledDescription;
    /**
     * Crypto object passed to the fingerprint authentication
     */
    private FingerprintManager.CryptoObject cryptoObject;
    /**
     * Fingerprint helper to manage fingerprint UI
     */
    private FingerprintHelper fingerprintHelper;

    /**
     * Set in onAttach; the host must be a WebAxnActivity or the cast there throws.
     */
    WebAxnActivity activity;


    /**
     * Updating UI for the stage
     */
    private void updateViewsForStage() {
        // Only FINGERPRINT changes the views; any other stage leaves the layout as inflated.
        switch (stage) {
            case FINGERPRINT:
                cancelButton.setText(R.string.cancel);
                backupButton.setText(R.string.use_password);
                fingerprintContainer.setVisibility(View.VISIBLE);
                backupContainer.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    @Override
    public void onFingerprintAuthenticated() {
        // The dialog is dismissed before the authenticator is told, so follow-up UI does not
        // appear under it.
        this.dismiss();
        FingerprintAuthenticator.getInstance(activity).onAuthenticated();
    }

    /**
     * Passed to authenticate on resume; if it is null, authentication runs without a crypto
     * object.
     */
    public void setCryptoObject(FingerprintManager.CryptoObject cryptoObject) {
        this.cryptoObject = cryptoObject;
    }

    /**
     * Read by updateViewsForStage and onResume, so set it before the view is created.
     */
    public void setStage(FingerprintStage stage) {
        this.stage = stage;
    }


    @Override
    public void onFingerprintFailed() {
        // Reached after the helper's error delay; the password path takes over.
        this.dismiss();
        FingerprintAuthenticator.getInstance(activity).onFallback();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (WebAxnActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps stage and cryptoObject across configuration changes.
        setRetainInstance(true);
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Material_Light_Dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final  ViewGroup container,  Bundle savedInstanceState) {
        getDialog().setTitle(getString(R.string.sign_in));
        View v = inflater.inflate(R.layout.fingerprint_dialog_container, container, false);
        cancelButton = (Button) v.findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel dismisses without telling the authenticator anything.
                dismiss();
            }
        });

        backupButton = (Button) v.findViewById(R.id.second_dialog_button);
        backupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The password button reports the fallback first, then closes.
                FingerprintAuthenticator.getInstance(activity).onFallback();
                dismiss();
            }
        });

        fingerprintContainer = v.findViewById(R.id.fingerprint_container);
        backupContainer = v.findViewById(R.id.backup_container);

        useFingerprintInFutureCheck = (CheckBox) v.findViewById(R.id.use_fingerprint_in_future_check);
        newFingerprintEnrolledDescription = (TextView) v.findViewById(R.id.new_fingerprint_enrolled_description);
        // Looking up the service by class needs API level 23 or higher.
        FingerprintManager fingerprintManager = (FingerprintManager) activity.getSystemService(FingerprintManager.class);
        fingerprintHelper = new FingerprintHelper(fingerprintManager, (ImageView) v.findViewById(R.id.fingerprint_icon),
                (TextView) v.findViewById(R.id.fingerprint_status), this);
        // Runs only after every view is found, because it writes to them.
        updateViewsForStage();
        return v;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stopping in onPause releases the sensor; the helper's cancelled flag silences the error
        // that cancelling raises.
        fingerprintHelper.stopListening();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume begins a new authentication with a fresh cancellation signal.
        if (stage == FingerprintStage.FINGERPRINT) {
            fingerprintHelper.startListening(cryptoObject);
        }
    }

}

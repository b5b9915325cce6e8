/*
 * Sets up WebAxnActivity with a shadow fingerprint manager that reports hardware and one enrolled
 * finger. It starts FingerprintAuthenticator with a listener that records which callback fired,
 * then idles the looper so the dialog tagged "fingerprint" is shown. The test then feeds in a
 * failed scan and presses the dialog's second button.
 */
package com.evdelia.webaxn.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import android.widget.TextView;

import com.evdelia.webaxn.utils.FingerprintAuthenticator;
import com.mtnstoresa.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;

@RunWith(RobolectricTestRunner.class)
public class FingerprintDialogTest {
	private WebAxnActivity activity;
	private ShadowFingerprintManager fingerprints;
	private boolean authenticated;
	private boolean fellBack;

	@Before
	public void openTheDialog() {
		activity = Robolectric.buildActivity(WebAxnActivity.class).setup().get();
		// Shadow.extract returns the Robolectric shadow, through which hardware and enrolment are
		// faked.
		fingerprints = Shadow.extract(activity.getSystemService(FingerprintManager.class));
		fingerprints.setIsHardwareDetected(true);
		fingerprints.setDefaultFingerprints(1);
		FingerprintAuthenticator.getInstance(activity).authenticate(new FingerprintListener() {
			@Override
			public void onFingerprintAuthenticated() {
				authenticated = true;
			}

			@Override
			public void onFingerprintFailed() {
				fellBack = true;
			}
		});
		// Idling lets the dialog fragment be added before the tests look it up by tag.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Looked up on each call rather than stored, since the fragment exists only after setUp has
	 * idled.
	 */
	private DialogFragment dialog() {
		return (DialogFragment) activity.getFragmentManager().findFragmentByTag("fingerprint");
	}

	@Test
	public void anUnrecognisedFingerOnlySaysSoAndUsePasswordFallsBack() {
		fingerprints.authenticationFails();
		shadowOf(Looper.getMainLooper()).idle();

		TextView status = dialog().getDialog().findViewById(R.id.fingerprint_status);
		assertEquals(activity.getString(R.string.fingerprint_not_recognized), status.getText().toString());
		// A failed match only changes the status text; onFingerprintFailed is not called for it.
		assertFalse(fellBack);

		// The second button is the fallback: clicking it fires onFingerprintFailed and never
		// onFingerprintAuthenticated.
		dialog().getDialog().findViewById(R.id.second_dialog_button).performClick();
		assertTrue(fellBack);
		assertFalse(authenticated);
	}
}

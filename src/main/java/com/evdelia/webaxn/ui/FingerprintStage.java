/*
 * Stages of the fingerprint dialog; only FINGERPRINT changes its views.
 */
package com.evdelia.webaxn.ui;

public enum FingerprintStage {
    FINGERPRINT, NEW_FINGERPRINT_ENROLLED, PASSWORD
}

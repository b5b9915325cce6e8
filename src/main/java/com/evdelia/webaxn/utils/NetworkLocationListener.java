/*
 * Shares its owner's state: accepted fixes are written straight into owner.networkLocation, and a
 * disabled provider opens the owner's error dialog.
 */
package com.evdelia.webaxn.utils;

import android.location.Location;

import unnamed.AppConfig;

/**
 * Receives network fixes and keeps a fix only when isBetterLocation prefers it to the current
 * network fix. The network twin of LocationUpdateListener.
 */
public class NetworkLocationListener extends LocationUpdateListener {

    public NetworkLocationListener(LocationHelper owner) {
        super(owner);
    }

    @Override
    public void onLocationChanged(Location location) {

        if (owner.isBetterLocation(location, owner.networkLocation)) {
            owner.networkLocation = location;
        }
    }

    @Override
    public void onProviderDisabled(String provider) {
        // AppConfig.sslEnabled is the flag LocationHelper clears when no network provider exists.
        if (AppConfig.sslEnabled && (owner.alertDialog == null || !owner.alertDialog.isShowing())) {
            owner.showLocationErrorDialog();
        }
    }
}

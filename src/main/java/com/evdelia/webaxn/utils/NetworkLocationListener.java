package com.evdelia.webaxn.utils;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import unnamed.AppConfig;

/**
 * Receives network fixes and keeps a fix only when isBetterLocation prefers it to the current
 * network fix. The network twin of LocationUpdateListener.
 */
public class NetworkLocationListener implements LocationListener {

    final LocationHelper owner;

    public NetworkLocationListener(LocationHelper owner) {
        this.owner = owner;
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

    @Override
    public void onProviderEnabled(String provider) {
        if (owner.alertDialog != null && owner.alertDialog.isShowing()) {
            owner.alertDialog.dismiss();
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }
}

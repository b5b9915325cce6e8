/*
 * Listener for the gps slot of a LocationHelper: it stores a new fix only when isBetterLocation
 * prefers it over the current gpsLocation.
 */
package com.evdelia.webaxn.utils;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import unnamed.AppConfig;

public class LocationUpdateListener implements LocationListener {

    final LocationHelper owner;

    public LocationUpdateListener(LocationHelper owner) {
        this.owner = owner;
    }

    @Override
    public void onLocationChanged(Location location) {

        if (owner.isBetterLocation(location, owner.gpsLocation)) {
            owner.gpsLocation = location;
        }
    }

    @Override
    public void onProviderDisabled(String provider) {
        // The dialog appears only in offline mode, and only when none is already showing.
        if (AppConfig.offlineMode && (owner.alertDialog == null || !owner.alertDialog.isShowing())) {
            owner.showLocationErrorDialog();
        }
    }

    @Override
    public void onProviderEnabled(String provider) {
        // Re-enabling the provider dismisses any location error dialog that is showing.
        if (owner.alertDialog != null && owner.alertDialog.isShowing()) {
            owner.alertDialog.dismiss();
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }
}

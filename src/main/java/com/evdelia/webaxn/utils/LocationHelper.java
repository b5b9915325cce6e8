/*
 * Wraps the Android LocationManager in a lazily created shared helper. requestUpdates registers
 * listeners for gps, network or both. Each listener receives this helper and may store fixes in
 * the package-visible gpsLocation and networkLocation fields. getBestLocation returns the newer of
 * those fixes and otherwise falls back to last-known fixes from the providers flagged as enabled.
 * It also records lastFixTime. The enabled flags are refreshed only by isProviderEnabled, which
 * getLongitude and getLatitude call before getBestLocation. A ten-minute timer, or stopUpdates,
 * removes the listeners. stopUpdates also clears every stored fix.
 */
package com.evdelia.webaxn.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.evdelia.webaxn.ui.ExitActivity;
import com.evdelia.webaxn.ui.WebAxnActivity;
import com.mtnstoresa.R;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import unnamed.AppConfig;

public class LocationHelper {
    /**
     * Provider strings accepted by isProviderEnabled and requestUpdates. BOTH_PROVIDERS asks for
     * gps and network together, and any other string matches nothing.
     */
    public static String GPS = "gps";
    public static String NETWORK = "network";
    public static String BOTH_PROVIDERS = "gps/np";
    /**
     * Filled by the constructor with every provider the device reports.
     */
    public static List<String> providers;
    private static LocationHelper instance;
    LocationManager locationManager;
    private Context context;
    private boolean gpsEnabled = false;
    private boolean networkEnabled = false;
    /**
     * Written by LocationUpdateListener when isBetterLocation prefers the new fix. Package
     * visibility lets the listener read and replace it.
     */
    Location gpsLocation = null;
    Location networkLocation = null;
    /**
     * Cached only by the fallback branch of getBestLocation, and cleared by clearLocations.
     */
    private Location lastKnownGpsLocation = null;
    private Location lastKnownNetworkLocation = null;
    LocationUpdateListener gpsListener;
    NetworkLocationListener networkListener;
    private String requestedProvider;
    /**
     * Set to true by requestUpdates, and back to false by stopUpdates or when the timeout fires.
     */
    boolean updating = false;
    private String sessionKey = null;
    private String cacheKey = null;
    /**
     * Formatted time of the fix most recently returned by getBestLocation.
     */
    private String lastFixTime = null;
    private Timer timeoutTimer;

    /**
     * Private, so instances come only from getInstance.
     */
    private LocationHelper(Context context) {

        this.context = context;

        locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
        providers = locationManager.getAllProviders();
        // Each missing provider turns off a global AppConfig flag. A device without "gps" clears
        // offlineMode, and one without "network" clears sslEnabled.
        if (!providers.contains("gps")) {
            AppConfig.offlineMode = false;
        }
        if (!providers.contains("network")) {
            AppConfig.sslEnabled = false;
        }
    }

    /**
     * The first caller's context is kept; showLocationErrorDialog later casts it to
     * WebAxnActivity.
     */
    public static LocationHelper getInstance(Context context) {
        if (instance == null) {
            instance = new LocationHelper(context);
        }
        return instance;
    }

    public LocationManager getLocationManager() {
        return locationManager;
    }

    /**
     * Returns true when there is no current fix or the new fix is more than ten minutes newer, and
     * false when it is more than ten minutes older. Otherwise accuracy radii are compared, and
     * lower means better. Example: a fix 30 s newer with accuracy 150 m against 20 m gives a delta
     * of 130. That is less accurate but not by more than 200, so it wins only from the same
     * provider. The int cast truncates, so a 0.5 m difference counts as equal.
     */
    public boolean isBetterLocation(Location location, Location curBestLocation) {

        if (curBestLocation == null) return true;
        long timeDelta = location.getTime()-curBestLocation.getTime();
        boolean isSignificantlyNewer = timeDelta > 10*60000;
        boolean isSignificantlyOlder = timeDelta < -10* 60000;
        boolean isNewer = timeDelta > 0;

        if (isSignificantlyNewer) return true;
        if (isSignificantlyOlder) return false;
        int accuracyDelta = (int)(location.getAccuracy()-curBestLocation.getAccuracy());
        boolean isLessAccurate = accuracyDelta > 0;
        boolean isMoreAccurate = accuracyDelta < 0;
        boolean isSignificantlyLessAccurate = accuracyDelta > 200;

        boolean isFromSameProvider = safeEquals(location.getProvider(),curBestLocation.getProvider());

        if (isMoreAccurate) return true;
        if (isNewer && !isLessAccurate) return true;
        if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) return true;
        return false;
    }

    /**
     * Queries both providers on every call and stores the results in gpsEnabled and
     * networkEnabled, which the fallback in getBestLocation reads.
     */
    public boolean isProviderEnabled(String provider) {
        boolean status = false;

        gpsEnabled = locationManager.isProviderEnabled("gps");
        networkEnabled = locationManager.isProviderEnabled("network");

        if (provider.equals(BOTH_PROVIDERS)) {
            if (gpsEnabled || networkEnabled) {
                status = true;
            }
        } else if (provider.equals(GPS)) {
            if (gpsEnabled) {
                status = true;
            }
        } else if (provider.equals(NETWORK)) {

            if (networkEnabled) {
                status = true;
            }
        }
        return status;
    }

    /**
     * Two nulls are equal. A null and a non-null string are not.
     */
    public boolean safeEquals(String first, String second) {
        if (first == null) return (second == null);
        return first.equals(second);
    }

    public LocationManager getManager() {
        return locationManager;
    }

    /**
     * A minimum time and distance of 0 delivers every update. With both providers, one failing to
     * register leaves the other registered. The timeout starts even when registration throws, and
     * each call's timer replaces the previous one.
     */
    public void requestUpdates(String provider) {
        // Must be non-null; equals is called on it below.
        requestedProvider = provider;
        if (locationManager == null) {
            locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        }

        if (requestedProvider.equals(BOTH_PROVIDERS)) {
            try {
                gpsListener = new LocationUpdateListener(this);
                // A minimum time and distance of 0 delivers every update the provider produces.
                locationManager.requestLocationUpdates("gps", 0, 0, gpsListener);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            try {
                networkListener = new NetworkLocationListener(this);
                locationManager.requestLocationUpdates("network", 0, 0, networkListener);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        } else {
            try {
                if (requestedProvider.equals(GPS)) {
                    gpsListener = new LocationUpdateListener(this);
                    locationManager.requestLocationUpdates("gps", 0, 0, gpsListener);
                } else if (requestedProvider.equals(NETWORK)) {
                    networkListener = new NetworkLocationListener(this);
                    locationManager.requestLocationUpdates("network", 0, 0, networkListener);
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        // The timeout starts even if every registration attempt threw.
        startTimeout();

        updating = true;
    }

    /**
     * The argument does not affect the result, which is the time recorded by the last
     * getBestLocation call.
     */
    public String getLastFixTime(String provider) {
        return lastFixTime;
    }

    /**
     * The listener fields are left set, so a later stopUpdates or timeout removes them again.
     * Clearing the fixes makes getBestLocation fall back to last-known locations.
     */
    public void stopUpdates() {

        if (gpsListener != null) {
            locationManager.removeUpdates(gpsListener);
        }
        if (networkListener != null) {
            locationManager.removeUpdates(networkListener);
        }
        clearLocations();

        updating = false;
    }

    /**
     * Cancels any earlier timer, so only the newest request's timeout fires. The true argument
     * makes the timer thread a daemon.
     */
    public void startTimeout() {
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
        }
        timeoutTimer = new Timer(true);
        timeoutTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Runs on the timer thread after 600000 ms (10 × 60000). Unlike stopUpdates, it
                // keeps the stored fixes.
                if (gpsListener != null) {
                    locationManager.removeUpdates(gpsListener);
                }
                if (networkListener != null) {
                    locationManager.removeUpdates(networkListener);
                }
                updating = false;
            }
        }, 10 * 60000);
    }

    /**
     * Kept so that a repeat call can dismiss the previous dialog and the listeners can check
     * whether it is showing.
     */
    AlertDialog alertDialog;

    public void showLocationErrorDialog() {
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
        // Throws ClassCastException unless the context given to getInstance is a WebAxnActivity.
        final WebAxnActivity activity = (WebAxnActivity) context;
        // Nothing is shown when the activity is finishing or the "msg.LocNULL" message is
        // disabled. Any earlier dialog has already been dismissed by then.
        if (activity.isFinishing() || ViewUtils.isMessageDisabled(activity, "msg.LocNULL")) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // Each text comes from PreferenceStore and falls back to a bundled string resource when
        // the stored value is null.
        String title = PreferenceStore.getInstance(activity).getString("msg.titleInf");
        builder.setTitle(title != null ? title : activity.getString(R.string.location_title));
        String message = PreferenceStore.getInstance(activity).getString("msg.locErrorMsg");
        builder.setMessage(message != null ? message : activity.getString(R.string.error_message_location));
        String setting = PreferenceStore.getInstance(activity).getString("msg.setting");
        setting = setting != null ? setting : activity.getString(R.string.settings);
        String exit = PreferenceStore.getInstance(activity).getString("cmd.Exit");
        exit = exit != null ? exit : activity.getString(R.string.dialog_button_exit);
        // Set up the buttons
        builder.setPositiveButton(setting, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                ClickActionHandler.openSettings(activity);
            }
        });

        builder.setNegativeButton(exit, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The exit button starts ExitActivity and then finishes the current activity.
                Intent intent = new Intent();
                intent.setClass(activity, ExitActivity.class);
                activity.startActivity(intent);
                activity.finish();
            }
        });
        // Together with setCanceledOnTouchOutside(false), the only way to close the dialog is one
        // of its two buttons.
        builder.setCancelable(false);

        alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }


    /**
     * Between two live fixes the strictly newer one wins, and equal times go to network. Without
     * live fixes, last-known locations are fetched only for providers flagged enabled. A provider
     * that is not flagged keeps whatever cached value it had before. Any exception yields null.
     */
    public Location getBestLocation() {
        try {
            if (gpsLocation != null && networkLocation != null) {
                if (gpsLocation.getTime() > networkLocation.getTime()) {
                    lastFixTime = ViewUtils.formatTime(gpsLocation.getTime());
                    return gpsLocation;
                } else {
                    lastFixTime = ViewUtils.formatTime(networkLocation.getTime());
                    return networkLocation;
                }
            } else if (gpsLocation != null) {
                lastFixTime = ViewUtils.formatTime(gpsLocation.getTime());
                return gpsLocation;
            } else if (networkLocation != null) {
                lastFixTime = ViewUtils.formatTime(networkLocation.getTime());
                return networkLocation;
            } else {
                // Else take last location available from gps and network both
                if (gpsEnabled) {
                    lastKnownGpsLocation = locationManager
                            .getLastKnownLocation(LocationManager.GPS_PROVIDER);
                }
                if (networkEnabled) {
                    lastKnownNetworkLocation = locationManager
                            .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                }
                // The same newer-wins rule applies to the last-known fixes, again with ties going
                // to network.
                if (lastKnownGpsLocation != null && lastKnownNetworkLocation != null) {
                    if (lastKnownGpsLocation.getTime() > lastKnownNetworkLocation
                            .getTime()) {
                        lastFixTime = ViewUtils.formatTime(lastKnownGpsLocation
                                .getTime());
                        return lastKnownGpsLocation;
                    } else {
                        lastFixTime = ViewUtils.formatTime(lastKnownNetworkLocation
                                .getTime());
                        return lastKnownNetworkLocation;
                    }
                } else if (lastKnownGpsLocation != null) {
                    lastFixTime = ViewUtils.formatTime(lastKnownGpsLocation.getTime());
                    return lastKnownGpsLocation;
                } else if (lastKnownNetworkLocation != null) {
                    lastFixTime = ViewUtils.formatTime(lastKnownNetworkLocation
                            .getTime());
                    return lastKnownNetworkLocation;
                }

            }
        } catch (Exception e) {
        }
        return null;
    }

    public String getLongitude() {
        // Either provider will do. The result is null when neither
        // is enabled, and "NAN" when no fix exists.
        if (isProviderEnabled(BOTH_PROVIDERS)) {
            // getBestLocation runs twice here, so lastFixTime reflects the second call.
            return (getBestLocation() != null) ? String
                    .valueOf(getBestLocation().getLongitude()) : "NAN";
        } else {
            return null;
        }

    }

    /**
     * Follows the same rules as getLongitude: null when neither provider is enabled, and "NAN"
     * when no fix exists.
     */
    public String getLatitude() {
        if (isProviderEnabled(BOTH_PROVIDERS)) {
            return (getBestLocation() != null) ? String
                    .valueOf(getBestLocation().getLatitude()) : "NAN";
        } else {
            return null;
        }

    }

    /**
     * Resets every stored fix and lastFixTime to null. The listeners stay registered.
     */
    public void clearLocations() {
        if (gpsLocation != null) {
            gpsLocation = null;
        }
        if (networkLocation != null) {
            networkLocation = null;
        }
        if (lastKnownGpsLocation != null) {
            lastKnownGpsLocation = null;
        }
        if (lastKnownNetworkLocation != null) {
            lastKnownNetworkLocation = null;
        }
        if (lastFixTime != null) {
            lastFixTime = null;
        }
    }

    /**
     * Clears only the static reference, so the next getInstance builds a new helper. This method
     * does not touch listeners or the timer.
     */
    public void release(){
        if(instance!=null){
            instance=null;
        }
    }
}

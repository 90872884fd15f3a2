/*
 * googleClientConnect first reports one cached fix, then asks every enabled provider for updates;
 * each fix, cached or new, goes through onLocationChanged to the callback. googleClientDisConnect
 * removes this listener from all providers. Set the callback before connecting, or the cached fix
 * is dropped, and match each connect with a disconnect, since updates keep coming until
 * removeUpdates.
 */
package com.alnenex.location;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

/**
 * The device's position for the station screen, from the platform's location service: on connect
 * it reports the last known fix, then each new one, to the callback until disconnected.
 */
public class GoogleLocation implements LocationListener {

    public interface GoogleLocationCallback {
        void updateLocationListner(double latitude, double longitude);
    }

    /**
     * These hints go to each provider: at least 60000 ms and 50 metres between updates.
     */
    private static final long MIN_TIME_MS = 60000;
    private static final float MIN_DISTANCE_M = 50;
    private final Activity activity;
    private final LocationManager locationManager;
    private GoogleLocationCallback callback;

    public GoogleLocation(Activity activity) {
        this.activity = activity;
        this.locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
    }

    public void setGoogleLocationCallback(GoogleLocationCallback callback) {
        this.callback = callback;
    }

    public void googleClientConnect() {
        // Without fine location permission the call returns with nothing reported and nothing
        // requested, so the permission has to be granted first.
        if (locationManager == null || activity.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // getProviders(true) lists only enabled providers; the first one with a cached fix is used
        // and the loop stops, so that fix is not necessarily the newest.
        for (String provider : locationManager.getProviders(true)) {
            Location last = locationManager.getLastKnownLocation(provider);
            if (last != null) {
                onLocationChanged(last);
                break;
            }
        }
        // Every enabled provider is registered, so the callback may get fixes from several
        // providers in turn.
        for (String provider : locationManager.getProviders(true)) {
            locationManager.requestLocationUpdates(provider, MIN_TIME_MS, MIN_DISTANCE_M, this);
        }
    }

    public void googleClientDisConnect() {
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        if (callback != null) {
            // Only latitude and longitude are passed on; the accuracy, provider and time of the
            // fix are dropped.
            callback.updateLocationListner(location.getLatitude(), location.getLongitude());
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}

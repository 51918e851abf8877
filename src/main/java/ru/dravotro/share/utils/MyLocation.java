/*
 * getLocation stores the callback and the LocationManager in fields that the listener and stop()
 * read later, so getLocation must run before stop() has any effect. It looks at the enabled
 * providers in the order the manager lists them and passes on the first non-null last fix it
 * finds. If there is none, one shared listener is registered on every enabled provider, and each
 * fix it gets goes to whichever callback was stored last. If no provider is enabled, nothing is
 * registered and the callback is never called.
 */
package ru.dravotro.share.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

/**
 * Hands the platform's last known fix to a LocationResult at once when there is one; else asks for
 * fixes and hands each one on until stop().
 */
public class MyLocation {

    private LocationManager locationManager;
    private LocationResult locationResult;

    /**
     * A single listener serves every provider, so the one removeUpdates call in stop() unregisters
     * all of them together.
     */
    private final LocationListener listener = new LocationListener() {
        @Override public void onLocationChanged(Location location) {
            // Reads the field rather than a captured argument, so after a second getLocation call,
            // fixes from listeners registered by the first call also go to the new callback.
            locationResult.gotLocation(location);
        }

        @Override public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override public void onProviderEnabled(String provider) {
        }

        @Override public void onProviderDisabled(String provider) {
        }
    };

    /** Needs the location permission, which the callers check first. */
    @SuppressLint("MissingPermission")
    public void getLocation(Context context, LocationResult result) {
        locationResult = result;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        for (String provider : locationManager.getProviders(true)) {
            Location last = locationManager.getLastKnownLocation(provider);
            if (last != null) {
                // Returning here registers no listener, so stop() afterwards only removes
                // registrations left by earlier calls.
                result.gotLocation(last);
                return;
            }
        }
        for (String provider : locationManager.getProviders(true)) {
            // A minimum time of 0 and a minimum distance of 0 ask for every update the provider
            // produces; these continue until stop() is called.
            locationManager.requestLocationUpdates(provider, 0, 0, listener);
        }
    }

    public void stop() {
        // Guards against stop() being called before getLocation has ever set the manager.
        if (locationManager != null) {
            locationManager.removeUpdates(listener);
        }
    }

    /**
     * Callers subclass this and supply gotLocation, which is called with either the last known fix
     * or each new fix.
     */
    public abstract static class LocationResult {
        public abstract void gotLocation(Location location);
    }
}

/*
 * Keeps a device location in a GeoLocationInfo holder by registering a listener with the platform
 * location service. The constructor runs start(), which re-reads both location permissions. With
 * coarse permission, start() requests updates from the network provider and stores its last known
 * fix. With fine permission, it turns to GPS when the network step gave no fix. The listener
 * replaces the stored location whenever a new fix arrives, and getLocationInfo calls start() again
 * while no location is held. unregisterLocationListener stops the updates.
 */
package com.valvilio.tech.mobile.analytics;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.RestrictTo;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
final class GeoLocationManager {

    private final Logger log = new Logger();
    /**
     * Same value as PackageManager.PERMISSION_GRANTED; compared with the results of
     * checkPermission.
     */
    private static final int PERMISSION_GRANTED = 0;
    private static final String PROVIDER_NETWORK = "network";
    private static final String PROVIDER_GPS = "gps";
    private final Context context;
    private final LocationManager locationManager;
    private final GeoLocationInfo geoLocationInfo;
    /**
     * Only onLocationChanged does work, replacing the stored fix with each new one; provider and
     * status changes are ignored.
     */
    private final LocationListener listener = new LocationListener() {
        public void onLocationChanged(Location location) {
            geoLocationInfo.setLocation(location);
        }

        public void onProviderDisabled(String provider) {
            // Not Required
        }

        public void onProviderEnabled(String provider) {
            // Not Required
        }

        public void onStatusChanged(String provider, int status, Bundle extras) {
            // Not Required
        }
    };
    /**
     * Permission results, refreshed by checkPermissions at the start of every start() call.
     */
    private int checkFineLocationPermission;
    private int checkCoarseLocationPermission;

    GeoLocationManager(final Context context) {
        this.context = context;
        this.locationManager = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);
        geoLocationInfo = new GeoLocationInfo();
        start();
    }

    /**
     * {@link GeoLocationManager#getLocationInfo()} is used to get location details
     *
     * @return A GeoLocationInfo object which stores geographic location details
     */
    @NonNull
    GeoLocationInfo getLocationInfo() {
        // While no fix is held, each call re-checks permissions and requests updates again, so a
        // permission granted after construction can still take effect.
        if (geoLocationInfo.getLocation() == null) {
            start();
        }
        return geoLocationInfo;
    }

    private void start() {
        // Location information is retrieved by requesting updates
        // from PROVIDER_NETWORK when the coarse location permission is granted,
        // and from PROVIDER_GPS as a fallback when the fine location permission
        // is granted; updates are delivered to "listener"
        checkPermissions();
        Location location = null;
        if (checkCoarseLocationPermission == PERMISSION_GRANTED) {
            location = requestUpdatesFromProvider(PROVIDER_NETWORK);
            // A null last-known fix leaves the holder empty until the listener delivers a
            // location.
            geoLocationInfo.setLocation(location);
        } else {
            log.debug("Application does not have ACCESS_COARSE_LOCATION permission");
        }
        // If no location was obtained from the network provider, try GPS
        if (checkFineLocationPermission == PERMISSION_GRANTED) {
            if (location == null) {
                location = requestUpdatesFromProvider(PROVIDER_GPS);
                geoLocationInfo.setLocation(location);
            }
        } else {
            log.debug("Application does not have ACCESS_FINE_LOCATION permission");
        }
    }

    // Suppress the warning as permissions are checked in start()
    @SuppressWarnings("MissingPermission")
    private Location requestUpdatesFromProvider(final String provider) {
        Location location = null;
        if (locationManager != null) {
            if (locationManager.isProviderEnabled(provider)) {
                // Minimum interval of 10 * 60 * 1000 = 600,000 ms (ten minutes) between updates,
                // with a minimum movement of 10 metres.
                int locationDelay = 10 * 60 * 1000;
                float locationDist = 10.0f;
                locationManager.requestLocationUpdates(provider, locationDelay,
                        locationDist, listener);
                // Returned at once so the holder has a value before the first callback; it may be
                // null.
                location = locationManager.getLastKnownLocation(provider);
            } else {
                log.debug("Provider %s not enabled", provider);
            }
        }
        return location;
    }

    void unregisterLocationListener() {
        // A RuntimeException from removeUpdates, such as a SecurityException, is logged and not
        // rethrown.
        try {
            if (locationManager != null) {
                locationManager.removeUpdates(listener);
            }
        } catch (RuntimeException e) {
            log.warn(e,
                    "Application does not support Location Service permission");
        }
    }

    private void checkPermissions() {
        // Both permissions are checked against this app's own package name.
        checkFineLocationPermission = context.getPackageManager().
                checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, context.getPackageName());
        checkCoarseLocationPermission = context.getPackageManager().
                checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION, context.getPackageName());
    }

}

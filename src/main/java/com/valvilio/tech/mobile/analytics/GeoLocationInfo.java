package com.valvilio.tech.mobile.analytics;

import android.location.Location;
import android.support.annotation.RestrictTo;

/**
 * The GeoLocationInfo class sets and retrieves geo location values
 *
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
final class GeoLocationInfo {

    /**
     * Every getter returns this when there is no location or geo location is disabled. It is
     * widened to -1.0, -1f or -1L to fit each return type.
     */
    private static final int INVALID = -1;
    private Location location;
    /**
     * Disabling only hides the stored location. The location is kept, so re-enabling returns the
     * same fix again.
     */
    private boolean enableGeoLoc;

    public GeoLocationInfo() {
        // Enable geo location by default
        enableGeoLoc = true;
    }
    /**
     * {@link GeoLocationInfo#setLocation(Location)} is used to set the information about a geographic
     * location
     *
     * @param location A Location object which stores geographic location details
     */
    void setLocation(final Location location) {
        // A null argument clears the stored location. This is called both from the location
        // listener and from GeoLocationManager.start().
        this.location = location;
    }

    /**
     * {@link GeoLocationInfo#getLocation()} is used to get the raw values of {@link Location}
     *
     * @return A Location object which stores geographic location details
     */
    Location getLocation() {
        // Unlike the other getters, this returns the stored location even while geo location is
        // disabled.
        return location;
    }

    /**
     * getLatitude() is used to get latitude details of current location
     *
     * @return A value representing the latitude of the location
     */
    double getLatitude() {
        return (location != null && enableGeoLoc) ? location.getLatitude() : INVALID;
    }

    /**
     * getLongitude() is used to get longitude details of current location
     *
     * @return A value representing the longitude of the location
     */
    double getLongitude() {
        return (location != null && enableGeoLoc) ? location.getLongitude() : INVALID;
    }

    /**
     * getAltitude() is used to get altitude details of current location
     *
     * @return A value representing the altitude in meters above the WGS 84 reference ellipsoid
     */
    double getAltitude() {
        return (location != null && enableGeoLoc) ? location.getAltitude() : INVALID;
    }

    /**
     * getAccuracy() is used to get accuracy of current location
     *
     * @return A float value denoting the location accuracy
     */
    float getAccuracy() {
        return (location != null && enableGeoLoc) ? location.getAccuracy() : INVALID;
    }

    /**
     * getTimestamp() is used to get timestamp of current location
     *
     * @return A value representing the UTC time of this fix, in milliseconds since January 1, 1970.
     */
    long getTimestamp() {
        return (location != null && enableGeoLoc) ? location.getTime() : INVALID;
    }

    /**
     * getSpeed() is used to get location's speed
     *
     * @return A float representing speed in meters/second over ground
     */
    float getSpeed() {
        return (location != null && enableGeoLoc) ? location.getSpeed() : INVALID;
    }

    /**
     * enableGeoLocation() is used to enable or disable geo location
     *
     * @param enable represents if geo location is enabled/disabled
     */
    void enableGeoLocation(final boolean enable) {
        this.enableGeoLoc = enable;
    }

    /**
     * isEnableGeoLocation() is used to check if geo location is enabled/disabled
     *
     * @return A boolean value representing if geo location is enabled/disabled
     */
    boolean isEnableGeoLocation() {
        return enableGeoLoc;
    }
}

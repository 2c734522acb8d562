/*
 * Immutable coordinate pair; both fields are public and final, and neither value is range-checked.
 */
package com.ralvavan.dp.connection.model.search;

/**
 * A geographic position in degrees.
 */
public final class LatLng {

    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}

/*
 * Callback that receives the user's new Location whenever the map reports a change.
 */
package com.ralvavan.dp.reader.layoutelements.map;

import android.location.Location;

/**
 * Told when the user's location on the map changed.
 */
public interface MapOnMyLocationChangeListener
{
    void onMyLocationChanged(Location location);
}

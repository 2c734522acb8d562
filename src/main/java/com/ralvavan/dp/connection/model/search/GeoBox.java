package com.ralvavan.dp.connection.model.search;

import android.support.annotation.NonNull;

/**
 * Class defining a two point geo box with top left and bottom right points.
 */
public class GeoBox
{
    public final LatLng _topLeft;
    public final LatLng _bottomRight;

    public GeoBox(@NonNull LatLng topLeft, @NonNull LatLng bottomRight)
    {
        _topLeft = topLeft;
        _bottomRight = bottomRight;
    }

    @Override
    public String toString()
    {
        // Both corners are printed top left first, e.g. "(a, b)" where a is _topLeft; a null
        // corner throws here despite the NonNull hints.
        return "(" + _topLeft.toString() + ", " + _bottomRight.toString() + ")";
    }
}

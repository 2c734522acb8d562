/*
 * Callback that receives the new camera position each time the map camera moves.
 */
package com.ralvavan.dp.reader.layoutelements.map;

/**
 * Told when the map's camera moved.
 */
public interface MapOnCameraChangeListener
{
    void onCameraChanged(MapCameraPosition cameraPosition);
}

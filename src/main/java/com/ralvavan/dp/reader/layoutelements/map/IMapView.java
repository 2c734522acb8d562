/*
 * Hides the map library behind one interface so the map element can drive any implementation. It
 * covers setup, the map type, markers, geolocation, camera moves, gesture and control settings,
 * and change listeners. The implementation must also receive the host's lifecycle calls, from
 * onCreate with the saved state through onResume and onPause to onDestroy.
 */
package com.ralvavan.dp.reader.layoutelements.map;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.view.View;

import com.ralvavan.dp.reader.model.layoutelements.map.LEMapDescription.LEMapType;
import com.ralvavan.dp.reader.model.layoutelements.map.MapAnnotationDescription.MapPinColor;

/**
 * The map view shown by {@link LEMap}, whatever map library draws it.
 */
public interface IMapView
{
    void initialize(Context context);

    View getView();

    void changeMapType(LEMapType mapType);

    void addMapMarker(double latitude, double longitude, String title, String snippet, MapPinColor pinColor);

    void clearAllMarkers();

    /**
     * Two independent flags: whether geolocation is on, and whether its button is enabled.
     */
    void setGeolocalisation(boolean enable, boolean buttonEnable);

    void goToMyLocation();

    Location getMyLocation();

    boolean isMyLocationAvailable();

    boolean isGeolocEnabled();

    /**
     * The animate overloads move the camera with animation and the move overloads jump it; each
     * overload either takes a zoom level or omits it.
     */
    void animateCameraTo(double latitude, double longitude, float zoomLevel);

    void animateCameraTo(double latitude, double longitude);

    void moveCameraTo(double latitude, double longitude, float zoomLevel);

    void moveCameraTo(double latitude, double longitude);

    void setMapGesturesSettings(boolean zoomGesture, boolean rotateGesture, boolean scrollGesture, boolean tiltGesture);

    void setMapControlsSettings(boolean zoomControl, boolean compass, boolean myLocButton);

    MapCameraPosition getCameraPosition();

    void setOnMyLocationChangeListener(MapOnMyLocationChangeListener listener);

    void setOnCameraChangeListener(MapOnCameraChangeListener listener);

    void onCreate(Bundle savedInstanceState);

    void onResume();

    void onPause();

    void onDestroy();
}

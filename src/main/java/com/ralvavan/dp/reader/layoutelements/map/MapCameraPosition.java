/*
 * Holds a map camera (latitude, longitude and zoom) together with the map type, and is
 * Serializable so it can travel in intent extras between the full-screen map and the screen that
 * opened it.
 */
package com.ralvavan.dp.reader.layoutelements.map;

import com.ralvavan.dp.reader.model.layoutelements.map.LEMapDescription.LEMapType;

import java.io.Serializable;

public class MapCameraPosition implements Serializable
{
    private static final long serialVersionUID = 1L;
    
    private double _lat;
    private double _lng;
    
    private float _zoom;

    /**
     * Stored as the element's own map type, not as Google's integer constant.
     */
    private LEMapType _mapType;
    
    /**
     * Leaves the coordinates and zoom at zero and the map type null until the setters are called.
     */
    public MapCameraPosition()
    {
        
    }
    
    public MapCameraPosition(double lat, double lng, float zoom, LEMapType mapType)
    {
        super();
        this._lat = lat;
        this._lng = lng;
        this._zoom = zoom;
        this._mapType = mapType;
    }

    public double getLat()
    {
        return _lat;
    }

    public void setLat(double _lat)
    {
        this._lat = _lat;
    }

    public double getLng()
    {
        return _lng;
    }

    public void setLng(double _lng)
    {
        this._lng = _lng;
    }


    public float getZoom()
    {
        return _zoom;
    }

    public void setZoom(float zoom)
    {
        this._zoom = zoom;
    }

    public LEMapType getMapType()
    {
        return _mapType;
    }

    public void setMapType(LEMapType _mapType)
    {
        this._mapType = _mapType;
    }
    
    
}

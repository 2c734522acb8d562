/*
 * Map action of type -22 holding longitude, latitude, zoom and map type, each with a getter and
 * setter. The numbers start at zero and the map type at null.
 */
package com.ralvavan.dp.reader.model.actions;

import com.ralvavan.dp.reader.model.layoutelements.map.LEMapDescription;

public class AveActionMapGoToLocation extends AveActionDescription{

	private static final long serialVersionUID = 7027707942593814999L;
	private double _longitude;
	private double _latitude;
    private float _zoom;
    private LEMapDescription.LEMapType _mapType;
	
	public AveActionMapGoToLocation() {
		// createActionDescription has no case for -22, so the name "-22" yields a plain
		// AveActionDescription, not this class.
		super(SPECIAL_ACTION_TYPE_MAP_GOTO_LOCATION);
	}
	
	public double getLongitude() {
		return _longitude;
	}
	
    public void setLongitude(double longitude) {
		this._longitude = longitude;
	}
	
    public double getLatitude() {
		return _latitude;
	}
	
    public void setLatitude(double latitude) {
		this._latitude = latitude;
	}
	
    public float getZoom() {
		return _zoom;
	}
	
    public void setZoom(float zoom) {
		this._zoom = zoom;
	}
    
    public LEMapDescription.LEMapType getMapType() {
        return _mapType;
    }
    
    public void setMapType(LEMapDescription.LEMapType mapType) {
        this._mapType = mapType;
    }
}

/*
 * Describes where a map opens: a centre point, a span in meters along each axis, and a zoom level.
 */
package com.ralvavan.dp.reader.model.layoutelements.map;

import java.io.Serializable;

public class MapStartPosition implements Serializable
{

	private static final long serialVersionUID = 1L;

	private MapCoordinatesGPS _latLng;
	private double _latitudinalMeters;
	private double _longitudinalMeters;
	private int _zoom;

	/**
	 * Leaves the centre null and every number at 0 until the setters are called.
	 */
	public MapStartPosition()
	{
	}

	/**
	 * Builds the centre from the two numbers; both meter spans stay 0.
	 */
	public MapStartPosition(double latitude, double longitude, int zoom)
	{
		_latLng = new MapCoordinatesGPS(latitude, longitude);
		_zoom = zoom;
	}

	public MapCoordinatesGPS getLatLng()
	{
		return _latLng;
	}

	/**
	 * Stores the given object itself, so later changes to it move the start point.
	 */
	public void setLatLng(MapCoordinatesGPS latLng)
	{
		this._latLng = latLng;
	}

	public double getLatitudinalMeters()
	{
		return _latitudinalMeters;
	}

	public void setLatitudinalMeters(double latitudinalMeters)
	{
		this._latitudinalMeters = latitudinalMeters;
	}

	public double getLongitudinalMeters()
	{
		return _longitudinalMeters;
	}

	public void setLongitudinalMeters(double longitudinalMeters)
	{
		this._longitudinalMeters = longitudinalMeters;
	}

	public int getZoom()
	{
		return _zoom;
	}

	public void setZoom(int zoom)
	{
		this._zoom = zoom;
	}

	@Override
	public String toString()
	{
		return "MapStartPosition [_latLng=" + _latLng + ", _latitudinalMeters=" + _latitudinalMeters + ", _longitudinalMeters=" + _longitudinalMeters + ", _zoom=" + _zoom + "]";
	}

}

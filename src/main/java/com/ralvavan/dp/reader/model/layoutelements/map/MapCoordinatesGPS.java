/*
 * Holds a latitude and a longitude as doubles with no range checks; the no-argument constructor
 * leaves both at 0.
 */
package com.ralvavan.dp.reader.model.layoutelements.map;

import java.io.Serializable;

public class MapCoordinatesGPS implements Serializable
{

	private static final long serialVersionUID = 1L;

	private double _latitude;
	private double _longitude;

	public MapCoordinatesGPS()
	{
	}

	/**
	 * MapStartPosition uses this constructor to build its centre from raw numbers.
	 */
	public MapCoordinatesGPS(double latitude, double longitude)
	{
		_latitude = latitude;
		_longitude = longitude;
	}

	public double getLatitude()
	{
		return _latitude;
	}

	public void setLatitude(double latitude)
	{
		this._latitude = latitude;
	}

	public double getLongitude()
	{
		return _longitude;
	}

	public void setLongitude(double longitude)
	{
		this._longitude = longitude;
	}

	@Override
	public String toString()
	{
		return "MapCoordinatesGPS [_latitude=" + _latitude + ", _longitude=" + _longitude + "]";
	}

}

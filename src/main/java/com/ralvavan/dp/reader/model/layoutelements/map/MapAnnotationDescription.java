/*
 * Describes one map pin: its GPS point, pin color, title, subtitle and whether its callout is
 * shown. It is Serializable, and the coordinates type is too, so a pin serializes together with
 * its position.
 */
package com.ralvavan.dp.reader.model.layoutelements.map;

import java.io.Serializable;

public class MapAnnotationDescription implements Serializable
{
	// #########################################
	// ############### ENUM ####################
	// #########################################

	/**
	 * Map Pin Color
	 */
	public enum MapPinColor
	{
		/**
		 * The numbers are what getPinColor reads and getValue returns.
		 */
		RED(0), VIOLET(1), GREEN(2);

		private int _value;

		private MapPinColor(int value)
		{
			_value = value;
		}

		public static MapPinColor getPinColor(int value)
		{
			MapPinColor color;

			// 0 gives RED and 1 VIOLET, while 2 and any other number give GREEN, e.g. 9 gives
			// GREEN.
			switch (value)
			{
			case 0:
				color = RED;
				break;
			case 1:
				color = VIOLET;
				break;
			case 2:
			default:
				color = GREEN;
				break;
			}

			return color;
		}

		public int getValue()
		{
			return _value;
		}
	}

	private static final long serialVersionUID = 1L;

	private MapCoordinatesGPS _latLng;
	private MapPinColor _pinColor;
	/**
	 * False unless setShowCallOut is called.
	 */
	private boolean _isCallOutShowed;
	private String _title;
	private String _subTitle;

	public MapCoordinatesGPS getLatLng()
	{
		return _latLng;
	}

	public void setLatLng(MapCoordinatesGPS latLng)
	{
		this._latLng = latLng;
	}

	public MapPinColor getPinColor()
	{
		return _pinColor;
	}

	public void setPinColor(MapPinColor pinColor)
	{
		this._pinColor = pinColor;
	}

	public boolean isCallOutShowed()
	{
		return _isCallOutShowed;
	}

	public void setShowCallOut(boolean isCallOutShowed)
	{
		this._isCallOutShowed = isCallOutShowed;
	}

	public String getTitle()
	{
		return _title;
	}

	public void setTitle(String title)
	{
		this._title = title;
	}

	public String getSubTitle()
	{
		return _subTitle;
	}

	public void setSubTitle(String subTitle)
	{
		this._subTitle = subTitle;
	}

	@Override
	public String toString()
	{
		// Fields that were never set print as null or false.
		return "MapAnnotationDescription [_latLng=" + _latLng + ", _pinColor=" + _pinColor + ", _isShowCallOut=" + _isCallOutShowed + ", _title=" + _title + ", _subTitle=" + _subTitle + "]";
	}

}

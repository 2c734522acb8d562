/*
 * Holds the settings of a map element: its type, the pan, zoom and user-location switches, the
 * start position, pins, toolbar items and button images. Both lists start empty and grow by one
 * entry per adding setter call. The other fields stay null or false until set.
 */
package com.ralvavan.dp.reader.model.layoutelements.map;

import com.ralvavan.dp.reader.model.FileSource;
import com.ralvavan.dp.reader.model.LayoutElementDescription;

import java.util.ArrayList;
import java.util.List;

public class LEMapDescription extends LayoutElementDescription
{
	// #########################################
	// ############### ENUM ####################
	// #########################################

	/**
	 * Map Type (2, 3, 4, 5)
	 * 
	 */
	public enum LEMapType
	{
		/**
		 * The numbers are what getMapType reads and getValue returns, and they equal those of the
		 * same names in LEMapItems.
		 */
		STANDARD(2), SATELLITE(3), HYBRID(4), TERRAIN(5);

		private int _value;

		private LEMapType(int value)
		{
			_value = value;
		}

		public static LEMapType getMapType(int value)
		{
			LEMapType type;

			// 2, 3 and 4 pick their type, while 5 and any other number give TERRAIN, e.g. 7 gives
			// TERRAIN.
			switch (value)
			{
			case 2:
				type = STANDARD;
				break;
			case 3:
				type = SATELLITE;
				break;
			case 4:
				type = HYBRID;
				break;
			case 5:
			default:
				type = TERRAIN;
				break;
			}

			return type;
		}

		public int getValue()
		{
			return _value;
		}
	}

	/**
	 * Map Items (0, 1, 2, 3, 4, 5)
	 * 
	 */
	public enum LEMapItems
	{
		GEOLOCALISATION(0), GO_TO_ORIGIN(1), STANDARD(2), SATELLITE(3), HYBRID(4), TERRAIN(5);

		private int _value;

		private LEMapItems(int value)
		{
			_value = value;
		}

		public static LEMapItems getMapItem(int value)
		{
			LEMapItems item;

			// 0 to 4 pick their item, while 5 and any other number give TERRAIN, e.g. -1 gives
			// TERRAIN.
			switch (value)
			{
			case 0:
				item = GEOLOCALISATION;
				break;
			case 1:
				item = GO_TO_ORIGIN;
				break;
			case 2:
				item = STANDARD;
				break;
			case 3:
				item = SATELLITE;
				break;
			case 4:
				item = HYBRID;
				break;
			case 5:
			default:
				item = TERRAIN;
			}

			return item;
		}

		public int getValue()
		{
			return _value;
		}
	}

	private static final long serialVersionUID = 1L;

	/**
	 * Null until setMapType is called; nothing here picks a default.
	 */
	private LEMapType _mapType;
	private boolean _isPanEnabled;
	private boolean _isUserLocationShowed;
	private boolean _isZoomEnabled;
	private FileSource _fileSource;
	/**
	 * Null until setStartPosition is called.
	 */
	private MapStartPosition _startPosition;
	private List<MapAnnotationDescription> _annotations;
	private MapImageButtonDescription _toolBarImageButton;
	/**
	 * Keeps the order of the setToolBarItems calls.
	 */
	private List<LEMapItems> _toolBarItems;
	private MapImageButtonDescription _imageButtonFullScreen;
	private MapImageButtonDescription _imageButtonQuitFullScreen;

	public LEMapDescription()
	{
		// Created here so the getters and the adding setters never meet a null list.
		_toolBarItems = new ArrayList<LEMapDescription.LEMapItems>();
		_annotations = new ArrayList<MapAnnotationDescription>();
	}

	public LEMapType getMapType()
	{
		return _mapType;
	}

	public void setMapType(LEMapType mapType)
	{
		_mapType = mapType;
	}

	public boolean isPanEnabled()
	{
		return _isPanEnabled;
	}

	public void setPanEnabl(boolean isPanEnabled)
	{
		this._isPanEnabled = isPanEnabled;
	}

	public boolean isUserLocationShowed()
	{
		return _isUserLocationShowed;
	}

	public void setShowUserLocation(boolean isUserLocationShowed)
	{
		this._isUserLocationShowed = isUserLocationShowed;
	}

	public boolean isZoomEnabled()
	{
		return _isZoomEnabled;
	}

	public void setZoomEnabl(boolean isZoomEnabled)
	{
		this._isZoomEnabled = isZoomEnabled;
	}

	public FileSource getFileSource()
	{
		return _fileSource;
	}

	/**
	 * The first non-null source stays and later calls are ignored, while passing null leaves the
	 * field open for the next call.
	 */
	public void setFileSource(FileSource fileSource)
	{
		//a map template has only one fileSource
		if(_fileSource == null)
			this._fileSource = fileSource;
	}

	public MapStartPosition getStartPosition()
	{
		return _startPosition;
	}

	public void setStartPosition(MapStartPosition startPosition)
	{
		this._startPosition = startPosition;
	}

	/**
	 * Returns the live list, so a caller's changes show in this description.
	 */
	public List<MapAnnotationDescription> getAnnotations()
	{
		return _annotations;
	}

	public void setAnnotations(MapAnnotationDescription annotations)
	{
		// Appends one annotation per call; nothing is replaced or removed.
		this._annotations.add(annotations);
	}

	public MapImageButtonDescription getToolBarImageButton()
	{
		return _toolBarImageButton;
	}

	public void setToolBarImageButton(MapImageButtonDescription toolBarImageButton)
	{
		this._toolBarImageButton = toolBarImageButton;
	}

	public List<LEMapItems> getToolBarItems()
	{
		// Also the live list.
		return _toolBarItems;
	}

	public void setToolBarItems(LEMapItems toolBarItems)
	{
		// Appends one item per call, so repeated calls can add the same item twice.
		this._toolBarItems.add(toolBarItems);
	}

	public MapImageButtonDescription getImageButtonFullScreen()
	{
		return _imageButtonFullScreen;
	}

	public void setImageButtonFullScreen(MapImageButtonDescription imageButtonFullScreen)
	{
		this._imageButtonFullScreen = imageButtonFullScreen;
	}

	public MapImageButtonDescription getImageButtonQuitFullScreen()
	{
		return _imageButtonQuitFullScreen;
	}

	public void setImageButtonQuitFullScreen(MapImageButtonDescription imageButtonQuitFullScreen)
	{
		this._imageButtonQuitFullScreen = imageButtonQuitFullScreen;
	}

}

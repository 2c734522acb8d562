package com.ralvavan.dp.reader.model.gui;

/**
 * Class defining the properties a spread bar.
 */
public class SpreadBarDescription extends BrowseBarDescription
{
	public static final int				PAINT_MODE_MINI_THUMB	= 0;
	public static final int				PAINT_MODE_PAGENUMBERS	= 1;

	private SpreadScreenViewDescription					_spreadScreenViewDescription;

	private boolean						_usePopup				= true;
	private boolean						_useArrows				= false;
	private boolean                     _useContentBackground   = false;

	/**
	 * The paint mode defaults to page numbers; the value is expected to be one of the PAINT_MODE
	 * constants.
	 */
	private int							_paintMode				= PAINT_MODE_PAGENUMBERS;
	/**
	 * The popup size of 160 is a plain int with no unit conversion applied here.
	 */
	private int							_popUpSize				= 160;
	private boolean						_canUseFullScreen		= false;

	public SpreadBarDescription()
	{
	}

	/**
	 * Moving the bar to the top clears the popup flag. Moving it back to the bottom does not
	 * restore the flag, so setUsePopup must be called again.
	 */
	@Override
	public void setPosition(int position)
	{
		super.setPosition(position);

		// A bar at the top never uses the popup
		if (position == POSITION_TOP)
		{
			_usePopup = false;
		}
	}

	/**
	 * If the popup is used.
	 * 
	 * @return <b>true</b> if the popup is used.
	 */
	public boolean usePopup()
	{
		return _usePopup;
	}

	/**
	 * Define if the popup of the spread bar is used. Always false when the bar is at the top.
	 * 
	 * @param enlarge
	 *            used or not.
	 */
	public void setUsePopup(boolean enlarge)
	{
		_usePopup = enlarge;
		// The position is checked after the assignment, so a top bar ignores a request to enable
		// the popup.
		if (getPosition() == POSITION_TOP)
		{
			_usePopup = false;
		}
	}

	public int getPaintMode()
	{
		return _paintMode;
	}

	public void setPaintMode(int paintMode)
	{
		_paintMode = paintMode;
	}

	public int getPopUpSize()
	{
		return _popUpSize;
	}

	public void setPopUpSize(int popUpSize)
	{
		_popUpSize = popUpSize;
	}

	public boolean canUseFullScreen()
	{
		return _canUseFullScreen;
	}

	public void setCanUseFullScreen(boolean canUseFullScreen)
	{
		_canUseFullScreen = canUseFullScreen;
	}

	public SpreadScreenViewDescription getSpreadScreenViewDescription()
	{
		return _spreadScreenViewDescription;
	}

	public void setSpreadScreenViewDescription(SpreadScreenViewDescription spreadScreenViewDescription)
	{
		_spreadScreenViewDescription = spreadScreenViewDescription;
	}

	public void setUseArrows(boolean useArrows)
	{
		_useArrows = useArrows;
	}

	public boolean useArrows()
	{
		return _useArrows;
	}

	/**
	 * The name says "default background" but the flag stored is _useContentBackground. Its getter
	 * reads the same flag.
	 */
	public void setUseDefaultBackground(boolean useDefaultBackground)
	{
		_useContentBackground = useDefaultBackground;
	}

	public boolean useDefaultBackground()
	{
		return _useContentBackground;
	}
}

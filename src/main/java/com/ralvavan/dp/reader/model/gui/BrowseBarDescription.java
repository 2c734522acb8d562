package com.ralvavan.dp.reader.model.gui;

import android.graphics.Color;
import android.support.annotation.ColorInt;

import com.ralvavan.framework.utils.annotations.EnumInt;
import com.ralvavan.framework.utils.annotations.EnumIntEntry;

/**
 * Defines the properties of a basic browse bar. This class should be derived to describ specific bars.
 *
 */
public class BrowseBarDescription
{
	public static final int					POSITION_BOTTOM	= 0;
	public static final int					POSITION_TOP	= 1;

	/**
	 * Default is an opaque dark gray; only the RGB part is used when computing the background
	 * color.
	 */
	@ColorInt
	private int								_color			= Color.rgb(50, 50, 50);
	/**
	 * The default of 44 is a plain int with no unit conversion applied here.
	 */
	private int								_height			= 44;
	private boolean							_translucent	= true;
	/**
	 * Position of the bar in the window.
	 */
	@EnumInt(entries = {
	        @EnumIntEntry(name = "POSITION_BOTTOM", value = POSITION_BOTTOM),
	        @EnumIntEntry(name = "POSITION_TOP", value = POSITION_TOP) })
	private int								_position		= POSITION_BOTTOM;
	private boolean							_alwaysVisible	= false;
	private boolean							_enable			= true;

	/**
	 * Color of background.
	 * 
	 * @return Color of background.
	 */
	public int getColor()
	{
		return _color;
	}

	/**
	 * Set the color of the background.
	 * 
	 * @param color
	 *            is the color of the background in hex format.
	 */
	public void setColor(@ColorInt int color)
	{
		_color = color;
	}

	/**
	 * Height of the bar.
	 * 
	 * @return Height of the bar.
	 */
	public int getHeight()
	{
		return _height;
	}

	/**
	 * Height of the bar.
	 * 
	 * @param height
	 *            for this bar.
	 */
	public void setHeight(int height)
	{
		_height = height;
	}

	/**
	 * Is the background of the bar translucent ?
	 * 
	 * @return True if the background of the bar is translucent. False otherwise
	 */
	public boolean isTranslucent()
	{
		return _translucent;
	}

	/**
	 * Set the translucent of background of the bar.
	 * 
	 * @param translucent
	 */
	public void setTranslucent(boolean translucent)
	{
		_translucent = translucent;
	}

	/**
	 * Position of the bar in the window.
	 * 
	 * @return Position of the bar in the window. Can be {@link BrowseBarDescription#POSITION_TOP} or {@link BrowseBarDescription#POSITION_BOTTOM}.
	 */
	public int getPosition()
	{
		return _position;
	}

	/**
	 * Position of the bar in the window. Can be {@link BrowseBarDescription#POSITION_TOP} or {@link BrowseBarDescription#POSITION_BOTTOM}.
	 * 
	 * @param position
	 */
	public void setPosition(int position)
	{
		_position = position;
	}

	public boolean isAlwaysVisible()
	{
		return _alwaysVisible;
	}

	public void setAlwaysVisible(boolean alwaysVisible)
	{
		_alwaysVisible = alwaysVisible;
	}

	public boolean isEnable()
	{
		return _enable;
	}

	public void setEnable(boolean enable)
	{
		_enable = enable;
	}

	/**
	 * Combines the RGB of the color with a fixed alpha, so any alpha in the stored color is
	 * discarded.
	 */
	public int getBackgroundColor()
	{
		// Translucent bars use alpha 0x90 (144 of 255). For the default gray, 0x323232 becomes
		// 0x90323232.
		if (isTranslucent())
		{
			return 0x90000000 | (getColor() & 0x00FFFFFF);
		}

		// An opaque bar forces alpha to 0xFF, giving 0xFF323232 for the default color.
		return 0xFF000000 | (getColor() & 0x00FFFFFF);
	}
}

package com.ralvavan.dp.reader.model.gui;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

/**
 * The SpreadScreenViewDescription is a custom component describing the GUI of screen view used in reader.
 * Note that the aim if this class is to propose main parameter. In could need to make the code evolve to be
 * more customizable
 */
public class SpreadScreenViewDescription
{
/*******************************************************************************************************************
 * Properties
 ******************************************************************************************************************/

   
   /** The background of spread screen view is either an image or a color, depending on the background-image */
   private Drawable _background;
   
   /** For menu item */
   /** the stroke color for the menu items */
   private int _itemStrokeColor = Color.WHITE; 
   
   /** the text color for the menu items */
   private int _itemTextColor = Color.WHITE; 
   
   /** the text stroke color for the menu items */
   private int _itemTextStrokeColor = Color.LTGRAY; 
   
   /** the shadow option*/
   private boolean _itemShadow = true;
   
   /** The menu bar*/
   private MenuBarDescription _menuBar;
   
   
/*******************************************************************************************************************
 * Getters and setters
 ******************************************************************************************************************/
   
   public Drawable getBackground()
   {
      // Returns null until one of the background setters has been called, since the field has no
      // default.
      return _background;
   }
   
   /**
    * Replaces whatever image or color background was set before; passing null clears it.
    */
   public void setBackground(Drawable background)
   {
      this._background = background;
   }
   
   /**
    * The name is passed to BitmapDrawable as a file path, so it must point to a readable image
    * file; the resources are used for density scaling.
    */
   public void setBackgroundImage(Resources resources,String name)
   {
      this._background = new BitmapDrawable(resources,name);
   }
   
   /**
    * Wraps the color in a ColorDrawable, so a later getBackground returns a drawable and not the
    * raw int.
    */
   public void setBackgroundColor(int color)
   {
      this._background = new ColorDrawable(color);
   }

	/**
	 * Defaults to white until set.
	 */
	public int getItemStrokeColor() {
		return _itemStrokeColor;
	}

	public void setItemStrokeColor(int itemStrokeColor) {
		this._itemStrokeColor = itemStrokeColor;
	}

	public int getItemTextColor() {
		return _itemTextColor;
	}

	public void setItemTextColor(int itemTextColor) {
		this._itemTextColor = itemTextColor;
	}

	public int getItemTextStrokeColor() {
		return _itemTextStrokeColor;
	}

	/**
	 * Defaults to light gray, unlike the other two item colors.
	 */
	public void setItemTextStrokeColor(int itemTextStrokeColor) 
	{
		this._itemTextStrokeColor = itemTextStrokeColor;
	}
   
   
	
	/**
	 * Shadow is on by default.
	 */
	public boolean isItemShadow() 
	{
		return _itemShadow;
	}

	
	public void setItemShadow(boolean itemShadow) 
	{
		this._itemShadow = itemShadow;
	}

	/**
	 * Get the description of the menubar
	 * @return the menu bar description
	 */
	public MenuBarDescription getMenuBar()
	{
      // Returns null unless setMenuBar has been called; there is no default menu bar.
      return _menuBar;
   }

	
	public void setMenuBar(MenuBarDescription menuBar) 
	{
		this._menuBar = menuBar;
	}
	
	
}

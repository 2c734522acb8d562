/*
 * Lazily created singleton that picks classpath paths for five menu icons to match the screen
 * density of the activity it is first given. load reads the display metrics, then one of three
 * setters fills every path with the 36, 48 or 72 icon variant. Every branch sets all five paths,
 * so no getter returns null once getInstance has returned. The paths are chosen once: later
 * getInstance calls ignore their context.
 */
package com.ralvavan.playeranime;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

public class AFPlayerResources
{

	private static AFPlayerResources _instance;
	
	/**
	 * Synchronized, so concurrent first calls build a single instance.
	 */
	public static synchronized AFPlayerResources getInstance(Context mContext)
	{
		if(_instance==null)
		{
			_instance	= new AFPlayerResources(mContext);
		}
		return _instance;
	}

	private String _pathIconGoTo;
	
	public String getPathIconGoTo()
	{
		return _pathIconGoTo;
	}
	
	private String _pathIconScene;
	
	public String getPathIconScene()
	{
		return _pathIconScene;
	}
	
	private String _pathIconInstructions;
	
	public String getPathIconInstructions()
	{
		return _pathIconInstructions;
	}

	private String _pathIconPages;
	
	public String getPathIconPages()
	{
		return _pathIconPages;
	}
	
	private String _pathIconSettings;
	
	public String getPathIconSettings()
	{
		return _pathIconSettings;
	}
	
	private AFPlayerResources(Context mContext)
	{
		load(mContext);
	}
	
	
	private void load(Context mContext)
	{
		// The context is cast to Activity, so the first caller must pass one.
		DisplayMetrics metrics = new DisplayMetrics();
        ((Activity)mContext).getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // A density other than low, medium or high, such as extra-high, falls to the default
        // branch and gets the 48 icons.
        switch(metrics.densityDpi)
		{
		case DisplayMetrics.DENSITY_HIGH:
			loadForHighDensityScreen(mContext);
			break;
			
		case DisplayMetrics.DENSITY_MEDIUM:
			loadForMediumDensityScreen(mContext);
			break;
			
		case DisplayMetrics.DENSITY_LOW:
			loadForLowDensityScreen(mContext);
			break;

		default:
			loadForMediumDensityScreen(mContext);
			break;
		}
	}
	
	
	private void loadForLowDensityScreen(Context mContext)
	{
		_pathIconGoTo 			= "com/ralvavan/playeranime/ressources/ic_menu_goto_36.png";
		_pathIconScene			= "com/ralvavan/playeranime/ressources/ic_menu_backplayer_36.png";
		_pathIconInstructions 	= "com/ralvavan/playeranime/ressources/ic_menu_instructions_36.png";
		_pathIconPages 			= "com/ralvavan/playeranime/ressources/ic_menu_pages_36.png";
		_pathIconSettings 		= "com/ralvavan/playeranime/ressources/ic_menu_settings_36.png";
	}
	
	private void loadForMediumDensityScreen(Context mContext)
	{
		//Medium density
		_pathIconGoTo = "com/ralvavan/playeranime/ressources/ic_menu_goto_48.png";
		_pathIconScene = "com/ralvavan/playeranime/ressources/ic_menu_backplayer_48.png";
		_pathIconInstructions = "com/ralvavan/playeranime/ressources/ic_menu_instructions_48.png";
		_pathIconPages = "com/ralvavan/playeranime/ressources/ic_menu_pages_48.png";
		_pathIconSettings = "com/ralvavan/playeranime/ressources/ic_menu_settings_48.png";
	}

	
	private void loadForHighDensityScreen(Context mContext)
	{
		_pathIconGoTo 			= "com/ralvavan/playeranime/ressources/ic_menu_goto_72.png";
		_pathIconScene			= "com/ralvavan/playeranime/ressources/ic_menu_backplayer_72.png";
		_pathIconInstructions 	= "com/ralvavan/playeranime/ressources/ic_menu_instructions_72.png";
		_pathIconPages 			= "com/ralvavan/playeranime/ressources/ic_menu_pages_72.png";
		_pathIconSettings 		= "com/ralvavan/playeranime/ressources/ic_menu_settings_72.png";
	}
	
}

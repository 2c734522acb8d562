/*
 * Singleton holding the player's bitmaps and drawables, loaded once from classpath resource paths
 * through ResourceUtils. The constructor calls load, which reads the screen density from the
 * Activity's window to pick the size of menu icons, dialog icons and arrows, then loads the images
 * that do not depend on density. The public fields are read directly by other classes and are not
 * reloaded after the first getInstance call.
 */
package com.ralvavan.playerscreen;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

import com.ralvavan.utils.ResourceUtils;

public class AFPlayerRessources {

	/**
	 * Reading-zone image, loaded the same way for every density.
	 */
	public Bitmap zone_lecture;
	/**
	 * Menu and dialog icons whose pixel size follows the density bucket chosen in load.
	 */
	public Drawable ic_menu_instructions;
	public Drawable ic_menu_settings;
	public Drawable ic_menu_pages;
	public Drawable ic_menu_backplayer;
	public Drawable ic_dialog_instructions;
	public Drawable ic_dialog_settings;
	/**
	 * Arrow bitmaps picked per density bucket, from low up to extra-extra-high.
	 */
	public Bitmap left_arrow;
	public Bitmap right_arrow;
	/**
	 * Placeholder thumbnail with an 8-pixel half-transparent black shadow added by
	 * AFImageUtilities.
	 */
	public Bitmap no_thumb;
	public Bitmap info_background;
	/**
	 * Tiled on both axes so it fills a view of any size.
	 */
	public BitmapDrawable pages_background;

	/**
	 * Built by the first getInstance call; contexts passed to later calls are ignored.
	 */
	private static AFPlayerRessources _instance;

	/**
	 * Synchronized so that concurrent first calls create a single instance.
	 */
	public static synchronized AFPlayerRessources getInstance(Context context) {
		if (_instance == null) {
			_instance = new AFPlayerRessources(context);
		}
		return _instance;
	}

	private AFPlayerRessources(Context context) {

		load(context, this.getClass());

	}

	/**
	 * The context must be an Activity, since it is cast to reach the window manager. The buckets
	 * are up to 120 dpi low, 121 to 160 medium, 161 to 240 high, 241 to 320 extra-high and above
	 * 320 extra-extra-high; for example 213 dpi loads the hdpi arrows and 480 dpi the xxhdpi ones.
	 */
	private void load(Context context, Class<?> className) {

		DisplayMetrics metrics = new DisplayMetrics();
		((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(metrics);

		if (metrics.densityDpi <= 120) {
			loadForLowDensityScreen(context, className);
		} else if (metrics.densityDpi > 120 && metrics.densityDpi <= 160) {
			loadForMediumDensityScreen(context, className);
		} else if (metrics.densityDpi > 160 && metrics.densityDpi <= 240) {
			loadForHighDensityScreen(context, className);
		} else if (metrics.densityDpi > 240 && metrics.densityDpi <= 320) {
			loadForXHighDensityScreen(context, className);
		} else if (metrics.densityDpi > 320) {
			loadForXXHighDensityScreen(context, className);
		}

		zone_lecture = ResourceUtils.getBitmap(context, className,
				"com/ralvavan/playerscreen/ressources/af_zone_lecture_2.png");

		// noThumb is recycled right after addShadow builds no_thumb from it, so no_thumb must not
		// share its pixels.
		Bitmap noThumb = ResourceUtils.getBitmap(context, className, "com/ralvavan/playerscreen/ressources/af_no_thumb.png");
		no_thumb = AFImageUtilities.addShadow(noThumb, 8, Color.argb(128, 0, 0, 0));
		noThumb.recycle();
		info_background = ResourceUtils.getBitmap(context, className, "com/ralvavan/playerscreen/ressources/af_info_background.png");

		Bitmap bitmap = ResourceUtils.getBitmap(context, className, "com/ralvavan/playerscreen/ressources/af_background_pages.png");
		// Passing the Resources lets the drawable take the screen density into account.
		pages_background = new BitmapDrawable(context.getResources(), bitmap);
		pages_background.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
	}

	/**
	 * Low density uses 36-pixel menu icons and 24-pixel dialog icons.
	 */
	private void loadForLowDensityScreen(Context context, Class<?> className)
	{

		ic_menu_instructions = ResourceUtils.getDrawable(context, className,
				"com/ralvavan/playerscreen/ressources/ic_menu_instructions_36.png", 0.0F);

		ic_menu_settings = ResourceUtils.getDrawable(context, className,
				"com/ralvavan/playerscreen/ressources/ic_menu_settings_36.png", 0.0F);

		ic_menu_pages = ResourceUtils.getDrawable(context, className,
				"com/ralvavan/playerscreen/ressources/ic_menu_pages_36.png", 0.0F);

		ic_menu_backplayer = ResourceUtils.getDrawable(context, className,
				"com/ralvavan/playerscreen/ressources/ic_menu_backplayer_36.png", 0.0F);

		ic_dialog_instructions = ResourceUtils.getDrawable(context, className,
				"com/ralvavan/playerscreen/ressources/ic_dialog_instructions_24.png", 0.0F);

		ic_dialog_settings = ResourceUtils.getDrawable(context, className,
				"com/ralvavan/playerscreen/ressources/ic_dialog_settings_24.png", 0.0F);

		right_arrow = ResourceUtils.getBitmap(context, className, "com/ralvavan/playerscreen/ressources/af_rarrow_ldpi.png");
		left_arrow = ResourceUtils.getBitmap(context, className, "com/ralvavan/playerscreen/ressources/af_larrow_ldpi.png");
	}

	/**
	 * Medium density uses 48-pixel menu icons and 32-pixel dialog icons.
	 */
	private void loadForMediumDensityScreen(Context context, Class<?> className)
	{
        
        ic_menu_instructions = ResourceUtils.getDrawable(context, className, "com/ralvavan/playerscreen/ressources/ic_menu_instructions_48.png", 0.0F);
        ic_menu_settings = ResourceUtils.getDrawable(context, className, "com/ralvavan/playerscreen/ressources/ic_menu_settings_48.png", 0.0F);
        ic_menu_pages = ResourceUtils.getDrawable(context, className, "com/ralvavan/playerscreen/ressources/ic_menu_pages_48.png", 0.0F);
        ic_menu_backplayer = ResourceUtils.getDrawable(context, className, "com/ralvavan/playerscreen/ressources/ic_menu_backplayer_48.png", 0.0F);
        ic_dialog_instructions = ResourceUtils.getDrawable(context, className, "com/ralvavan/playerscreen/ressources/ic_dialog_instructions_32.png", 0.0F);
        ic_dialog_settings = ResourceUtils.getDrawable(context, className, "com/ralvavan/playerscreen/ressources/ic_dialog_settings_32.png", 0.0F);

		right_arrow = ResourceUtils.getBitmap(context, className, "com/ralvavan/playerscreen/ressources/af_rarrow_mdpi.png");
		left_arrow = ResourceUtils.getBitmap(context, className, "com/ralvavan/playerscreen/ressources/af_larrow_mdpi.png");
	}

	/**
	 * Loads the 72-pixel menu icons and 48-pixel dialog icons shared by the high, extra-high and
	 * extra-extra-high buckets; arrows are not set here, so each caller loads its own.
	 */
	private void loadOldHightRessources(Context context, Class<?> className)
	{
        ic_menu_instructions = ResourceUtils.getDrawable(context, className, "com/ralvavan/playerscreen/ressources/ic_menu_instructions_72.png", 0.0F);
        ic_menu_settings = ResourceUtils.getDrawable(context, className, "com/ralvavan/playerscreen/ressources/ic_menu_settings_72.png", 0.0F);
        ic_menu_pages = ResourceUtils.getDrawable(context, className, "com/ralvavan/playerscreen/ressources/ic_menu_pages_72.png", 0.0F);
        ic_menu_backplayer = ResourceUtils.getDrawable(context, className, "com/ralvavan/playerscreen/ressources/ic_menu_backplayer_72.png", 0.0F);
        ic_dialog_instructions = ResourceUtils.getDrawable(context, className, "com/ralvavan/playerscreen/ressources/ic_dialog_instructions_48.png", 0.0F);
        ic_dialog_settings = ResourceUtils.getDrawable(context, className, "com/ralvavan/playerscreen/ressources/ic_dialog_settings_48.png", 0.0F);
	}

	/**
	 * Each of the three high buckets loads the shared icons and then its own arrow pair.
	 */
	private void loadForHighDensityScreen(Context context, Class<?> className)
	{

		loadOldHightRessources(context, className);
		right_arrow = ResourceUtils.getBitmap(context, className, "com/ralvavan/playerscreen/ressources/af_rarrow_hdpi.png");
		left_arrow = ResourceUtils.getBitmap(context, className, "com/ralvavan/playerscreen/ressources/af_larrow_hdpi.png");
	}

	private void loadForXHighDensityScreen(Context context, Class<?> className)
	{

		loadOldHightRessources(context, className);
		right_arrow = ResourceUtils.getBitmap(context, className, "com/ralvavan/playerscreen/ressources/af_rarrow_xhdpi.png");
		left_arrow = ResourceUtils.getBitmap(context, className, "com/ralvavan/playerscreen/ressources/af_larrow_xhdpi.png");
	}

	private void loadForXXHighDensityScreen(Context context, Class<?> className)
	{

		loadOldHightRessources(context, className);
		right_arrow = ResourceUtils.getBitmap(context, className, "com/ralvavan/playerscreen/ressources/af_rarrow_xxhdpi.png");
		left_arrow = ResourceUtils.getBitmap(context, className, "com/ralvavan/playerscreen/ressources/af_larrow_xxhdpi.png");
	}
}

/*
 * Exposes static, stateless settings for the template module, mostly read straight from boolean,
 * string or integer resources, so features are switched by resource values per build or
 * configuration. Every call reads resources again rather than caching. A few helpers combine
 * values: per-title push settings need two flags, and several account options count as available
 * when a string resource is non-empty. Clipping drawables are tinted with resource colours, the
 * background one at half opacity through getTransparency. Some methods return fixed values and
 * ignore their context.
 */
package com.ralvavan.afdptemplatemodule.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.ralvavan.afdptemplatemodule.R;

public class KioskParams {

	// ACTION BAR ----------------------------------------------------------------------------------
	
    public static Drawable getActionBarTabIconClipping(Context context) {
		// Returns a new fully transparent drawable on each call, so the clipping tab shows no
		// visible icon.
		return new ColorDrawable(Color.TRANSPARENT);
	}

	// CLIPPING THUMBNAIL --------------------------------------------------------------------------
	
    public static Drawable getClippingItemCheckedIcon(Context context) {
    	Drawable checkedIcon = context.getResources().getDrawable(R.drawable.afdpkw_clipping_item_checked_selector);
    	// MULTIPLY combines the resource colour with the selector's pixels, tinting them rather
    	// than replacing them.
    	checkedIcon.setColorFilter(getClippingItemCheckedIconColorFilter(context), PorterDuff.Mode.MULTIPLY);
    	return checkedIcon;
	}
    
	public static int getClippingItemCheckedIconColorFilter(Context context) {
		return context.getResources().getColor(R.color.clipping_item_cheked_icon_colorfilter);
	}

    public static Drawable getClippingItemBackground(Context context) {
    	Drawable background = context.getResources().getDrawable(R.drawable.afdpkw_clipping_item_bacground_selector);
    	// SRC_ATOP paints the filter colour only over the drawable's opaque pixels, so the
    	// selector's shape is kept.
    	background.setColorFilter(getClippingItemBackgroundColorFilter(context), PorterDuff.Mode.SRC_ATOP);
		return background;
	}
    
    public static int getClippingItemBackgroundColorFilter(Context context) {
    	// A value of 50 percent becomes alpha 127 through getTransparency, and the resource
    	// colour's RGB channels are kept.
    	return getTransparency(50, context.getResources().getColor(R.color.clipping_item_background_colorfilter));
	}
    
    // NAVIGATION ----------------------------------------------------------------------------------
    
    public static boolean isLandscape(Context context) {
    	// Only the landscape constant counts, so portrait and undefined orientations both give
    	// false.
    	return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }
    
    public static boolean isMenuEnable(Context context) {
        return context.getResources().getBoolean(R.bool.app_is_enable_menu);
    }
	
	// PURCHASE MODULE -----------------------------------------------------------------------------
	
    public static boolean isRestoreEnable(Context context) {
    	return context.getResources().getBoolean(R.bool.app_is_restore_enable);
    }
    
    public static boolean isArchiveContentEnable(Context context) {
    	return context.getResources().getBoolean(R.bool.app_is_archive_content_enable);
    }
    
    public static boolean doesAppContainStitch(Context context) {
    	return context.getResources().getBoolean(R.bool.app_contain_storemodel);
    }

	public static boolean isPaletteEnable(Context context) {
		return context.getResources().getBoolean(R.bool.app_is_palette_enable);
	}
	
	public static boolean isPurchaseConsumable(Context context) {
		return context.getResources().getBoolean(R.bool.app_consumable_purchase_enable);
	}
	
	// LIBRARY -------------------------------------------------------------------------------------
	
    public static String getLibraryFilter(Context context){
        return context.getResources().getString(R.string.afsmt_library_filter_options);
    }

    public static boolean isFilterByTitle(Context context){
        return context.getResources().getBoolean(R.bool.afsmt_filter_library_by_title);
    }

    public static boolean isIssueViewCoverVertical(Context context){
    	// Always false; the context is ignored, so no resource can switch this layout.
    	return false;
    }
    
    // READER --------------------------------------------------------------------------------------
    
    public static boolean isNavigationClippingTabEnabled(Context context) {
		return context.getResources().getBoolean(R.bool.reader_clipping_enable);
	}
    
    public static boolean isReaderZoomEnabled(Context context) {
		return context.getResources().getBoolean(R.bool.reader_zoom_enable);
	}
    
    public static boolean isReaderFitInBestLayoutEnable(Context context) {
        return context.getResources().getBoolean(R.bool.reader_fit_in_best_layout);
    }

    public static String getReaderGuiPath(Context context) {
		return context.getResources().getString(R.string.afsmt_reader_gui_path);
	}

	// PUSH NOTIFICATION ---------------------------------------------------------------------------

    public static boolean isPushEnabled(Context context) {
		return context.getResources().getBoolean(R.bool.app_is_push_enable);
	}
    
    public static boolean isPushSettingsByTitleEnabled(Context context){
        // True only when push is enabled globally and the per-title flag is also set; the second
        // resource is not read when the first is false.
        return context.getResources().getBoolean(R.bool.app_is_push_enable) &&
                context.getResources().getBoolean(R.bool.afsmt_is_push_settings_by_title_enable);
    }

	// ANALYTICS -----------------------------------------------------------------------------------
	
	public static boolean isAnalyticsEnable(Context context) {
		return context.getResources().getBoolean(R.bool.app_analytics_option_enable_default_value);
	}
	
	public static boolean isAnalyticsSettingsViewEnable(Context context) {
		return context.getResources().getBoolean(R.bool.app_analytics_settings_view_enable);
	}
	
	public static boolean isAnalyticsPopupViewEnable(Context context) {
		return context.getResources().getBoolean(R.bool.app_analytics_popup_view_enable);
	}
	
	public static boolean isTrackingUserIdEnable(Context context){
		return context.getResources().getBoolean(R.bool.app_is_tracking_id_enable);
	}

	// ACCOUNT -------------------------------------------------------------------------------------

	public static String getConnectionUrl(Context context) {
        return context.getResources().getString(R.string.afsmt_connection_url);
    }

    public static boolean isAccountEnable(Context context) {
		return context.getResources().getBoolean(R.bool.afsmt_account_enable);
	}
    
    public static boolean canCreateAccount(Context context) {
		return context.getResources().getBoolean(R.bool.afsmt_create_account_enable);
	}

    public static boolean canResetPasswordByURL(Context context) {
        // Reset by URL is offered only when the URL string is non-empty; TextUtils.isEmpty treats
        // null and "" alike.
        return !TextUtils.isEmpty(context.getString(R.string.afsmt_forgot_password_url));
    }

    public static int getResetPasswordMode(Context context) {
        // The configured integer is passed through with no range check.
        return context.getResources().getInteger(R.integer.afsmt_forgot_password_mode);
    }

    public static boolean canContactSupport(Context context) {
        // Support contact is offered only when the help email string is non-empty. The legal and
        // privacy checks below follow the same rule for their URLs.
        return !TextUtils.isEmpty(context.getResources().getString(R.string.afsmt_need_help_email));
    }

    public static boolean hasLegalUrl(Context context){
        return !TextUtils.isEmpty(context.getResources().getString(R.string.afsmt_legals_url));
    }

    public static boolean hasPrivacyPolicyUrl(Context context){
        return !TextUtils.isEmpty(context.getResources().getString(R.string.afsmt_privacy_policy_url));
    }
	
	// PLACEHOLDER ---------------------------------------------------------------------------------
	
	public static boolean isPlaceholderBackgroundEnable(Context context) {
		// Read on each call like the other flags, so a resource qualifier can change it per
		// configuration.
		return context.getResources().getBoolean(R.bool.placeholder_background_enable);
	}
	
	// MISCELLANEOUS -------------------------------------------------------------------------------
	
	private static int getTransparency(int transparency, int color){
		// Converts a percentage from 0 to 100 into an alpha of 0 to 255 with integer arithmetic.
		// For example, 50 * 255 / 100 = 12750 / 100 = 127 after truncation. The colour's own alpha
		// is dropped and its red, green and blue are kept.
		return Color.argb(transparency * 255 / 100, Color.red(color), Color.green(color), Color.blue(color));
	}
}

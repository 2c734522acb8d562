/*
 * Gives one entry point per platform feature by comparing the running SDK level against fixed
 * thresholds and calling the matching API-level helper. The helpers form an inheritance chain (4,
 * 5, 9, 10, 11, 14, 18). Each branch here names its helper class directly, so only the level
 * checks in this class decide which version runs.
 */
package com.ralvavan.utils.wrapper;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;

public class AFMultiOSWrapper {

    public static int getDensityDPI(DisplayMetrics metrics) {
        // Below level 4 the default density constant is returned instead of reading the metrics.
        if (apiLevel() >= 4)
            return AFMultiOSWrapperAPI4.getDensityDPI(metrics);
        else
            return DisplayMetrics.DENSITY_DEFAULT;
    }

    public static int getLargerMemoryClass(ActivityManager activityManager) {
        // This 16 is reached only when no branch matches, that is below level 4.
        int memoryClass = 16;
        // Level 4 yields a fixed 16, levels 5 to 10 the normal memory class, and 11 and up the
        // large memory class; for example level 8 goes to AFMultiOSWrapperAPI5.
        if (apiLevel() == 4)
            return AFMultiOSWrapperAPI4.getLargerMemoryClass(activityManager);
        else if (apiLevel() >= 5 && apiLevel() < 11)
            return AFMultiOSWrapperAPI5.getLargerMemoryClass(activityManager);
        else if (apiLevel() >= 11)
            return AFMultiOSWrapperAPI11.getLargerMemoryClass(activityManager);
        return memoryClass;
    }

    public static int getScreenOrientationPortraitSensor() {
        // Checked from the highest level down, so level 18 and up gets the user portrait constant,
        // 9 to 17 the sensor portrait constant, and lower levels plain portrait.
        if (apiLevel() >= 18)
            return AFMultiOSWrapperAPI18.getScreenOrientationPortraitSensor();
        if (apiLevel() >= 9)
            return AFMultiOSWrapperAPI9.getScreenOrientationPortraitSensor();
        return AFMultiOSWrapperAPI4.getScreenOrientationPortraitSensor();
    }

    public static int getScreenOrientationLandscapeSensor() {
        // Uses the same level order as the portrait variant.
        if (apiLevel() >= 18)
            return AFMultiOSWrapperAPI18.getScreenOrientationLandscapeSensor();
        if (apiLevel() >= 9)
            return AFMultiOSWrapperAPI9.getScreenOrientationLandscapeSensor();
        return AFMultiOSWrapperAPI4.getScreenOrientationLandscapeSensor();
    }

    public static void setBitmapOptionQualityOverSpeed(BitmapFactory.Options opts, boolean value) {
        // Below level 10 the options are left untouched.
        if (apiLevel() >= 10)
            AFMultiOSWrapperAPI10.setBitmapOptionQualityOverSpeed(opts, value);
    }

    @SuppressLint("NewApi")
    public static void setSystemUiStatusBarVisible(View view, boolean visible) {

        // A null view is ignored, and below level 11 nothing is changed either.
        if (view != null) {
            // From level 14 the SYSTEM_UI_FLAG constants are used; levels 11 to 13 use the older
            // STATUS_BAR constants.
            if (apiLevel() >= 14) {

                if (visible) {
                    view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                } else {
                    view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
                }
            } else if (apiLevel() >= 11) {
                if (visible) {
                    view.setSystemUiVisibility(View.STATUS_BAR_VISIBLE);
                } else {
                    view.setSystemUiVisibility(View.STATUS_BAR_HIDDEN);
                }
            }
        }
    }

    public static boolean deviceHasPersistantMenuKey(Context context) {
        // Below level 11 a menu key is assumed present, levels 11 to 13 assume none, and only 14
        // and up query the device.
        if (apiLevel() >= 14)
            return AFMultiOSWrapperAPI14.deviceHasPersistantMenuKey(context);
        else
            return apiLevel() < 11;
    }

    @SuppressWarnings("deprecation")
    private static int apiLevel() {
        return Build.VERSION.SDK_INT;
    }

}

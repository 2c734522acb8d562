/*
 * Baseline helpers for the lowest supported levels. Later API classes extend this one and hide
 * individual methods with same-named static versions.
 */
package com.ralvavan.utils.wrapper;

import android.app.ActivityManager;
import android.content.pm.ActivityInfo;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

public class AFMultiOSWrapperAPI4 {
	
	public static int getDensityDPI(DisplayMetrics metrics) {
		return metrics.densityDpi;
	}

	public static int getLargerMemoryClass(ActivityManager activityManager) {
		// A fixed 16; the ActivityManager argument is never read.
		return 16;
	}

	public static int getScreenOrientationPortraitSensor() {
		return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
	}

	public static int getScreenOrientationLandscapeSensor() {
		return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
	}

	public static void setBitmapOptionQualityOverSpeed(BitmapFactory.Options opts, boolean value) {
		//Nothing to do in SDK < 10
	}


}

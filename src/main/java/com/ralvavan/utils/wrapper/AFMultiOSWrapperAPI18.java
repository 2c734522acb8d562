/*
 * Level-18 helpers that return the USER_PORTRAIT and USER_LANDSCAPE orientation constants. These
 * static methods hide the same-named ones inherited from the level-9 helper.
 */
package com.ralvavan.utils.wrapper;

import android.annotation.TargetApi;
import android.content.pm.ActivityInfo;
import android.os.Build;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
@SuppressWarnings("deprecation")
public class AFMultiOSWrapperAPI18 extends AFMultiOSWrapperAPI14 {

	public static int getScreenOrientationPortraitSensor() {
		return ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT;
	}

	public static int getScreenOrientationLandscapeSensor() {
		return ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE;
	}
}

package com.ralvavan.playeranime;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.Log;

/**
 * Classifies the device as phone or tablet once and caches the answer in a static field.
 */
public class AFAppUtils {

	public static int DEVICE_TYPE_PHONE = 1;
	/**
	 * Left at its default of 0, which is how it differs from DEVICE_TYPE_PHONE.
	 */
	public static int DEVICE_TYPE_TABLET;

	/**
	 * -1 means not yet determined; getDeviceType(Context) replaces it on first call.
	 */
	private static int deviceType = -1;

	/**
	 * Method that indicates if it is a tablet or phone. You have to call getDeviceType(Context) once to make this method
	 * working.
	 * 
	 * @return DEVICE_TYPE_*
	 * @see {@link #getDeviceType(Context)}
	 */
	public static int getDeviceType() {
		if (deviceType == -1) {
			Log.w("AFAppUtils", "Warning, no call to getDeviceType(Context) has been done. Device type is unknown.");
		}
		return deviceType;
	}

	/**
	 * Method that indicates if it is a tablet or phone.
	 * 
	 * @return DEVICE_TYPE_*
	 */
	@SuppressLint("NewApi")
	public static int getDeviceType(Context context) {
		if (deviceType == -1) {
			// Before Honeycomb the device counts as a phone; from Honeycomb up to Ice Cream
			// Sandwich it counts as a tablet; later a smallest width of 600dp or more counts as a
			// tablet.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				deviceType = DEVICE_TYPE_PHONE;
			} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB
					&& Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				deviceType = DEVICE_TYPE_TABLET;
			} else if (context.getResources().getConfiguration().smallestScreenWidthDp >= 600) {
				deviceType = DEVICE_TYPE_TABLET;
			} else {
				deviceType = DEVICE_TYPE_PHONE;
			}
		}
		return deviceType;
	}

}

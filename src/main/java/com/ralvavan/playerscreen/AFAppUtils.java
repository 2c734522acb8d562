package com.ralvavan.playerscreen;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.Log;

/**
 * AFAppUtils is utility Class used to retrieve some information about application.
 */
public class AFAppUtils
{
	/**
	 * Log tag for the warning raised when the type is read before it has been computed.
	 */
	private static final String TAG = "AFAppUtils";
	
	public static int DEVICE_TYPE_PHONE = 1;
	/**
	 * Left at the int default of 0, so it differs from DEVICE_TYPE_PHONE and from the -1 "unknown"
	 * marker.
	 */
	public static int DEVICE_TYPE_TABLET;
	
	/**
	 * -1 means not computed yet. The value is cached once set and never recomputed.
	 */
	private static int deviceType = -1;
	
	/**
	 * Return device type. This method should only be called after at least one call to {@link #getDeviceType(Context)}.
	 * @return The device type.
	 */
	public static int getDeviceType()
	{
		// Before any call to getDeviceType(Context), this returns -1 rather than a real type.
		if (deviceType == -1)
		{
			Log.w(TAG, "Warning, no call to getDeviceType(Context) has been done. Device type is unknown.");
		}
		
		return deviceType;
	}
	
	/**
	 * Try to retrieve the device type according to Android SDK.<br/>
	 * Determine if the device is a phone or a tablet.<br/>
	 * Rules are :<br/>
	 * - SDK < 11 => phone. <br/>
	 * - 11 >= SDK < 14 => tablet. <br/>
	 * - SDK >= 14 => open the resources files and read the screen size parameter.<br/>
	 * 600dp or more => tablet. <br/>
	 * 600dp less => phone. <br/>
	 * @param context The context.
	 * @return The device type.
	 */
	@SuppressLint("NewApi")
	public static int getDeviceType(Context context)
	{		
		// Only the first call inspects the device. Later calls return the cached type and ignore
		// their context.
		if (deviceType == -1)
		{			
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
			{
				deviceType = DEVICE_TYPE_PHONE;
			}
			else if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) &&
					(Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH))
			{
				deviceType = DEVICE_TYPE_TABLET;
			}
			else
			{
				// What type of device?
				int widthSize = context.getResources().getConfiguration().smallestScreenWidthDp;
				
				// 600dp smallest width is the split: 600 or more is a tablet, 599 or less is a
				// phone.
				if (widthSize >= 600)
				{
					deviceType = DEVICE_TYPE_TABLET;
				}
				else
				{
					deviceType = DEVICE_TYPE_PHONE;
				}
			}
		}
		
		return deviceType;
	}	
}

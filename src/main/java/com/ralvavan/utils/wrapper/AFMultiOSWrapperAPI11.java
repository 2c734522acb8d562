/*
 * Level-11 helper that returns the large memory class from ActivityManager; the wrapper uses it
 * from level 11 upward.
 */
package com.ralvavan.utils.wrapper;

import android.annotation.SuppressLint;
import android.app.ActivityManager;

public class AFMultiOSWrapperAPI11 extends AFMultiOSWrapperAPI5 {

    @SuppressLint("NewApi")
    public static int getLargerMemoryClass(ActivityManager activityManager) {
        return activityManager.getLargeMemoryClass();
    }

}

/*
 * Level-5 helper that returns the normal memory class from ActivityManager; the wrapper uses it
 * for levels 5 to 10.
 */
package com.ralvavan.utils.wrapper;

import android.annotation.SuppressLint;
import android.app.ActivityManager;

public class AFMultiOSWrapperAPI5 extends AFMultiOSWrapperAPI4 {

    @SuppressLint("NewApi")
    public static int getLargerMemoryClass(ActivityManager activityManager) {
        return activityManager.getMemoryClass();
    }

}

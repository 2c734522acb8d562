/*
 * Level-14 helper that asks the ViewConfiguration for the given Context whether the device has a
 * permanent menu key.
 */
package com.ralvavan.utils.wrapper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.ViewConfiguration;

public class AFMultiOSWrapperAPI14 extends AFMultiOSWrapperAPI11 {

    @SuppressLint("NewApi")
    public static boolean deviceHasPersistantMenuKey(Context context) {
        return ViewConfiguration.get(context).hasPermanentMenuKey();
    }
}

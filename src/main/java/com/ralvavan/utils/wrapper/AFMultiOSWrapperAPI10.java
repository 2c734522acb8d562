/*
 * Level-10 helper that sets the decoder's quality-over-speed preference on the given options.
 */
package com.ralvavan.utils.wrapper;

import android.graphics.BitmapFactory;

public class AFMultiOSWrapperAPI10 extends AFMultiOSWrapperAPI9 {

    public static void setBitmapOptionQualityOverSpeed(BitmapFactory.Options opts, boolean value) {
        opts.inPreferQualityOverSpeed = value;
    }

}

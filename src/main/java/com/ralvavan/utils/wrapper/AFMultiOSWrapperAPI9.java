/*
 * Level-9 helpers that return the sensor-driven portrait and landscape constants; the wrapper uses
 * them for levels 9 to 17.
 */
package com.ralvavan.utils.wrapper;

import android.content.pm.ActivityInfo;

public class AFMultiOSWrapperAPI9 extends AFMultiOSWrapperAPI5 {
    public static int getScreenOrientationPortraitSensor() {
        return ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
    }

    public static int getScreenOrientationLandscapeSensor() {
        return ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
    }
}

package com.ralvavan.utils;

import android.content.Context;
import android.graphics.Point;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * Present device informations (display, type)
 */
public final class Device {
    /**
     * Type of device
     */
    public enum DeviceType {
        /**
         * The numeric codes are used only by toString.
         */
        NONE(-1), PHONE(0), TABLET(1);

        private final int _type;
        
        private DeviceType(int type) {
            _type = type;
        }

        @Override
        public String toString() {
            String type = "None";
            // Any code other than 0 or 1 is reported as "None".
            switch (_type) {
                case 0:
                    type = "Phone";
                    break;
                case 1:
                    type = "Tablet";
                    break;
                default:
                    break;
            }
            return type;
        }
    }

    /**
     * In dp, represents the minimum screen width for tablets
     */
    public static final int SCREEN_600_DP = 600;

    private Device() {
        // Private constructor
    }

    /**
     * Return the device density
     * 
     * @param context must not be null
     */
    public static int getDensity(@NonNull Context context) {
        // This returns the dpi bucket, for example 160 for mdpi, not a scale factor.
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.densityDpi;
    }

    /**
     * Return the size of the screen
     * @param context must not be null
     */
    public static Point getDisplaySize(@NonNull Context context) {
        Point point = new Point();
        getDisplaySize(context, point);
        return point;
    }

    /**
     *
     * Get the size of the screen
     *
     * @param context must not be null
     * @param point
     */
    static void getDisplaySize(@NonNull Context context, Point point) {
        // If no window service is available, the point stays at (0,0).
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);

        if (wm != null) {
            // The result is written into the caller's point.
            wm.getDefaultDisplay().getSize(point);
        }
    }

    /**
     * Return the device type, based on the smallest screen width.
     *
     * @param context must not be null
     */
    public static DeviceType getDeviceType(@NonNull Context context) {
        // This uses the smallest width, so rotating the device does not change the result. For
        // example, a 600 by 960 dp screen counts as a tablet in either orientation.
        if (context.getResources().getConfiguration().smallestScreenWidthDp >= SCREEN_600_DP) {
            return DeviceType.TABLET;
        } else {
            return DeviceType.PHONE;
        }
    }
}

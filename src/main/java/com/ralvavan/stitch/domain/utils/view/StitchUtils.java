package com.ralvavan.stitch.domain.utils.view;

import android.content.Context;

import com.ralvavan.framework.utils.view.NumberUtils;
import com.ralvavan.stitch.domain.R;
import com.ralvavan.utils.CollectionsUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Device classes come from smallestScreenWidthDp compared against two integer resources, so
 * changing those resources moves every threshold here together.
 */
public final class StitchUtils {

    /** Constants for height */
    public final static String CC_PHONE = "1";
    /**
     * These strings are the keys expected in the heights map, and they must match the server
     * format exactly.
     */
    public final static String CC_TABLET = "7";
    public final static String CC_PHABLET = "5";

    /**
     * Private constructor
     */
    private StitchUtils() {
    }

    /**
     *
     * Retrieve the best height among the "sizes" map for the device on which the App is running.
     *
     * It will choose the value for smartphone, tablet or phablet.<br>
     * If the value is not present, it will go down to the next device's size (e.g. small: Phone > Phablet > Tablet).
     *
     * @param context {@link Context}
     * @param sizes {@link Map} of any extra with the following format: { "heights": { "1" -> "300", "5" -> "400",
     * "7" -> "500"}} where 1 means Phone, 5 means Phablet and 7 meant Tablet
     * @return the best height among the map, based on the device running the App.
     */
    public static int parseHeights(Context context, Map<String, Object> sizes) {

        // A missing or non-map "heights" entry becomes an empty map, which ends in 0 further down.
        Map<String, Object> heights = CollectionsUtils.optHashMapFromMap(sizes, "heights", new HashMap<String, Object>());
        return parseHeightsMap(context, heights);

    }

    /**
     *
     * Retrieve the best height among the "sizes" map for the device on which the App is running.
     *
     * It will choose the value for smartphone, tablet or phablet.<br>
     * If the value is not present, it will go down to the next device's size (e.g. small: Phone > Phablet > Tablet).
     *
     * @param context {@link Context}
     * @param heights {@link Map} of {@link Object} with the following format: { "1" -> "300", "5" -> "400",
     * "7" -> "500"} where 1 means Phone, 5 means Phablet and 7 meant Tablet
     * @return the best height among the map, based on the device running the App.
     */
    public static int parseHeightsMap(Context context, Map<String, Object> heights) {
        // smallestScreenWidthDp does not change with rotation, so the chosen height stays the same
        // in portrait and landscape.
        int currentSize = context.getResources().getConfiguration().smallestScreenWidthDp;

        // A null or empty map returns 0 without reading the size thresholds.
        if(heights !=null && !heights.isEmpty()) {

            // Small is below the small max width, normal is below the normal max width, everything
            // else is large; these bands match isSmartphone, isPhablet and isTablet.
            if (currentSize < context.getResources().getInteger(R.integer.stitch_screen_small_maxwidth_dp)) {
                // for small screen, the best height is the phone if it exists, the phablet or tablet
                return getBestHeight(heights, CC_PHONE, CC_PHABLET, CC_TABLET);

            } else if (currentSize < context.getResources().getInteger(R.integer.stitch_screen_normal_maxwidth_dp)) {
                // for normal screen, the best height is the phablet if it exists, the phone or tablet
                return getBestHeight(heights, CC_PHABLET, CC_PHONE, CC_TABLET);
            } else {
                // for big screen, the best height is the tablet if it exist, the phablet or phone
                return getBestHeight(heights, CC_TABLET, CC_PHABLET, CC_PHONE);
            }
        } else {
            return 0;
        }
    }

    /**
     *
     * Retrieve height linked to key.<br>
     * Check the keys in order and return the first value greater than 0.
     *
     * @param sizes the heights map
     * @param sizeKeys the keys to check, in order of preference
     * @return the first positive height found, otherwise 0
     */
    private static int getBestHeight(Map<String, Object> sizes, String... sizeKeys) {

        for (String key : sizeKeys) {

            // A missing key gives a null string; only a converted value above 0 is accepted.
            int height = NumberUtils.convertStringToInt(CollectionsUtils.optStringFromMap(sizes, key, null));

            // Zero or negative heights are skipped, so for example {"1":"0","5":"400"} on a phone
            // gives 400.
            if (height > 0) {
                return height;
            }
        }

        //If there is no value match return 0.
        return 0;
    }


    /**
     * Check if the connected device is a tablet.
     *
     * @param context the application context
     * @return true if device is Tablet otherwise false.
     */
    public static boolean isTablet(Context context) {
        // if tablet
        int currentSize = context.getResources().getConfiguration().smallestScreenWidthDp;
        // Tablet is the same band as the large branch of parseHeightsMap, at or above the normal
        // max width.
        return currentSize >= context.getResources().getInteger(com.ralvavan.stitch.domain.R.integer.stitch_screen_normal_maxwidth_dp);
    }

    /**
     * Check if the connected device is a phablet.
     *
     * @param context the application context
     * @return true if device is a phablet otherwise false.
     */
    public static boolean isPhablet(Context context) {

        // if not smartphone
        if (!isSmartphone(context)) {
            // Reached only when the width is at or above the small max width, so phablet means
            // between the two thresholds.
            int currentSize = context.getResources().getConfiguration().smallestScreenWidthDp;

            // if phablet
            if (currentSize < context.getResources().getInteger(R.integer.stitch_screen_normal_maxwidth_dp)) {
                return true;
            } else {
                return false;
            }

        } else {
            return false;
        }
    }

    /**
     * Check if the connected device is a smartphone.
     *
     * @param context the application context
     * @return true if device is smartphone otherwise false.
     */
    public static boolean isSmartphone(Context context) {
        // if smartphone
        int currentSize = context.getResources().getConfiguration().smallestScreenWidthDp;
        return currentSize < context.getResources().getInteger(com.ralvavan.stitch.domain.R.integer.stitch_screen_small_maxwidth_dp);
    }
}

package com.ralvavan.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Utility class providing static Internet helper methods.
 */
public final class Internet {

    private Internet() {
    };

    /**
     * Check if the device has an Internet connection.
     * 
     * @param context
     *            the context
     * @return {@code true} if the device has an available internet connection {@code false} otherwise
     */
    public static boolean checkInternetConnection(final Context context) {
        // getSystemService can return null, hence the check below.
        ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connectivityManager != null) {
            NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
            // Needs an active network that is both available and connected; false when there is no
            // active network.
            return (netInfo != null && netInfo.isAvailable() && netInfo.isConnected());
        }

        return false;
    }

    /**
     * Check if the device has a Wifi connection.
     * 
     * @param context
     *            the context
     * @return {@code true} if the device has a Wifi connection {@code false} otherwise
     */
    public static boolean checkWifiConnection(final Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connectivityManager != null) {
            NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();

            // Only a connected active network counts; a Wi-Fi network that is not the active one
            // gives false.
            if (netInfo != null && netInfo.isConnected()) {
                return netInfo.getType() == ConnectivityManager.TYPE_WIFI;
            }
        }

        return false;
    }
}

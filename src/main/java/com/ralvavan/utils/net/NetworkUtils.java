package com.ralvavan.utils.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;

import java.util.EnumSet;

/**
 * Network state helpers.
 */
public final class NetworkUtils {

    private NetworkUtils() {
    }

    /**
     * The kinds of the connected networks; a new set the caller may change.
     */
    @SuppressWarnings("deprecation")
    public static EnumSet<ConnectionType> getAvailableConnection(Context context) {
        EnumSet<ConnectionType> result = EnumSet.noneOf(ConnectionType.class);
        ConnectivityManager manager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return result;
        }
        Network[] networks = manager.getAllNetworks();
        if (networks != null) {
            for (Network network : networks) {
                add(result, manager.getNetworkInfo(network));
            }
        }
        add(result, manager.getActiveNetworkInfo());
        return result;
    }

    @SuppressWarnings("deprecation")
    private static void add(EnumSet<ConnectionType> result, NetworkInfo info) {
        if (info == null || !info.isConnected()) {
            return;
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                result.add(ConnectionType.WIFI);
                break;
            case ConnectivityManager.TYPE_ETHERNET:
                result.add(ConnectionType.ETHERNET);
                break;
            case ConnectivityManager.TYPE_WIMAX:
                result.add(ConnectionType.WIMAX);
                break;
            case ConnectivityManager.TYPE_MOBILE:
            case ConnectivityManager.TYPE_MOBILE_DUN:
            case ConnectivityManager.TYPE_MOBILE_HIPRI:
            case ConnectivityManager.TYPE_MOBILE_MMS:
            case ConnectivityManager.TYPE_MOBILE_SUPL:
                result.add(ConnectionType.MOBILE);
                break;
            default:
                break;
        }
    }
}

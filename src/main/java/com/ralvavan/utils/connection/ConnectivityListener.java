/*
 * Turns each received broadcast into an online or offline flag and passes it to every listener in
 * a static list. Because the list is static, registering through the static methods reaches every
 * receiver instance the system creates. onReceive reads the active network from
 * ConnectivityManager, and performOnConnectivityChanged calls each registered listener in the
 * order it was added, on the thread that delivers the broadcast.
 */
package com.ralvavan.utils.connection;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;
import java.util.List;

public class ConnectivityListener extends BroadcastReceiver {

    /**
     * Kept static so listeners added before the system creates the receiver are still notified; it
     * is an ArrayList, so adding the same listener twice makes it get called twice.
     */
    private static List<OnConnectivityChangedListener> _onConnectivityChangedListener = new ArrayList<>();

    public static void addOnConnectivityChangedListener(OnConnectivityChangedListener onConnectivityChangedListener){
        if (onConnectivityChangedListener != null){
            _onConnectivityChangedListener.add(onConnectivityChangedListener);
        }
    }

    public static void removeOnConnectivityChangedListener(OnConnectivityChangedListener onConnectivityChangedListener){
        if (onConnectivityChangedListener != null){
            // Removes one occurrence, so a listener added twice still gets called once after a
            // single removal.
            _onConnectivityChangedListener.remove(onConnectivityChangedListener);
        }
    }

    public interface OnConnectivityChangedListener{
        void onConnectivityChanged(final boolean isOnline);
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        final ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            final NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();

            // True only when an active network exists and reports both available and connected;
            // with no active network the listeners get false.
            performOnConnectivityChanged(activeNetInfo != null && activeNetInfo.isAvailable() && activeNetInfo.isConnected());
        }
    }

    private void performOnConnectivityChanged(boolean isOnline){
        if (_onConnectivityChangedListener != null){
            for (OnConnectivityChangedListener onConnectivityChangedListener : _onConnectivityChangedListener){
                if (onConnectivityChangedListener != null){
                    onConnectivityChangedListener.onConnectivityChanged(isOnline);
                }
            }
        }
    }
}

/*
 * Reacts to connectivity and request-error broadcasts by showing snackbars in the container and
 * asking subclasses to reload through onUpdate. Each snackbar is built the first time it is needed
 * and then reused. Nothing happens while getContainer() returns null.
 */
package com.ralvavan.storekit.broadcast;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.ralvavan.storekit.StoreKit;
import com.ralvavan.utils.Internet;
import com.ralvavan.utils.broadcast.GenericBroadcastReceiver;
import com.ralvavan.utils.theme.KioskThemeInterface;
import com.ralvavan.utils.view.SKSnackbar;

public abstract class SKNetworkBroadcastReceiver extends GenericBroadcastReceiver {

    private KioskThemeInterface _theme;

    public SKNetworkBroadcastReceiver(Context context) {
        // Passes the application context up, not the one given. The kiosk theme is read once here,
        // so its primary color stays fixed for this receiver's lifetime.
        super(context.getApplicationContext());
        _theme = StoreKit.getInstance().getKioskTheme();
    }

    @Override
    public void onConnectivityChange(Context context, boolean connected) {

        if (getContainer() != null) {
            if (_snackBarNoConnectivity == null)
                _snackBarNoConnectivity = SKSnackbar.makeNoInternetSnackBar(getContainer(), null, _theme.getPrimaryColor());

            // On reconnect the offline snackbar is dismissed and onUpdate runs with a null intent.
            if (connected) {
                _snackBarNoConnectivity.dismiss();

                onUpdate(context, null);
            } else
                showSnackbarOnce(_snackBarNoConnectivity);
        }
    }

    @Override
    public void onVolleyError(final Context context, final Intent intent) {
        if (getContainer() != null) {
            if (_snackBarVolleyError == null)
                _snackBarVolleyError = SKSnackbar.makeTimeoutSnackBar(getContainer(), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onUpdate(context, intent);
                    }
                });

            // Shown only while a connection exists, so a request error while offline shows nothing
            // here.
            if (Internet.checkInternetConnection(context))
                showSnackbarOnce(_snackBarVolleyError);
        }
    }
}

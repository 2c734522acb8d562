/*
 * Shows snackbars for network events in the reader. A connectivity change lazily builds one
 * no-internet snackbar tinted with the constructor's color; it is dismissed and onUpdate runs with
 * a null intent when the connection returns, and shown otherwise. A Volley error lazily builds one
 * timeout snackbar whose click replays onUpdate with the failing intent. Both handlers do nothing
 * while getContainer() returns null.
 */
package com.ralvavan.dp.reader.low_connection;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.ralvavan.utils.Internet;
import com.ralvavan.utils.broadcast.GenericBroadcastReceiver;
import com.ralvavan.utils.view.SKSnackbar;

public abstract class ReaderNetworkBroadcastReceiver extends GenericBroadcastReceiver {

    private int _color;

    public ReaderNetworkBroadcastReceiver(Context context, int color) {
        super(context.getApplicationContext());
        _color = color;
    }

    @Override
    public void onConnectivityChange(final Context context, boolean hasConnectivity) {
        if (getContainer() != null) {
            if (_snackBarNoConnectivity == null)
                _snackBarNoConnectivity = SKSnackbar.makeNoInternetSnackBar(getContainer(), null, _color);

            if (hasConnectivity) {
                _snackBarNoConnectivity.dismiss();
                onUpdate(context, null);
            } else {
                showSnackbarOnce(_snackBarNoConnectivity);
            }
        }
    }

    @Override
    public void onVolleyError(final Context context, final Intent intent) {
        if (getContainer() != null) {
            if (_snackBarVolleyError == null) {
                _snackBarVolleyError = SKSnackbar.makeTimeoutSnackBar(getContainer(),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                onUpdate(context, intent);
                            }
                        });
            }

            // With no connection the timeout snackbar is not shown here, even after a Volley
            // error.
            if (Internet.checkInternetConnection(context))
                showSnackbarOnce(_snackBarVolleyError);
        }
    }

}

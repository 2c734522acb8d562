/*
 * Carries a ConnectionError through Volley's VolleyError path, so
 * ConnectionErrorFactory.getError(VolleyError) can hand it back unchanged.
 */
package com.ralvavan.dp.connection.error;

import android.support.annotation.NonNull;

import com.android.volley.VolleyError;
import com.ralvavan.utils.service.error.ConnectionError;

public class VolleyConnectionError extends VolleyError {

    private ConnectionError _connectionError;


    /**
     * No message or network response is passed to VolleyError.
     */
    public VolleyConnectionError(@NonNull ConnectionError connectionError) {
        super();
        _connectionError = connectionError;
    }

    public ConnectionError getConnectionError() {
        return _connectionError;
    }


}

/*
 * Callback reporting the result of connecting to the account service as a ConnectionError.
 */
package com.ralvavan.dp.kioskkit.service.account.listener;

import com.ralvavan.utils.service.error.ConnectionError;

public interface AccountServiceConnectListener {

    void onConnect(ConnectionError error);

}

/*
 * Callback for SAML authentication data: the received data string, plus a ConnectionError for the
 * outcome.
 */
package com.ralvavan.dp.kioskkit.service.account.listener;

import com.ralvavan.utils.service.error.ConnectionError;

public interface AccountDataForSamlAuthenticationListener {

    void onDataForSamlAuthenticationReceived(String data, ConnectionError error);

}

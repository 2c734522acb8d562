package com.ralvavan.dp.connection.listener.sso;

import com.ralvavan.utils.service.error.ConnectionError;

/**
 * Listener used to send the XHTML Form to display to the current activity.
 */
public interface RequireSamlAuthenticationListener {

    /**
     * Callback invoked when the xhtmlForm is received by the service.
     *
     * @param xhtmlForm Saml authentication XHTML form to display to the user.
     * @param error     ConnectionError if it occured
     */
    void onXhtmlFormReceived(String xhtmlForm, ConnectionError error);
}

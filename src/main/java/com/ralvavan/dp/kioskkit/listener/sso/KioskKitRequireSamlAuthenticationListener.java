/*
 * Receives an XHTML form as text together with any connection error, in one callback.
 */
package com.ralvavan.dp.kioskkit.listener.sso;

import com.ralvavan.utils.service.error.ConnectionError;

public interface KioskKitRequireSamlAuthenticationListener {
	
	void onXhtmlFormReceived(String xhtmlForm, ConnectionError error);

}

package com.ralvavan.dp.kioskkit.listener;

import com.ralvavan.utils.service.error.ConnectionError;

/**
 * Interface definition for a callback to be invoked when Metadatas is correctly
 * parsed.
 */
public interface KioskKitMetadatasListener {
	
	/**
	 * Fires when metadatas has been correctly parsed.
	 *
	 * @param connectionError Contains Error Message and Error Code {@link ConnectionError}.
	 */
	void onMetadatasRetrieved(String url, ConnectionError connectionError);
	
}

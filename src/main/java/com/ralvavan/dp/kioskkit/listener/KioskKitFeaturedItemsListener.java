package com.ralvavan.dp.kioskkit.listener;

import com.ralvavan.dp.connection.model.FeaturedItem;
import com.ralvavan.utils.service.error.ConnectionError;

import java.util.List;

/**
 * Older featured items callback using the connection model types, kept for existing callers.
 */
@Deprecated
public interface KioskKitFeaturedItemsListener {
	
	/**
	 * Fires when featured item has been retrieved from the service
	 * 
	 * @param featuredItems the featured item retrieved.
	 * @param connectionError the connection error or null if request succeed
	 */
	@Deprecated
	void onFeaturedItemsRetrieved(List<FeaturedItem> featuredItems, String stringParsedSourceInfo, String stringParsedLinkedIssues, ConnectionError connectionError);

}

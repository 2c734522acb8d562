package com.ralvavan.dp.kioskkit.listener;

import android.support.annotation.NonNull;

import com.ralvavan.dp.kioskkit.model.FeaturedItem;
import com.ralvavan.utils.service.error.ConnectionError;

import java.util.List;

/**
 * Callback for featured items, giving the id and name of the featured set.
 */
public interface KioskKitFeaturedItemListener {
	
	/**
	 * Fires when featured items has been retrieved from the service
	 *  @param id the id of featured item retrieved
	 * @param name the name of featured item retrieved
	 * @param featuredItems the featured items retrieved
	 * @param error the connection error or null if request succeed
	 */
    void onFeaturedItemsRetrieved(@NonNull String id, @NonNull String name, @NonNull List<FeaturedItem> featuredItems,
                                  @NonNull ConnectionError error);

}

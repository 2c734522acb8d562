package com.ralvavan.dp.kioskkit.listener;

import com.ralvavan.dp.kioskkit.model.Category;
import com.ralvavan.utils.service.error.ConnectionError;

/**
 * To be called on category response from server
 *
 */
public interface KioskKitCategoryListener {

    /**
     * Reports the category fetched by id, first as parsed and then as stored.
     */
    void onRequestCategoryByIdGot(Category category, ConnectionError e);

    void onRequestCategoryByIdPersisted(Category category, ConnectionError e);

}

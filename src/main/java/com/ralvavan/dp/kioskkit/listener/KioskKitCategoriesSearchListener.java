package com.ralvavan.dp.kioskkit.listener;

import com.ralvavan.dp.kioskkit.model.Category;
import com.ralvavan.utils.service.error.ConnectionError;

import java.util.List;

/**
 * Callback for a category search; the search term is passed back so stale results can be told from
 * current ones.
 */
public interface KioskKitCategoriesSearchListener {

    /**
     * Fired after category search is returned from service.
     *
     * @param categories The resulting categories for current search.
     * @param error      The {@link ConnectionError} representing the error occurred or null
     *                   if everything went successfully.
     */
    void onCategoriesWithSearchTermRetrieved(List<Category> categories, String searchTerm, ConnectionError error);
}

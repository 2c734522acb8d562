package com.ralvavan.dp.connection.listener.category;

import com.ralvavan.dp.connection.model.CategoryInfo;
import com.ralvavan.utils.service.error.ConnectionError;

import java.util.List;

/**
 * Listener for the search for categories.
 * It does NOT handle pages.
 *
 */
public interface CategorySearchListener {

    /**
     * Called when the requested categories have been retrieved.
     *
     * @param categories Retrieved categories
     * @param error      Connection error if any
     */
    void onSearchFinished(List<CategoryInfo> categories, ConnectionError error);
}

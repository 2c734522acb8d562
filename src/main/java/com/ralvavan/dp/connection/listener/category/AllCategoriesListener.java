package com.ralvavan.dp.connection.listener.category;

import com.ralvavan.dp.connection.model.CategoryInfo;
import com.ralvavan.utils.service.error.ConnectionError;

import java.util.List;

/**
 * Listener for the service returning all the categories.
 *
 */
public interface AllCategoriesListener {

    /**
     * Called when all categories are retrieved.
     *
     * @param categories Retrieved categories
     * @param total      Total categories count (for pagination)
     * @param error      Connection error
     */
    void onAllCategoriesFinished(List<CategoryInfo> categories, int total, ConnectionError error);
}

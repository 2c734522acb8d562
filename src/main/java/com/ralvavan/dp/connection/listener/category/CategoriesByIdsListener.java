package com.ralvavan.dp.connection.listener.category;

import com.ralvavan.dp.connection.model.CategoryInfo;
import com.ralvavan.utils.service.error.ConnectionError;

import java.util.List;

/**
 * The counterpart of {@link CategorySearchListener} with pagination.
 *
 */
public interface CategoriesByIdsListener {

    /**
     * Called when all the requested categories have been retrieved.
     *
     * @param categories Retrieved categories
     * @param total      Total categories count (for pagination)
     * @param error      Connection error if any
     */
    void onCategoriesByIdsFinished(List<CategoryInfo> categories, int total, ConnectionError error);

}

package com.ralvavan.dp.connection.listener.category;

import com.ralvavan.dp.connection.model.CategoryInfo;
import com.ralvavan.utils.service.error.ConnectionError;

/**
 * The counterpart of {@link CategorySearchListener}.
 *
 */
public interface CategoryByIdListener {

    /**
     * Called when requested category have been retrieved.
     *
     * @param category Retrieved category
     * @param error    Connection error if any
     */
    void onCategoryByIdFinished(CategoryInfo category, ConnectionError error);

}

/*
 * Each retrieve method returns nothing and sends its result, one Category or a list, through a
 * Callback argument. Each also takes an int flags value that shapes the request. The two
 * invalidate methods clear the request cache and the queries cache separately, so a caller that
 * wants both must call both.
 */
package com.ralvavan.dp.kioskkit.service.category.interfaces;

import android.support.annotation.NonNull;
import com.ralvavan.dp.connection.callback.Callback;
import com.ralvavan.dp.kioskkit.model.Category;
import java.util.List;

/**
 * Reads and requests the categories, from the local database and from the server.
 */
public interface CategoryServiceInterface {

    void retrieveCategory(@NonNull String categoryId, int flags, @NonNull Callback<Category> callback);

    void retrieveCategories(@NonNull List<String> categoryIds, int flags, @NonNull Callback<List<Category>> callback);

    /**
     * Paging here takes limit before offset, which is the reverse of CategoryManagerInterface, so
     * a forwarding call must swap them.
     */
    void retrieveAllRootCategories(int flags, int limit, int offset, @NonNull Callback<List<Category>> callback);

    void retrieveSubcategoriesInCategory(@NonNull String categoryId, int flags, int limit, int offset, @NonNull Callback<List<Category>> callback);

    void retrieveCategoriesBySearchTerm(@NonNull String searchTerm, int flags, @NonNull Callback<List<Category>> callback);

    void retrieveNavigationMenuCategories(int flags, @NonNull Callback<List<Category>> callback);

    void invalidateRequestCache();

    void invalidateQueriesCache();

}

/*
 * initialize takes a Context, and setCategoryService sets the CategoryServiceInterface. Each
 * retrieve method takes an int shelf where the service takes flags, and returns its result through
 * a Callback. Root and subcategory lookups come with and without paging. Besides the two narrow
 * invalidations, invalidateCaches clears everything in one call.
 */
package com.ralvavan.dp.kioskwidgets.manager.category.interfaces;

import android.content.Context;
import android.support.annotation.NonNull;
import com.ralvavan.dp.connection.callback.Callback;
import com.ralvavan.dp.kioskkit.model.Category;
import com.ralvavan.dp.kioskkit.service.category.interfaces.CategoryServiceInterface;
import java.util.List;

/**
 * Gives the categories to the presentations.
 */
public interface CategoryManagerInterface {

    void initialize(Context context);

    void setCategoryService(CategoryServiceInterface catregoryServiceInterface);

    void retrieveCategory(@NonNull String categoryId, int shelf, @NonNull Callback<Category> callback);

    void retrieveCategories(@NonNull List<String> categoryIds, int shelf, @NonNull Callback<List<Category>> callback);

    void retrieveAllRootCategories(int shelf, @NonNull Callback<List<Category>> callback);

    /**
     * Paging here takes offset before limit, which is the reverse of
     * CategoryServiceInterface.retrieveAllRootCategories, so forwarding must swap the two.
     */
    void retrieveAllRootCategories(int shelf, int offset, int limit, @NonNull Callback<List<Category>> callback);

    void retrieveSubcategoriesInCategory(@NonNull String categoryId, int shelf, @NonNull Callback<List<Category>> callback);

    /**
     * The same offset-then-limit order as above, also the reverse of the service's
     * retrieveSubcategoriesInCategory.
     */
    void retrieveSubcategoriesInCategory(@NonNull String categoryId, int shelf, int offset, int limit, @NonNull Callback<List<Category>> callback);

    void retrieveCategoriesBySearchTerm(@NonNull String searchTerm, int shelf, @NonNull Callback<List<Category>> callback);

    void retrieveNavigationMenuCategories(int shelf, @NonNull Callback<List<Category>> callback);

    void invalidateRequestCache();

    void invalidateQueriesCache();

    void invalidateCaches();

}

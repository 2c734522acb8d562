/*
 * Forwards every category query and cache invalidation to a CategoryServiceInterface, and results
 * reach the caller through the Callback it passes. The service is set once through
 * setCategoryService. It must be set before any retrieve or invalidate call, because each of those
 * dereferences it directly.
 */
package com.ralvavan.dp.kioskwidgets.manager.category;

import android.content.Context;
import android.support.annotation.NonNull;

import com.ralvavan.dp.connection.callback.Callback;
import com.ralvavan.dp.kioskkit.model.Category;
import com.ralvavan.dp.kioskkit.service.category.interfaces.CategoryServiceInterface;
import com.ralvavan.dp.kioskwidgets.manager.category.interfaces.CategoryManagerInterface;

import java.util.List;

public class CategoryManagerImpl implements CategoryManagerInterface {

    protected static final String LOG_TAG = "CategoryPresenter";

    protected Context _context;
    protected CategoryServiceInterface _categoryService;


    public CategoryManagerImpl(Context context) {
        _context = context;
    }

    @Override
    public void initialize(Context context) {
        _context = context;
    }

    @Override
    public void setCategoryService(CategoryServiceInterface catregoryServiceInterface) {
        // Set-once rule: a second call keeps the first service and only prints a stack trace
        // naming its class. Nothing is thrown, so the caller carries on.
        if (_categoryService == null) {
            _categoryService = catregoryServiceInterface;
        } else {
            new RuntimeException("KioskKit Category Service " + _categoryService.getClass() + " has already been set. Set this service only once when application is starting.").printStackTrace();
        }
    }

    @Override
    public void retrieveCategory(@NonNull String categoryId, int shelf, @NonNull Callback<Category> callback) {
        _categoryService.retrieveCategory(categoryId, shelf, callback);
    }

    @Override
    public void retrieveCategories(@NonNull List<String> categoryIds, int shelf, @NonNull Callback<List<Category>> callback) {
        // The id list and the shelf are forwarded as given; duplicates or an empty list are
        // handled, if at all, by the service.
        _categoryService.retrieveCategories(categoryIds, shelf, callback);
    }

    @Override
    public void retrieveAllRootCategories(int shelf, @NonNull Callback<List<Category>> callback) {
        // Passes -1 for both offset and limit; how those values are read is up to the service.
        retrieveAllRootCategories(shelf, -1, -1, callback);
    }

    @Override
    public void retrieveAllRootCategories(int shelf, int offset, int limit, @NonNull Callback<List<Category>> callback) {
        _categoryService.retrieveAllRootCategories(shelf, offset, limit, callback);
    }

    @Override
    public void retrieveSubcategoriesInCategory(@NonNull String categoryId, int shelf, @NonNull Callback<List<Category>> callback) {
        // Uses the same -1 offset and limit convention as the root category overload.
        retrieveSubcategoriesInCategory(categoryId, shelf, -1, -1, callback);
    }

    @Override
    public void retrieveSubcategoriesInCategory(@NonNull String categoryId, int shelf, int offset, int limit, @NonNull Callback<List<Category>> callback) {
        _categoryService.retrieveSubcategoriesInCategory(categoryId, shelf, offset, limit, callback);
    }

    @Override
    public void retrieveCategoriesBySearchTerm(@NonNull String searchTerm, int shelf, @NonNull Callback<List<Category>> callback) {
        _categoryService.retrieveCategoriesBySearchTerm(searchTerm, shelf, callback);
    }

    @Override
    public void retrieveNavigationMenuCategories(int shelf, @NonNull Callback<List<Category>> callback) {
        _categoryService.retrieveNavigationMenuCategories(shelf, callback);
    }

    @Override
    public void invalidateRequestCache() {
        _categoryService.invalidateRequestCache();
    }

    @Override
    public void invalidateQueriesCache() {
        _categoryService.invalidateQueriesCache();
    }

    @Override
    public void invalidateCaches() {
        // Clears the request cache first, then the queries cache. Both go through the overridable
        // methods above, so a subclass sees both calls.
        invalidateRequestCache();
        invalidateQueriesCache();
    }
}

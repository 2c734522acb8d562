/*
 * Walks the category tree. An empty id returns the root categories, any other id returns that
 * category's subcategories, and a single category can be looked up by id. Results go to a
 * StoreKitCategoriesNavigationControllerListener. The manager and service are read from the
 * StoreKit factories in the constructor, so those factories must already be set.
 */
package com.ralvavan.storekit.controller.implement;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.ralvavan.dp.connection.callback.Callback;
import com.ralvavan.dp.kioskkit.model.Category;
import com.ralvavan.dp.kioskkit.service.category.interfaces.CategoryServiceInterface;
import com.ralvavan.dp.kioskwidgets.manager.category.interfaces.CategoryManagerInterface;
import com.ralvavan.storekit.StoreKit;
import com.ralvavan.storekit.controller.interfaces.StoreKitCategoryNavigationControllerInterface;
import com.ralvavan.storekit.controller.listener.StoreKitCategoriesNavigationControllerListener;
import com.ralvavan.utils.service.error.ConnectionError;

import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

public class StoreKitCategoryNavigationControllerImpl implements StoreKitCategoryNavigationControllerInterface {

    protected Context _context;

    protected CategoryManagerInterface _categoryManager;
    protected CategoryServiceInterface _categoryService;

    public StoreKitCategoryNavigationControllerImpl(Context context) {
        this._context = context;

        // Both are read once from StoreKit at construction.
        _categoryManager = StoreKit.getInstance().getKioskKitManagerFactory().getCategoryManager();
        _categoryService = StoreKit.getInstance().getKioskKitServiceFactory().getCategoryService();
    }

    @Override
    public void getSubcategoriesForCategoryId(final String categoryId, final StoreKitCategoriesNavigationControllerListener listener) {
        // TextUtils.isEmpty treats null and "" alike, so either one asks for all root categories.
        // That result is always forwarded, with the original id passed back.
        if (TextUtils.isEmpty(categoryId)) {
            _categoryManager.retrieveAllRootCategories(
                    259,
                    new Callback<List<Category>>() {
                        @Override
                        public void callback(@Nullable List<Category> categories, int resultFlag, @NonNull ConnectionError error) {
                            if (null != listener) {
                                listener.onSubcategoriesGot(categories, categoryId, error);
                            }
                        }
                    });
        }
        else {
            _categoryManager.retrieveSubcategoriesInCategory(
                    categoryId,
                    259,
                    new Callback<List<Category>>() {
                        @Override
                        public void callback(@Nullable List<Category> categories, int resultFlag, @NonNull ConnectionError error) {
                            // Unlike the root branch, this result is filtered: an empty list is
                            // dropped when bit 0x10000 of resultFlag is set. For example, an empty
                            // list with resultFlag 0x10000 never reaches the listener, but an
                            // empty list with resultFlag 0 does.
                            if ((CollectionUtils.isNotEmpty(categories) || (resultFlag & 0x10000) == 0) && listener != null) {
                                listener.onSubcategoriesGot(categories, categoryId, error);
                            }
                        }
                    });
        }
    }

    @Override
    public void getCategoryById(final String categoryId, final StoreKitCategoriesNavigationControllerListener categoriesNavigationControllerListener) {
        // An empty id makes no request: the listener is called at once on the calling thread with
        // a null category and NO_ERROR.
        if (TextUtils.isEmpty(categoryId)) {
            if (null != categoriesNavigationControllerListener) {
                // Call listener with null category.
                categoriesNavigationControllerListener.onCategoryGot(null, ConnectionError.NO_ERROR);
            }
        }
        else {
            _categoryManager.retrieveCategory(
                    categoryId,
                    259,
                    new Callback<Category>() {
                        @Override
                        public void callback(@Nullable Category category, int resultFlag, @NonNull ConnectionError error) {
                            // A null category is forwarded only when bit 0x10000 of resultFlag is
                            // clear. A null category with 0x10000 set produces no call to the
                            // listener.
                            if ((null != category || (resultFlag & 0x10000) == 0) && categoriesNavigationControllerListener != null
                                    ) {
                                categoriesNavigationControllerListener.onCategoryGot(category, error);
                            }
                        }
                    });
        }
    }

}

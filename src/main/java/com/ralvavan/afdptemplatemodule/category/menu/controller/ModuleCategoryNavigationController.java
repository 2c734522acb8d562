/*
 * Supplies the top-level navigation categories when no category id is given, and hands every other
 * request to the parent StoreKit navigation controller. For the top level it queries the inherited
 * category manager with the fixed argument 259 and forwards the resulting list, the requested id
 * and the error to the listener. Depending on the query settings returned with the list, some
 * empty answers are filtered out.
 */
package com.ralvavan.afdptemplatemodule.category.menu.controller;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.ralvavan.dp.connection.callback.Callback;
import com.ralvavan.dp.kioskkit.model.Category;
import com.ralvavan.storekit.controller.implement.StoreKitCategoryNavigationControllerImpl;
import com.ralvavan.storekit.controller.listener.StoreKitCategoriesNavigationControllerListener;
import com.ralvavan.utils.service.error.ConnectionError;

import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

public class ModuleCategoryNavigationController extends
        StoreKitCategoryNavigationControllerImpl {

    public ModuleCategoryNavigationController(Context applicationContext) {
        super(applicationContext);
    }

    @Override
    public void getSubcategoriesForCategoryId(final String categoryId,
            final StoreKitCategoriesNavigationControllerListener listener) {
        // TextUtils.isEmpty treats both null and "" as a top-level request. A non-empty id such as
        // "42" goes to the superclass instead.
        if (TextUtils.isEmpty(categoryId)) {
            _categoryManager.retrieveNavigationMenuCategories(259,
                    new Callback<List<Category>>() {
                        @Override
                        public void callback(@Nullable List<Category> categories, int querySettings,
                                @NonNull ConnectionError error) {

                            // Skip empty results when the 0x10000 query flag is set
                            if ((CollectionUtils.isNotEmpty(categories)
                                    || (querySettings & 0x10000) == 0)
                                    && listener != null) {
                                // The listener gets the original, possibly empty categoryId, and
                                // may get a null list when the flag bit is clear. For example,
                                // querySettings 0x10000 with an empty list delivers nothing, while
                                // querySettings 0 with the same list delivers it.
                                listener.onSubcategoriesGot(categories, categoryId, error);
                            }
                        }
                    });
        }
        else {
            super.getSubcategoriesForCategoryId(categoryId, listener);
        }
    }


}

/*
 * Declares two lookups by category id, one for its subcategories and one for the category itself,
 * both answering through the same listener type rather than a return value.
 */
package com.ralvavan.storekit.controller.interfaces;

import com.ralvavan.storekit.controller.listener.StoreKitCategoriesNavigationControllerListener;

/**
 * Walks the category tree for the category navigation.
 */
public interface StoreKitCategoryNavigationControllerInterface {

    void getSubcategoriesForCategoryId(String categoryId, StoreKitCategoriesNavigationControllerListener listener);

    void getCategoryById(String categoryId, StoreKitCategoriesNavigationControllerListener listener);
}

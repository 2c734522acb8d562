/*
 * Declares a single call that takes a category id and hands the loaded result to the given
 * listener rather than returning it.
 */
package com.ralvavan.storekit.controller.interfaces;

import com.ralvavan.storekit.listener.StoreKitCategoryDetailControllerListener;

/**
 * Loads a category with its issues, titles and subcategories for the category detail page.
 */
public interface StoreKitCategoryDetailControllerInterface {

    void loadCategoryAndItems(String categoryId, StoreKitCategoryDetailControllerListener controllerListener);
}

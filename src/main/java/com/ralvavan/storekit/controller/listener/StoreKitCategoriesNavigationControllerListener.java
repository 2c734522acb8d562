package com.ralvavan.storekit.controller.listener;

import com.ralvavan.dp.kioskkit.model.Category;
import com.ralvavan.utils.service.error.ConnectionError;

import java.util.List;

public interface StoreKitCategoriesNavigationControllerListener {
    /**  
	 * Called when Category have been found 
	 * @param list A list of Category
	 * @param parentCatId The parent category id (usually not null if the list is not null).
	 * @param error       Error if any (null otherwise).
	 */
	public void onSubcategoriesGot(List<Category> list, String parentCatId, ConnectionError error);

    /**
     * The error is paired with the category, so handlers should test it before using the category.
     */
    public void onCategoryGot(Category category, ConnectionError error);
}

/*
 * Callbacks for three category lookups (all categories, subcategories, and one category by id),
 * each paired with a ConnectionError describing the outcome.
 */
package com.ralvavan.dp.kioskkit.service.category.listener;

import com.ralvavan.dp.kioskkit.model.Category;
import com.ralvavan.utils.service.error.ConnectionError;

import java.util.List;

public interface CategoryServiceListener {
    void onRequestCategoriesGot(List<Category> categoryList, ConnectionError error);
    void onRequestSubcategoriesGot(List<Category> subCategoryList, ConnectionError error);
    void onRequestCategoryByIdGot(Category category, ConnectionError error);

}

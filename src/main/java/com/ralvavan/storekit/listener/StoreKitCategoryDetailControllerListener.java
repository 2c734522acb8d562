/*
 * Callbacks for a category detail screen, one per loaded piece: the category itself, its
 * sub-categories, its issues and its titles. Each reports a ConnectionError next to the result,
 * and the list callbacks also name the category the list belongs to.
 */
package com.ralvavan.storekit.listener;

import com.ralvavan.dp.kioskkit.model.Category;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.utils.service.error.ConnectionError;

import java.util.List;

public interface StoreKitCategoryDetailControllerListener {

    void categorySubCategoriesLoaded(List<Category> categories, Category parent, ConnectionError error);

    void categoryIssuesLoaded(List<IssueKiosk> issues, Category category, ConnectionError error);

    void categoryTitlesLoaded(List<Title> titles, Category category, ConnectionError error);

    void categoryLoaded(Category category, ConnectionError error);
}

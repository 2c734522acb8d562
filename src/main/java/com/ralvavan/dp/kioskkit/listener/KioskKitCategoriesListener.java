/*
 * Callback contract for category-browsing requests, in which each method reports one kind of
 * result and each takes a ConnectionError as its last argument. Results come in Got and Persisted
 * pairs with identical parameter lists, so one implementation can share handling code between the
 * two.
 */
package com.ralvavan.dp.kioskkit.listener;

import com.ralvavan.dp.kioskkit.model.Category;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.utils.service.error.ConnectionError;

import java.util.HashMap;
import java.util.List;

public interface KioskKitCategoriesListener {

    /**
     * The only callback here with a paging offset; the rest report countInDatabase instead.
     */
    void onRequestCategoriesGot(List<Category> categories, int offset, ConnectionError error);

    void onRequestCategoriesPersisted(List<Category> categories, int countInDatabase, ConnectionError error);

    void onRequestSubcategoriesGot(String categoryId, List<Category> subcategories, int countInDatabase, ConnectionError error);

    void onRequestSubcategoriesPersisted(String categoryId, List<Category> subcategories, int countInDatabase, ConnectionError error);

    void onRequestIssuesAndCategoriesGot(String categoryId, List<Issue> issues, List<Category> categories, int countInDatabase, ConnectionError error);

    void onRequestIssuesAndCategoriesPersisted(String categoryId, List<Issue> issues, List<Category> categories, int countInDatabase, ConnectionError error);

    void onRequestTitlesAndCategoriesGot(String categoryId, List<Title> titles, List<Category> categories, int countInDatabase, ConnectionError error);

    void onRequestTitlesAndCategoriesPersisted(String categoryId, List<Title> titles, List<Category> categories, int countInDatabase, ConnectionError error);

    /**
     * Has the same signature as onError, so only which method is called tells the two outcomes
     * apart.
     */
    void onNoItems(int countInDatabase, ConnectionError error);

    void onError(int countInDatabase, ConnectionError error);

    /**
     * Values are typed as Object, so implementers must cast each entry.
     */
    void onIssuesMetadataGot(HashMap<String, Object> metadata, ConnectionError error);

    void onMetadataValuesGot(HashMap<String, Object> metadatasFiltersTable, ConnectionError error);
}

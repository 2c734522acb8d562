package com.ralvavan.dp.connection.listener.category;

import com.ralvavan.dp.connection.model.CategoryInfo;
import com.ralvavan.dp.connection.model.IssueInfo;
import com.ralvavan.dp.connection.model.TitleInfo;
import com.ralvavan.utils.service.error.ConnectionError;

import java.util.List;

/**
 * Callback when results are returned for the get items in category method.
 *
 */
public interface ItemsForCategoryListener {

    /**
     * Callback when issues in category are returned.
     *
     * @param issues        Issues of the category.
     * @param subcategories Subcategories of the category.
     * @param total         Total issues.
     * @param connectionError    Connection error.
     */
    void onIssuesForCategoryFinished(List<IssueInfo> issues, List<CategoryInfo> subcategories, int total,
                                     ConnectionError connectionError);

    /**
     * Callback when titles in category are returned.
     *
     * @param titles        Titles of the category.
     * @param subcategories Subcategories of the category.
     * @param total         Total titles.
     * @param connectionError    Connection error.
     */
    void onTitlesForCategoryFinished(List<TitleInfo> titles, List<CategoryInfo> subcategories, int total,
                                     ConnectionError connectionError);

    /**
     * Callback when subcategories in category are returned.
     *
     * @param subcategories Subcategories of the category.
     * @param total         Total subcategories.
     * @param connectionError    Connection error.
     */
    void onSubcategoriesForCategoryFinished(List<CategoryInfo> subcategories, int total, ConnectionError connectionError);

    /**
     * Callback if error occurs while contacting the server.
     *
     * @param currentPage    Current Page.
     * @param connectionError Connection error.
     */
    void onError(int currentPage, ConnectionError connectionError);

    /**
     * Callback when no items are returned (no error occurs).
     *
     * @param currentPage    Current Page.
     * @param connectionError Connection error.
     */
    void onNoItems(int currentPage, ConnectionError connectionError);
}

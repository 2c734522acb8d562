package com.ralvavan.dp.connection.listener.category;

import com.ralvavan.dp.connection.model.CategoryInfo;
import com.ralvavan.dp.connection.model.IssueInfo;
import com.ralvavan.dp.connection.model.TitleInfo;
import com.ralvavan.utils.service.error.ConnectionError;

import java.util.List;
import java.util.Map;

/**
 * Listener for getting the content of a category.
 *
 */
public interface CategoryContentListener {

    /**
     * Called when the issues of the category have been retrieved.
     *
     * @param issuesForCategoryList    List of issues
     * @param subCategoriesForCategory List of subcategories
     * @param metaData                 Metadata
     * @param error                    ConnectionError
     */
    void onIssuesForCategoryFinished(List<IssueInfo> issuesForCategoryList,
                                     List<CategoryInfo> subCategoriesForCategory, Map<String, Object> metaData,
                                     ConnectionError error);

    /**
     * Called when the titles of the category have been retrieved.
     *
     * @param titlesForCategoryList    List of titles
     * @param subCategoriesForCategory List of subcategories
     * @param metaData                 Metadata
     * @param error                    ConnectionError
     */
    void onTitlesForCategoryFinished(List<TitleInfo> titlesForCategoryList,
                                     List<CategoryInfo> subCategoriesForCategory, Map<String, Object> metaData,
                                     ConnectionError error);

    /**
     * Called when the subcategories of the category have been retrieved.
     *
     * @param subCategoriesForCategory List of subcategories
     * @param metaDatas                Metadata
     * @param error                    ConnectionError
     */
    void onSubcategoriesForCategoryFinished(List<CategoryInfo> subCategoriesForCategory,
                                            Map<String, Object> metaDatas, ConnectionError error);
}

/*
 * Takes the issue, title and category managers through setters, then runs three searches. Each
 * takes a term and a limit and sends its results to a SearchEntitiesListener typed to its entity:
 * IssueKiosk, Title or Category.
 */
package com.ralvavan.dp.kioskwidgets.presentation.search;

import com.ralvavan.dp.kioskkit.model.Category;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskwidgets.manager.category.interfaces.CategoryManagerInterface;
import com.ralvavan.dp.kioskwidgets.manager.issue.interfaces.IssueManagerInterface;
import com.ralvavan.dp.kioskwidgets.manager.title.TitleManagerInterface;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;

/**
 * Searches the titles, issues and categories for the screens.
 */
public interface SearchPresentationInterface {

    void setIssueManager(IssueManagerInterface issueManager);

    void setTitleManager(TitleManagerInterface titleManager);

    void setCategoryManager(CategoryManagerInterface categoryManager);

    /**
     * Issues come back as IssueKiosk rather than the kit's Issue model.
     */
    void searchForIssues(String searchTerm, int limit, SearchEntitiesListener<IssueKiosk> listener);

    void searchForTitles(String searchTerm, int limit, SearchEntitiesListener<Title> listener);

    void searchForCategories(String searchTerm, int limit, SearchEntitiesListener<Category> listener);

}

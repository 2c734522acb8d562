/*
 * Runs searches for issues, titles or categories by delegating each to its manager and forwarding
 * the manager's callback unchanged to a SearchEntitiesListener. Each manager is injected once by
 * its setter. It must be set before the matching search method runs, because that method calls it
 * without a null check. Unlike the issue presentation, no load type is filtered here, so every
 * callback the manager makes reaches the listener, including ones with a null model.
 */
package com.ralvavan.dp.kioskwidgets.presentation.search;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.dp.connection.callback.Callback;
import com.ralvavan.dp.kioskkit.model.Category;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskwidgets.manager.category.interfaces.CategoryManagerInterface;
import com.ralvavan.dp.kioskwidgets.manager.issue.interfaces.IssueManagerInterface;
import com.ralvavan.dp.kioskwidgets.manager.title.TitleManagerInterface;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.utils.service.error.ConnectionError;

import java.util.List;

public class SearchPresentationImpl implements SearchPresentationInterface {

    private IssueManagerInterface _issueManager;
    private TitleManagerInterface _titleManager;
    private CategoryManagerInterface _categoryManager;


    @Override
    public void setIssueManager(IssueManagerInterface issueManager) {
        // A repeated call keeps the first manager and only prints a stack trace, as in the other
        // two setters.
        if (_issueManager == null) {
            _issueManager = issueManager;
        } else {
            new RuntimeException("KioskKit Issue Manager " + _issueManager.getClass() + " has already been set. Set this manager only once when application is starting.").printStackTrace();
        }
    }

    @Override
    public void setTitleManager(TitleManagerInterface titleManager) {
        if (_titleManager == null) {
            _titleManager = titleManager;
        } else {
            new RuntimeException("KioskKit Title Manager " + _titleManager.getClass() + " has already been set. Set this manager only once when application is starting.").printStackTrace();
        }
    }

    @Override
    public void setCategoryManager(CategoryManagerInterface categoryManager) {
        if (_categoryManager == null) {
            _categoryManager = categoryManager;
        } else {
            new RuntimeException("KioskKit Category Manager " + _categoryManager.getClass() + " has already been set. Set this manager only once when application is starting.").printStackTrace();
        }
    }

    @Override
    public void searchForIssues(String searchTerm, int limit, final SearchEntitiesListener<IssueKiosk> listener) {
        // searchTerm and limit go to the manager unchanged. The request is made even when listener
        // is null, and its result is then dropped.
        _issueManager.retrieveIssueKioskListBySearchTerm(searchTerm, limit, new Callback<List<IssueKiosk>>() {
            @Override
            public void callback(@Nullable List<IssueKiosk> model, int loadType, @NonNull ConnectionError error) {
                if (listener != null) {
                    // Passes each callback through as is, whatever its loadType and even when the
                    // model is null.
                    listener.retrieveEntities(model, loadType, error);
                }
            }
        });
    }

    @Override
    public void searchForTitles(String searchTerm, int limit, final SearchEntitiesListener<Title> listener) {
        // Same pass-through as searchForIssues, but against the title manager's search.
        _titleManager.retrieveTitlesBySearchTerm(searchTerm, limit, new Callback<List<Title>>() {
            @Override
            public void callback(@Nullable List<Title> model, int loadType, @NonNull ConnectionError error) {
                if (listener != null) {
                    listener.retrieveEntities(model, loadType, error);
                }
            }
        });
    }

    @Override
    public void searchForCategories(String searchTerm, int limit, final SearchEntitiesListener<Category> listener) {
        // Same pass-through again, against the category manager's search.
        _categoryManager.retrieveCategoriesBySearchTerm(searchTerm, limit, new Callback<List<Category>>() {
            @Override
            public void callback(@Nullable List<Category> model, int loadType, @NonNull ConnectionError error) {
                if (listener != null) {
                    listener.retrieveEntities(model, loadType, error);
                }
            }
        });
    }
}

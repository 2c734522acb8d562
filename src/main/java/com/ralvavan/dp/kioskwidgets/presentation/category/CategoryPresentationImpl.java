/*
 * Loads category content by delegating to the issue, title and category managers and passing their
 * asynchronous results to presentation listeners. retrieveCategoryItems trusts the caller's item
 * type and calls one manager. retrieveCategoryAndItems first fetches the category itself, reports
 * it, and then uses the category's own item type to choose the manager that loads its contents.
 * The three managers arrive through set-once setters and must be set before the retrieve methods
 * that need them. Listeners may be null, in which case results are dropped.
 */
package com.ralvavan.dp.kioskwidgets.presentation.category;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.dp.connection.callback.Callback;
import com.ralvavan.dp.kioskkit.model.Category;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskkit.model.enums.CategoryTypeOfItems;
import com.ralvavan.dp.kioskwidgets.manager.category.interfaces.CategoryManagerInterface;
import com.ralvavan.dp.kioskwidgets.manager.issue.interfaces.IssueManagerInterface;
import com.ralvavan.dp.kioskwidgets.manager.title.TitleManagerInterface;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.utils.service.error.ConnectionError;

import java.util.List;

/**
 * Keeps no cached data of its own; every retrieve call goes to the managers.
 */
public class CategoryPresentationImpl implements CategoryPresentationInterface {

    private IssueManagerInterface _issueManager;
    private TitleManagerInterface _titleManager;
    private CategoryManagerInterface _categoryManager;

    @Override
    public void setIssueManager(IssueManagerInterface issueManager) {
        // First value wins; a later call only prints a stack trace and leaves the existing manager
        // in place.
        if (_issueManager == null) {
            this._issueManager = issueManager;
        } else {
            new RuntimeException("KioskKit Issue Manager " + this._issueManager.getClass() + " has already been set. " +
                    "Set this manager only once when application is starting.").printStackTrace();
        }
    }

    @Override
    public void setTitleManager(TitleManagerInterface titleManager) {
        // Same set-once rule as the issue manager.
        if (this._titleManager == null) {
            this._titleManager = titleManager;
        } else {
            new RuntimeException("KioskKit Title Manager " + this._titleManager.getClass() + " has already been set. " +
                    "Set this manager only once when application is starting.").printStackTrace();
        }
    }

    @Override
    public void setCategoryManager(CategoryManagerInterface categoryManager) {
        // Same set-once rule; needed by both retrieve methods.
        if(_categoryManager == null) {
            _categoryManager = categoryManager;
        } else {
            new RuntimeException("KioskKit Category Manager " + _categoryManager.getClass() + " has already been set. " +
                    "Set this manager only once when application is starting.").printStackTrace();
        }
    }

    @Override
    public void retrieveCategoryItems(@NonNull String categoryId, @NonNull CategoryTypeOfItems items, int rootFlags, final CategoryItemsListener listener) {

        // Dispatches on the item type the caller passes in; any value other than ISSUE, TITLE or
        // CATEGORY matches no branch, so no manager is called and the listener never hears back.
        if (CategoryTypeOfItems.ISSUE.equals(items)) {
            // Uses the manager overload that takes no limit, offset or extra argument, unlike the
            // issue fetch in the two-stage method.
            _issueManager.retrieveIssueKioskListForCategory(categoryId, rootFlags, new Callback<List<IssueKiosk>>() {
                @Override
                public void callback(@Nullable List<IssueKiosk> data, int totalCount, @NonNull ConnectionError error) {
                    // A null listener is accepted; the manager call still runs and its result is
                    // discarded.
                    if (listener != null)
                        listener.issuesGot(data, totalCount, error);
                }
            });

        } else if (CategoryTypeOfItems.TITLE.equals(items)) {

            // Titles go to titlesGot with the manager's total count and error passed through
            // unchanged.
            _titleManager.retrieveTitlesInCategoryID(categoryId, rootFlags, new Callback<List<Title>>() {
                @Override
                public void callback(@Nullable List<Title> data, int totalCount, @NonNull ConnectionError error) {
                    if (listener != null)
                        listener.titlesGot(data, totalCount, error);
                }
            });

        } else if (CategoryTypeOfItems.CATEGORY.equals(items)) {

            // Subcategories go to subCategoriesGot; data may be null, as the callback parameter is
            // marked nullable.
            _categoryManager.retrieveSubcategoriesInCategory(categoryId, rootFlags, new Callback<List<Category>>() {
                @Override
                public void callback(@Nullable List<Category> data, int totalCount, @NonNull ConnectionError error) {
                    if (listener != null)
                        listener.subCategoriesGot(data, totalCount, error);
                }
            });
        }
    }

    @Override
    public void retrieveCategoryAndItems(final String categoryId, final int rootFlags, final CategoryAndItemsListener listener) {
        // The value -1 is passed straight through as both limit and offset; what it means is left
        // to the managers.
        final int limit = -1;
        final int offset = -1;

        retrieveCategoryAndItems(categoryId, rootFlags, limit, offset, listener);
    }

    @Override
    public void retrieveCategoryAndItems(final String categoryId, final int rootFlags, final int limit, final int offset, final CategoryAndItemsListener listener) {
        // Two chained requests: the category first, then its contents. The second request starts
        // only after the first callback arrives, so the listener always gets categoryGot before
        // any item callback.
        _categoryManager.retrieveCategory(categoryId, rootFlags, new Callback<Category>() {
            @Override
            public void callback(@Nullable final Category categoryData, int totalCount, @NonNull ConnectionError error) {
                // The listener hears about the category even when it is null or comes with an
                // error, so a failed lookup is still reported.
                if (listener != null)
                    listener.categoryGot(categoryData, totalCount, error);

                // A null category ends the chain, so only categoryGot fires. With a category
                // present, its own type decides which manager loads the items, and a type matching
                // no branch also stops here.
                if (categoryData != null) {
                    if (CategoryTypeOfItems.ISSUE.equals(categoryData.getTypeOfItems())) {
                        // Passes the caller's limit and offset along with an explicit null for the
                        // extra argument of this longer manager overload.
                        _issueManager.retrieveIssueKioskListForCategory(categoryId, rootFlags, limit, offset, null, new Callback<List<IssueKiosk>>() {
                            @Override
                            public void callback(@Nullable List<IssueKiosk> issuesData, int totalCount, @NonNull ConnectionError error) {
                                // The category fetched in the first stage is handed back beside
                                // the issues so the listener can tell which category they belong
                                // to.
                                if (listener != null)
                                    listener.issuesGot(categoryData, issuesData, totalCount, error);
                            }
                        });

                    } else if (CategoryTypeOfItems.TITLE.equals(categoryData.getTypeOfItems())) {
                        // Same paging arguments as the issue branch; the result is paired with the
                        // first-stage category.
                        _titleManager.retrieveTitlesInCategoryID(categoryId, rootFlags, limit, offset, new Callback<List<Title>>() {
                            @Override
                            public void callback(@Nullable List<Title> data, int totalCount, @NonNull ConnectionError error) {
                                if (listener != null)
                                    listener.titlesGot(categoryData, data, totalCount, error);
                            }
                        });

                    } else if (CategoryTypeOfItems.CATEGORY.equals(categoryData.getTypeOfItems())) {
                        // The subcategory request reuses the same categoryId and paging values as
                        // the first stage.
                        _categoryManager.retrieveSubcategoriesInCategory(categoryId, rootFlags, limit, offset, new Callback<List<Category>>() {
                            @Override
                            public void callback(@Nullable List<Category> data, int totalCount, @NonNull ConnectionError error) {
                                if (listener != null)
                                    listener.subCategoriesGot(categoryData, data, totalCount, error);
                            }
                        });
                    }
                }
            }
        });
    }
}

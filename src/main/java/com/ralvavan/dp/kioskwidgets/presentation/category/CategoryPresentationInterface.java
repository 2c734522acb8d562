/*
 * Sets out the category presentation. It has setters for the issue, title and category managers, a
 * single-step fetch of a category's items when the caller already knows the item type, and a
 * two-stage fetch that loads the category first and then its items. Each fetch reports through its
 * own nested listener type, with one method per kind of item.
 */
package com.ralvavan.dp.kioskwidgets.presentation.category;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.dp.kioskkit.model.Category;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskkit.model.enums.CategoryTypeOfItems;
import com.ralvavan.dp.kioskwidgets.manager.category.interfaces.CategoryManagerInterface;
import com.ralvavan.dp.kioskwidgets.manager.issue.interfaces.IssueManagerInterface;
import com.ralvavan.dp.kioskwidgets.manager.title.TitleManagerInterface;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.utils.service.error.ConnectionError;

import java.util.List;

public interface CategoryPresentationInterface {
    void setIssueManager(IssueManagerInterface issueManager);
    void setTitleManager(TitleManagerInterface titleManager);
    void setCategoryManager(CategoryManagerInterface categoryManager);
    /**
     * The items argument picks which listener method can fire; the implementation calls at most
     * one of them.
     */
    void retrieveCategoryItems(@NonNull String categoryId, @NonNull CategoryTypeOfItems items, int rootFlags, final CategoryItemsListener listener);
    /**
     * Convenience form; the implementation passes -1 as both limit and offset to the paged
     * overload.
     */
    void retrieveCategoryAndItems(final String categoryId, final int rootFlags, final CategoryAndItemsListener listener);
    void retrieveCategoryAndItems(final String categoryId, final int rootFlags, final int limit, final int offset, final CategoryAndItemsListener listener);

    /**
     * Results for retrieveCategoryItems. Only the method matching the requested item type is
     * called, each with the manager's list, total count and error.
     */
    interface CategoryItemsListener {
        void issuesGot(List<IssueKiosk> issues, int totalCount, ConnectionError error);
        void titlesGot(List<Title> titles, int totalCount, ConnectionError error);
        void subCategoriesGot(List<Category> subCategories, int totalCount, ConnectionError error);
    }

    /**
     * Results for retrieveCategoryAndItems. categoryGot comes first, then at most one item method,
     * and that one only when the category was found.
     */
    interface CategoryAndItemsListener {
        void categoryGot(@Nullable Category category, int totalcount, ConnectionError error);
        /**
         * originalCategory is the category from the first stage, not something looked up again.
         */
        void issuesGot(Category originalCategory, List<IssueKiosk> issues, int totalCount, ConnectionError error);
        void titlesGot(Category originalCategory, List<Title> titles, int totalCount, ConnectionError error);
        void subCategoriesGot(Category originalCategory, List<Category> subCategories, int totalCount, ConnectionError error);
    }
}

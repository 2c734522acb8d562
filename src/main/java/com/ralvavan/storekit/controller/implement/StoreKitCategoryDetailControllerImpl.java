/*
 * Loads one category together with its issues, titles and subcategories through the category
 * presentation, and hands each part to a StoreKitCategoryDetailControllerListener as it arrives.
 * The presentation is read from StoreKit's presentation factory in the constructor, so that
 * factory must already be set.
 */
package com.ralvavan.storekit.controller.implement;

import android.content.Context;

import com.ralvavan.dp.kioskkit.model.Category;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.dp.kioskwidgets.presentation.category.CategoryPresentationInterface;
import com.ralvavan.storekit.StoreKit;
import com.ralvavan.storekit.controller.interfaces.StoreKitCategoryDetailControllerInterface;
import com.ralvavan.storekit.listener.StoreKitCategoryDetailControllerListener;
import com.ralvavan.utils.service.error.ConnectionError;

import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

public class StoreKitCategoryDetailControllerImpl implements StoreKitCategoryDetailControllerInterface {

    protected Context _context;

    protected CategoryPresentationInterface _categoryPresentation;

    public StoreKitCategoryDetailControllerImpl(Context context) {
        this._context = context;
        // Fetched once at construction; later changes to the StoreKit factory do not affect this
        // instance.
        this._categoryPresentation = StoreKit.getInstance().getKioskKitPresentationFactory().getCategoryPresentation();
    }

    @Override
    public void loadCategoryAndItems(String categoryId, final StoreKitCategoryDetailControllerListener controllerListener) {
        // The four callbacks arrive separately, and each one checks for a null listener on its
        // own.
        CategoryPresentationInterface.CategoryAndItemsListener categoryAndItemsListener = new CategoryPresentationInterface.CategoryAndItemsListener() {
            @Override
            public void categoryGot(Category category, int resultFlag, ConnectionError connectionError) {
                if (controllerListener != null) {
                    // The category is always forwarded, even when it is null or comes with an
                    // error.
                    controllerListener.categoryLoaded(category, connectionError);
                }
            }

            @Override
            public void issuesGot(Category category, final List<IssueKiosk> issues, int resultFlag, ConnectionError connectionError) {
                // Issues are forwarded when the list is non-empty or when bit 0x10000 of
                // resultFlag is clear. An empty list with resultFlag 0x10000 is dropped, while an
                // empty list with resultFlag 0 reaches the listener together with its error.
                // Titles and subcategories below use the same rule.
                if (CollectionUtils.isNotEmpty(issues) || (resultFlag & 0x10000) == 0) {
                    if (controllerListener != null) {
                        controllerListener.categoryIssuesLoaded(issues, category, connectionError);
                    }
                }
            }

            @Override
            public void titlesGot(Category category, List<Title> titles, int resultFlag, ConnectionError connectionError) {
                if (CollectionUtils.isNotEmpty(titles) || (resultFlag & 0x10000) == 0) {
                    if (controllerListener != null) {
                        controllerListener.categoryTitlesLoaded(titles, category, connectionError);
                    }
                }
            }

            @Override
            public void subCategoriesGot(Category category, List<Category> subCategories, int resultFlag, ConnectionError connectionError) {
                if (CollectionUtils.isNotEmpty(subCategories) || (resultFlag & 0x10000) == 0) {
                    if (controllerListener != null) {
                        controllerListener.categorySubCategoriesLoaded(subCategories, category, connectionError);
                    }
                }
            }
        };
        // Requests with flag 259, the value every controller in this package passes for its
        // retrievals.
        _categoryPresentation.retrieveCategoryAndItems(
                categoryId,
                259,
                categoryAndItemsListener);
    }

}

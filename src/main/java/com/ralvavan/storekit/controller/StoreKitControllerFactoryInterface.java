/*
 * Contract for a factory that hands out the StoreKit controllers, the stitch controller and the
 * tracking service. Callers depend only on the returned interfaces, so an implementation can
 * return any class that implements them, and a subclass of the default factory can replace single
 * getters.
 */
package com.ralvavan.storekit.controller;

import android.support.annotation.NonNull;
import android.util.Pair;

import com.ralvavan.stitch.presentation.controller.interfaces.StitchControllerInterface;
import com.ralvavan.stitch.presentation.entity.interfaces.StitchWidgetInterface;
import com.ralvavan.stitch.presentation.service.tracking.ITracking;
import com.ralvavan.storekit.controller.interfaces.StoreKitCategoryDetailControllerInterface;
import com.ralvavan.storekit.controller.interfaces.StoreKitCategoryNavigationControllerInterface;
import com.ralvavan.storekit.controller.interfaces.StoreKitGenericControllerInterface;
import com.ralvavan.storekit.controller.interfaces.StoreKitIssueGenericDetailControllerInterface;
import com.ralvavan.storekit.controller.interfaces.StoreKitListControllerInterface;
import com.ralvavan.storekit.controller.interfaces.StoreKitTitleGenericDetailControllerInterface;
import com.ralvavan.storekit.controller.interfaces.WidgetPagerControllerInterface;
import com.ralvavan.storekit.controller.interfaces.WidgetStitchListControllerInterface;
import com.ralvavan.storekit.controller.interfaces.detailview.SKHighlightButtonsControllerInterface;

import java.util.List;

public interface StoreKitControllerFactoryInterface {
    @NonNull
    StitchControllerInterface getStitchController();
    StoreKitCategoryDetailControllerInterface getStoreKitCategoryGenericDetailController();
    /**
     * In the default implementation the container is a Category or a Title, and each data result
     * pairs that container with its list of items.
     */
    @NonNull
    StoreKitListControllerInterface<StitchWidgetInterface, Object, Pair<Object, List>> getStoreKitSEListController();
    @NonNull
    StoreKitIssueGenericDetailControllerInterface getStoreKitIssueGenericDetailController();
    @NonNull
    StoreKitTitleGenericDetailControllerInterface getStoreKitTitleGenericDetailController();
    @NonNull
    WidgetPagerControllerInterface getWidgetFeaturedItemController();
    @NonNull
    WidgetStitchListControllerInterface getWidgetStitchListController();
    @NonNull
    SKHighlightButtonsControllerInterface getHighlightButtonsController();
    @NonNull
    StoreKitCategoryNavigationControllerInterface getStoreKitCategoriesNavigationController();
    /**
     * No nullness annotation here either, unlike most getters.
     */
    StoreKitGenericControllerInterface getStoreKitGenericController();
    @NonNull
    ITracking getSKTrackingController();
}

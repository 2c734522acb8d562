/*
 * Default controller factory. Each getter builds a new controller on every call, with no caching
 * or sharing between callers. Eight of the eleven controllers receive the Context given to the
 * constructor, while the pager, generic and tracking controllers are built with no arguments. A
 * caller that needs one shared controller must keep the returned instance itself.
 */
package com.ralvavan.storekit.controller;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Pair;

import com.ralvavan.stitch.presentation.controller.implement.StitchControllerImpl;
import com.ralvavan.stitch.presentation.controller.interfaces.StitchControllerInterface;
import com.ralvavan.stitch.presentation.entity.interfaces.StitchWidgetInterface;
import com.ralvavan.stitch.presentation.service.tracking.ITracking;
import com.ralvavan.storekit.controller.implement.DefaultWidgetListController;
import com.ralvavan.storekit.controller.implement.SKHighlightButtonControllerImpl;
import com.ralvavan.storekit.controller.implement.StoreKitCategoryDetailControllerImpl;
import com.ralvavan.storekit.controller.implement.StoreKitCategoryNavigationControllerImpl;
import com.ralvavan.storekit.controller.implement.StoreKitGenericControllerImpl;
import com.ralvavan.storekit.controller.implement.StoreKitIssueGenericDetailControllerImpl;
import com.ralvavan.storekit.controller.implement.StoreKitTitleGenericDetailControllerImpl;
import com.ralvavan.storekit.controller.implement.WidgetPagerControllerImpl;
import com.ralvavan.storekit.controller.implement.WidgetStitchListControllerImpl;
import com.ralvavan.storekit.controller.interfaces.StoreKitCategoryDetailControllerInterface;
import com.ralvavan.storekit.controller.interfaces.StoreKitCategoryNavigationControllerInterface;
import com.ralvavan.storekit.controller.interfaces.StoreKitGenericControllerInterface;
import com.ralvavan.storekit.controller.interfaces.StoreKitIssueGenericDetailControllerInterface;
import com.ralvavan.storekit.controller.interfaces.StoreKitListControllerInterface;
import com.ralvavan.storekit.controller.interfaces.StoreKitTitleGenericDetailControllerInterface;
import com.ralvavan.storekit.controller.interfaces.WidgetPagerControllerInterface;
import com.ralvavan.storekit.controller.interfaces.WidgetStitchListControllerInterface;
import com.ralvavan.storekit.controller.interfaces.detailview.SKHighlightButtonsControllerInterface;
import com.ralvavan.storekit.tracking.SKTrackingImpl;

import java.util.List;

public class StoreKitControllerFactoryImpl implements StoreKitControllerFactoryInterface {
    /**
     * Kept as passed, not turned into the application context. It is protected so that a subclass
     * overriding a getter can hand it to its own controllers.
     */
    protected Context _context;

    public StoreKitControllerFactoryImpl(Context context) {
        super();
        _context = context;
    }

    /**
     * Each StitchControllerImpl is built with the stored Context, so it lives as long as whatever
     * that Context is.
     */
    @Override
    @NonNull
    public StitchControllerInterface getStitchController() {
        return new StitchControllerImpl(_context);
    }

    @Override
    @NonNull
    public StoreKitCategoryDetailControllerInterface getStoreKitCategoryGenericDetailController() {
        return new StoreKitCategoryDetailControllerImpl(_context);
    }

    /**
     * DefaultWidgetListController reads its managers and services from the StoreKit singleton in
     * its constructor, so StoreKit must be set up before this getter is called.
     */
    @Override
    @NonNull
    public StoreKitListControllerInterface<StitchWidgetInterface, Object, Pair<Object, List>> getStoreKitSEListController() {
        return new DefaultWidgetListController(_context);
    }

    @Override
    @NonNull
    public StoreKitIssueGenericDetailControllerInterface getStoreKitIssueGenericDetailController() {
        return new StoreKitIssueGenericDetailControllerImpl(_context);
    }

    @Override
    @NonNull
    public StoreKitTitleGenericDetailControllerInterface getStoreKitTitleGenericDetailController() {
        return new StoreKitTitleGenericDetailControllerImpl(_context);
    }

    /**
     * Featured items use the pager controller, which is built without a Context.
     */
    @Override
    @NonNull
    public WidgetPagerControllerInterface getWidgetFeaturedItemController() {
        return new  WidgetPagerControllerImpl();
    }

    @Override
    @NonNull
    public WidgetStitchListControllerInterface getWidgetStitchListController() {
        return new WidgetStitchListControllerImpl(_context);
    }

    @Override
    @NonNull
    public SKHighlightButtonsControllerInterface getHighlightButtonsController() {
        return new SKHighlightButtonControllerImpl(_context);
    }

    @Override
    @NonNull
    public StoreKitCategoryNavigationControllerInterface getStoreKitCategoriesNavigationController() {
        return new StoreKitCategoryNavigationControllerImpl(_context);
    }


    @Override
    public StoreKitGenericControllerInterface getStoreKitGenericController() {
        return new StoreKitGenericControllerImpl();
    }

    /**
     * Each caller gets its own SKTrackingImpl instance.
     */
    @NonNull
    @Override
    public ITracking getSKTrackingController() {
        return new SKTrackingImpl();
    }
}

/*
 * Supplies StoreKit with module-specific controllers by overriding its factory methods. Every
 * getter builds a new controller on each call, so callers do not share controller state. Most
 * constructors receive the stored context; the restore and tracking controllers take none. It
 * implements ModuleSKControllerFactoryInterface because ModuleKiosk.getStoreKitControllerFactory
 * casts the StoreKit factory field to that type.
 */
package com.ralvavan.afdptemplatemodule;

import android.content.Context;
import android.support.annotation.NonNull;

import com.ralvavan.afdptemplatemodule.category.menu.controller.ModuleCategoryNavigationController;
import com.ralvavan.afdptemplatemodule.controller.HomeKioskControllerImpl;
import com.ralvavan.afdptemplatemodule.controller.HomeKioskControllerInterface;
import com.ralvavan.afdptemplatemodule.controller.LogoutControllerImpl;
import com.ralvavan.afdptemplatemodule.controller.LogoutControllerInterface;
import com.ralvavan.afdptemplatemodule.controller.SamlConnectionControllerImpl;
import com.ralvavan.afdptemplatemodule.controller.SamlConnectionControllerInterface;
import com.ralvavan.afdptemplatemodule.issue.controller.ModuleHighlightButtonsControllerImpl;
import com.ralvavan.afdptemplatemodule.tracking.ModuleTrackingImpl;
import com.ralvavan.stitch.presentation.service.tracking.ITracking;
import com.ralvavan.storekit.controller.StoreKitControllerFactoryImpl;
import com.ralvavan.storekit.controller.implement.restore.RestoreControllerImpl;
import com.ralvavan.storekit.controller.interfaces.StoreKitCategoryNavigationControllerInterface;
import com.ralvavan.storekit.controller.interfaces.detailview.SKHighlightButtonsControllerInterface;
import com.ralvavan.storekit.controller.interfaces.restore.RestoreControllerInterface;

public class ModuleSKControllerFactory extends StoreKitControllerFactoryImpl implements ModuleSKControllerFactoryInterface
{
    public ModuleSKControllerFactory(Context context)
    {
        super(context);
    }

    @NonNull
    @Override
    public SKHighlightButtonsControllerInterface getHighlightButtonsController()
    {
        // Marked @NonNull, so callers may use the result without a null check; a new instance is
        // built on every call.
        return new ModuleHighlightButtonsControllerImpl(_context);
    }

    @Override
    public StoreKitCategoryNavigationControllerInterface getStoreKitCategoriesNavigationController() {
        return new ModuleCategoryNavigationController(_context);
    }

    @Override
    public HomeKioskControllerInterface getHomeKioskController() {
        // The home and SAML controllers exist only on the module interface, so callers reach them
        // through ModuleKiosk.getStoreKitControllerFactory rather than the base StoreKit type.
        return new HomeKioskControllerImpl(_context);
    }

    @Override
    public RestoreControllerInterface getRestoreControllerInterface() {
        // Uses StoreKit's own restore implementation unchanged; only the other getters return
        // module classes.
        return new RestoreControllerImpl();
    }

    @Override
    public SamlConnectionControllerInterface getSAMLConnectionController() {
        return new SamlConnectionControllerImpl(_context);
    }

    @Override
    public LogoutControllerInterface getLogoutController() {
        return new LogoutControllerImpl(_context);
    }

    @NonNull
    @Override
    public ITracking getSKTrackingController() {
        // Tracking needs no context and is never null; each call returns a fresh
        // ModuleTrackingImpl.
        return new ModuleTrackingImpl();
    }
}

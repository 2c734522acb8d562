/*
 * Declares this module's controller factory: on top of StoreKitControllerFactoryInterface, an
 * implementation supplies the home kiosk, restore, SAML connection and logout controllers.
 */
package com.ralvavan.afdptemplatemodule;

import com.ralvavan.afdptemplatemodule.controller.HomeKioskControllerInterface;
import com.ralvavan.afdptemplatemodule.controller.LogoutControllerInterface;
import com.ralvavan.afdptemplatemodule.controller.SamlConnectionControllerInterface;
import com.ralvavan.storekit.controller.StoreKitControllerFactoryInterface;
import com.ralvavan.storekit.controller.interfaces.restore.RestoreControllerInterface;

/**
 * StoreKit controller factory with the module's own controllers.
 */
public interface ModuleSKControllerFactoryInterface extends StoreKitControllerFactoryInterface
{
    HomeKioskControllerInterface getHomeKioskController();

    /**
     * The restore controller's type comes from StoreKit's restore package, unlike the other three,
     * which are the module's own.
     */
    RestoreControllerInterface getRestoreControllerInterface();

    SamlConnectionControllerInterface getSAMLConnectionController();

    LogoutControllerInterface getLogoutController();
}

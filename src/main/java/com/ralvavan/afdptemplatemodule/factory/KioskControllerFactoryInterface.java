/*
 * Gives access to the module's shared controllers; LogoutView reads the user name through its
 * getAccountController.
 */
package com.ralvavan.afdptemplatemodule.factory;

import com.ralvavan.afdptemplatemodule.ModuleSharedPrefManager;
import com.ralvavan.afdptemplatemodule.redeem.controller.RedeemControllerInterface;
import com.ralvavan.analyticsmanagerlibrary.AnalyticsDispatcherInterface;
import com.ralvavan.dp.kioskwidgets.account.AccountControllerInterface;

/**
 * Factory of the kiosk module's application-wide controllers.
 */
public interface KioskControllerFactoryInterface {

    AccountControllerInterface getAccountController();

    AnalyticsDispatcherInterface getAnalyticsController();

    RedeemControllerInterface getRedeemController();

    ModuleSharedPrefManager getSharePreferenceController();
}

/*
 * Joins the module handler to the StoreKit deep link handler contract without adding members.
 */
package com.ralvavan.afdptemplatemodule.utils.deeplink;

import com.ralvavan.storekit.controller.StoreKitDeepLinkHandlerInterface;

public interface ModuleDeeplinkHandlerInterface extends StoreKitDeepLinkHandlerInterface {

}

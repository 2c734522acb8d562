/*
 * Marker type that extends DeepLinkHandlerInterface and adds no members.
 */
package com.ralvavan.storekit.controller;

import com.ralvavan.framework.utils.deeplink.DeepLinkHandlerInterface;

public interface StoreKitDeepLinkHandlerInterface extends DeepLinkHandlerInterface {

}

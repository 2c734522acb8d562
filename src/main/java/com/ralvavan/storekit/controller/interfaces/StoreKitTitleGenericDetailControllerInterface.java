/*
 * Declares one call that loads a title by its bundle id, together with its issues, and reports
 * them to the given listener.
 */
package com.ralvavan.storekit.controller.interfaces;

import com.ralvavan.storekit.listener.StoreKitTitleGenericDetailControllerListener;

/**
 * Loads a title with its issues for the title detail page.
 */
public interface StoreKitTitleGenericDetailControllerInterface {

    void loadTitleAndIssues(String bundleId, StoreKitTitleGenericDetailControllerListener listener);
}

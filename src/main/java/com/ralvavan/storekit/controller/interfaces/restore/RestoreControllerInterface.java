/*
 * Declares starting a restore, reported through a RestoreListener, and reading back the list of
 * SKUs kept as failed.
 */
package com.ralvavan.storekit.controller.interfaces.restore;

import com.ralvavan.storekit.controller.listener.restore.RestoreListener;

import java.util.List;

/**
 * Restores the purchases of the store account.
 */
public interface RestoreControllerInterface {

    void onRestore(RestoreListener listener);

    List<String> getSkuListFailed();
}

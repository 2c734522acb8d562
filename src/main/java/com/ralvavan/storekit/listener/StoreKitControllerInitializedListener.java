/*
 * Callbacks for the three outcomes of store kit controller initialization; the first two always
 * receive a non-null ConnectionError.
 */
package com.ralvavan.storekit.listener;

import android.support.annotation.NonNull;

import com.ralvavan.utils.service.error.ConnectionError;

public interface StoreKitControllerInitializedListener {

    void storeKitControllerInitialized(@NonNull ConnectionError error);

    void storeKitControllerNotInitialized(@NonNull ConnectionError error);

    void storeKitControllerNetworkErrorOnInitialization();
}

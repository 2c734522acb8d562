/*
 * Generic contract for loading list data, typed by query parameters, container and result. The two
 * loadData overloads, with or without a maximum item count, report through onItemLoaded.
 * loadDataContainer reports the whole container through onContainerLoaded. Both callbacks echo the
 * query back so callers can match replies to requests, and both receive a non-null
 * ConnectionError.
 */
package com.ralvavan.storekit.controller.interfaces;

import android.support.annotation.NonNull;

import com.ralvavan.utils.service.error.ConnectionError;

public interface StoreKitListControllerInterface<SEObjectParams, SEObjectContainer, SEObjectResult> {

    public interface StoreKitSEListControllerListener<SEObjectParams, SEObjectResult> {
        public void onItemLoaded(SEObjectParams query, SEObjectResult result, @NonNull ConnectionError error);
    }

    public interface StoreKitSEListContainerControllerListener<SEObjectParams, SEObjectContainer> {
        public void onContainerLoaded(SEObjectParams query, SEObjectContainer container, @NonNull ConnectionError error);
    }

    public void loadData(SEObjectParams query, int maximum, StoreKitSEListControllerListener<SEObjectParams, SEObjectResult> listener);

    public void loadData(SEObjectParams query, StoreKitSEListControllerListener<SEObjectParams, SEObjectResult> listener);

    public void loadDataContainer(SEObjectParams query, StoreKitSEListContainerControllerListener<SEObjectParams, SEObjectContainer> listener);
}

package com.ralvavan.dp.kioskkit.listener;

import com.ralvavan.store.inapp.model.ItemData;
import com.ralvavan.utils.service.error.ConnectionError;

import java.util.List;

/**
 * Callback for store prices of in-app items.
 */
public interface KioskKitRetrievePriceListener {

    /**
     * Returns priced items {@link ItemData}.
     *
     * @param itemDataList the priced items
     * @param error        the {@link ConnectionError} representing the error occurred during retrieving priced items or null
     *                     if everything went successfully.
     */
    void onPricesRetrieved(List<ItemData> itemDataList, ConnectionError error);
}

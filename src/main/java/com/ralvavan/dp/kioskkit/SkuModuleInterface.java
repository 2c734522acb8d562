/*
 * Declares a single lookup: product ids and notify flags go in, and the matching Sku list comes
 * back through the callback, since the method returns nothing.
 */
package com.ralvavan.dp.kioskkit;

import android.support.annotation.NonNull;

import com.ralvavan.dp.connection.callback.Callback;
import com.ralvavan.dp.kioskkit.model.Sku;

import java.util.List;

/**
 * Retrieves the store details (prices) of a list of product ids, kept in the Sku table.
 */
public interface SkuModuleInterface {

    void retrieveSkuList(@NonNull List<String> productIdList, int notifyFlags, @NonNull Callback<List<Sku>> callback);
}

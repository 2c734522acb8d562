/*
 * Callback through which FeaturedItemServiceImpl delivers featured items: a non-null list and a
 * nullable error, which is null on the local lookup path.
 */
package com.ralvavan.dp.kioskkit.service.featureditem.listener;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.dp.kioskkit.model.FeaturedItem;
import com.ralvavan.utils.service.error.ConnectionError;

import java.util.List;

public interface FeaturedItemServiceListener {

    void onRequestFeaturedItemsWithKeyGot(@NonNull List<FeaturedItem> featuredItemList, @Nullable ConnectionError error);

}

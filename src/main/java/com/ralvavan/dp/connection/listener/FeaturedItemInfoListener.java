/*
 * Callback receiving the featured items of one category, named by type and name; the item list may
 * be null, while type, name and error are annotated non-null.
 */
package com.ralvavan.dp.connection.listener;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.stitch.domain.model.info.FeaturedItemInfo;
import com.ralvavan.utils.service.error.ConnectionError;

import java.util.List;

public interface FeaturedItemInfoListener {
    void onFeaturedItemsRetrieved(@NonNull String categoryType, @NonNull String categoryName, @Nullable List<FeaturedItemInfo> featuredItemInfos, @NonNull ConnectionError error);
}

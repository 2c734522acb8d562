/*
 * Callback delivering AssetInfo lists grouped under string keys in one map, plus any connection
 * error from the retrieval.
 */
package com.ralvavan.dp.connection.listener.publisher;

import com.ralvavan.dp.connection.model.AssetInfo;
import com.ralvavan.utils.service.error.ConnectionError;

import java.util.List;
import java.util.Map;

public interface OnAssetsRetrievedListener {
    public void onAssetsRetrieved(Map<String, List<AssetInfo>> mapAssets, ConnectionError connectionError);
}

/*
 * Callback that hands back the SourceInfo fetched for a source id, along with any connection
 * error.
 */
package com.ralvavan.dp.connection.listener.issue;

import com.ralvavan.dp.connection.model.SourceInfo;
import com.ralvavan.utils.service.error.ConnectionError;

public interface SourceListener {

    void onSourceInfoRetrieved(String sourceId, SourceInfo sourceInfo, ConnectionError connectionError);
}

/*
 * Callback through which an issues metadata request reports its key-value map and connection
 * error.
 */
package com.ralvavan.dp.connection.listener.issue;

import com.ralvavan.utils.service.error.ConnectionError;

import java.util.Map;

public interface MetadataIssueListener {
    void onIssuesMetadataFinished(Map<String,Object> metadata, ConnectionError connectionError);
}

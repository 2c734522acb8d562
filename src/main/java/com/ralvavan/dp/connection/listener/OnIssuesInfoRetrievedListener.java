/*
 * Callback returning IssueInfo objects, the raw connection data map and any error.
 */
package com.ralvavan.dp.connection.listener;

import com.ralvavan.dp.connection.model.IssueInfo;
import com.ralvavan.utils.service.error.ConnectionError;

import java.util.List;
import java.util.Map;

public interface OnIssuesInfoRetrievedListener {

    void onIssuesInfoRetrieved(List<IssueInfo> issueInfoList, Map<String, Object> connectionData, ConnectionError connectionError);
}

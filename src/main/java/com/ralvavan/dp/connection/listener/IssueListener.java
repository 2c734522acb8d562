/*
 * Callbacks for issue requests: metadata, full issue lists, added issues and sources also get a
 * ConnectionError, while the mini thumb, thumb, preview and summary callbacks get only the result
 * map.
 */
package com.ralvavan.dp.connection.listener;

import com.ralvavan.utils.service.error.ConnectionError;

import java.util.Map;

public interface IssueListener {

    void onIssuesMetadataFinished(Map<String, Object> map, ConnectionError connectionError);

    void onAllIssuesFinished(Map<String, Object> map, ConnectionError connectionError);

    void onIssueAdded(Map<String, Object> map, ConnectionError connectionError);

    void onIssueMiniThumbFinished(Map<String, Object> map);

    void onIssueThumbFinished(Map<String, Object> map);

    void onIssuePreviewFinished(Map<String, Object> map);

    void onIssueSummaryFinished(Map<String, Object> map);

    void onIssueSourceFinished(Map<String, Object> map, ConnectionError connectionError);
}

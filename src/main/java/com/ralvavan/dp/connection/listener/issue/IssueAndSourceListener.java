package com.ralvavan.dp.connection.listener.issue;

import com.ralvavan.dp.connection.model.IssueInfo;
import com.ralvavan.dp.connection.model.SourceInfo;
import com.ralvavan.utils.service.error.ConnectionError;

/**
 * Listener for getting Issue and Sourceinfo for an issue.
 *
 */
public interface IssueAndSourceListener {
    /**
     * Called when the requested Issue and sourceInfo have been retrieved.
     *
     * @param issue Retrieved issue
     * @param sourceInfo Retrieved sourceInfo
     * @param error Connection error if any
     */
    void onIssueAndSourceFinished(IssueInfo issue, SourceInfo sourceInfo, ConnectionError error);
}

package com.ralvavan.dp.connection.listener.issue;

import com.ralvavan.dp.connection.model.IssueInfo;
import com.ralvavan.utils.service.error.ConnectionError;

import java.util.List;

/**
 * Listener for the service returning all the issues.
 *
 */
public interface AllIssuesPaginatedListener extends AllIssuesListener {

    /**
     * Called when all issues are retrieved.
     *
     * @param contextId ContextId
     * @param issues    Retrieved issues
     * @param total     Total issues count (for pagination)
     * @param error     Connection error
     */
    void onAllIssuesFinished(String contextId, List<IssueInfo> issues, int total, ConnectionError error);
}

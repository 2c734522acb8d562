package com.ralvavan.dp.connection.listener.issue;

import com.ralvavan.dp.connection.model.IssueInfo;
import com.ralvavan.utils.service.error.ConnectionError;

import java.util.List;
import java.util.Map;

/**
 * Listener for the service returning all the issues.
 *
 */
public interface AllIssuesWithSimpleQueryListener {

    /**
     * Called when all issues are retrieved. <br/>
     * if getIssuesWithSimpleQuery as been called with N queries, N keys will be in the map. each key is a query
     *
     * @param issuesByQuery Map (one entry per query) containing all issues for each query
     * @param error         Connection error
     */
    void onAllIssuesWithSimpleQueryFinished(Map<String, List<IssueInfo>> issuesByQuery, ConnectionError error);
}

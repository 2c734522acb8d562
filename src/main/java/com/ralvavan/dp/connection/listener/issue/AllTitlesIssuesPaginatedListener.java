package com.ralvavan.dp.connection.listener.issue;

import com.ralvavan.dp.connection.model.IssueInfo;
import com.ralvavan.utils.service.error.ConnectionError;

import java.util.List;

/**
 * Listener for the service returning all the issues for several titles.
 *
 */
public interface AllTitlesIssuesPaginatedListener {

    /**
     * Called when all issues are retrieved.
     *
     * @param titleIds  Title ids
     * @param issues    Retrieved issues
     * @param hasMore   Whether more issues are available (for pagination)
     * @param error     Connection error
     */
    void onAllIssuesFinished(List<String> titleIds , List<IssueInfo> issues,  boolean hasMore , ConnectionError error);
}

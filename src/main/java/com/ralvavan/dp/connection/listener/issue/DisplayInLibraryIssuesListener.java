package com.ralvavan.dp.connection.listener.issue;

import com.ralvavan.dp.connection.model.IssueInfo;
import com.ralvavan.utils.service.error.ConnectionError;

import java.util.List;

/**
 * Listener for adding/removing/filling newsstand issues.
 *
 */
public interface DisplayInLibraryIssuesListener {

    /**
     * Called when producer user library's status issues are retrieved.
     *
     * @param issues    Retrieved issues
     * @param total     Total issues count (for pagination)
     * @param error     Connection error
     */
    void onGetUserLibraryIssuesFinished(List<IssueInfo> issues, int total, ConnectionError error);

    /**
     * Called when user library's status issues are added.
     *
     * @param issueIds Added issues ids
     * @param total    Total issues count (for pagination)
     * @param error    Connection error
     */
    void onAddInUserLibraryIssuesFinished(List<String> issueIds, int total, ConnectionError error);

    /**
     * Called when user library's status issues are removed.
     *
     * @param issueIds Removed issues ids
     * @param total    Total issues count (for pagination)
     * @param error    Connection error
     */
    void onRemoveFromUserLibraryIssuesFinished(List<String> issueIds, int total, ConnectionError error);
}

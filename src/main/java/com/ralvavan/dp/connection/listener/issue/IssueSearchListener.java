package com.ralvavan.dp.connection.listener.issue;

import com.ralvavan.dp.connection.model.IssueInfo;
import com.ralvavan.utils.service.error.ConnectionError;

import java.util.List;

/**
 * Listener for the search for issues.
 * It does NOT handle pages.
 *
 */
public interface IssueSearchListener {

    /**
     * Called when the requested issues have been retrieved.
     *
     * @param issues Retrieved a list of issues
     * @param error  Connection error
     */
    void onSearchFinished(List<IssueInfo> issues, ConnectionError error);

}

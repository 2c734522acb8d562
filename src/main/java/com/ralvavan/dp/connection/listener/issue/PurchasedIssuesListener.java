package com.ralvavan.dp.connection.listener.issue;

import com.ralvavan.dp.connection.model.IssueInfo;
import com.ralvavan.utils.service.error.ConnectionError;

import java.util.List;

/**
 * Listener for the service returning all the purchased issues.
 *
 */
public interface PurchasedIssuesListener {
    /**
     * Called when all purchased issues has been asked.
     *
     * @param userPurchased List of purchased issues by user account
     * @param error         Connection error
     */
    @Deprecated
    void onPurchasedIssuesFinished(List<IssueInfo> userPurchased, ConnectionError error);

}

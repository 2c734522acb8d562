package com.ralvavan.dp.kioskkit.listener;

import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.utils.service.error.ConnectionError;

import java.util.List;

/**
 * Callback for a page of latest issues, one for each title.
 */
public interface KioskKitTitleIssuesPaginatedListener {
    /**
     * Fired after an upToDate request was completed
     * @param titles the list of titles wanted
     * @param issues the corresponding latest issues of each precedent titles
     * @param hasMore indicate if there are still more latest issues to be fetched
     * @param e the {@link ConnectionError} indicating the error occurred while syncing or null if everything went successfully
     */
    void onTitlesLatestIssuesGot(List<Title> titles, List<Issue> issues, boolean hasMore, ConnectionError e);
}

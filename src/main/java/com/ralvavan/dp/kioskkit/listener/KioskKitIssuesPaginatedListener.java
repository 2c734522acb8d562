package com.ralvavan.dp.kioskkit.listener;

import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.utils.service.error.ConnectionError;

import java.util.List;

/**
 * Callback issues fetched from service
 */
public interface KioskKitIssuesPaginatedListener {

    /**
     * Fires when issues has been correctly parsed from server and
     * persisted on a Database.
     *
     * @param title the title to whom the issues have been retrieved
     * @param issues the issue representing the received list of {@link Issue issue}
     * @param error the connection error or null if request succeed.
     * @param page the current fetched page
     *
     */
    void onIssuesUpdated(Title title, List<Issue> issues, int page, ConnectionError error);
}

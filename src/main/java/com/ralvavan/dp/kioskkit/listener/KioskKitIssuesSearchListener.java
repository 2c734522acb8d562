package com.ralvavan.dp.kioskkit.listener;

import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.utils.service.error.ConnectionError;

import java.util.List;

/**
 * Callback for an issue search; the search term is passed back so results can be matched to their
 * query.
 */
public interface KioskKitIssuesSearchListener {

    /**
     * Fired after issue search is returned from service.
     *
     * @param issues     The resulting issues for current search.
     * @param error      The {@link ConnectionError} representing the error occurred or null
     *                   if everything went successfully.
     */
    void onIssuesWithSearchTermRetrieved(List<Issue> issues, String searchTerm, ConnectionError error);
}

package com.ralvavan.dp.kioskkit.listener;

import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.utils.service.error.ConnectionError;

import java.util.HashMap;
import java.util.List;

/**
 * Callback for issues fetched by simple queries.
 */
public interface KioskKitIssuesWithSimpleQueryListener {

    /**
     * Fire when retrieve issues by simple queries has ended
     *
     * @param response the result of the query
     * @param exception the connection error returned by the service or null if everything went successfully
     */
    void onIssuesWithSimpleQueryRetrieved(HashMap<String, List<Issue>> response, ConnectionError exception);
}

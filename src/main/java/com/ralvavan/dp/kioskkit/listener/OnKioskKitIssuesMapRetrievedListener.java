package com.ralvavan.dp.kioskkit.listener;

import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.utils.service.error.ConnectionError;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Callback for a map of query's key / issues
 */
public interface OnKioskKitIssuesMapRetrievedListener {

    /**
     * Fires when issues has been correctly parsed from server and
     * persisted on a Database.
     *
     * @param issues the fetched issues
     * @param metadata the metadatas linked to the fetched issues
     * @param error the connection error or null if request succeed.
     */
    void onIssuesRetrieved(Map<String, List<Issue>> issues, HashMap<String, Object> metadata, ConnectionError error);
}

package com.ralvavan.dp.kioskkit.listener;

import com.ralvavan.dp.connection.model.SourceInfo;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.utils.service.error.ConnectionError;

/**
 * Callback for an issue fetched together with its source info, after both are stored.
 */
public interface KioskKitIssueAndSourceListener {

    /**
     * Fires when Issue and Source has been correctly retrieved from the service and persisted on a Database.
     *
     * @param issue  the associated {@link Issue}.
     * @param source the associated {@link SourceInfo}.
     * @param error  the connection error or null if request succeed.
     */
    void onIssueAndSourceRetrieved(Issue issue, SourceInfo source, ConnectionError error);
}

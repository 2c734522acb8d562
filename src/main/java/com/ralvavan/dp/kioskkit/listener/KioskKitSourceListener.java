package com.ralvavan.dp.kioskkit.listener;

import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Source;
import com.ralvavan.utils.service.error.ConnectionError;

/**
 * Callback for the source of an issue, fired after it is stored.
 */
public interface KioskKitSourceListener {

    /**
     * Fires when source has been correctly retrieved from the service and persisted on a Database.
     *
     * @param issue  the associated {@link Issue}
     * @param source the associated {@link Source}
     * @param error  the connection error or null if request succeed.
     */
    void onSourceRetrieved(Issue issue, Source source, ConnectionError error);
}

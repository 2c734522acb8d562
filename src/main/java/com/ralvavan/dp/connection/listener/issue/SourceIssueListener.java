/*
 * Callback that receives the outcome of a source request for an issue, with its identifiers and
 * user token.
 */
package com.ralvavan.dp.connection.listener.issue;

import com.ralvavan.utils.service.error.ConnectionError;
import com.ralvavan.utils.zave.ZavePart;

import java.util.List;

/**
 * Listener returned when a source is asked.
 *
 */
public interface SourceIssueListener {
    /**
     * The error argument sits between the token and the ZavePart list rather than last, so
     * implementers must keep this order.
     */
    void onIssueSourceFinished(String issueId, String sourceId, String aquaUserId, String userToken, ConnectionError error, List<ZavePart> listOfZaveParts);
}

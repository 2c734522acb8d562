/*
 * Callback reporting the added issue id, its library id and any connection error.
 */
package com.ralvavan.dp.connection.listener.issue;

import com.ralvavan.utils.service.error.ConnectionError;

public interface OnIssueAddedListener {

    public void onIssueAdded(String issueAddedId, ConnectionError connectionError, String libraryId);

}

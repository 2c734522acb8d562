/*
 * Contract for an issues controller that accepts and removes IssuesActionListener registrations,
 * and receives connection errors and updated IssueKiosk lists.
 */
package com.ralvavan.dp.kioskwidgets.issues;

import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.utils.service.error.ConnectionError;

import java.util.List;

public interface IssuesControllerListener {

    void addIssuesActionListener(IssuesActionListener issuesActionListener);

    void removeIssuesActionListener(IssuesActionListener issuesActionListener);

    void onIssuesErrorOccurred(ConnectionError connectionError);

    void onIssuesUpdated(List<IssueKiosk> issues);
    
}

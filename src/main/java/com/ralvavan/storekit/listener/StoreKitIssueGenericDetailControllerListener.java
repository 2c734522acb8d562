/*
 * Callbacks for an issue detail screen, one delivering the issue and one its similar issues, each
 * paired with a ConnectionError.
 */
package com.ralvavan.storekit.listener;

import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.utils.service.error.ConnectionError;

import java.util.List;

public interface StoreKitIssueGenericDetailControllerListener {
    void issueLoaded(IssueKiosk issue, ConnectionError error);

    void similarIssuesLoaded(List<IssueKiosk> similarIssues, ConnectionError error);
}

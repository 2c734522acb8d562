/*
 * Callbacks for a title detail screen, delivering the title and its issues; the issues callback
 * also names the title, and both carry a ConnectionError.
 */
package com.ralvavan.storekit.listener;

import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.utils.service.error.ConnectionError;

import java.util.List;

public interface StoreKitTitleGenericDetailControllerListener {

    void titleLoaded(Title title, ConnectionError error);
    void issuesLoaded(List<IssueKiosk> issues, Title title, ConnectionError error);
}

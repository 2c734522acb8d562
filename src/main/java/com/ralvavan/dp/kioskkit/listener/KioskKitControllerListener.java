package com.ralvavan.dp.kioskkit.listener;

import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.utils.service.error.ConnectionError;

import java.util.List;

/**
 * Callbacks for login, sync and issue updates fired by the controller.
 */
public interface KioskKitControllerListener {

    void onLoginCompleted(KioskKitController kcc);

    void onLoginFailed(KioskKitController kcc, ConnectionError error);

    void onError(KioskKitController kcc, ConnectionError error);

    /**
     * Fired when the issue list changes as a whole, with no single issue named.
     */
    void onIssueListUpdated(KioskKitController kkc);

    /**
     * Fired for one issue whose content changed.
     */
    void onIssueContentUpdated(KioskKitController kcc, Issue issue);

    /**
     * Fire when syncing request receive an error from server which indicate a deleted or unavailable issue
     * Along with this, the issue is deleted, delete the data of this issue give a clean environment.
     *
     * @param issues the list of issues corresponding to the remote entity id.
     */
    void canRemoveDataForIssue(List<Issue> issues);

}

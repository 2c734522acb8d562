package com.ralvavan.dp.kioskwidgets.presentation.issue;

import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskwidgets.manager.issue.interfaces.IssueManagerInterface;
import com.ralvavan.dp.kioskwidgets.manager.title.TitleManagerInterface;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.utils.service.error.ConnectionError;

/**
 * This presentation provides all the necessary methods to retrieve Issue and Title widgets for an Issue Bundle ID
 */
public interface IssuePresentationInterface {

    /**
     * Sets the {@link IssueManagerInterface}
     *
     * @param issueManager The issue manager
     */
    void setIssueManager(IssueManagerInterface issueManager);

    /**
     * Sets the {@link TitleManagerInterface}
     *
     * @param titleManager The title manager
     */
    void setTitleManager(TitleManagerInterface titleManager);

    /**
     * Call this function when you want to get the issue model with its corresponding title model from a given Issue Bundle ID<br/>
     * This requests the IssueManager for the issue model and the title manager for the title model from the title bundle linked in issue
     *
     * @param issueBundleID The issue bundle ID
     * @param listener      The listener to get the result
     */
    void retrieveIssueAndTitleOnce(String issueBundleID, IssueAndTitleListener listener);

    /**
     * Callback when the issue model and title model is ready
     */
    interface IssueAndTitleListener {
        /**
         * Called when the issue model and title model is ready
         *
         * @param issue The {@link IssueKiosk} model
         * @param title The {@link Title} model
         * @param error The ConnectionError
         */
        void onIssueAndTitleGot(IssueKiosk issue, Title title, ConnectionError error);
    }
}

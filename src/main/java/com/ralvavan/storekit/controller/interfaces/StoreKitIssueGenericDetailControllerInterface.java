/*
 * Declares the loads behind an issue detail page: the issue by id, similar issues from an Issue
 * object already at hand, and the issue's title by its title bundle id. loadSimilarIssues takes a
 * loaded Issue, so it comes after loadIssue has produced one. Results go to listeners, never to
 * return values.
 */
package com.ralvavan.storekit.controller.interfaces;

import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.storekit.listener.StoreKitIssueGenericDetailControllerListener;

/**
 * Loads an issue, its similar issues and its title for the issue detail page.
 */
public interface StoreKitIssueGenericDetailControllerInterface {

    /**
     * Receives the title of an issue with the result flags of the request.
     */
    interface TitleListener {
        void onTitleGot(Title title, int resultFlag);
    }

    void loadIssue(String issueId, StoreKitIssueGenericDetailControllerListener controllerListener);

    void loadSimilarIssues(Issue issue, StoreKitIssueGenericDetailControllerListener controllerListener);

    /**
     * Answers through the nested TitleListener, not the page listener, so the title is fetched
     * apart from the issue loads.
     */
    void getTitle(String titleBundleId, TitleListener titleListener);
}

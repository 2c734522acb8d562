package com.ralvavan.afdptemplatenextgen.controller.interfaces;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.storekit.data.StoreKitItem;
import com.ralvavan.storekit.data.cellviewDTO.IssueCellViewDTO;
import com.ralvavan.utils.service.error.ConnectionError;

import java.util.List;

/**
 * Controller for the issue detail screen: title lookup, issue listing and loading a single issue.
 */
public interface NextGenIssueDetailViewControllerInterface {

    public interface TitleListener {
        /**
         * Also reports how many issues the title has, alongside the title itself.
         */
        void onTitleGot(Title title, int titleNumberOfIssues, ConnectionError error);
    }

    public interface NextGenIssueDetailViewListener
    {
        /**
         * Delivers the issue list wrapped as cell items ready for display.
         */
        void onIssuesGot(List<StoreKitItem<IssueCellViewDTO>> issues, ConnectionError error);

        /**
         * Delivers a single issue loaded by id.
         */
        void onIssueGot(IssueKiosk kioskIssue, ConnectionError error);
    }

    /**
     * Get the Title corresponding to the provided one.
     * @param titleId the String id of the Title that matches the searched one.
     * @param listener the TitleListener that will be associated with the request and receiving the response.
     */
    void getTitle(final String titleId, TitleListener listener);

    /**
     * Get Issues that match a Title Id and a search Filter.
     * @param titleId the String id of the Title that matches the searched Issues.
     * @param searchFilter a nullable String that will be used to filter Issues.
     * @param issuesListener a NextGenIssueDetailViewListener to notify the caller of the result.
     * @param sortType the sort type applied to the Issues.
     */
    void getIssuesByTitleId(@NonNull String titleId, @Nullable String searchFilter, NextGenIssueDetailViewListener issuesListener, @NonNull String sortType);

    /**
     * Get an Issue from its Id.
     * @param issueId the String Id of the Issue which will be loaded.
     * @param nextGenIssueDetailViewListener the NextGenIssueDetailViewListener that will receive the Issue.
     */
    void getIssueById(@NonNull String issueId, NextGenIssueDetailViewListener nextGenIssueDetailViewListener);

    /**
     * Stop the execution of a request.
     */
    void stopRequest();
}

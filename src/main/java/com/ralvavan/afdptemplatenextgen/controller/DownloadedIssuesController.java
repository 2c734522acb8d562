/*
 * Builds the list of issues stored on the device and, from it, their titles.
 * retrieveDownloadedIssues turns each file in the issues folder into an issue id and asks the
 * issue manager for those issues. It keeps only the acquired ones and sorts them by publication
 * date. retrieveTitlesFromDownloadedIssues chains onto that result and asks the title manager for
 * the titles of those issues. Results reach callers only through the callbacks passed in.
 */
package com.ralvavan.afdptemplatenextgen.controller;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.afdptemplatenextgen.NextGen;
import com.ralvavan.dp.connection.callback.Callback;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskwidgets.kiosk.KioskConstants;
import com.ralvavan.dp.kioskwidgets.manager.issue.interfaces.IssueManagerInterface;
import com.ralvavan.dp.kioskwidgets.manager.title.TitleManagerInterface;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.dp.kioskwidgets.model.utils.IssueKioskUtils;
import com.ralvavan.storekit.StoreKit;
import com.ralvavan.utils.service.error.ConnectionError;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DownloadedIssuesController {

    IssueManagerInterface _issueManager;
    TitleManagerInterface _titleManager;

    /**
     * Replaced by a new list each time an issue request completes, so it holds the list most
     * recently passed to a retrieveDownloadedIssues callback.
     */
    List<IssueKiosk> downloadedIssues;

    /**
     * Both managers are read from the NextGen factory once, so NextGen must already be set up when
     * this controller is built.
     */
    public DownloadedIssuesController() {
        _issueManager = NextGen.getInstance().getKioskKitManagerFactory().getIssueManager();
        _titleManager = NextGen.getInstance().getKioskKitManagerFactory().getTitleManager();
    }

    public void retrieveDownloadedIssues(final Callback<List<IssueKiosk>> callback) {
        List<String> issueIds = new ArrayList<>();

        // The ids requested come from the files in the issues folder, one per file name, not from
        // the server's record of acquisitions.
        for (File zaveFile : StoreKit.getInstance().getKioskKitManagerFactory().getZaveMemoryManager(null)
                .getZaveList(new File(KioskConstants.getIssuesFolderPath(NextGen.getInstance().getApplicationContext())))) {
            issueIds.add(IssueKioskUtils.getIssueIdFromZaveId(zaveFile.getName()));
        }

        _issueManager.retrieveIssueKioskList(issueIds, 259, new Callback<List<IssueKiosk>>() {
            @Override
            public void callback(@Nullable List<IssueKiosk> issues, int indicator, @NonNull ConnectionError error) {
                // A fresh list is built even when issues is null, so callers get an empty list
                // instead of null.
                downloadedIssues = new ArrayList<>();
                if (issues != null) {
                    for (IssueKiosk issueKiosk : issues) {
                        if (issueKiosk.isAcquired()) {
                            downloadedIssues.add(issueKiosk);
                        }
                    }
                }
                // Ascending compare, so the oldest publication comes first and the newest last.
                Collections.sort(downloadedIssues, new Comparator<IssueKiosk>() {
                    @Override
                    public int compare(IssueKiosk issueKiosk1, IssueKiosk issueKiosk2) {
                        return issueKiosk1.getPublicationDate().compareTo(issueKiosk2.getPublicationDate());
                    }
                });
                // The indicator and error from the issue request are passed through unchanged,
                // even when the filtered list is empty.
                callback.callback(downloadedIssues, indicator, error);
            }
        });
    }

    public void retrieveTitlesFromDownloadedIssues(final Callback<List<Title>> listCallback) {

        retrieveDownloadedIssues(new Callback<List<IssueKiosk>>() {
            @Override
            public void callback(@Nullable List<IssueKiosk> issues, int indicator, @NonNull ConnectionError error) {

                // With no downloaded issues the caller gets null titles and the issue request's
                // indicator and error, and no title request is made.
                if (issues == null || issues.isEmpty()) {
                    listCallback.callback(null, indicator, error);
                    return;
                }

                // One bundle id per issue, in date order; issues that share a title add the same
                // id more than once.
                List<String> bundleIds = new ArrayList<>();
                for (IssueKiosk issue : issues) {
                    bundleIds.add(issue.getTitleBundleId());
                }

                _titleManager.retrieveTitlesByBundleIDs(bundleIds, 259, false, -1, -1,
                        new Callback<List<Title>>() {
                            @Override
                            public void callback(@Nullable List<Title> titles, int indicator, @NonNull ConnectionError error) {
                                listCallback.callback(titles, indicator, error);
                            }
                        }
                );
            }
        });
    }
}

/*
 * Looks up one issue, the issues of its title, and a title by bundle id, forwarding each manager
 * or service result to a listener when that listener is not null. Unlike the category controllers,
 * no result is filtered on resultFlag. The issue manager and title service are read from the
 * StoreKit factories in the constructor, so those factories must already be set.
 */
package com.ralvavan.storekit.controller.implement;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.dp.connection.callback.Callback;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskkit.service.title.interfaces.TitleServiceInterface;
import com.ralvavan.dp.kioskwidgets.manager.issue.interfaces.IssueManagerInterface;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.storekit.StoreKit;
import com.ralvavan.storekit.controller.interfaces.StoreKitIssueGenericDetailControllerInterface;
import com.ralvavan.storekit.listener.StoreKitIssueGenericDetailControllerListener;
import com.ralvavan.utils.service.error.ConnectionError;

import java.util.List;

public class StoreKitIssueGenericDetailControllerImpl implements StoreKitIssueGenericDetailControllerInterface {

    protected IssueManagerInterface _issueManager;
    protected TitleServiceInterface _titleService;

    /**
     * The context argument is not stored; both dependencies come from StoreKit.
     */
    public StoreKitIssueGenericDetailControllerImpl(Context context) {
        _issueManager = StoreKit.getInstance().getKioskKitManagerFactory().getIssueManager();
        _titleService = StoreKit.getInstance().getKioskKitServiceFactory().getTitleService();
    }

    @Override
    public void loadIssue(String issueId, final StoreKitIssueGenericDetailControllerListener controllerListener) {

        // Whatever the manager returns, including a null issue with an error, is forwarded
        // unchanged.
        _issueManager.retrieveIssueKiosk(issueId, 259, new Callback<IssueKiosk>() {
            @Override
            public void callback(@Nullable IssueKiosk issue, int resultFlag, @NonNull ConnectionError error) {
                if (controllerListener != null) {
                    controllerListener.issueLoaded(issue, error);
                }
            }
        });
    }

    @Override
    public void loadSimilarIssues(Issue issue, final StoreKitIssueGenericDetailControllerListener controllerListener) {
        // Similar issues are the issue list for the given issue's title bundle id, so issue must
        // be non-null before the request starts.
        _issueManager.retrieveIssueKioskListForTitle(issue.getTitleBundleId(), 259, new Callback<List<IssueKiosk>>() {
            @Override
            public void callback(@Nullable List<IssueKiosk> issues, int resultFlag, @NonNull ConnectionError error) {
                if (controllerListener != null) {
                    controllerListener.similarIssuesLoaded(issues, error);
                }
            }
        });
    }

    @Override
    public void getTitle(String titleBundleId, final TitleListener titleListener) {
        _titleService.retrieveTitleByBundleID(titleBundleId, 259, new Callback<Title>() {
            @Override
            public void callback(@Nullable Title title, int resultFlag, @NonNull ConnectionError error) {
                if (titleListener != null) {
                    // The title listener receives the title and the raw resultFlag; the
                    // ConnectionError is not passed on.
                    titleListener.onTitleGot(title, resultFlag);
                }
            }
        });
    }
}

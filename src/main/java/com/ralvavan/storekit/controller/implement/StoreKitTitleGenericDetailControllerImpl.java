/*
 * Loads a title by bundle id and then the issue list for the same bundle id, passing both to one
 * listener. The title manager's callback delivers the title first and then starts the issue
 * request from inside that callback. The issue callback still holds that title, so the listener
 * receives the issues together with the title they belong to.
 */
package com.ralvavan.storekit.controller.implement;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.dp.connection.callback.Callback;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskwidgets.manager.issue.interfaces.IssueManagerInterface;
import com.ralvavan.dp.kioskwidgets.manager.title.TitleManagerInterface;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.storekit.StoreKit;
import com.ralvavan.storekit.controller.interfaces.StoreKitTitleGenericDetailControllerInterface;
import com.ralvavan.storekit.listener.StoreKitTitleGenericDetailControllerListener;
import com.ralvavan.utils.service.error.ConnectionError;

import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

public class StoreKitTitleGenericDetailControllerImpl implements StoreKitTitleGenericDetailControllerInterface {
    private IssueManagerInterface _issueManager;
    private TitleManagerInterface _titleManager;

    public StoreKitTitleGenericDetailControllerImpl(Context activity) {
        super();
        _issueManager = StoreKit.getInstance().getKioskKitManagerFactory().getIssueManager();
        _titleManager = StoreKit.getInstance().getKioskKitManagerFactory().getTitleManager();
    }

    @Override
    public void loadTitleAndIssues(final String bundleId, final StoreKitTitleGenericDetailControllerListener listener) {
        // The issue request is started inside this callback, so it is sent only after a title
        // response arrives. Each time this callback runs, a new issue request goes out. Both
        // requests are sent even when listener is null.
        _titleManager.retrieveTitleByBundleID(bundleId, 259, new Callback<Title>() {
            @Override
            public void callback(@Nullable final Title title, int relevance, @NonNull final ConnectionError error) {
                if (listener != null) {
                    listener.titleLoaded(title, error);
                }

                _issueManager.retrieveIssueKioskListForTitle(bundleId, 259, new Callback<List<IssueKiosk>>() {
                    @Override
                    public void callback(@Nullable List<IssueKiosk> entity, int relevance, @NonNull ConnectionError error) {
                        // A non-empty list is always forwarded. A null or empty list is forwarded
                        // only when bit 0x10000 of relevance is clear, so an empty response with
                        // that bit set never reaches the listener.
                        if ((CollectionUtils.isNotEmpty(entity) || (relevance & 0x10000) == 0) && listener != null) {
                            listener.issuesLoaded(entity, title, error);
                        }
                    }
                });
            }
        });
    }

}

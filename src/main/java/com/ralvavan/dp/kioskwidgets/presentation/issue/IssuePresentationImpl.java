/*
 * Fetches an issue through the issue manager, then that issue's title through the title manager,
 * and hands both to one listener. Both managers are injected once by the setters. They must be set
 * before retrieveIssueAndTitleOnce runs, because it calls them without null checks. The issue
 * callback keeps its last non-null model, and only results without the 0x10000 flag start the
 * title lookup or reach the listener.
 */
package com.ralvavan.dp.kioskwidgets.presentation.issue;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.dp.connection.callback.Callback;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskwidgets.manager.issue.interfaces.IssueManagerInterface;
import com.ralvavan.dp.kioskwidgets.manager.title.TitleManagerInterface;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.utils.service.error.ConnectionError;

/**
 * @see {@link IssuePresentationInterface}
 */
public class IssuePresentationImpl implements IssuePresentationInterface {

    private IssueManagerInterface _issueManager;
    private TitleManagerInterface _titleManager;

    @Override
    public void setIssueManager(IssueManagerInterface issueManager) {
        // A second call keeps the first manager and drops the new one; it only prints a stack
        // trace and throws nothing.
        if (_issueManager == null) {
            _issueManager = issueManager;
        } else {
            new RuntimeException("KioskKit Issue Manager " + _issueManager.getClass() + " has already been set. Set this manager only once when application is starting.").printStackTrace();
        }
    }

    @Override
    public void setTitleManager(TitleManagerInterface titleManager) {
        if (_titleManager == null) {
            _titleManager = titleManager;
        } else {
            new RuntimeException("KioskKit Title Manager " + _titleManager.getClass() + " has already been set. Set this manager only once when application is starting.").printStackTrace();
        }
    }

    @Override
    public void retrieveIssueAndTitleOnce(String issueId, final IssueAndTitleListener listener) {
        _issueManager.retrieveIssueKiosk(issueId, 259, new Callback<IssueKiosk>(){
            // This field is kept across callbacks, so a later call with a null model still uses
            // the issue from an earlier call. For example, a flagged call with issue A followed by
            // an unflagged call with null still looks up A's title.
            IssueKiosk _tmpIssueKiosk;

            @Override
            public void callback(@Nullable IssueKiosk model, int loadType, @NonNull ConnectionError error) {
                if (model != null) {
                    _tmpIssueKiosk = model;
                }

                // Results flagged with 0x10000 are intermediate and are not reported
                if (_tmpIssueKiosk != null && (loadType & 0x10000) == 0) {
                    // Issue model given
                    _titleManager.retrieveTitleByBundleID(_tmpIssueKiosk.getTitleBundleId(), 259, new Callback<Title>() {
                        Title _tmpTitle;

                        @Override
                        public void callback(@Nullable Title model, int loadType, @NonNull ConnectionError error) {

                            if (model != null) {
                                _tmpTitle = model;
                            }

                            if ((loadType & 0x10000) == 0 && listener != null) {
                                // The error passed on comes from the title lookup, not from the
                                // issue lookup.
                                listener.onIssueAndTitleGot(_tmpIssueKiosk, _tmpTitle, error);
                            }
                        }
                    });

                } else if ((loadType & 0x10000) == 0 && listener != null) {
                    // This branch is reached when no call so far has delivered an issue; the
                    // listener then gets two nulls with the issue lookup's error.
                    listener.onIssueAndTitleGot(null, null, error);
                }
            }
        });
    }
}

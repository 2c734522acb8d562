/*
 * One callback for each issue action, each taking the view that set it off and the IssueKiosk it
 * acts on. The read and read-preview actions also have overloads that pass a ReaderActionListener
 * and a metadata map, so the reader can be opened by a chosen handler with extra data.
 */
package com.ralvavan.dp.kioskwidgets.issues;

import android.view.View;

import com.ralvavan.dp.kioskwidgets.kiosk.ReaderActionListener;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;

import java.util.Map;

/**
 * The actions a screen runs on an issue.
 */
public interface IssuesActionListener {

    void onSelectActionHappened(View v, IssueKiosk issue);

    void onReadActionHappened(View v, IssueKiosk issue);

    /**
     * These overloads put the ReaderActionListener first, before the view, and the metadata map
     * last.
     */
    void onReadActionHappened(ReaderActionListener readerActionListener, View v, IssueKiosk issueKiosk, Map<String, Object> metadata);

    void onReadPreviewActionHappened(View v, IssueKiosk issue);

    void onReadPreviewActionHappened(ReaderActionListener readerActionListener, View v, IssueKiosk issue, Map<String, Object> metadata);

    void onDeleteActionHappened(View v, IssueKiosk issue);

    void onCancelDownloadActionHappened(View v, IssueKiosk issue);

    void onDownloadActionHappened(View v, IssueKiosk issue);

    void onCancelDownloadPreviewActionHappened(View v, IssueKiosk issue);

    void onDownloadPreviewActionHappened(View v, IssueKiosk issue);

    void onBuyActionHappened(View v, IssueKiosk issue);
}

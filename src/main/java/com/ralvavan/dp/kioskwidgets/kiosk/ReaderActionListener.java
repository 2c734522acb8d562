/*
 * A single callback; isPreview tells whether the preview or the full issue is being opened, and
 * the IssuesController is passed along.
 */
package com.ralvavan.dp.kioskwidgets.kiosk;

import com.ralvavan.dp.kioskwidgets.issues.IssuesController;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;

/**
 * Opens the reader on an issue.
 */
public interface ReaderActionListener {

    void onStartReader(IssuesController issuesController, IssueKiosk issue, boolean isPreview);
}

/*
 * Adds an overload that also takes a metadata map, so a class that implements it must provide both
 * onStartReader methods.
 */
package com.ralvavan.dp.kioskwidgets.kiosk;

import com.ralvavan.dp.kioskwidgets.issues.IssuesController;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;

import java.util.Map;

/**
 * Opens the reader on an issue, with metadata for the reader.
 */
public interface ComplexReaderActionListener extends ReaderActionListener {

    void onStartReader(IssuesController issuesController, IssueKiosk issue, boolean isPreview, Map<String, Object> metadata);
}

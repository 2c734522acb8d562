/*
 * A single callback that gets the activity, the issue, source and zaveId ids, a destination path
 * and an extras map for the reader.
 */
package com.ralvavan.dp.kioskkit.listener;

import android.app.Activity;

import java.util.Map;

/**
 * Told when the reader is about to be opened on an issue.
 */
public interface KioskKitReaderListener {
    void onReaderCalled(Activity activity, String issueId, String sourceId, String zaveId, String destPath, Map<String, Object> extras);
}

/*
 * Lists the three outcomes passed to onRestoreFinished: success, nothing found to restore, or any
 * other failure.
 */
package com.ralvavan.storekit.controller.implement.restore;

/**
 * Outcome of a restore of purchases, as reported to {@link com.ralvavan.storekit.controller.listener.restore.RestoreListener}.
 */
public enum RestoreErrorType {
    NO_ERROR,
    NOTHING_TO_RESTORE,
    GENERIC_ERROR
}

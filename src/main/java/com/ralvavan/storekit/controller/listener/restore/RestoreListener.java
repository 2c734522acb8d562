/*
 * Callbacks for one restore run: onRestoreStarted gives the number of steps, onProgress reports
 * each step's success against that number, and onRestoreFinished gives the final RestoreErrorType.
 */
package com.ralvavan.storekit.controller.listener.restore;

import com.ralvavan.storekit.controller.implement.restore.RestoreErrorType;

/**
 * Progress of a restore of purchases started with
 * {@link com.ralvavan.storekit.controller.interfaces.restore.RestoreControllerInterface#onRestore(RestoreListener)}.
 */
public interface RestoreListener {

    void onRestoreStarted(int numberOfProcess);

    void onProgress(boolean success, int currentProcess, int numberOfProcess);

    void onRestoreFinished(RestoreErrorType errorType);
}

package com.ralvavan.storekit.controller.listener.archive;

/**
 * Implementations are notified once archiving completes; no result or error is passed.
 */
public interface ArchiveListener {
    /**
     * Called when archiving has finished.<br>
     */
    void onArchiveFinished();
}

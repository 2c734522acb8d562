package com.ralvavan.storekit.controller.interfaces.archive;

import com.ralvavan.storekit.controller.listener.archive.ArchiveListener;

import javax.annotation.Nullable;

/**
 * An interface for Archive actions
 */
public interface ArchiveControllerInterface {

    /**
     * Check is there is some element to archive
     *
     * @return {@code true} if there is something to archive
     */
    public boolean hasContentToArchive();

    /**
     * Incite to the deletion of every files in the form of zave
     */
    public void onArchiveClick(@Nullable final ArchiveListener archiveListener);
}

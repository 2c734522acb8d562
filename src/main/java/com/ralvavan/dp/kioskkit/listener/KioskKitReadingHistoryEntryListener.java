package com.ralvavan.dp.kioskkit.listener;

import android.support.annotation.Nullable;

import com.ralvavan.dp.kioskkit.model.ReadingHistoryEntry;

import java.util.List;

/**
 * Callback for a page of reading history entries.
 */
public interface KioskKitReadingHistoryEntryListener {

    /**
     * Contains all the history reading entry of the user
     *
     * @param offset: offset for paging purpose
     * @param entries: list of all history entry
     */
    void onUserDataRetrieved(int type, int offset, int total, @Nullable List<ReadingHistoryEntry> entries);
}

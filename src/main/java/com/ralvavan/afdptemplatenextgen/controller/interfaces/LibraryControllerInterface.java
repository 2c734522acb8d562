package com.ralvavan.afdptemplatenextgen.controller.interfaces;

import android.support.annotation.NonNull;

import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskkit.service.readinghistory.ReadingHistoryService;
import com.ralvavan.storekit.data.StoreKitItem;
import com.ralvavan.utils.service.error.ConnectionError;

import java.util.List;

/**
 * Library access on top of the title listing inherited from TitlesControllerInterface.
 */
public interface LibraryControllerInterface extends TitlesControllerInterface
{
    /**
     * Option keys for filtering library content; each is a fixed string value.
     */
    String OPTION_ACQUIRED = "acquired";

    String OPTION_DEACTIVATED = "deactivated";

    String OPTION_DOWNLOADED = "downloaded";

    String OPTION_FILTER_ACQUIRED_AND_DOWNLOADED = "filter_acquired_and_downloaded";

    /**
     * Loads the page after the ids already held, at most limit items; results arrive on the
     * listener.
     */
    void getNextPage(@NonNull List<String> ids, int limit, PaginatedListener listener);

    /**
     * Reloads every page up to the current position, limit items per page, so a list can be
     * rebuilt at once.
     */
    void getAllPreviousPages(@NonNull List<String> ids, int limit, PaginatedListener listener);

    void getReadingHistoryIds(ReadingHistoryService.OnHistoryIdsRetrieveListener listener);

    void getTitle(String titleId, LibraryTitleListener listener);

    public interface LibraryTitleListener
    {
        /**
         * Get a title from the library associated to an id
         *
         * @param title title that should match
         * @param error connection error
         */
        void onTitleGot(Title title, ConnectionError error);
    }

    public interface PaginatedListener
    {
        /**
         * Get paginated content list
         *
         * @param content the stored list of element
         * @param newItems list of the most recent added item (i.e the last page from the limit/offset query)
         * @param fullListSize size of the full list
         * @param error connection error
         */
        void onIssueListGot(List<StoreKitItem> content, List<StoreKitItem> newItems, int fullListSize, ConnectionError error);

        /**
         * Signals when the availability of further pages flips, so callers can show or hide paging
         * controls.
         */
        void onMoreToLoadChanged(boolean moreToLoad);
    }
}

package com.ralvavan.dp.kioskkit.service.readinghistory;

import java.util.List;
import java.util.Map;

/**
 * Reading history service used to save and retrieve reading history. History are organized by issue id and the date when
 * the user don the last reading
 */
public interface ReadingHistoryService {

    /**
     * Interface used as listener when fetching an history (issue ids)
     */
    interface OnHistoryIdsRetrieveListener {
        /**
         * Called with the issue ids ordered from the most recently read to the oldest, as built by
         * the implementation from its sorted history.
         */
        void onIdsRetrieved(List<String> pIssueIds);
    }

    /**
     * Interface used as listener when fetching an history
     */
    interface OnHistoryRetrieveListener {
        /**
         * Keys are issue ids and values are the stored date strings; ids with no saved reading are
         * absent rather than mapped to null.
         */
        void onHistoryRetrieved(Map<String, String> pIssueHistories);
    }

    /**
     * Prepare and execute a task to retrieve the last reading history of the current user. The result can be get by th
     * listener
     *
     * @param pListener reading history listener
     */
    void getReadingHistoryIds(OnHistoryIdsRetrieveListener pListener);

    /**
     * Retrieve the last reading history of the current user for the given issue ids. The result can be get by th
     * listener
     *
     * @param pIssueIds list of issue ids to retreive
     * @param pListener reading history listener
     */
    void getReadingHistory(List<String> pIssueIds, OnHistoryRetrieveListener pListener);

    /**
     * Save the history for the issue id and the date. It will set as last reading time the current time of the
     * calendar.
     *
     * @param pIssueId issue id
     */
    void saveReadingHistory(String pIssueId);

    /**
     * Clear all the reading history
     */
    void clearReadingHistory();

    /**
     * Get reading history token used for the current user
     *
     * @return token used
     */
    String getReadingHistoryToken();

}

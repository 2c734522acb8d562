package com.ralvavan.dp.kioskkit.service.issue.interfaces;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.dp.connection.callback.Callback;
import com.ralvavan.dp.connection.model.query.IssueCategoryQuery;
import com.ralvavan.dp.connection.model.request.PurchasedIssueFilter;
import com.ralvavan.dp.connection.model.request.PurchasedIssueOrder;
import com.ralvavan.dp.kioskkit.listener.KioskKitPurchaseListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitSourceListener;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.ReadingHistoryEntry;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Interface dedicated to the service Issue
 * Provides different facilities to get issues.
 *
 */
public interface IssueServiceInterface {

    /**
     * Retrieve the issues associated with a category
     * @param categoryId the category id
     * @param callback callback
     */
    void retrieveIssuesForCategory(int categoryId, IssueCategoryQuery categoryQuery,
                                          @NonNull Callback<List<Issue>> callback);

    /**
     * Retrieve the issues associated with a category.
     * @param categoryId Category Id
     * @param startPosition The minimum order position to start with
     * @param pageSize The requested size
     * @param sort The sort algorithm
     * @param callback The callback to receive the object
     */
    void retrieveIssuesForCategory(@NonNull String categoryId, int startPosition, int pageSize, int sort,
                                          @Nullable Map<String, Object> allTheParametersYouNeed,
                                          @NonNull Callback<List<Issue>> callback);

    /**
     * Retrieve the issues of the library title
     * @param startPosition the start position
     * @param callback callback
     */
    void retrieveIssuesFromUserLibrary(int startPosition, int pageSize, int sort,
                                              @Nullable final Map<String, Object> allTheParametersYouNeed,
                                              @NonNull final Callback<List<Issue>> callback);

    /**
     * Retrieve issues corresponding to the library title
     * @param startPosition the start position
     * @param callback callback
     */
    void retrieveIssuesForTitle(@NonNull String titleId, int startPosition,
                                       @NonNull final Callback<List<Issue>> callback);

    /**
     * Retrieve issues corresponding to the library title
     * @param startPosition the start position
     * @param callback callback
     */
    void retrieveIssuesForTitle(@NonNull String titleId, int startPosition, int pageSize, int sort,
                                       @NonNull final Callback<List<Issue>> callback);

    /**
     * Retrieve a single issue.
     * @param issueId Id of the issue
     * @param callback callback
     */
    void retrieveIssue(@NonNull String issueId, int priority,
                              @NonNull Callback<Issue> callback);

    /**
     * Save an issue
     * @param issue the issue
     */
    void saveIssue(@NonNull final Issue issue, final boolean isHidden);

    /**
     * Retrieve the reading history.
     *
     * @param startPosition indicate the starting position of the report
     * @param callback callback
     */
    void retrieveReadingHistory(int startPosition, int pageSize, int sort,
                                       @NonNull Callback<List<ReadingHistoryEntry>> callback);

    /**
     * Retrieve the purchased issues.
     *
     * @param startPosition indicates the starting position to retrieve
     * @param parameters    Request settings
     * @param callback      giving back issues
     */
    void retrieveIssuesPurchased(int startPosition,
                                        @Nullable Map<String, Object> parameters,
                                        @NonNull Callback<List<Issue>> callback);

    /**
     * Retrieve the purchased issues, filtered and ordered.
     *
     * @param startPosition indicates the starting position to retrieve
     * @param pageSize      The requested size
     * @param sort          The sort algorithm
     * @param parameters    Request settings
     * @param filter        The purchase filter
     * @param order         The purchase order
     * @param callback      giving back issues
     */
    void retrieveIssuesPurchased(int startPosition, int pageSize, int sort,
                                        @Nullable Map<String, Object> parameters,
                                        @Nullable PurchasedIssueFilter filter,
                                        @Nullable PurchasedIssueOrder order,
                                        @NonNull Callback<List<Issue>> callback);

    /**
     * Retrieve the issues with a search term
     * @param searchTerm The search term to apply
     * @param startPosition indicates the starting position to retrieve
     * @param parameters Request settings
     * @param callback giving back issues
     */
    void retrieveIssuesWithSearchTerm(final String searchTerm, final int startPosition,
                                             @Nullable final Map<String, Object> parameters,
                                             @NonNull final Callback<List<Issue>> callback);

    /**
     * Retrieve the source for the issue
     * @param issue The issue from which to retrieve the source
     * @param sourceListener callback
     */
    void requestSourceForIssue(@NonNull Issue issue,
                                      @NonNull String sourceId,
                                      @Nullable KioskKitSourceListener sourceListener);

    /**
     * Requests the source of an issue using separate issue and source ids meant for the SDK; the
     * listener may be null.
     */
    void requestOpenBookSourceForIssue(@NonNull Issue issue,
                                              @NonNull String issueIdForSdk,
                                              String sourceIdForSdk,
                                              @Nullable KioskKitSourceListener sourceListener);

    /**
     * Buying an issue
     * @param activityContext The context of the activity
     * @param issue The issue to buy
     * @param filter More criteria if needed
     * @param purchaseListener Callback to receive purchase statuses
     */
    void buyIssue(@NonNull Context activityContext,
                         @NonNull Issue issue,
                         @Nullable Map<String, Object> filter,
                         @Nullable KioskKitPurchaseListener purchaseListener);

    /**
     * Delete a list of reading history entries
     * @param issueIds list of issue ids
     */
    void deleteReadingHistoryEntries(@NonNull List<String> issueIds);

    /**
     * Retrieve a list of issues with an issue list.
     * @param issueIds The issue list
     * @param priority The request priority
     * @param callback The Callback
     */
    void retrieveIssues(@NonNull List<String> issueIds, final int priority,
                               @NonNull Callback<List<Issue>> callback);

    /**
     * Retrieve a list of latest issues for a titleIds.
     * @param titleIds The title list
     * @param startPosition The minimum order position to start with
     * @param pageSize The requested size
     * @param earliestPublicationDateLimit The earliest publication date (can be null)
     * @param includeHiddenEditions Whether hidden editions are included
     * @param sort The sort algorithm
     * @param order The order
     * @param callback The Callback
     */
    void retrieveLatestIssuesForTitleIDs(@NonNull List<String> titleIds, int startPosition,
                                                int pageSize, @Nullable Date earliestPublicationDateLimit, boolean includeHiddenEditions,
                                                int sort, int order,
                                                @NonNull Callback<List<Issue>> callback);

    /**
     * Invalidate the request cache.
     * Any new request after this one should be a new request (and not taken from cache).
     */
    void invalidateRequestCache();

    /**
     * Invalidate the queries cache.
     * Do no forget to refresh the queries after the invalidation.
     */
    void invalidateQueriesCache();

    /**
     * Invalidate the reading history cache.
     * Do no forget to refresh the queries after the invalidation.
     */
    void invalidateReadingHistoryCache();



}

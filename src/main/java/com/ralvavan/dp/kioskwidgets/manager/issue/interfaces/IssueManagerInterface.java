/*
 * Declares the issue manager contract used by the kiosk widgets. It is initialized with a context
 * plus reader and dialog listeners, and wired with an issue service and a TaskInfoPushFactory. It
 * then answers issue queries by passing IssueKiosk results to a Callback. It also covers buying,
 * reading, downloading, cancelling downloads, deleting local zaves, reading history and cache
 * invalidation. Because it extends the zave download manager listener and the memory update
 * listener, every implementation also receives those events.
 */
package com.ralvavan.dp.kioskwidgets.manager.issue.interfaces;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.dp.connection.callback.Callback;
import com.ralvavan.dp.connection.model.SourceInfo;
import com.ralvavan.dp.connection.model.query.IssueCategoryQuery;
import com.ralvavan.dp.connection.model.request.PurchasedIssueFilter;
import com.ralvavan.dp.connection.model.request.PurchasedIssueOrder;
import com.ralvavan.dp.kioskkit.listener.KioskKitPurchaseListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitSourceListener;
import com.ralvavan.dp.kioskkit.model.ReadingHistoryEntry;
import com.ralvavan.dp.kioskkit.service.issue.interfaces.IssueServiceInterface;
import com.ralvavan.dp.kioskwidgets.kiosk.KioskDialogListener;
import com.ralvavan.dp.kioskwidgets.manager.issue.IssueManagerImpl;
import com.ralvavan.dp.kioskwidgets.memory.MemoryUpdateListener;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.dp.kioskwidgets.push.TaskInfoPushFactory;
import com.ralvavan.utils.zave.ZaveDownloadManager;

import java.util.Date;
import java.util.List;
import java.util.Map;

public interface IssueManagerInterface extends ZaveDownloadManager.ZaveDownloadManagerListener, MemoryUpdateListener {

    /**
     * Only the five-argument read takes this listener; downloadRequired is its single callback.
     */
    interface ReadStateListener {
        void downloadRequired();
    }

    /**
     * The reader-called listener type is nested in IssueManagerImpl, so this contract depends on
     * that implementation class.
     */
    void initialize(Context context, IssueManagerImpl.OnReaderCalledListener onReaderCalledListener, KioskDialogListener kioskDialogListener);

    void setIssueService(IssueServiceInterface issueServiceInterface);

    void setTaskInfoFactory(TaskInfoPushFactory factory);

    void setReadDialogListener(KioskDialogListener dialogListener);

    void retrieveIssueKiosk(@NonNull String issueId, int shelf, @NonNull Callback<IssueKiosk> callback);

    void retrieveIssueKioskList(@NonNull List<String> issueIds, int shelf, @NonNull Callback<List<IssueKiosk>> callback);

    /**
     * There are three category overloads. The short form takes only an id and a shelf, the second
     * adds page, maxPageSize and a nullable filters map, and the third takes an IssueCategoryQuery
     * in place of the id.
     */
    void retrieveIssueKioskListForCategory(@NonNull String categoryId, int shelf, @NonNull Callback<List<IssueKiosk>> callback);

    void retrieveIssueKioskListForCategory(@NonNull String categoryId, int shelf, int page, int maxPageSize, final @Nullable Map<String, Object> filters, @NonNull Callback<List<IssueKiosk>> callback);

    void retrieveIssueKioskListForCategory(int shelf, @NonNull IssueCategoryQuery query, @NonNull Callback<List<IssueKiosk>> callback);

    /**
     * Unlike the other queries, this one takes a list of title ids, a count of issues, a nullable
     * since date and an activesOnly flag, together with page and pageSize.
     */
    void retrieveLatestIssuesKioskForTitleIDs(@NonNull List<String> titleIDs, int shelf, int nbIssues, @Nullable Date since, boolean activesOnly, int page, int pageSize, @NonNull Callback<List<IssueKiosk>> callback);

    void retrieveIssueKioskListForTitle(@NonNull String titleId, int shelf, @NonNull Callback<List<IssueKiosk>> callback);

    void retrieveIssueKioskListForTitle(@NonNull String titleId, int shelf, int page, int maxPageSize, @NonNull Callback<List<IssueKiosk>> callback);

    /**
     * There are two search forms. WithSearchTerm accepts a nullable filters map, while
     * BySearchTerm below takes only the term and the shelf; neither annotates searchTerm for
     * nullness.
     */
    void retrieveIssueKioskListWithSearchTerm(String searchTerm, int shelf, final @Nullable Map<String, Object> filters, @NonNull Callback<List<IssueKiosk>> callback);

    void retrieveIssueKioskListBySearchTerm(String searchTerm, int shelf, @NonNull Callback<List<IssueKiosk>> callback);

    /**
     * The purchased-issue queries come in two forms. This one packs paging into a nullable map;
     * the next takes an explicit page and size plus nullable filters, a PurchasedIssueFilter and a
     * PurchasedIssueOrder.
     */
    void retrieveIssueKioskListPurchased(int shelf, @Nullable Map<String, Object> paging, @NonNull Callback<List<IssueKiosk>> callback);

    void retrieveIssueKioskListPurchased(int shelf, int page, int maxPageSize, @Nullable Map<String, Object> filters, @Nullable PurchasedIssueFilter purchasedIssueFilters, @Nullable PurchasedIssueOrder purchasedIssueOrders, @NonNull Callback<List<IssueKiosk>> callback);

    void retrieveIssueKioskListFromUserLibrary(int shelf, int page, int maxPageSize, @Nullable Map<String, Object> filters, @NonNull Callback<List<IssueKiosk>> callback);

    /**
     * The source id is nullable here, while the context and the issue are required.
     */
    void cancelDownload(@NonNull Context context, @NonNull IssueKiosk issueKiosk, @Nullable String sourceId);

    void buy(@NonNull Activity callerActivity, @NonNull IssueKiosk issueKiosk);

    /**
     * Full purchase form: the caller picks the source type and format and gets the outcome through
     * the purchase listener. The two-argument buy above takes none of these.
     */
    void buy(@NonNull Activity callerActivity, @NonNull IssueKiosk issueKiosk, @NonNull SourceInfo.SourceType sourceType, @NonNull SourceInfo.SourceFormatType formatType, @NonNull final KioskKitPurchaseListener purchaseListener);

    void acquiredFromSubscription(@NonNull IssueKiosk issueKiosk);

    void retrieveReadingHistory(int shelf, int page, int maxPageSize, @NonNull Callback<List<ReadingHistoryEntry>> readingHistoryEntryCallback);

    /**
     * suffixKeyCache is required for both read forms, but download below accepts a null one.
     */
    void read(@NonNull Activity callerActivity, @NonNull IssueKiosk issueKiosk, @NonNull String suffixKeyCache, @Nullable Map<String, Object> readerParams);

    void read(@NonNull final Activity callerActivity, @NonNull final IssueKiosk issueKiosk, @NonNull String suffixKeyCache, @Nullable final Map<String, Object> readerParams, final ReadStateListener readStateListener);

    void download(@NonNull Context context, @NonNull final IssueKiosk issueKiosk, @Nullable String suffixKeyCache, KioskKitSourceListener kioskKitSourceListener);

    void deleteZaves(@NonNull IssueKiosk issueKiosk);

    void deleteReadingHistoryEntries(@NonNull List<String> issueIDs);

    void invalidateRequestCache();

    void invalidateQueriesCache();

    /**
     * Declared beside the two specific invalidations; the category manager's counterpart runs both
     * in turn.
     */
    void invalidateCaches();
}

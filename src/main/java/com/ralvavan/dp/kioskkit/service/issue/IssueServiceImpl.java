/*
 * Serves the kiosk's issue and reading-history requests by wrapping KioskKitController calls in
 * jobs run by Scheduler instances, one per request kind. Each retrieve method builds a task id
 * from a name prefix, its parameters and usually the account's encrypted mail. It then defines an
 * anonymous Job whose runDB reads through the controller's get methods, whose runWS makes a
 * listener-based controller request, and whose notifyCB passes a result on to the caller's
 * Callback. Both paths hand their result, flags and ConnectionError to cacheAndNotify, OR-ing in
 * the more-items bit when the source reports further pages. The invalidate and delete methods
 * clear the schedulers' caches, while saving, buying and source requests go straight to the
 * controller.
 */
package com.ralvavan.dp.kioskkit.service.issue;

import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.dp.connection.ConnectionGlobals;
import com.ralvavan.dp.connection.ConnectionManager;
import com.ralvavan.dp.connection.callback.Callback;
import com.ralvavan.dp.connection.model.RemoteUserDataInfo;
import com.ralvavan.dp.connection.model.query.IssueCategoryQuery;
import com.ralvavan.dp.connection.model.request.PurchasedIssueFilter;
import com.ralvavan.dp.connection.model.request.PurchasedIssueOrder;
import com.ralvavan.dp.connection.request.manager.SearchRequestManager;
import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.dp.kioskkit.listener.KioskKitCategoriesListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitIssuesListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitIssuesPaginatedListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitIssuesSearchListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitPurchaseListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitReadingHistoryEntryListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitRemoteUserDataRetrievedListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitSourceListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitTitleIssuesPaginatedListener;
import com.ralvavan.dp.kioskkit.listener.OnKioskKitIssuesListRetrievedListener;
import com.ralvavan.dp.kioskkit.model.Category;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.ReadingHistoryEntry;
import com.ralvavan.dp.kioskkit.model.RemoteUserData;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskkit.service.Scheduler;
import com.ralvavan.dp.kioskkit.service.issue.interfaces.IssueServiceInterface;
import com.ralvavan.utils.StringUtils;
import com.ralvavan.utils.service.error.ConnectionError;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * The paged title, category, user library and purchased requests share one scheduler and are kept
 * apart only by their task id prefixes and parameters.
 */
public class IssueServiceImpl implements IssueServiceInterface {

    private static final String TAG = IssueServiceImpl.class.getSimpleName();

    // Status / flag bit telling that more items can be loaded
    private static final int MORE_ITEMS_AVAILABLE = 0x20000;
    // Input flag bit asking to force the database update
    private static final int FORCE_DATABASE_UPDATE = 0x400;

    /**
     * Kept from construction; buyIssue uses its own context argument instead of this one.
     */
    private Context _context;
    /**
     * Controller singleton for the construction context; every database read, web request, save
     * and purchase in this class goes through it.
     */
    private KioskKitController _kkController;
    private SearchRequestManager _searchRequestManager;

    /**
     * Each Job below is an inner-class instance created with .new on one of these fields, so a job
     * is built on the same scheduler that later schedules it.
     */
    Scheduler<Callback<Issue>, Issue> _retrieveIssueScheduler = new Scheduler<>();
    Scheduler<Callback<List<Issue>>, List<Issue>> _retrieveIssuesScheduler = new Scheduler<>();
    Scheduler<Callback<List<Issue>>, List<Issue>> _retrieveIssuesForTitleScheduler = new Scheduler<>();
    Scheduler<Callback<List<Issue>>, List<Issue>> _retrieveIssuesWithSearchTermScheduler = new Scheduler<>();
    Scheduler<Callback<List<Issue>>, List<Issue>> _retrieveLatestIssuesForTitleIDsScheduler = new Scheduler<>();
    /**
     * Shared by the paged by-title, category, user library and purchased requests, whose task ids
     * begin with different prefixes.
     */
    Scheduler<Callback<List<Issue>>, List<Issue>> _retrieveIssuesWithIDAndLimitScheduler = new Scheduler<>();
    /**
     * The only scheduler that deleteReadingHistoryEntries and invalidateReadingHistoryCache touch.
     */
    Scheduler<Callback<List<ReadingHistoryEntry>>, List<ReadingHistoryEntry>> _retrieveReadingHistoryScheduler = new Scheduler<>();

    /**
     * Both singletons are looked up with the given context, so the controller used by every method
     * is fixed at construction.
     */
    public IssueServiceImpl(Context context) {
        _context = context;
        _kkController = KioskKitController.getInstance(_context);
        ConnectionManager cm = ConnectionManager.getInstance(_context);
        _searchRequestManager = new SearchRequestManager(cm);
    }

    @Override
    public void saveIssue(@NonNull final Issue issue, final boolean keepOldReadValues) {
        // Runs the save on an AsyncTask background thread so the caller does not wait on the
        // write; the method returns before the save finishes and reports neither completion nor
        // failure.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                _kkController.saveIssue(issue, keepOldReadValues);
                return null;
            }
        }.execute();
    }

    @Override
    public void buyIssue(@NonNull Context context, @NonNull Issue issue, @Nullable Map<String, Object> metadata, @Nullable KioskKitPurchaseListener purchaseListener) {
        // Delegates unchanged; the purchase outcome reaches the caller only through
        // purchaseListener, which may be null.
        _kkController.buyIssue(context, issue, metadata, purchaseListener);
    }

    @Override
    public void requestSourceForIssue(@NonNull Issue issue, @NonNull String accessToken, @Nullable KioskKitSourceListener sourceListener) {
        _kkController.requestSourceForIssue(issue, accessToken, sourceListener);
    }

    @Override
    public void requestOpenBookSourceForIssue(@NonNull Issue issue, @NonNull String openBookId, @Nullable String accountAccessToken, @Nullable KioskKitSourceListener sourceListener) {
        _kkController.requestOpenBookSourceForIssue(issue, openBookId, accountAccessToken, sourceListener);
    }

    @Override
    public void retrieveIssue(@NonNull final String issueId, int inputFlags, @NonNull Callback<Issue> callback) {

        // Prefix, issue id and encrypted mail form the id, so the same issue asked for under two
        // accounts makes two tasks; getCryptedUserId is read now, at call time.
        final String taskId = getTaskId("retrieveIssue", issueId, getCryptedUserId());

        // requireNonNull throws NullPointerException if the scheduler field has been set to null,
        // before any Job is bound to it.
        Scheduler<Callback<Issue>, Issue>.Job job = Objects.requireNonNull(_retrieveIssueScheduler)
                .new Job(taskId, inputFlags) {
            @Override
            public void runDB(final int flags) {
                // Synchronous database read; a null issue from the controller is still reported
                // with NO_ERROR, so the callback must treat null as absent.
                cacheAndNotify(_kkController.getIssue(issueId), flags, ConnectionError.NO_ERROR);
            }

            @Override
            public void runWS(final int flags) {
                // The web request takes a list, so the single id is wrapped in a one-element list.
                List<String> issuesIds = new ArrayList();
                issuesIds.add(issueId);
                _kkController.requestIssuesById(issuesIds, null, new KioskKitIssuesListener() {
                    @Override
                    public void onIssuesUpdated(Title title, List<Issue> issueList, ConnectionError connectionError) {

                        Issue singleIssue = null;
                        // Only the first returned issue is used; a null or empty list yields a
                        // null issue together with whatever error the listener gave.
                        if (issueList != null && issueList.size() > 0) {
                            singleIssue = issueList.get(0);
                        }

                        cacheAndNotify(singleIssue, flags, connectionError);
                    }
                });
            }

            @Override
            public void notifyCB(Callback<Issue> callback, Issue issue, int flags, @NonNull ConnectionError error) {
                // Forwards result, flags and error to the caller's callback unchanged.
                callback.callback(issue, flags, error);
            }
        };

        _retrieveIssueScheduler.schedule(taskId, inputFlags, job, callback);
    }

    @Override
    public void retrieveIssues(@NonNull final List<String> issueIds, int inputFlags, @NonNull Callback<List<Issue>> callback) {

        final String taskId = getTaskId("retrieveIssues", issueIds, getCryptedUserId());

        Scheduler<Callback<List<Issue>>, List<Issue>>.Job job = Objects.requireNonNull(_retrieveIssuesScheduler)
                .new Job(taskId, inputFlags) {

            @Override
            public void runDB(final int flags) {

                // Copies the ids into a HashSet so duplicates collapse before the database lookup;
                // ["a", "a", "b"] becomes {"a", "b"}, and the set keeps no order.
                Set<String> issueIdsSet = new HashSet<>();
                for (String issueId : issueIds) {
                    issueIdsSet.add(issueId);
                }

                cacheAndNotify(_kkController.getIssuesWithIds(issueIdsSet), flags, ConnectionError.NO_ERROR);
            }

            @Override
            public void runWS(final int flags) {

                // The web request gets the original list, duplicates and order included, and its
                // issues pass on unchanged with the listener's error.
                _kkController.requestIssuesById(issueIds, null, new KioskKitIssuesListener() {
                    @Override
                    public void onIssuesUpdated(Title title, List<Issue> issueList, ConnectionError connectionError) {
                        cacheAndNotify(issueList, flags, connectionError);
                    }
                });
            }

            @Override
            public void notifyCB(Callback<List<Issue>> callback, List<Issue> issue, int flags, @NonNull ConnectionError error) {
                callback.callback(issue, flags, error);
            }
        };

        _retrieveIssuesScheduler.schedule(taskId, inputFlags, job, callback);
    }

    @Override
    public void retrieveIssuesForTitle(@NonNull final String titleId, int inputFlags, @NonNull Callback<List<Issue>> callback) {

        // This unpaged form shares its prefix with the paged overload but has no limit or offset
        // in its id and runs on its own scheduler.
        final String taskId = getTaskId("retrieveIssuesForTitle", titleId, getCryptedUserId());

        Scheduler<Callback<List<Issue>>, List<Issue>>.Job job = Objects.requireNonNull(_retrieveIssuesForTitleScheduler)
                .new Job(taskId, inputFlags) {

            @Override
            public void runDB(final int flags) {
                // Database read of the title's issues, always reported with NO_ERROR.
                cacheAndNotify(_kkController.getIssueForTitleWithId(titleId), flags, ConnectionError.NO_ERROR);
            }

            @Override
            public void runWS(final int flags) {

                // Passes -1 and -1 where the paged overload passes its limit and offset; the false
                // argument is the same in both.
                _kkController.requestIssuesForTitleWithId(titleId, null, null, new KioskKitIssuesPaginatedListener() {
                    @Override
                    public void onIssuesUpdated(Title title, List<Issue> issues, int statuses, ConnectionError connectionError) {

                        int addFlg = flags;

                        // Tests the more-items bit in the reported statuses: statuses 0x20001
                        // masked with 0x20000 gives 0x20000, so flags 0x400 become 0x20400;
                        // statuses 0x1 leave flags unchanged.
                        if ((statuses & MORE_ITEMS_AVAILABLE) == MORE_ITEMS_AVAILABLE) {
                            addFlg = flags | MORE_ITEMS_AVAILABLE;
                        }

                        cacheAndNotify(issues, addFlg, connectionError);
                    }
                }, false, -1, -1);
            }

            @Override
            public void notifyCB(Callback<List<Issue>> callback, List<Issue> issue, int flags, @NonNull ConnectionError error) {
                callback.callback(issue, flags, error);
            }
        };

        _retrieveIssuesForTitleScheduler.schedule(taskId, inputFlags, job, callback);
    }

    @Override
    public void retrieveIssuesForTitle(@NonNull final String titleId, int inputFlags, final int limit, final int offset, @NonNull Callback<List<Issue>> callback) {

        // Limit and offset are part of the id, so each page is its own task; limit 20 with offset
        // 40 differs from limit 20 with offset 0.
        final String taskId = getTaskId("retrieveIssuesForTitle", titleId, limit, offset, getCryptedUserId());

        Scheduler<Callback<List<Issue>>, List<Issue>>.Job job = Objects.requireNonNull(_retrieveIssuesWithIDAndLimitScheduler)
                .new Job(taskId, inputFlags) {

            @Override
            public void runDB(final int flags) {
                // The database read receives only the title id and the limit.
                cacheAndNotify(_kkController.getIssueForTitleWithIdAndlimit(titleId, limit), flags, ConnectionError.NO_ERROR);
            }

            @Override
            public void runWS(final int flags) {

                // Same handling as the unpaged form, with this page's limit and offset passed to
                // the web request.
                _kkController.requestIssuesForTitleWithId(titleId, null, null, new KioskKitIssuesPaginatedListener() {
                    @Override
                    public void onIssuesUpdated(Title title, List<Issue> issues, int statuses, ConnectionError connectionError) {

                        int addFlg = flags;

                        if ((statuses & MORE_ITEMS_AVAILABLE) == MORE_ITEMS_AVAILABLE) {
                            addFlg = flags | MORE_ITEMS_AVAILABLE;
                        }

                        cacheAndNotify(issues, addFlg, connectionError);
                    }
                }, false, limit, offset);
            }

            @Override
            public void notifyCB(Callback<List<Issue>> callback, List<Issue> issue, int flags, @NonNull ConnectionError error) {
                callback.callback(issue, flags, error);
            }
        };

        _retrieveIssuesWithIDAndLimitScheduler.schedule(taskId, inputFlags, job, callback);
    }

    @Override
    public void retrieveIssuesForCategory(@NonNull final String categoryId, int inputFlags, final int limit, final int offset,
                                          @Nullable final Map<String, Object> issueFieldsMap, @NonNull Callback<List<Issue>> callback) {

        // Builds a query that asks for every issue availability, then defers to the query
        // overload, so both entry points share one task id format and one scheduler.
        IssueCategoryQuery.Builder queryBuilder = new IssueCategoryQuery.Builder(categoryId);
        queryBuilder.setOffset(offset);
        queryBuilder.setLimit(limit);
        queryBuilder.setIssueAvailability(ConnectionGlobals.IssueAvailability.All);
        queryBuilder.setIssueFieldsMap(issueFieldsMap);

        retrieveIssuesForCategory(inputFlags, queryBuilder.build(), callback);
    }

    @Override
    public void retrieveIssuesForCategory(int inputFlags, @NonNull final IssueCategoryQuery query, @NonNull Callback<List<Issue>> callback) {

        // Values are unpacked once so the task id and the database path use the same ones; the
        // query's availability is not in the task id, so queries differing only there map to one
        // task.
        final String categoryId = query.getCategoryId();
        final int offset = query.getOffset();
        final int limit = query.getLimit();
        final Map<String, Object> issueFieldsMap = query.getIssueFieldsMap();

        final String taskId = getTaskId("retrieveIssuesForCategory", categoryId, limit, offset, issueFieldsMap, getCryptedUserId());

        Scheduler<Callback<List<Issue>>, List<Issue>>.Job job = Objects.requireNonNull(_retrieveIssuesWithIDAndLimitScheduler)
                .new Job(taskId, inputFlags) {

            @Override
            public void runDB(final int flags) {
                // The database fallback reads by category id and limit only; the rest of the query
                // reaches only the web request.
                cacheAndNotify(_kkController.getIssuesForCategoryFromDatabase(categoryId, limit), flags, ConnectionError.NO_ERROR);
            }

            @Override
            public void runWS(final int flags) {

                // Of the listener's callbacks, only onRequestIssuesAndCategoriesGot delivers
                // issues. The title, category and subcategory callbacks report BadParameter with a
                // null list, onNoItems and onError pass null with the listener's error, and the
                // persisted-issues and metadata callbacks do nothing.
                _kkController.requestItemsForCategory(query, new KioskKitCategoriesListener() {
                    @Override
                    public void onRequestIssuesAndCategoriesGot(String title, List<Issue> issues, List<Category> categories, int statuses, ConnectionError connectionError) {
                        int addFlg = flags;

                        if ((statuses & MORE_ITEMS_AVAILABLE) == MORE_ITEMS_AVAILABLE) {
                            addFlg = flags | MORE_ITEMS_AVAILABLE;
                        }

                        // Issues are passed on with NO_ERROR and the more-items bit taken from
                        // statuses.
                        cacheAndNotify(issues, addFlg, ConnectionError.NO_ERROR);
                    }

                    @Override
                    public void onRequestTitlesAndCategoriesGot(String title, List<Title> titles, List<Category> categories, int statuses, ConnectionError connectionError) {
                        cacheAndNotify(null, flags, new ConnectionError(ConnectionError.ConnectionErrorType.BadParameter, "retrieveIssuesForCategory : Expected IssueList but got categories"));
                    }

                    @Override
                    public void onRequestCategoriesGot(List<Category> categories, int statuses, ConnectionError connectionError) {
                        cacheAndNotify(null, flags, new ConnectionError(ConnectionError.ConnectionErrorType.BadParameter, "retrieveIssuesForCategory : Expected IssueList but got categories"));
                    }

                    @Override
                    public void onRequestIssuesAndCategoriesPersisted(String title, List<Issue> issues, List<Category> categories, int statuses, ConnectionError connectionError) {
                        // Do Nothing
                    }

                    @Override
                    public void onRequestTitlesAndCategoriesPersisted(String title, List<Title> titles, List<Category> categories, int statuses, ConnectionError connectionError) {
                        cacheAndNotify(null, flags, new ConnectionError(ConnectionError.ConnectionErrorType.BadParameter, "retrieveIssuesForCategory : Expected IssueList but got categories"));
                    }

                    @Override
                    public void onRequestCategoriesPersisted(List<Category> categories, int statuses, ConnectionError connectionError) {
                        cacheAndNotify(null, flags, new ConnectionError(ConnectionError.ConnectionErrorType.BadParameter, "retrieveIssuesForCategory : Expected IssueList but got categories"));
                    }

                    @Override
                    public void onRequestSubcategoriesGot(String parentId, List<Category> categories, int statuses, ConnectionError connectionError) {
                        cacheAndNotify(null, flags, new ConnectionError(ConnectionError.ConnectionErrorType.BadParameter, "retrieveIssuesForCategory : Expected IssueList but got categories"));
                    }

                    @Override
                    public void onRequestSubcategoriesPersisted(String parentId, List<Category> categories, int statuses, ConnectionError connectionError) {
                        cacheAndNotify(null, flags, new ConnectionError(ConnectionError.ConnectionErrorType.BadParameter, "retrieveIssuesForCategory : Expected IssueList but got categories"));
                    }

                    @Override
                    public void onNoItems(int statuses, ConnectionError connectionError) {
                        // An empty answer still carries the more-items bit when statuses say
                        // further pages exist.
                        int addFlg = flags;
                        if ((statuses & MORE_ITEMS_AVAILABLE) == MORE_ITEMS_AVAILABLE) {
                            addFlg = flags | MORE_ITEMS_AVAILABLE;
                        }

                        cacheAndNotify(null, addFlg, connectionError);
                    }

                    @Override
                    public void onError(int statuses, ConnectionError connectionError) {
                        int addFlg = flags;
                        if ((statuses & MORE_ITEMS_AVAILABLE) == MORE_ITEMS_AVAILABLE) {
                            addFlg = flags | MORE_ITEMS_AVAILABLE;
                        }

                        cacheAndNotify(null, addFlg, connectionError);
                    }

                    // Left empty, so metadata answers never reach the caller.
                    @Override
                    public void onIssuesMetadataGot(HashMap<String, Object> issueMetadata, ConnectionError connectionError) {

                    }

                    @Override
                    public void onMetadataValuesGot(HashMap<String, Object> metadataValues, ConnectionError connectionError) {

                    }
                });
            }

            @Override
            public void notifyCB(Callback<List<Issue>> callback, List<Issue> issue, int flags, @NonNull ConnectionError error) {
                callback.callback(issue, flags, error);
            }
        };

        _retrieveIssuesWithIDAndLimitScheduler.schedule(taskId, inputFlags, job, callback);
    }

    @Override
    public void retrieveIssuesFromUserLibrary(int inputFlags, final int limit, final int offset,
                                              @Nullable final Map<String, Object> fieldsMap, @NonNull Callback<List<Issue>> callback) {

        // Limit and offset are part of this task id, so requests for different pages of the
        // library with the same fields map get their own tasks.
        final String taskId = getTaskId("retrieveIssuesFromUserLibrary", limit, offset, fieldsMap, getCryptedUserId());

        Scheduler<Callback<List<Issue>>, List<Issue>>.Job job = Objects.requireNonNull(_retrieveIssuesWithIDAndLimitScheduler)
                .new Job(taskId, inputFlags) {

            @Override
            public void runDB(final int flags) {
                // The database path has no paging: it reads every in-library issue regardless of
                // limit and offset, and a null or empty result goes out as a BadParameter error
                // carrying that same list.
                List<Issue> issues = _kkController.getInLibraryIssues();
                if (issues != null && !issues.isEmpty()) {
                    cacheAndNotify(issues, flags, ConnectionError.NO_ERROR);
                } else {
                    cacheAndNotify(issues, flags, new ConnectionError(ConnectionError.ConnectionErrorType.BadParameter, "retrieveIssuesFromUserLibrary : Expected IssueList but got no items"));
                }
            }

            @Override
            public void runWS(final int flags) {
                // The web request carries the page parameters and fields map; the more-items bit
                // follows statuses as in the other paged requests.
                _kkController.requestUserLibrary(limit, offset, fieldsMap, new KioskKitIssuesPaginatedListener() {
                    @Override
                    public void onIssuesUpdated(Title title, List<Issue> issues, int statuses, ConnectionError connectionError) {

                        int addFlg = flags;

                        if ((statuses & MORE_ITEMS_AVAILABLE) == MORE_ITEMS_AVAILABLE) {
                            addFlg = flags | MORE_ITEMS_AVAILABLE;
                        }

                        cacheAndNotify(issues, addFlg, connectionError);
                    }
                });
            }

            @Override
            public void notifyCB(Callback<List<Issue>> callback, List<Issue> issue, int flags, @NonNull ConnectionError error) {
                callback.callback(issue, flags, error);
            }
        };

        _retrieveIssuesWithIDAndLimitScheduler.schedule(taskId, inputFlags, job, callback);
    }

    @Override
    public void retrieveIssuesPurchased(int inputFlags, @Nullable final Map<String, Object> fieldsMap, @NonNull final Callback<List<Issue>> callback) {
        // Unpaged, unfiltered form: limit and offset of -1, no filter or order, and the caller's
        // callback wrapped in one that forwards each answer unchanged.
        retrieveIssuesPurchased(inputFlags, -1, -1, fieldsMap, null, null, new Callback<List<Issue>>() {
            @Override
            public void callback(@Nullable List<Issue> item, int flags, @NonNull ConnectionError connectionError) {
                callback.callback(item, flags, connectionError);
            }
        });
    }

    @Override
    public void retrieveIssuesPurchased(final int inputFlags, final int limit, final int offset,
                                        @Nullable final Map<String, Object> fieldsMap, @Nullable final PurchasedIssueFilter filter,
                                        @Nullable final PurchasedIssueOrder order, @NonNull Callback<List<Issue>> callback) {

        // Filter and order enter the id through hashCode, or null when absent, so distinct filters
        // only get distinct tasks if their hashCode reflects their contents.
        final String taskId = getTaskId("retrieveIssuesPurchased", limit, offset, fieldsMap,
                filter != null ? filter.hashCode() : null,
                order != null ? order.hashCode() : null,
                getCryptedUserId());

        Scheduler<Callback<List<Issue>>, List<Issue>>.Job job = Objects.requireNonNull(_retrieveIssuesWithIDAndLimitScheduler)
                .new Job(taskId, inputFlags) {

            @Override
            public void runDB(final int flags) {

                // Offset and limit are widened to long and passed in offset-then-limit order.
                List<Issue> issues = _kkController.getPurchasedIssues(filter, order, (long) offset, (long) limit);
                int addFlg = flags;

                // With no paging info from the database, the more-items bit is inferred: a limit
                // of 20 and 20 rows sets it, while 19 rows does not. A limit of -1 never equals a
                // list size, so the unpaged form never sets it here.
                if (issues != null && !issues.isEmpty() && issues.size() == limit) {
                    addFlg = flags | MORE_ITEMS_AVAILABLE;
                }

                cacheAndNotify(issues, addFlg, ConnectionError.NO_ERROR);
            }

            @Override
            public void runWS(final int flags) {
                // The force flag comes from the outer inputFlags, not the flags given to runWS,
                // and is tested as a bit: 0x401 gives true, 0x001 gives false.
                _kkController.requestPurchasedIssuesFiltered(limit, offset, fieldsMap, filter, order, (inputFlags & FORCE_DATABASE_UPDATE) > 0,
                        new OnKioskKitIssuesListRetrievedListener() {
                            @Override
                            public void onIssuesRetrieved(List<Issue> issues, HashMap<String, Object> metadata, ConnectionError connectionError) {
                                int addFlg = flags;
                                // More pages are signalled here by a MoreToLoad entry in the
                                // metadata map rather than a statuses bit; a missing map or key
                                // means no more items.
                                boolean moreToLoad = metadata != null && metadata.containsKey("MoreToLoad") && ((Boolean) metadata.get("MoreToLoad"));
                                if (moreToLoad) {
                                    addFlg = flags | MORE_ITEMS_AVAILABLE;
                                }

                                cacheAndNotify(issues, addFlg, connectionError);
                            }
                        });
            }

            @Override
            public void notifyCB(Callback<List<Issue>> callback, List<Issue> issue, int flags, @NonNull ConnectionError error) {
                callback.callback(issue, flags, error);
            }
        };

        _retrieveIssuesWithIDAndLimitScheduler.schedule(taskId, inputFlags, job, callback);
    }

    @Override
    public void retrieveIssuesWithSearchTerm(final String searchTerm, int inputFlags, @Nullable final Map<String, Object> fieldsMap, @NonNull Callback<List<Issue>> callback) {

        final String taskId = getTaskId("retrieveIssuesWithSearchTerm", searchTerm, fieldsMap, getCryptedUserId());

        Scheduler<Callback<List<Issue>>, List<Issue>>.Job job = Objects.requireNonNull(_retrieveIssuesWithSearchTermScheduler)
                .new Job(taskId, inputFlags) {

            @Override
            public void runDB(final int flags) {

                // Local search takes no fields map; a null or empty result goes out as a
                // BadParameter error carrying that list.
                List<Issue> issues = _kkController.performLocalIssueSearchWithTerm(searchTerm);
                if (issues != null && !issues.isEmpty()) {
                    cacheAndNotify(issues, flags, ConnectionError.NO_ERROR);
                } else {
                    cacheAndNotify(issues, flags, new ConnectionError(ConnectionError.ConnectionErrorType.BadParameter, "retrieveIssuesWithSearchTerm : Expected IssueList but got no items"));
                }
            }

            @Override
            public void runWS(final int flags) {

                _kkController.requestIssuesWithSearchTerm(searchTerm, fieldsMap, new KioskKitIssuesSearchListener() {
                    @Override
                    public void onIssuesWithSearchTermRetrieved(List<Issue> issues, String searchTerm, ConnectionError connectionError) {
                        cacheAndNotify(issues, flags, connectionError);
                    }
                });
            }

            @Override
            public void notifyCB(Callback<List<Issue>> callback, List<Issue> issue, int flags, @NonNull ConnectionError error) {
                callback.callback(issue, flags, error);
            }
        };

        _retrieveIssuesWithSearchTermScheduler.schedule(taskId, inputFlags, job, callback);
    }

    @Override
    public void retrieveLatestIssuesForTitleIDs(@NonNull final List<String> titleIDs, final int limit, final int offset,
                                                @Nullable final Date beforeDate, final boolean groupByTitle,
                                                final int numberOfIssuesByTitle, int inputFlags, @NonNull Callback<List<Issue>> callback) {

        // Unlike the other ids this one holds no encrypted mail, so it is the same for every
        // account; it also keeps the caller's title order and duplicates.
        final String taskId = getTaskId("retrieveLatestIssuesForTitleIDs", titleIDs, limit, offset, beforeDate, groupByTitle, numberOfIssuesByTitle);
        // The HashSet drops duplicate title ids; each path copies it into a fresh ArrayList, so
        // the controller sees the set's order, not the caller's.
        final Set<String> newTitleIDs = new HashSet<>(titleIDs);

        Scheduler<Callback<List<Issue>>, List<Issue>>.Job job = Objects.requireNonNull(_retrieveLatestIssuesForTitleIDsScheduler)
                .new Job(taskId, inputFlags) {

            @Override
            public void runDB(final int flags) {
                cacheAndNotify(_kkController.getLatestIssuesFromTitleIDsInDB(new ArrayList<>(newTitleIDs), limit, offset, beforeDate, groupByTitle, numberOfIssuesByTitle), flags, ConnectionError.NO_ERROR);
            }

            @Override
            public void runWS(final int flags) {

                _kkController.requestLatestIssueForTitleIDs(new ArrayList<>(newTitleIDs), limit, offset, beforeDate, groupByTitle, numberOfIssuesByTitle, new KioskKitTitleIssuesPaginatedListener() {
                    @Override
                    public void onTitlesLatestIssuesGot(List<Title> titles, List<Issue> issues, boolean moreToLoad, ConnectionError connectionError) {

                        int addFlg = flags;

                        // More pages come here as a boolean from the listener rather than a
                        // statuses bit.
                        if (moreToLoad) {
                            addFlg = flags | MORE_ITEMS_AVAILABLE;
                        }

                        cacheAndNotify(issues, addFlg, connectionError);
                    }
                }, false);
            }

            @Override
            public void notifyCB(Callback<List<Issue>> callback, List<Issue> issues, int flags, @NonNull ConnectionError error) {
                callback.callback(issues, flags, error);
            }
        };

        _retrieveLatestIssuesForTitleIDsScheduler.schedule(taskId, inputFlags, job, callback);
    }

    /**
     * Reads the current account's encrypted mail on each call, so task ids follow whichever
     * account holds the user data when the request is scheduled; it expects user data and account
     * to be non-null.
     */
    public String getCryptedUserId() {
        return _kkController.getUserData().getAccount().getCryptedMail();
    }

    @Override
    public void retrieveReadingHistory(int inputFlags, final int limit, final int offset, @NonNull Callback<List<ReadingHistoryEntry>> callback) {

        // This task id holds the paging values and the encrypted user id, so each account gets its
        // own reading history tasks and cache.
        final String taskId = getTaskId("retrieveReadingHistory", limit, offset, getCryptedUserId());

        // runDB and runWS name their parameter inputFlags, hiding the method's own inputFlags;
        // inside them it means the flags passed to the job.
        Scheduler<Callback<List<ReadingHistoryEntry>>, List<ReadingHistoryEntry>>.Job job =
                Objects.requireNonNull(_retrieveReadingHistoryScheduler).new Job(taskId, inputFlags) {
                    @Override
                    public void runDB(final int inputFlags) {
                        // Unlike the other runDB paths, this database read answers through a
                        // listener, and it takes offset before limit.
                        _kkController.getAllReadingHistoryFromDatabase(offset, limit, new KioskKitReadingHistoryEntryListener() {
                            @Override
                            public void onUserDataRetrieved(int index, int sourceTotal, int statuses, @Nullable List<ReadingHistoryEntry> itemsCollection) {
                                int addFlg = inputFlags;
                                if ((statuses & MORE_ITEMS_AVAILABLE) == MORE_ITEMS_AVAILABLE) {
                                    addFlg = inputFlags | MORE_ITEMS_AVAILABLE;
                                }

                                cacheAndNotify(itemsCollection, addFlg, ConnectionError.NO_ERROR);
                            }
                        });
                    }

                    @Override
                    public void runWS(final int inputFlags) {

                        // The web request also takes offset before limit; each RemoteUserData in
                        // its answer is wrapped into a ReadingHistoryEntry.
                        _kkController.requestAllRemoteUserData(RemoteUserDataInfo.Types.READING_HISTORY, offset, limit, new KioskKitRemoteUserDataRetrievedListener() {
                            @Override
                            public void onUserDataRetrieved(@NonNull RemoteUserDataInfo.Types type, int index, int sourceTotal, int statuses, @NonNull ConnectionError connectionError, @Nullable Collection<RemoteUserData> itemsCollection) {

                                int addFlg = inputFlags;
                                if ((statuses & MORE_ITEMS_AVAILABLE) == MORE_ITEMS_AVAILABLE) {
                                    addFlg = inputFlags | MORE_ITEMS_AVAILABLE;
                                }

                                // Only a NoError answer yields entries; any other error type is
                                // passed on with a null list but still keeps the more-items bit.
                                if (connectionError.getType().equals(ConnectionError.ConnectionErrorType.NoError)) {

                                    // A successful answer with no collection goes out as null with
                                    // NO_ERROR, not as an empty list.
                                    if (itemsCollection == null) {
                                        cacheAndNotify(null, addFlg, ConnectionError.NO_ERROR);
                                    } else {
                                        // Presized to the collection's size; entries follow the
                                        // collection's iteration order.
                                        List<ReadingHistoryEntry> readingHistoryWSList = new ArrayList<>(itemsCollection.size());
                                        for (RemoteUserData remoteUserData : itemsCollection) {
                                            readingHistoryWSList.add(new ReadingHistoryEntry(remoteUserData));
                                        }

                                        cacheAndNotify(readingHistoryWSList, addFlg, ConnectionError.NO_ERROR);
                                    }

                                } else {
                                    cacheAndNotify(null, addFlg, connectionError);
                                }
                            }
                        });
                    }

                    @Override
                    public void notifyCB(Callback<List<ReadingHistoryEntry>> callback, List<ReadingHistoryEntry> readingHistoryEntries, int flags, @NonNull ConnectionError connectionError) {
                        callback.callback(readingHistoryEntries, flags, connectionError);
                    }
                };

        _retrieveReadingHistoryScheduler.schedule(taskId, inputFlags, job, callback);

    }

    @Override
    public void deleteReadingHistoryEntries(@NonNull List<String> remoteIds) {
        // Deletes by remote key first, then clears only the reading history scheduler's cache; the
        // issue schedulers are left as they are.
        _kkController.deleteRemoteUserDataByKeys(RemoteUserDataInfo.Types.READING_HISTORY, remoteIds);
        _retrieveReadingHistoryScheduler.clearCache();
    }

    @Override
    public void invalidateRequestCache() {
        // Clears the requests cache of all seven schedulers; their queries caches are left to
        // invalidateQueriesCache.
        _retrieveIssueScheduler.clearRequestsCache();
        _retrieveIssuesScheduler.clearRequestsCache();
        _retrieveIssuesForTitleScheduler.clearRequestsCache();
        _retrieveIssuesWithIDAndLimitScheduler.clearRequestsCache();
        _retrieveIssuesWithSearchTermScheduler.clearRequestsCache();
        _retrieveLatestIssuesForTitleIDsScheduler.clearRequestsCache();
        _retrieveReadingHistoryScheduler.clearRequestsCache();
    }

    @Override
    public void invalidateQueriesCache() {
        // Same seven schedulers, clearing only their queries cache.
        _retrieveIssueScheduler.clearQueriesCache();
        _retrieveIssuesScheduler.clearQueriesCache();
        _retrieveIssuesForTitleScheduler.clearQueriesCache();
        _retrieveIssuesWithIDAndLimitScheduler.clearQueriesCache();
        _retrieveIssuesWithSearchTermScheduler.clearQueriesCache();
        _retrieveLatestIssuesForTitleIDsScheduler.clearQueriesCache();
        _retrieveReadingHistoryScheduler.clearQueriesCache();
    }

    @Override
    public void invalidateReadingHistoryCache() {
        // Full clear of the reading history scheduler alone, the same call
        // deleteReadingHistoryEntries makes after a delete.
        _retrieveReadingHistoryScheduler.clearCache();
    }

    /**
     * Generates a unique id to identify a request using its parameters
     *
     * @param requestParams list of parameters that will describe this request
     * @return unique request id
     */
    private String getTaskId(Object... requestParams) {
        // Parameters are joined with single spaces, so ("retrieveIssue", "42", "u") gives
        // "retrieveIssue 42 u"; any two requests whose joined text matches share one task.
        return StringUtils.join(requestParams, " ");
    }
}

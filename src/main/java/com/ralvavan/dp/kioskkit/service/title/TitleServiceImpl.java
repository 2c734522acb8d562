/*
 * Serves kiosk title and issue lookups by wrapping each request in a Scheduler Job on top of
 * KioskKitController. Each retrieval method builds a task id from a label and its arguments. It
 * then creates a Job whose runDB hook reads through the controller's local database methods and
 * whose runWS hook calls the matching controller web request. Both hooks send their result to
 * cacheAndNotify with the flags they were given, and notifyCB forwards data, flags and error
 * unchanged to the caller's Callback. The job is scheduled on the scheduler that created it,
 * together with the callback. The favorite methods and the user id accessor call the controller
 * directly, and the invalidate methods clear the schedulers' request and query caches.
 */
package com.ralvavan.dp.kioskkit.service.title;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.dp.connection.ConnectionGlobals;
import com.ralvavan.dp.connection.ConnectionManager;
import com.ralvavan.dp.connection.callback.Callback;
import com.ralvavan.dp.connection.model.SourceInfo;
import com.ralvavan.dp.connection.request.manager.SearchRequestManager;
import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.dp.kioskkit.listener.KioskKitCategoriesListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitIssueAndSourceListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitIssuesListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitTitleListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitTitlesSearchListener;
import com.ralvavan.dp.kioskkit.listener.title.CallbackTitlesPaginated;
import com.ralvavan.dp.kioskkit.model.Category;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskkit.service.Scheduler;
import com.ralvavan.dp.kioskkit.service.title.interfaces.TitleServiceInterface;
import com.ralvavan.dp.kioskkit.service.title.listener.TitleServiceListener;
import com.ralvavan.utils.StringUtils;
import com.ralvavan.utils.service.error.ConnectionError;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Keeps one Scheduler per kind of request, so each kind is scheduled and cached on its own
 * instance; the two retrieveTitlesInCategory overloads are the exception and share one.
 */
public class TitleServiceImpl implements TitleServiceInterface {

    private static final String TAG = "TitleServiceImpl";

    private KioskKitController _kkController;
    private Context _context;

    /**
     * Each scheduler is typed by the Callback and payload of one request kind. Jobs are built as
     * inner objects of a scheduler, and every method here schedules a job on the same scheduler
     * instance that created it.
     */
    Scheduler<Callback<Title>, Title> _retrieveTitleByBundleIdscheduler = new Scheduler<>();
    Scheduler<Callback<List<Title>>, List<Title>> _retrieveTitlesByBundleIDsScheduler = new Scheduler<>();
    Scheduler<Callback<List<Title>>, List<Title>> _retrieveTitlesForBundleIDScheduler = new Scheduler<>();
    Scheduler<Callback<List<Title>>, List<Title>> _retrieveTitlesByIDScheduler = new Scheduler<>();
    Scheduler<Callback<List<Issue>>, List<Issue>> _retrieveIssuesAndSourcesForTitleIDScheduler = new Scheduler<>();
    Scheduler<Callback<List<Issue>>, List<Issue>> _retrieveLatestIssuesForTitleIDScheduler = new Scheduler<>();
    Scheduler<Callback<List<Title>>, List<Title>> _retrieveTitlesInCategoryScheduler = new Scheduler<>();
    Scheduler<Callback<List<Title>>, List<Title>> _retrieveTitlesBySearchTermScheduler = new Scheduler<>();
    Scheduler<Callback<List<Title>>, List<Title>> _retrieveTitlesScheduler = new Scheduler<>();

    private SearchRequestManager _searchRequestManager;

    /**
     * Takes the controller and the connection manager from getInstance calls with the given
     * context, so all data access in this class goes through that shared controller.
     */
    public TitleServiceImpl(Context context) {
        this._context = context;
        this._kkController = KioskKitController.getInstance(_context);
        this._searchRequestManager =
                new SearchRequestManager(ConnectionManager.getInstance(_context));
    }

    /**
     * Same path as retrieveTitles, but with withPurchases set to true, so both the database read
     * and the web request use their purchase-aware variants.
     */
    @Override
    public void retrieveTitlesWithPurchases(int requestOption, int limit, int page, @NonNull Callback<List<Title>> callback) {
        retrieveTitlesInternal(requestOption, true, limit, page, callback);
    }

    @Override
    public void retrieveTitles(int requestOption, int limit, int page, @NonNull Callback<List<Title>> callback) {
        retrieveTitlesInternal(requestOption, false, limit, page, callback);
    }


    /**
     * Shared body of retrieveTitles and retrieveTitlesWithPurchases. withPurchases picks the
     * controller method in runDB and is forwarded to the web request in runWS. limit and page are
     * captured by the anonymous Job, so each scheduled job keeps the values it was created with.
     */
    private void retrieveTitlesInternal(int requestOption, boolean withPurchases,
                                        int limit, int page, @NonNull Callback<List<Title>> callback) {

        // The key is built from the label plus limit and page. For example, limit 20 and page 2
        // give hints "retrieveTitlesLimited", 20, 2.
        final String taskId = getTaskId("retrieveTitlesLimited", limit, page);
        // Tests bit 0x400 of requestOption. For example, requestOption 0x401 gives 0x400 > 0, so
        // the result is true, while 0x001 gives 0, so it is false. Only runWS uses the result, as
        // the clearDifferences argument of the web request.
        final boolean clearDifferences =
                (requestOption & 0x400)
                        > 0;

        Scheduler<Callback<List<Title>>, List<Title>>.Job job = _retrieveTitlesScheduler.new Job(taskId, requestOption) {

            @Override
            public void runDB(int flags) {
                // The controller's list readers take long arguments, so the int limit and page are
                // widened here. A database read always reports NO_ERROR.
                List<Title> titles;
                if (withPurchases) {
                    titles = _kkController.getTitlesWithPurchases(((long) limit), (long) page);
                } else {
                    titles = _kkController.getTitles(((long) limit), (long) page);
                }
                cacheAndNotify(titles, flags, ConnectionError.NO_ERROR);
            }

            @Override
            public void runWS(int flags) {
                // The results arrive asynchronously through the TitleServiceListener. Only
                // onRequestTitlesGot forwards them, carrying the flags this runWS call received.
                _kkController.requestAllTitlesFromService(withPurchases, Integer.valueOf(limit), Integer.valueOf(page), clearDifferences, new TitleServiceListener() {
                    @Override
                    public void onRequestTitlesGot(@NonNull List<Title> titles, @Nullable ConnectionError error) {
                        // notifyCB declares its error @NonNull, so a null error from the
                        // controller is turned into NO_ERROR before it reaches the caller.
                        ConnectionError err = (error == null) ? ConnectionError.NO_ERROR : error;
                        cacheAndNotify(titles, flags, err);
                    }

                    // Single-title results are not forwarded. This job notifies only from the list
                    // callback.
                    @Override
                    public void onRequestTitleGot(@Nullable Title title, @Nullable ConnectionError error) {
                    }
                });
            }

            // Passes data, flags and error to the caller's Callback unchanged. Every Job in this
            // class has the same pass-through notifyCB.
            @Override
            public void notifyCB(Callback<List<Title>> callback, List<Title> data, int flags, @NonNull ConnectionError error) {
                callback.callback(data, flags, error);
            }
        };

        _retrieveTitlesScheduler.schedule(taskId, requestOption, job, callback);
    }

    /**
     * The task id depends only on the search term, so repeated searches for the same term get the
     * same key on _retrieveTitlesBySearchTermScheduler.
     */
    @Override
    public void retrieveTitlesBySearchTerm(@NonNull String searchTerm, int requestOption, @NonNull Callback<List<Title>> callback) {
        final String taskId = getTaskId("retrieveTitlesBySearchTerm", searchTerm);

        Scheduler<Callback<List<Title>>, List<Title>>.Job job = _retrieveTitlesBySearchTermScheduler.new Job(taskId, requestOption) {

            @Override
            public void runDB(int flags) {
                // Searches the local database with the same term. The result is reported with
                // NO_ERROR whatever it contains.
                List<Title> items = _kkController.performLocalTitleSearchWithTerm(searchTerm);
                cacheAndNotify(items, flags, ConnectionError.NO_ERROR);
            }

            @Override
            public void runWS(int flags) {
                _kkController.requestTitlesWithSearchTerm(searchTerm, null, new KioskKitTitlesSearchListener() {
                    @Override
                    public void onTitlesWithSearchTermRetrieved(List<Title> titles, String searchTerm, ConnectionError connectionError) {
                        // Unlike retrieveTitlesInternal, the listener's error is passed as
                        // received, without mapping null to NO_ERROR.
                        cacheAndNotify(titles, flags, connectionError);
                    }
                });
            }

            @Override
            public void notifyCB(Callback<List<Title>> callback, List<Title> data, int flags, @NonNull ConnectionError error) {
                callback.callback(data, flags, error);
            }
        };

        _retrieveTitlesBySearchTermScheduler.schedule(taskId, requestOption, job, callback);
    }

    /**
     * Category lookup without paging. It passes -1 for the database limit and -1 for both page and
     * limit of the web request.
     */
    @Override
    public void retrieveTitlesInCategory(@NonNull String categoryID, int requestOption, @NonNull Callback<List<Title>> callback) {

        // The paginated overload adds limit and page to the same label and category, so the two
        // overloads get different keys on the shared _retrieveTitlesInCategoryScheduler.
        final String taskId = getTaskId("retrieveTitlesInCategory", categoryID);

        Scheduler<Callback<List<Title>>, List<Title>>.Job job = _retrieveTitlesInCategoryScheduler.new Job(taskId, requestOption) {

            @Override
            public void runDB(int flags) {
                List<Title> items = _kkController.getTitlesForCategoryFromDatabase(categoryID, -1);
                cacheAndNotify(items, flags, ConnectionError.NO_ERROR);
            }

            @Override
            public void runWS(int flags) {
                // Asks for TITLE items of the category, passing -1 for both page and limit (in
                // that argument order). The listener below turns each shape of reply into a single
                // cacheAndNotify call, or into none.
                _kkController.requestItemsForCategory(categoryID, null, -1, -1,
                        false, ConnectionGlobals.CategoryItemsType.TITLE,
                        new KioskKitCategoriesListener() {
                            @Override
                            public void onNoItems(int resultFlags,
                                                  ConnectionError error) {
                                int cctFlag = flags;
                                if ((resultFlags & 0x20000) ==
                                        0x20000) {
                                    cctFlag = cctFlag | 0x20000;
                                }
                                List<Title> emptyList = null;
                                if (ConnectionError.isSuccess(error)) {
                                    cacheAndNotify(emptyList, cctFlag, ConnectionError.NO_ERROR);
                                } else {
                                    cacheAndNotify(emptyList, cctFlag, error);
                                }
                            }

                            // A category list is the wrong shape for a title request, so the
                            // caller gets null data and a new BadParameter error. The incoming
                            // error and resultFlags are dropped. The subcategory and issue
                            // handlers below follow the same pattern with their own messages.
                            @Override
                            public void onRequestCategoriesGot(
                                    List<Category> categories, int resultFlags, ConnectionError error) {
                                int cctFlag = flags;
                                List<Title> emptyList = null;
                                ConnectionError err = new ConnectionError(ConnectionError.ConnectionErrorType.BadParameter, "requestTitlesForCategory : Expected Title category but got categories");
                                cacheAndNotify(emptyList, cctFlag, err);
                            }

                            @Override
                            public void onRequestCategoriesPersisted(
                                    List<Category> categories, int resultFlags, ConnectionError error) {
                                int cctFlag = flags;
                                List<Title> emptyList = null;
                                ConnectionError err = new ConnectionError(ConnectionError.ConnectionErrorType.BadParameter, "requestTitlesForCategory : Expected Title category but got categories");
                                cacheAndNotify(emptyList, cctFlag, err);
                            }

                            @Override
                            public void onRequestSubcategoriesGot(String parentCategoryId,
                                                                  List<Category> categories, int resultFlags,
                                                                  ConnectionError error) {
                                int cctFlag = flags;
                                List<Title> emptyList = null;
                                ConnectionError err = new ConnectionError(ConnectionError.ConnectionErrorType.BadParameter, "requestTitlesForCategory : Expected Title category but got subcategories");
                                cacheAndNotify(emptyList, cctFlag, err);
                            }

                            @Override
                            public void onRequestSubcategoriesPersisted(String parentCategoryId,
                                                                        List<Category> categories, int resultFlags,
                                                                        ConnectionError error) {
                                int cctFlag = flags;
                                List<Title> emptyList = null;
                                ConnectionError err = new ConnectionError(ConnectionError.ConnectionErrorType.BadParameter, "requestTitlesForCategory : Expected Title category but got subcategories");
                                cacheAndNotify(emptyList, cctFlag, err);
                            }

                            @Override
                            public void onRequestIssuesAndCategoriesGot(String categoryId,
                                                                        List<Issue> issues, List<Category> subCategories, int resultFlags,
                                                                        ConnectionError error) {
                                int cctFlag = flags;
                                List<Title> emptyList = null;
                                ConnectionError err = new ConnectionError(ConnectionError.ConnectionErrorType.BadParameter, "requestTitlesForCategory : Expected Title category but got issues and categories");
                                cacheAndNotify(emptyList, cctFlag, err);
                            }

                            @Override
                            public void onRequestIssuesAndCategoriesPersisted(String parentCategoryId,
                                                                              List<Issue> issues, List<Category> subCategories, int resultFlags,
                                                                              ConnectionError error) {
                                int cctFlag = flags;
                                List<Title> emptyList = null;
                                ConnectionError err = new ConnectionError(ConnectionError.ConnectionErrorType.BadParameter, "requestTitlesForCategory : Expected Title category but got issues and categories");
                                cacheAndNotify(emptyList, cctFlag, err);
                            }

                            // The only handler that delivers titles. subCategories are discarded,
                            // the 0x20000 bit of resultFlags is merged as in onNoItems, and the
                            // error is passed through as received.
                            @Override
                            public void onRequestTitlesAndCategoriesGot(String categoryId,
                                                                        List<Title> titles, List<Category> subCategories, int resultFlags,
                                                                        ConnectionError error) {
                                int cctFlag = flags;
                                if ((resultFlags & 0x20000) ==
                                        0x20000) {
                                    cctFlag = cctFlag | 0x20000;
                                }
                                cacheAndNotify(titles, cctFlag, error);
                            }

                            // The persisted variant does nothing, so a successful title reply
                            // reaches the caller once, through the Got handler above.
                            @Override
                            public void onRequestTitlesAndCategoriesPersisted(
                                    String parentCategoryId, List<Title> titles, List<Category> subCategories,
                                    int resultFlags, ConnectionError error) {
                            }

                            // Failures arrive with null data and the controller's error. The
                            // 0x20000 bit is carried over the same way as in the other handlers.
                            @Override
                            public void onError(int resultFlags, ConnectionError error) {
                                int cctFlag = flags;
                                if ((resultFlags & 0x20000) ==
                                        0x20000) {
                                    cctFlag = cctFlag | 0x20000;

                                }
                                List<Title> emptyList = null;
                                cacheAndNotify(emptyList, cctFlag, error);
                            }

                            // Metadata replies do not produce a notification for this job.
                            @Override
                            public void onIssuesMetadataGot(
                                    HashMap<String, Object> hashMap, ConnectionError error) {
                            }

                            @Override
                            public void onMetadataValuesGot(
                                    HashMap<String, Object> hashMap, ConnectionError error) {
                            }
                        });
            }

            @Override
            public void notifyCB(Callback<List<Title>> callback, List<Title> data, int flags, @NonNull ConnectionError error) {
                callback.callback(data, flags, error);
            }
        };

        // Schedules on the scheduler that the paginated overload also uses, so invalidating it
        // affects both overloads.
        _retrieveTitlesInCategoryScheduler.schedule(taskId, requestOption, job, callback);
    }

    /**
     * Paginated form of retrieveTitlesInCategory. It differs only in passing limit to the database
     * read and page and limit to the web request. The listener handlers behave the same as in the
     * unpaginated overload.
     */
    @Override
    public void retrieveTitlesInCategory(@NonNull String categoryID, int requestOption, int limit, int page, @NonNull Callback<List<Title>> callback) {

        // For example, category "c1", limit 20, page 2 give hints "retrieveTitlesInCategory",
        // "c1", 20, 2. This keeps the key apart from the unpaginated overload's two-hint key.
        final String taskId = getTaskId("retrieveTitlesInCategory", categoryID, limit, page);

        Scheduler<Callback<List<Title>>, List<Title>>.Job job = _retrieveTitlesInCategoryScheduler.new Job(taskId, requestOption) {

            @Override
            public void runDB(int flags) {
                // The local read is bounded by limit.
                List<Title> items = _kkController.getTitlesForCategoryFromDatabase(categoryID, limit);
                cacheAndNotify(items, flags, ConnectionError.NO_ERROR);
            }

            @Override
            public void runWS(int flags) {
                // page comes before limit here, the reverse of this method's own parameter order.
                _kkController.requestItemsForCategory(categoryID, null, page, limit,
                        false, ConnectionGlobals.CategoryItemsType.TITLE,
                        new KioskKitCategoriesListener() {
                            @Override
                            public void onNoItems(int resultFlags,
                                                  ConnectionError error) {
                                // Same handling as the unpaginated onNoItems: null data, NO_ERROR
                                // on success, and the 0x20000 bit of resultFlags copied into
                                // flags.
                                int cctFlag = flags;
                                if ((resultFlags & 0x20000) ==
                                        0x20000) {
                                    cctFlag = cctFlag | 0x20000;
                                }
                                List<Title> emptyList = null;
                                if (ConnectionError.isSuccess(error)) {
                                    cacheAndNotify(emptyList, cctFlag, ConnectionError.NO_ERROR);
                                } else {
                                    cacheAndNotify(emptyList, cctFlag, error);
                                }
                            }

                            @Override
                            public void onRequestCategoriesGot(
                                    List<Category> categories, int resultFlags, ConnectionError error) {
                                int cctFlag = flags;
                                List<Title> emptyList = null;
                                ConnectionError err = new ConnectionError(ConnectionError.ConnectionErrorType.BadParameter, "requestTitlesForCategory : Expected Title category but got categories");
                                cacheAndNotify(emptyList, cctFlag, err);
                            }

                            @Override
                            public void onRequestCategoriesPersisted(
                                    List<Category> categories, int resultFlags, ConnectionError error) {
                                int cctFlag = flags;
                                List<Title> emptyList = null;
                                ConnectionError err = new ConnectionError(ConnectionError.ConnectionErrorType.BadParameter, "requestTitlesForCategory : Expected Title category but got categories");
                                cacheAndNotify(emptyList, cctFlag, err);
                            }

                            @Override
                            public void onRequestSubcategoriesGot(String parentCategoryId,
                                                                  List<Category> categories, int resultFlags,
                                                                  ConnectionError error) {
                                int cctFlag = flags;
                                List<Title> emptyList = null;
                                ConnectionError err = new ConnectionError(ConnectionError.ConnectionErrorType.BadParameter, "requestTitlesForCategory : Expected Title category but got subcategories");
                                cacheAndNotify(emptyList, cctFlag, err);
                            }

                            @Override
                            public void onRequestSubcategoriesPersisted(String parentCategoryId,
                                                                        List<Category> categories, int resultFlags,
                                                                        ConnectionError error) {
                                int cctFlag = flags;
                                List<Title> emptyList = null;
                                ConnectionError err = new ConnectionError(ConnectionError.ConnectionErrorType.BadParameter, "requestTitlesForCategory : Expected Title category but got subcategories");
                                cacheAndNotify(emptyList, cctFlag, err);
                            }

                            @Override
                            public void onRequestIssuesAndCategoriesGot(String categoryId,
                                                                        List<Issue> issues, List<Category> subCategories, int resultFlags,
                                                                        ConnectionError error) {
                                int cctFlag = flags;
                                List<Title> emptyList = null;
                                ConnectionError err = new ConnectionError(ConnectionError.ConnectionErrorType.BadParameter, "requestTitlesForCategory : Expected Title category but got issues and categories");
                                cacheAndNotify(emptyList, cctFlag, err);
                            }

                            @Override
                            public void onRequestIssuesAndCategoriesPersisted(String parentCategoryId,
                                                                              List<Issue> issues, List<Category> subCategories, int resultFlags,
                                                                              ConnectionError error) {
                                int cctFlag = flags;
                                List<Title> emptyList = null;
                                ConnectionError err = new ConnectionError(ConnectionError.ConnectionErrorType.BadParameter, "requestTitlesForCategory : Expected Title category but got issues and categories");
                                cacheAndNotify(emptyList, cctFlag, err);
                            }

                            @Override
                            public void onRequestTitlesAndCategoriesGot(String categoryId,
                                                                        List<Title> titles, List<Category> subCategories, int resultFlags,
                                                                        ConnectionError error) {
                                // The only handler in this overload that hands titles to the
                                // caller. The error is forwarded as received.
                                int cctFlag = flags;
                                if ((resultFlags & 0x20000) ==
                                        0x20000) {
                                    cctFlag = cctFlag | 0x20000;
                                }
                                cacheAndNotify(titles, cctFlag, error);
                            }

                            @Override
                            public void onRequestTitlesAndCategoriesPersisted(
                                    String parentCategoryId, List<Title> titles, List<Category> subCategories,
                                    int resultFlags, ConnectionError error) {
                            }

                            @Override
                            public void onError(int resultFlags, ConnectionError error) {
                                // Errors are forwarded with null data, keeping the 0x20000 bit
                                // from resultFlags.
                                int cctFlag = flags;
                                if ((resultFlags & 0x20000) ==
                                        0x20000) {
                                    cctFlag = cctFlag | 0x20000;
                                }
                                List<Title> emptyList = null;
                                cacheAndNotify(emptyList, cctFlag, error);
                            }

                            @Override
                            public void onIssuesMetadataGot(
                                    HashMap<String, Object> hashMap, ConnectionError error) {
                            }

                            @Override
                            public void onMetadataValuesGot(
                                    HashMap<String, Object> hashMap, ConnectionError error) {
                            }
                        });
            }

            @Override
            public void notifyCB(Callback<List<Title>> callback, List<Title> data, int flags, @NonNull ConnectionError error) {
                callback.callback(data, flags, error);
            }
        };

        _retrieveTitlesInCategoryScheduler.schedule(taskId, requestOption, job, callback);
    }

    /**
     * fromDate may be null. It is included in the task id, so calls with different dates for the
     * same title get different keys.
     */
    @Override
    public void retrieveLatestIssuesForTitleID(@NonNull String titleID, @Nullable Date fromDate, int requestOption, @NonNull Callback<List<Issue>> callback) {
        final String taskId = getTaskId("retrieveLatestIssuesForTitleID", titleID, fromDate);

        List<String> idList = new ArrayList<>(1);
        idList.add(titleID);

        Scheduler<Callback<List<Issue>>, List<Issue>>.Job job = _retrieveLatestIssuesForTitleIDScheduler.new Job(taskId, requestOption) {

            @Override
            public void runDB(int flags) {
                // The database read receives the same titleID and fromDate as the web request.
                List<Issue> items = _kkController.getLatestIssueForTitleWithIdFromDatabase(titleID, fromDate);
                cacheAndNotify(items, flags, ConnectionError.NO_ERROR);
            }

            @Override
            public void runWS(int flags) {
                // The listener's Title argument is ignored, and only the issue list is forwarded.
                // The trailing false is passed as given to the controller.
                _kkController.requestLatestIssueForTitleWithId(titleID, fromDate, new KioskKitIssuesListener() {
                    @Override
                    public void onIssuesUpdated(Title title, List<Issue> issues, ConnectionError error) {
                        cacheAndNotify(issues, flags, error);
                    }
                }, false);
            }

            @Override
            public void notifyCB(Callback<List<Issue>> callback, List<Issue> data, int flags, @NonNull ConnectionError error) {
                callback.callback(data, flags, error);
            }
        };

        _retrieveLatestIssuesForTitleIDScheduler.schedule(taskId, requestOption, job, callback);
    }

    /**
     * Fetches the issue for a title. Both paths produce a List<Issue> so they share one callback
     * type.
     */
    @Override
    public void retrieveIssueAndSourcesForTitleID(@NonNull String titleID, int requestOption, @NonNull Callback<List<Issue>> callback) {
        final String taskId = getTaskId("retrieveIssuesAndSourcesForTitleID", titleID);

        List<String> idList = new ArrayList<>(1);
        idList.add(titleID);

        Scheduler<Callback<List<Issue>>, List<Issue>>.Job job = _retrieveIssuesAndSourcesForTitleIDScheduler.new Job(taskId, requestOption) {

            @Override
            public void runDB(int flags) {
                // The local read asks for at most one issue for the title, matching the single
                // issue the web path returns.
                List<Issue> items = _kkController.getIssueForTitleWithIdAndlimit(titleID, 1);
                cacheAndNotify(items, flags, ConnectionError.NO_ERROR);
            }

            @Override
            public void runWS(int flags) {
                _kkController.requestIssueAndSourceForTitle(titleID, new KioskKitIssueAndSourceListener() {
                    @Override
                    public void onIssueAndSourceRetrieved(Issue issueForTitle,
                                                          SourceInfo sourceInfo, ConnectionError connectionError) {
                        // Wraps the single issue in a one-element list. The SourceInfo from the
                        // listener is not passed on.
                        List<Issue> issues = new ArrayList<>();
                        issues.add(issueForTitle);
                        cacheAndNotify(issues, flags, connectionError);
                    }
                });
            }

            @Override
            public void notifyCB(Callback<List<Issue>> callback, List<Issue> data, int flags, @NonNull ConnectionError error) {
                callback.callback(data, flags, error);
            }
        };

        _retrieveIssuesAndSourcesForTitleIDScheduler.schedule(taskId, requestOption, job, callback);
    }

    /**
     * Looks up a single Title. Unlike the list methods, this scheduler's payload is a Title, not a
     * List.
     */
    @Override
    public void retrieveTitleByBundleID(@NonNull String bundleID, int requestOption, @NonNull Callback<Title> callback) {
        final String taskId = getTaskId("retrieveTitleByBundleID", bundleID);

        Scheduler<Callback<Title>, Title>.Job job = _retrieveTitleByBundleIdscheduler.new Job(taskId, requestOption) {

            @Override
            public void runDB(int flags) {
                // The database lookup passes the bundle id to getTitleWithId.
                Title item = _kkController.getTitleWithId(bundleID);
                cacheAndNotify(item, flags, ConnectionError.NO_ERROR);
            }

            @Override
            public void runWS(int flags) {
                _kkController.requestTitleByBundleId(bundleID, new KioskKitTitleListener() {
                    // List results do not notify this job. Only onTitleUpdated below delivers the
                    // title.
                    @Override
                    public void onTitlesUpdated(List<Title> titles, ConnectionError connectionError) {

                    }

                    @Override
                    public void onTitleUpdated(Title title, ConnectionError connectionError) {
                        cacheAndNotify(title, flags, connectionError);
                    }
                });
            }

            @Override
            public void notifyCB(Callback<Title> callback, Title data, int flags, @NonNull ConnectionError error) {
                callback.callback(data, flags, error);
            }
        };

        _retrieveTitleByBundleIdscheduler.schedule(taskId, requestOption, job, callback);
    }

    /**
     * The task id uses only the label and the bundleIDs list, given as a single hint.
     * withPurchases, limit and offset are captured by the job but are not part of the key.
     */
    @Override
    public void retrieveTitlesByBundleIDs(@NonNull List<String> bundleIDs, boolean withPurchases, int limit, int offset, int requestOption, @NonNull Callback<List<Title>> callback) {
        final String taskId = getTaskId("retrieveTitlesByBundleIDs", bundleIDs);
        // Same bit test as in retrieveTitlesInternal: bit 0x400 of requestOption becomes the
        // clearDifferences argument of the web request.
        final boolean clearDifferences =
                (requestOption & 0x400)
                        > 0;

        Scheduler<Callback<List<Title>>, List<Title>>.Job job = _retrieveTitlesByBundleIDsScheduler.new Job(taskId, requestOption) {

            @Override
            public void runDB(int flags) {
                // The local read uses the same ids, purchase switch, limit and offset as the web
                // request.
                List<Title> items = _kkController.getTitlesByBundleIDsFromDatabase(bundleIDs, withPurchases, limit, offset);
                cacheAndNotify(items, flags, ConnectionError.NO_ERROR);
            }

            @Override
            public void runWS(int flags) {
                _kkController.requestTitlesByBundleIDs(bundleIDs, withPurchases, limit,
                        offset, clearDifferences, new CallbackTitlesPaginated() {
                            @Override
                            public void callback(List<Title> titles, boolean hasNext, ConnectionError error) {
                                // A reply with hasNext true is marked by OR-ing 0x20000 into
                                // flags. For example, flags 0x1 become 0x20001, and without
                                // hasNext they stay 0x1. The category methods merge the same bit
                                // from resultFlags.
                                int cbFlag = hasNext ?
                                        flags | 0x20000
                                        : flags;
                                cacheAndNotify(titles, cbFlag, error);
                            }
                        });
            }

            @Override
            public void notifyCB(Callback<List<Title>> callback, List<Title> data, int flags, @NonNull ConnectionError error) {
                callback.callback(data, flags, error);
            }
        };

        _retrieveTitlesByBundleIDsScheduler.schedule(taskId, requestOption, job, callback);
    }

    /**
     * Answers synchronously from the local database through the controller. No scheduler is
     * involved.
     */
    @Override
    public boolean isFavorite(@NonNull String titleId) {
        return _kkController.checkFavoriteTitleFromDatabase(titleId);
    }

    /**
     * Picks the controller's activate or deactivate call from the boolean. The method returns
     * nothing and reports no result.
     */
    @Override
    public void setFavorite(@NonNull String titleId, boolean favorite) {
        if (favorite) {
            _kkController.activateFavoriteTitleByID(titleId);
        } else {
            _kkController.deactivateFavoriteTitleByID(titleId);
        }
    }

    /**
     * Calls clearRequestsCache on each scheduler listed below. It leaves the query caches alone,
     * which invalidateQueriesCache clears.
     */
    @Override
    public void invalidateRequestCache() {
        _retrieveTitlesByBundleIDsScheduler.clearRequestsCache();
        _retrieveTitlesForBundleIDScheduler.clearRequestsCache();
        _retrieveTitlesByIDScheduler.clearRequestsCache();
        _retrieveIssuesAndSourcesForTitleIDScheduler.clearRequestsCache();
        _retrieveLatestIssuesForTitleIDScheduler.clearRequestsCache();
        _retrieveTitlesInCategoryScheduler.clearRequestsCache();
        _retrieveTitlesBySearchTermScheduler.clearRequestsCache();
        _retrieveTitlesScheduler.clearRequestsCache();
    }

    /**
     * Calls clearQueriesCache on the same schedulers that invalidateRequestCache covers.
     */
    @Override
    public void invalidateQueriesCache() {
        _retrieveTitlesByBundleIDsScheduler.clearQueriesCache();
        _retrieveTitlesForBundleIDScheduler.clearQueriesCache();
        _retrieveTitlesByIDScheduler.clearQueriesCache();
        _retrieveIssuesAndSourcesForTitleIDScheduler.clearQueriesCache();
        _retrieveLatestIssuesForTitleIDScheduler.clearQueriesCache();
        _retrieveTitlesInCategoryScheduler.clearQueriesCache();
        _retrieveTitlesBySearchTermScheduler.clearQueriesCache();
        _retrieveTitlesScheduler.clearQueriesCache();
    }

    /**
     * Clears the query caches first and then the request caches, using the two methods above.
     */
    @Override
    public void invalidateCaches() {
        invalidateQueriesCache();
        invalidateRequestCache();
    }

    /**
     * Builds a scheduler key by passing all hints and a single-space separator to
     * StringUtils.join. Keys are therefore only as distinct as the hints: two calls with equal
     * hints produce equal keys.
     */
    private String getTaskId(Object... hints) {
        return StringUtils.join(hints, " ");
    }

	/**
	 * Reads the value through the controller's user data and its account. None of the links in the
	 * chain is null-checked here.
	 */
	public String getCryptedUserId() {
		return _kkController.getUserData().getAccount().getCryptedMail();
	}
}

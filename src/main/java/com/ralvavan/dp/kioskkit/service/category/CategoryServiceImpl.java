package com.ralvavan.dp.kioskkit.service.category;

import android.content.Context;
import android.support.annotation.NonNull;

import com.ralvavan.dp.connection.ConnectionGlobals;
import com.ralvavan.dp.connection.callback.Callback;
import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.dp.kioskkit.listener.KioskKitCategoriesListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitCategoriesSearchListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitCategoryListener;
import com.ralvavan.dp.kioskkit.model.Category;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskkit.service.Scheduler;
import com.ralvavan.dp.kioskkit.service.category.interfaces.CategoryServiceInterface;
import com.ralvavan.utils.StringUtils;
import com.ralvavan.utils.service.error.ConnectionError;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * Holds one Scheduler per request kind, and each method schedules its jobs only on its own
 * scheduler; each Job is created as an inner instance of the same scheduler it is later passed to.
 */
public class CategoryServiceImpl implements CategoryServiceInterface {

    private static final String TAG = CategoryServiceImpl.class.getSimpleName();
    /**
     * Name of the SharedPreferences file that holds the navigation menu category ids, opened with
     * mode 0 both when the ids are read and when they are written.
     */
    protected static final String CAT_SERVICE_SHARED_PREF = "CAT_SERVICE_SHARED_PREF";
    /**
     * For SharedPreferences
     */
    public static final String NAV_MENU_CATEGORY_SET_KEY = "NAV_MENU_CATEGORY_SET_KEY";
    
    /**
     * Obtained once in the constructor from KioskKitController.getInstance; every runDB and runWS
     * in this class goes through it for database reads and web-service requests.
     */
    private KioskKitController _kkController;

    /**
     * Scheduler for single-category lookups; unlike the others its result type is one Category
     * rather than a list, and neither invalidate method clears it.
     */
    Scheduler<Callback<Category>, Category> _retrieveCategoryByIdScheduler = new Scheduler<>();
    /**
     * Scheduler for the navigation menu request; like the single-id scheduler it is left out of
     * invalidateRequestCache and invalidateQueriesCache.
     */
    Scheduler<Callback<List<Category>>, List<Category>> _retrieveCategoriesForNavigationMenuScheduler = new Scheduler<>();
    /**
     * Scheduler for term searches, used by retrieveCategoriesBySearchTerm and cleared by both
     * invalidate methods.
     */
    Scheduler<Callback<List<Category>>, List<Category>> _retrieveCategoriesBySearchTerm = new Scheduler<>();
    /**
     * Scheduler for subcategory pages; both overloads of retrieveSubcategoriesInCategory end up
     * scheduling on it.
     */
    Scheduler<Callback<List<Category>>, List<Category>> _retrieveSubcategoriesInCategoryScheduler = new Scheduler<>();
    /**
     * Scheduler for pages of root categories, cleared by both invalidate methods.
     */
    Scheduler<Callback<List<Category>>, List<Category>> _retrieveAllRootCategoriesScheduler = new Scheduler<>();
    /**
     * Scheduler for lookups of several ids at once, used by retrieveCategories and cleared by both
     * invalidate methods.
     */
    Scheduler<Callback<List<Category>>, List<Category>> _retrieveCategoryByIDsScheduler = new Scheduler<>();

    /**
     * Kept so the navigation menu job can read and write the CAT_SERVICE_SHARED_PREF file; it is
     * also the context given to the controller lookup.
     */
    private Context _context;

    /**
     * Field initialisers run before this body, so all six schedulers already exist when the
     * controller is fetched; a job can only meet a null scheduler if a package-private field is
     * reassigned later.
     */
    public CategoryServiceImpl(Context context) {
        _context = context;
        _kkController = KioskKitController.getInstance(_context);
    }

    /**
     * Fetches one category by id. On the web path only onRequestCategoryByIdGot reaches
     * cacheAndNotify; the persisted notice is left empty, so the fetched category is what the
     * caller receives.
     */
    @Override
    public void retrieveCategory(@NonNull final String categoryId, final int flags, @NonNull Callback<Category> callback) {
        // Parts are the method name and the category id, for example "retrieveCategory" and "42";
        // flags are not part of the id, and the same id goes to the Job and to schedule below.
        String taskId = getTaskId("retrieveCategory", categoryId);
        // requireNonNull throws NullPointerException here, before any job exists or anything is
        // scheduled, if the scheduler field has been set to null; the .new syntax binds the Job to
        // that scheduler instance.
        Scheduler<Callback<Category>, Category>.Job job = Objects.requireNonNull(_retrieveCategoryByIdScheduler).new Job(taskId, flags) {
            @Override
            public void runDB(int flags) {
                // Reads from the database only, and whatever the controller returns is passed on
                // with NO_ERROR, so a category absent from the database is not turned into an
                // error on this path.
                Category categoryInDB = _kkController.getCategoryWithIdFromDatabase(categoryId);
                cacheAndNotify(categoryInDB, flags, ConnectionError.NO_ERROR);
            }

            @Override
            public void runWS(final int flags) {
                // The anonymous listener captures categoryId and the job's flags, so the values in
                // place when the request was made are the ones used when the answer arrives.
                _kkController.requestCategoryByID(categoryId, new KioskKitCategoryListener() {
                    @Override
                    public void onRequestCategoryByIdPersisted(Category category, ConnectionError error) {
                        /* Nothing */
                    }

                    @Override
                    public void onRequestCategoryByIdGot(Category category, ConnectionError error) {
                        // Flags here are the job's own; unlike the list requests, no bit is taken
                        // from the response, and the received error is forwarded unchanged with
                        // the category.
                        cacheAndNotify(category, flags, error);
                    }
                });
            }

            // Passes result, flags and error through unchanged, so any mapping of errors must
            // already be done before cacheAndNotify is called; every job in this class implements
            // notifyCB the same way.
            @Override
            public void notifyCB(Callback<Category> callback, Category result, int flags, @NonNull ConnectionError error) {
                callback.callback(result, flags, error);
            }
        };
        // The method returns nothing, so the result reaches the caller only through this callback.
        _retrieveCategoryByIdScheduler.schedule(taskId, flags, job, callback);
    }

    /**
     * Fetches several categories by id. On the web path only onRequestCategoriesGot delivers data;
     * every other callback kind, including onError and onNoItems, is turned into a BadParameter
     * error with a null result, and the error the controller sent is dropped.
     */
    @Override
    public void retrieveCategories(@NonNull final List<String> categoryIds, final int flags, @NonNull Callback<List<Category>> callback) {
        // The List is passed as one element of the varargs array rather than spread into it, so
        // the task id parts are the method name and the list object itself.
        String taskId = getTaskId("retrieveCategories", categoryIds);
        Scheduler<Callback<List<Category>>, List<Category>>.Job job = Objects.requireNonNull(_retrieveCategoryByIDsScheduler).new Job(taskId, flags) {
            @Override
            public void runDB(int flags) {
                // All ids are read from the database in one call, and the result is reported with
                // NO_ERROR whatever comes back.
                List<Category> categoriesInDB = _kkController.getCategoriesWithIds(categoryIds);
                cacheAndNotify(categoriesInDB, flags, ConnectionError.NO_ERROR);
            }

            @Override
            public void runWS(final int flags) {
                // Each callback kind of the categories listener gets a body here, but only
                // onRequestCategoriesGot forwards items to the caller.
                _kkController.requestCategoriesByIDs(categoryIds, new KioskKitCategoriesListener() {
                    // The persisted notice is ignored, so the caller is notified from the fetched
                    // callback alone and not a second time for the same items.
                    @Override
                    public void onRequestCategoriesPersisted(List<Category> items, int receivedFlags, ConnectionError error) {
                        /* Nothing */
                    }

                    @Override
                    public void onRequestCategoriesGot(List<Category> items, int receivedFlags, ConnectionError error) {
                        // Example: job flags 0x1 and receivedFlags 0x20004 give newFlags 0x20001,
                        // because only the 0x20000 bit is copied and 0x4 from the response is not.
                        int newFlags = flags;
                        // Forward the 0x20000 flag if the request set it
                        if ((receivedFlags & 0x20000) == 0x20000) {
                            newFlags |= 0x20000;
                        }
                        // The received error travels with the items, so a failed fetch that still
                        // arrives through this callback reaches the caller with its own error.
                        cacheAndNotify(items, newFlags, error);
                    }

                    @Override
                    public void onRequestSubcategoriesGot(String id, List<Category> items, int receivedFlags, ConnectionError error) {
                        // A subcategory result does not match a request for categories, so items
                        // and the received error are replaced by a null result and a BadParameter
                        // error, with the job's flags and no 0x20000 bit.
                        ConnectionError newError = new ConnectionError(ConnectionError.ConnectionErrorType.BadParameter, "retrieveCategories : Expected categories but got subcategories");
                        cacheAndNotify(null, flags, newError);
                    }

                    @Override
                    public void onRequestSubcategoriesPersisted(String id, List<Category> items, int receivedFlags, ConnectionError error) {
                        // Unlike onRequestCategoriesPersisted, a persisted subcategory notice is
                        // not ignored but reported as a BadParameter error as well.
                        ConnectionError newError = new ConnectionError(ConnectionError.ConnectionErrorType.BadParameter, "retrieveCategories : Expected categories but got subcategories");
                        cacheAndNotify(null, flags, newError);
                    }

                    @Override
                    public void onRequestIssuesAndCategoriesGot(String id, List<Issue> issues, List<Category> items, int receivedFlags, ConnectionError error) {
                        // Mixed results of issues and categories are refused the same way, even
                        // though they carry a category list.
                        ConnectionError newError = new ConnectionError(ConnectionError.ConnectionErrorType.BadParameter, "retrieveCategories : Expected categories but got issues and subcategories");
                        cacheAndNotify(null, flags, newError);
                    }

                    @Override
                    public void onRequestTitlesAndCategoriesGot(String id, List<Title> titles, List<Category> items, int receivedFlags, ConnectionError error) {
                        ConnectionError newError = new ConnectionError(ConnectionError.ConnectionErrorType.BadParameter, "retrieveCategories : Expected categories but got titles and subcategories");
                        cacheAndNotify(null, flags, newError);
                    }

                    @Override
                    public void onRequestIssuesAndCategoriesPersisted(String id, List<Issue> issues, List<Category> items, int receivedFlags, ConnectionError error) {
                        ConnectionError newError = new ConnectionError(ConnectionError.ConnectionErrorType.BadParameter, "retrieveCategories : Expected categories but got issues and subcategories persisted");
                        cacheAndNotify(null, flags, newError);
                    }

                    @Override
                    public void onRequestTitlesAndCategoriesPersisted(String id, List<Title> titles, List<Category> items, int receivedFlags, ConnectionError error) {
                        ConnectionError newError = new ConnectionError(ConnectionError.ConnectionErrorType.BadParameter, "retrieveCategories : Expected categories but got titles and subcategories persisted");
                        cacheAndNotify(null, flags, newError);
                    }

                    @Override
                    public void onError(int receivedFlags, ConnectionError error) {
                        // Even a plain request error is replaced, so the caller sees BadParameter
                        // with this message instead of the controller's own error type.
                        ConnectionError newError = new ConnectionError(ConnectionError.ConnectionErrorType.BadParameter, "retrieveCategories : Expected categories but just got an error");
                        cacheAndNotify(null, flags, newError);
                    }

                    @Override
                    public void onNoItems(int receivedFlags, ConnectionError error) {
                        // An empty result is reported as BadParameter with a null list here,
                        // whereas the root and subcategory requests report no items without an
                        // error as success.
                        ConnectionError newError = new ConnectionError(ConnectionError.ConnectionErrorType.BadParameter, "retrieveCategories : Expected categories but just got no items error");
                        cacheAndNotify(null, flags, newError);
                    }

                    @Override
                    public void onMetadataValuesGot(HashMap<String, Object> values, ConnectionError error) {
                        // Metadata callbacks carry no category list and are answered with a
                        // BadParameter error like the other mismatches.
                        ConnectionError newError = new ConnectionError(ConnectionError.ConnectionErrorType.BadParameter, "retrieveCategories : Expected categories but got metadata values");
                        cacheAndNotify(null, flags, newError);
                    }

                    @Override
                    public void onIssuesMetadataGot(HashMap<String, Object> metadata, ConnectionError error) {
                        ConnectionError newError = new ConnectionError(ConnectionError.ConnectionErrorType.BadParameter, "retrieveCategories : Expected categories but got issues metadata");
                        cacheAndNotify(null, flags, newError);
                    }
                });
            }

            @Override
            public void notifyCB(Callback<List<Category>> callback, List<Category> result, int flags, @NonNull ConnectionError error) {
                callback.callback(result, flags, error);
            }
        };
        // Scheduled on the by-ids scheduler, which invalidateRequestCache and
        // invalidateQueriesCache both clear.
        _retrieveCategoryByIDsScheduler.schedule(taskId, flags, job, callback);
    }

    /**
     * Fetches a page of root categories. On the web path onRequestCategoriesGot, onError and
     * onNoItems copy the 0x20000 bit and keep the received error, while the other callback kinds
     * become BadParameter errors with a null result.
     */
    @Override
    public void retrieveAllRootCategories(final int flags, final int limit, final int offset, @NonNull Callback<List<Category>> callback) {
        // Both limit and offset enter the task id after the method name; flags do not.
        String taskId = getTaskId("retrieveAllRootCategories", limit, offset);
        Scheduler<Callback<List<Category>>, List<Category>>.Job job = Objects.requireNonNull(_retrieveAllRootCategoriesScheduler).new Job(taskId, flags) {
            @Override
            public void runDB(int flags) {
                // The database read takes limit alone; offset is used only by the web request
                // below.
                List<Category> categoriesInDB = _kkController.getAllRootCategories(limit);
                cacheAndNotify(categoriesInDB, flags, ConnectionError.NO_ERROR);
            }

            @Override
            public void runWS(final int flags) {
                // The controller takes offset before limit, the reverse of this method's parameter
                // order.
                _kkController.requestAllCategories(offset, limit, new KioskKitCategoriesListener() {
                    @Override
                    public void onRequestCategoriesPersisted(List<Category> items, int receivedFlags, ConnectionError error) {
                        /* Nothing */
                    }

                    @Override
                    public void onRequestCategoriesGot(List<Category> items, int receivedFlags, ConnectionError error) {
                        // Example: job flags 0 and receivedFlags 0x20000 give newFlags 0x20000,
                        // which is then reported with the fetched items.
                        int newFlags = flags;
                        // Forward the 0x20000 flag if the request set it
                        if ((receivedFlags & 0x20000) == 0x20000) {
                            newFlags |= 0x20000;
                        }
                        cacheAndNotify(items, newFlags, error);
                    }

                    @Override
                    public void onError(int receivedFlags, ConnectionError error) {
                        // A request error is kept as received and reported with a null list, but
                        // still with the 0x20000 bit copied when the response set it.
                        int newFlags = flags;
                        // Forward the 0x20000 flag if the request set it
                        if ((receivedFlags & 0x20000) == 0x20000) {
                            newFlags |= 0x20000;
                        }
                        cacheAndNotify(null, newFlags, error);
                    }

                    @Override
                    public void onNoItems(int receivedFlags, ConnectionError error) {
                        int newFlags = flags;

                        // Forward the 0x20000 flag if the request set it
                        if ((receivedFlags & 0x20000) == 0x20000) {
                            newFlags |= 0x20000;
                        }
                        // No items without error is reported as success
                        if (ConnectionError.isSuccess(error)) {
                            // Example: a success error with receivedFlags 0x20000 notifies a null
                            // list, NO_ERROR and the job flags with 0x20000 set; a failed error
                            // instead reaches the caller unchanged with the same null list.
                            ConnectionError newError = ConnectionError.NO_ERROR;
                            cacheAndNotify(null, newFlags, newError);
                        } else {
                            cacheAndNotify(null, newFlags, error);
                        }
                    }

                    @Override
                    public void onRequestSubcategoriesGot(String id, List<Category> items, int receivedFlags, ConnectionError error) {
                        // Mismatched callback kinds drop items and the received error and report
                        // BadParameter with the job's flags, without the 0x20000 bit.
                        ConnectionError newError = new ConnectionError(ConnectionError.ConnectionErrorType.BadParameter, "retrieveAllRootCategories : Expected categories but got subcategories");
                        cacheAndNotify(null, flags, newError);
                    }

                    @Override
                    public void onRequestSubcategoriesPersisted(String id, List<Category> items, int receivedFlags, ConnectionError error) {
                        ConnectionError newError = new ConnectionError(ConnectionError.ConnectionErrorType.BadParameter, "retrieveAllRootCategories : Expected categories but got subcategories");
                        cacheAndNotify(null, flags, newError);
                    }

                    @Override
                    public void onRequestIssuesAndCategoriesGot(String id, List<Issue> issues, List<Category> items, int receivedFlags, ConnectionError error) {
                        ConnectionError newError = new ConnectionError(ConnectionError.ConnectionErrorType.BadParameter, "retrieveAllRootCategories : Expected categories but got issues and subcategories");
                        cacheAndNotify(null, flags, newError);
                    }

                    @Override
                    public void onRequestTitlesAndCategoriesGot(String id, List<Title> titles, List<Category> items, int receivedFlags, ConnectionError error) {
                        ConnectionError newError = new ConnectionError(ConnectionError.ConnectionErrorType.BadParameter, "retrieveAllRootCategories : Expected categories but got titles and subcategories");
                        cacheAndNotify(null, flags, newError);
                    }

                    @Override
                    public void onRequestIssuesAndCategoriesPersisted(String id, List<Issue> issues, List<Category> items, int receivedFlags, ConnectionError error) {
                        ConnectionError newError = new ConnectionError(ConnectionError.ConnectionErrorType.BadParameter, "retrieveAllRootCategories : Expected categories but got issues and subcategories persisted");
                        cacheAndNotify(null, flags, newError);
                    }

                    @Override
                    public void onRequestTitlesAndCategoriesPersisted(String id, List<Title> titles, List<Category> items, int receivedFlags, ConnectionError error) {
                        ConnectionError newError = new ConnectionError(ConnectionError.ConnectionErrorType.BadParameter, "retrieveAllRootCategories : Expected categories but got titles and subcategories persisted");
                        cacheAndNotify(null, flags, newError);
                    }

                    @Override
                    public void onMetadataValuesGot(HashMap<String, Object> values, ConnectionError error) {
                        ConnectionError newError = new ConnectionError(ConnectionError.ConnectionErrorType.BadParameter, "retrieveAllRootCategories : Expected categories but metadatasValues");
                        cacheAndNotify(null, flags, newError);
                    }

                    @Override
                    public void onIssuesMetadataGot(HashMap<String, Object> metadata, ConnectionError error) {
                        ConnectionError newError = new ConnectionError(ConnectionError.ConnectionErrorType.BadParameter, "retrieveAllRootCategories : Expected categories but issuesInfo");
                        cacheAndNotify(null, flags, newError);
                    }
                });
            }

            @Override
            public void notifyCB(Callback<List<Category>> callback, List<Category> result, int flags, @NonNull ConnectionError error) {
                callback.callback(result, flags, error);
            }
        };
        _retrieveAllRootCategoriesScheduler.schedule(taskId, flags, job, callback);
    }

    /**
     * Delegates with null filters; that null is then one of the task id parts and is passed to the
     * web request as its filters.
     */
    @Override
    public void retrieveSubcategoriesInCategory(@NonNull final String categoryId, final int flags, final int limit, final int offset, @NonNull Callback<List<Category>> callback) {
        retrieveSubcategoriesInCategory(categoryId, flags, limit, offset, null, callback);
    }

    /**
     * Fetches a page of subcategories of one category, optionally filtered. filters and offset
     * reach only the web request and the task id; the database read uses categoryId and limit.
     */
    public void retrieveSubcategoriesInCategory(@NonNull final String categoryId, final int flags, final int limit, final int offset, final Map<String, Object> filters, @NonNull Callback<List<Category>> callback) {

        // Parts are the method name, categoryId, limit, offset and the filters map, so calls that
        // differ only in filters still pass different parts.
        String taskId = getTaskId("retrieveSubcategoriesInCategory", categoryId, limit, offset, filters);
        Scheduler<Callback<List<Category>>, List<Category>>.Job job = Objects.requireNonNull(_retrieveSubcategoriesInCategoryScheduler).new Job(taskId, flags) {
            @Override
            public void runDB(int flags) {
                // Database read bounded by limit, reported with NO_ERROR whatever it returns.
                List<Category> subcategoriesInDB = _kkController.getSubcategoriesForCategoryFromDatabase(categoryId, limit);
                cacheAndNotify(subcategoriesInDB, flags, ConnectionError.NO_ERROR);
            }

            @Override
            public void runWS(final int flags) {
                // The SUBCATEGORY item type is the only place this request differs in kind from
                // the others, and its data is expected in onRequestSubcategoriesGot.
                _kkController.requestItemsForCategory(categoryId, filters, offset, limit, true, ConnectionGlobals.CategoryItemsType.SUBCATEGORY, new KioskKitCategoriesListener() {
                    // Here the persisted subcategory notice is the one ignored, the reverse of the
                    // by-ids and root requests, which ignore the persisted category notice.
                    @Override
                    public void onRequestSubcategoriesPersisted(String issueId, List<Category> items, int receivedFlags, ConnectionError error) {
                        /* Nothing */
                    }

                    // The callback's categoryId parameter shadows the method's argument and is not
                    // read; subCategories is forwarded with the received error and the copied
                    // 0x20000 bit.
                    @Override
                    public void onRequestSubcategoriesGot(String categoryId, List<Category> subCategories, int receivedFlags, ConnectionError error) {
                        int newFlags = flags;
                        // Forward the 0x20000 flag if the request set it
                        if ((receivedFlags & 0x20000) == 0x20000) {
                            newFlags |= 0x20000;
                        }
                        cacheAndNotify(subCategories, newFlags, error);
                    }

                    @Override
                    public void onError(int receivedFlags, ConnectionError error) {
                        // Errors keep their received ConnectionError, with a null list and the
                        // 0x20000 bit copied as in the success case.
                        int newFlags = flags;
                        // Forward the 0x20000 flag if the request set it
                        if ((receivedFlags & 0x20000) == 0x20000) {
                            newFlags |= 0x20000;
                        }
                        cacheAndNotify(null, newFlags, error);
                    }

                    @Override
                    public void onNoItems(int receivedFlags, ConnectionError error) {
                        int newFlags = flags;

                        // Forward the 0x20000 flag if the request set it
                        if ((receivedFlags & 0x20000) == 0x20000) {
                            newFlags |= 0x20000;
                        }
                        // No items without error is reported as success
                        if (ConnectionError.isSuccess(error)) {
                            ConnectionError newError = ConnectionError.NO_ERROR;
                            cacheAndNotify(null, newFlags, newError);
                        } else {
                            cacheAndNotify(null, newFlags, error);
                        }
                    }

                    @Override
                    public void onRequestCategoriesGot(List<Category> items, int receivedFlags, ConnectionError error) {
                        // Plain category results do not match a subcategory request and are turned
                        // into BadParameter errors with a null result.
                        ConnectionError newError = new ConnectionError(ConnectionError.ConnectionErrorType.BadParameter, "retrieveSubcategoriesInCategory : Expected categories but got subcategories");
                        cacheAndNotify(null, flags, newError);
                    }

                    @Override
                    public void onRequestCategoriesPersisted(List<Category> items, int receivedFlags, ConnectionError error) {
                        // A persisted category notice is not ignored here but reported as a
                        // BadParameter error too.
                        ConnectionError newError = new ConnectionError(ConnectionError.ConnectionErrorType.BadParameter, "retrieveSubcategoriesInCategory : Expected categories but got categories");
                        cacheAndNotify(null, flags, newError);
                    }

                    @Override
                    public void onRequestIssuesAndCategoriesGot(String id, List<Issue> issues, List<Category> items, int receivedFlags, ConnectionError error) {
                        ConnectionError newError = new ConnectionError(ConnectionError.ConnectionErrorType.BadParameter, "retrieveSubcategoriesInCategory : Expected subcategories but got issues and subcategories");
                        cacheAndNotify(null, flags, newError);
                    }

                    @Override
                    public void onRequestTitlesAndCategoriesGot(String id, List<Title> titles, List<Category> items, int receivedFlags, ConnectionError error) {
                        ConnectionError newError = new ConnectionError(ConnectionError.ConnectionErrorType.BadParameter, "retrieveSubcategoriesInCategory : Expected subcategories but got titles and subcategories");
                        cacheAndNotify(null, flags, newError);
                    }

                    @Override
                    public void onRequestIssuesAndCategoriesPersisted(String id, List<Issue> issues, List<Category> items, int receivedFlags, ConnectionError error) {
                        ConnectionError newError = new ConnectionError(ConnectionError.ConnectionErrorType.BadParameter, "retrieveSubcategoriesInCategory : Expected subcategories but got issues and subcategories persisted");
                        cacheAndNotify(null, flags, newError);
                    }

                    @Override
                    public void onRequestTitlesAndCategoriesPersisted(String id, List<Title> titles, List<Category> items, int receivedFlags, ConnectionError error) {
                        ConnectionError newError = new ConnectionError(ConnectionError.ConnectionErrorType.BadParameter, "retrieveSubcategoriesInCategory : Expected subcategories but got titles and subcategories persisted");
                        cacheAndNotify(null, flags, newError);
                    }

                    @Override
                    public void onMetadataValuesGot(HashMap<String, Object> values, ConnectionError error) {
                        // Metadata answers are mismatches for this request as well and reach the
                        // caller only as a BadParameter error.
                        ConnectionError newError = new ConnectionError(ConnectionError.ConnectionErrorType.BadParameter, "retrieveSubcategoriesInCategory : Expected subcategories but metadatasValues");
                        cacheAndNotify(null, flags, newError);
                    }

                    @Override
                    public void onIssuesMetadataGot(HashMap<String, Object> metadata, ConnectionError error) {
                        ConnectionError newError = new ConnectionError(ConnectionError.ConnectionErrorType.BadParameter, "retrieveSubcategoriesInCategory : Expected subcategories but issuesInfo");
                        cacheAndNotify(null, flags, newError);
                    }
                });
            }

            @Override
            public void notifyCB(Callback<List<Category>> callback, List<Category> result, int flags, @NonNull ConnectionError error) {
                callback.callback(result, flags, error);
            }
        };
        // Scheduled on the subcategory scheduler, which both invalidate methods clear.
        _retrieveSubcategoriesInCategoryScheduler.schedule(taskId, flags, job, callback);
    }

    /**
     * Searches categories by term. runDB runs the controller's local search and runWS its web
     * search; both report with the job's flags unchanged, the web one with whatever error the
     * listener receives.
     */
    @Override
    public void retrieveCategoriesBySearchTerm(@NonNull final String searchTerm, final int flags, @NonNull Callback<List<Category>> callback) {
        // Parts are the method name and the term.
        String taskId = getTaskId("retrieveCategoriesBySearchTerm", searchTerm);
        Scheduler<Callback<List<Category>>, List<Category>>.Job job = Objects.requireNonNull(_retrieveCategoriesBySearchTerm).new Job(taskId, flags) {
            @Override
            public void runDB(int flags) {
                // The local search result is always paired with NO_ERROR.
                List<Category> categoriesWithSearchTerm = _kkController.performLocalCategorySearchWithTerm(searchTerm);
                cacheAndNotify(categoriesWithSearchTerm, flags, ConnectionError.NO_ERROR);
            }

            @Override
            public void runWS(final int flags) {
                // The second argument is passed as null; the search listener has a single callback
                // carrying the categories, the term searched and an error.
                _kkController.requestCategoriesWithSearchTerm(searchTerm, null, new KioskKitCategoriesSearchListener() {
                    @Override
                    public void onCategoriesWithSearchTermRetrieved(List<Category> categories, String term, ConnectionError error) {
                        // The term in the callback is not compared with searchTerm; the categories
                        // and error are forwarded as received.
                        cacheAndNotify(categories, flags, error);
                    }
                });
            }

            @Override
            public void notifyCB(Callback<List<Category>> callback, List<Category> result, int flags, @NonNull ConnectionError error) {
                callback.callback(result, flags, error);
            }
        };
        _retrieveCategoriesBySearchTerm.schedule(taskId, flags, job, callback);
    }

    /**
     * Loads the categories for the navigation menu. The web path saves the ids of fetched
     * categories in SharedPreferences, and the database path reads that saved set to load
     * categories, so the database path depends on ids stored by an earlier successful web fetch.
     */
    @Override
    public void retrieveNavigationMenuCategories(final int flags, @NonNull Callback<List<Category>> callback) {
        // The id has the method name alone, so every call of this method passes the same task id.
        String taskId = getTaskId("retrieveNavigationMenuCategories");
        Scheduler<Callback<List<Category>>, List<Category>>.Job job = Objects.requireNonNull(_retrieveCategoriesForNavigationMenuScheduler).new Job(taskId, flags) {
            @Override
            public void runDB(int flags) {
                // Mode 0 is Context.MODE_PRIVATE. Until a set has been saved the empty HashSet
                // default is returned, so getCategoriesWithIds then receives no ids; the returned
                // set is only read here.
                Set<String> navMenuCategoriesIds = _context.getSharedPreferences(CAT_SERVICE_SHARED_PREF, 0).getStringSet(NAV_MENU_CATEGORY_SET_KEY, new HashSet<>());
                // A set has no order, so the list order follows what the controller returns rather
                // than the order the web service sent.
                List<Category> navMenuCategories = _kkController.getCategoriesWithIds(navMenuCategoriesIds);
                cacheAndNotify(navMenuCategories, flags, ConnectionError.NO_ERROR);
            }

            @Override
            public void runWS(final int flags) {
                // The request takes no arguments besides the listener; limit, offset and filters
                // play no part in this path.
                _kkController.requestCategoriesForNavigationMenu(new KioskKitCategoriesListener() {
                    @Override
                    public void onRequestCategoriesPersisted(List<Category> items, int receivedFlags, ConnectionError error) {
                        // Nothing
                    }

                    @Override
                    public void onRequestCategoriesGot(List<Category> items, int receivedFlags, ConnectionError error) {
                        // Collect nav menu categories' ids
                        Set<String> navCIds = new HashSet<>();
                        // Ids are saved only when items is non-null and the error is a success;
                        // otherwise the earlier saved set stays, yet cacheAndNotify below still
                        // runs with the received items and error.
                        if (items != null && ConnectionError.isSuccess(error)) {
                            // A HashSet collapses duplicates, so items with ids a, b, a store {a,
                            // b}; the new set replaces the whole earlier one, and a successful
                            // empty list stores an empty set.
                            for (Category c : items) {
                                navCIds.add(c.getId());
                            }
                            // Save nav menu categories' ids
                            _context.getSharedPreferences(CAT_SERVICE_SHARED_PREF, 0).edit().putStringSet(NAV_MENU_CATEGORY_SET_KEY, navCIds).commit();
                        }

                        // commit writes synchronously, so the new ids are stored before the caller
                        // is notified and a later database read sees them.
                        int newFlags = flags;
                        // Forward the 0x20000 flag if the request set it
                        if ((receivedFlags & 0x20000) == 0x20000) {
                            newFlags |= 0x20000;
                        }

                        cacheAndNotify(items, newFlags, error);
                    }

                    // For the navigation menu onRequestCategoriesGot, onError and onNoItems call
                    // cacheAndNotify. None of the other callbacks below notify the caller.
                    @Override
                    public void onError(int receivedFlags, ConnectionError error) {
                        // Unlike the root and subcategory requests, errors here keep the job's
                        // flags without the 0x20000 bit, and the received error is passed on as it
                        // is.
                        cacheAndNotify(null, flags, error);
                    }

                    @Override
                    public void onIssuesMetadataGot(HashMap<String, Object> metadata, ConnectionError error) {
                    }

                    @Override
                    public void onMetadataValuesGot(HashMap<String, Object> values, ConnectionError error) {
                    }

                    @Override
                    public void onNoItems(int receivedFlags, ConnectionError error) {
                        // With a success error this notifies a null list with that same error; it
                        // is not replaced by NO_ERROR as in the root request, and no 0x20000 bit
                        // is copied.
                        cacheAndNotify(null, flags, error);
                    }

                    @Override
                    public void onRequestIssuesAndCategoriesGot(String id, List<Issue> issues, List<Category> items, int receivedFlags, ConnectionError error) {
                    }

                    @Override
                    public void onRequestIssuesAndCategoriesPersisted(String id, List<Issue> issues, List<Category> items, int receivedFlags, ConnectionError error) {
                    }

                    @Override
                    public void onRequestSubcategoriesGot(String id, List<Category> items, int receivedFlags, ConnectionError error) {
                    }

                    @Override
                    public void onRequestSubcategoriesPersisted(String id, List<Category> items, int receivedFlags, ConnectionError error) {
                    }

                    @Override
                    public void onRequestTitlesAndCategoriesGot(String id, List<Title> titles, List<Category> items, int receivedFlags, ConnectionError error) {
                    }

                    @Override
                    public void onRequestTitlesAndCategoriesPersisted(String id, List<Title> titles, List<Category> items, int receivedFlags, ConnectionError error) {
                    }
                });
            }

            @Override
            public void notifyCB(Callback<List<Category>> callback, List<Category> result, int flags, @NonNull ConnectionError error) {
                callback.callback(result, flags, error);
            }
        };
        // Scheduled on the navigation menu scheduler, which neither invalidate method clears.
        _retrieveCategoriesForNavigationMenuScheduler.schedule(taskId, flags, job, callback);
    }

    /**
     * Clears request caches of the search, subcategory, root and by-ids schedulers; the single-id
     * and navigation menu schedulers are not cleared here.
     */
    @Override
    public void invalidateRequestCache() {
        _retrieveCategoriesBySearchTerm.clearRequestsCache();
        _retrieveSubcategoriesInCategoryScheduler.clearRequestsCache();
        _retrieveAllRootCategoriesScheduler.clearRequestsCache();
        _retrieveCategoryByIDsScheduler.clearRequestsCache();
    }

    /**
     * Clears the queries cache of the same four schedulers as invalidateRequestCache; the two
     * methods touch different caches, so a caller wanting both cleared has to call both.
     */
    @Override
    public void invalidateQueriesCache() {
        _retrieveCategoriesBySearchTerm.clearQueriesCache();
        _retrieveSubcategoriesInCategoryScheduler.clearQueriesCache();
        _retrieveAllRootCategoriesScheduler.clearQueriesCache();
        _retrieveCategoryByIDsScheduler.clearQueriesCache();
    }

    /**
     * Passes every parameter to StringUtils.join with a single space as separator; callers put
     * their method name first and never include flags, so two calls differing only in flags pass
     * the same parts.
     */
    private String getTaskId(Object... parameters) {
        return StringUtils.join(parameters, " ");
    }
}

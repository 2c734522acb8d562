/*
 * Builds and queues the category-related server requests: all categories, one category, several
 * categories by id, the items inside a category, and the navigation menu. Each public method
 * follows the same path. An anonymous controller's buildData adds request fields to the default
 * map, encodes it, and stores the result under "data" in the default request map for one service.
 * The request is then built with the core URL, a cache key, the caller's flags and tag and a
 * required session, and handed to the connection manager. onResponse turns the response map into
 * model objects, while onError runs handleError, and each then calls the caller's callback, with a
 * null result on error.
 */
package com.ralvavan.dp.connection.request.manager;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.dp.connection.CCService;
import com.ralvavan.dp.connection.ConnectionGlobals;
import com.ralvavan.dp.connection.ConnectionManager;
import com.ralvavan.dp.connection.callback.Callback;
import com.ralvavan.dp.connection.model.CategoryInfo;
import com.ralvavan.dp.connection.model.IssueInfo;
import com.ralvavan.dp.connection.model.TitleInfo;
import com.ralvavan.dp.connection.model.query.CategoryQuery;
import com.ralvavan.dp.connection.request.CCRequest;
import com.ralvavan.dp.connection.request.builder.CCDictRequestBuilder;
import com.ralvavan.utils.CollectionsUtils;
import com.ralvavan.utils.service.error.ConnectionError;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Category Request Manager
 */
public class CategoryRequestManager extends RequestManager {

    /**
     * Key under which every request in this class carries the payload string produced by
     * encodeStringWithInfo.
     */
    private static final String DATA_STRING = "data";

    public CategoryRequestManager(@NonNull final ConnectionManager connectionManager) {
        super(connectionManager);
    }

    /**
     * Shared by getAllCategories, getCategoriesByIds and getNavigationMenu: reads the "categories"
     * list, where each item wraps its fields under "category", and returns one CategoryInfo per
     * item in server order. A response without "categories" falls back to the empty default list,
     * so the result is an empty list rather than null. For example,
     * {"categories":[{"category":{...}},{"category":{...}}]} gives two CategoryInfo objects.
     */
    static List<CategoryInfo> parseCategoryInfoList(Map<String, Object> res) {
        List<HashMap<String, Object>> tmpList = CollectionsUtils.optHashMapListFromMap(res, "categories", new ArrayList<HashMap<String, Object>>());
        List<CategoryInfo> ret = new ArrayList<>();
        for (HashMap<String, Object> tmpItem: tmpList) {
            // An item with no "category" map passes null on to the CategoryInfo constructor
            // instead of being skipped, so the result always has as many elements as the response
            // list has items.
            HashMap<String, Object> tmpCategory = CollectionsUtils.optHashMapFromMap(tmpItem, "category", null);
            ret.add(new CategoryInfo(tmpCategory));
        }
        return ret;
    }

    /**
     * This request is used to retrieve all categories information <br>
     * It requires a successful user authentication
     *
     * @param flags
     * @param tag
     *              the request tag used to manage the request's life cycle
     * @param callback
     *          the callback used to retrieve the response
     */
    public void getAllCategories(int flags, @Nullable Object tag, @NonNull final Callback<List<CategoryInfo>> callback) {

        // buildData produces the request body from the captured final parameters, and onResponse
        // and onError each forward their outcome to the callback.
        final CCDictRequestBuilder.Controller controller = new CCDictRequestBuilder.Controller() {
            @Override
            public Map<String, Object> buildData() {
                // No request-specific fields are added; the payload holds only what
                // getDefaultDataToEncrypt returns.
                Map<String, Object> data = getDefaultDataToEncrypt();

                String encryptedData = encodeStringWithInfo(data);

                Map<String, Object> req = getDefaultDataMap(CCService.CATEGORY_GET_ALL);
                req.put(DATA_STRING, encryptedData);

                return req;
            }

            @Override
            public void onResponse(int flags, Map<String, Object> res) {
                List<CategoryInfo> categoryInfoList = parseCategoryInfoList(res);
                // Success is reported with ConnectionError.NO_ERROR and the flags the controller
                // received, passed through unchanged.
                callback.callback(categoryInfoList, flags, ConnectionError.NO_ERROR);
            }

            @Override
            public void onError(int flags, ConnectionError e) {
                // handleError runs before the callback, so its effects happen before the caller
                // sees the error; the callback then gets a null list.
                handleError(e);

                callback.callback(null, flags, e);
            }
        };

        String url = _connectionManager.getCertificate().getCoreUrl();
        // The cache key is a fixed string because the request has no parameters, so all calls use
        // the same key; setSessionRequired(true) matches the documented need for an authenticated
        // user.
        CCRequest request = new CCDictRequestBuilder(_connectionManager)
                .setBaseUrl(url)
                .setController(controller)
                .setCacheKey("getAllCategories")
                .setSessionRequired(true)
                .setFlags(flags)
                .setTag(tag)
                .build();

        // The request is only queued here; results reach the caller through the callback, not
        // through a return value.
        _connectionManager.add(request);
    }

    /**
     * This request is used to retrieve one category information <br>
     * It requires a successful user authentication
     *
     * @param flags
     * @param tag
     *              the request tag used to manage the request's life cycle
     * @param categoryId
     *              the category id
     * @param callback
     *              the callback used to retrieve the response
     */
    public void getCategoryById(int flags, @Nullable Object tag, @NonNull final String categoryId, @NonNull final Callback<CategoryInfo> callback) {

        final List<String> categoriesIds = Collections.singletonList(categoryId);

        final CCDictRequestBuilder.Controller controller = new CCDictRequestBuilder.Controller() {
            @Override
            public Map<String, Object> buildData() {
                Map<String, Object> data = getDefaultDataToEncrypt();
                // The single id goes under "categoryId", whereas getCategoriesByIds sends a list
                // under "categoriesIds" to the same CATEGORY_GET service.
                data.put("categoryId", categoryId);

                String encryptedData = encodeStringWithInfo(data);

                Map<String, Object> req = getDefaultDataMap(CCService.CATEGORY_GET);
                req.put(DATA_STRING, encryptedData);

                return req;
            }

            @Override
            public void onResponse(int flags, Map<String, Object> res) {
                // A single-category response carries its fields directly under "category", not
                // inside a "categories" list, so parseCategoryInfoList is not used here.
                HashMap<String, Object> tmp = CollectionsUtils.optHashMapFromMap(res, "category", null);

                CategoryInfo categoryInfo = null;
                // A missing or empty "category" map counts as not found: the callback gets a null
                // CategoryInfo together with NO_ERROR, so callers must check for null even on
                // success.
                if (tmp != null && !tmp.isEmpty()) {
                    categoryInfo = new CategoryInfo(tmp);
                }
                callback.callback(categoryInfo, flags, ConnectionError.NO_ERROR);

            }

            @Override
            public void onError(int flags, ConnectionError e) {
                handleError(e);

                callback.callback(null, flags, e);
            }
        };

        String url = _connectionManager.getCertificate().getCoreUrl();
        // The id is part of the cache key, so each category gets its own key, e.g.
        // join("getCategoryById", "42") for id "42".
        String cacheKey = join("getCategoryById", categoryId);
        CCRequest request = new CCDictRequestBuilder(_connectionManager)
                .setBaseUrl(url)
                .setController(controller)
                .setCacheKey(cacheKey)
                .setSessionRequired(true)
                .setFlags(flags)
                .setTag(tag)
                .build();

        _connectionManager.add(request);
    }

    /**
     * This request is used to retrieve a list of categories information <br>
     * It requires a successful user authentication
     *
     * @param flags
     * @param tag
     *              the request tag used to manage the request's life cycle
     * @param categoryIds
     *              the list of category ids
     * @param callback
     *              the callback used to retrieve the response
     */
    public void getCategoriesByIds(int flags, @Nullable Object tag, @NonNull final List<String> categoryIds, @NonNull final Callback<List<CategoryInfo>> callback) {

        final CCDictRequestBuilder.Controller controller = new CCDictRequestBuilder.Controller() {
            @Override
            public Map<String, Object> buildData() {
                Map<String, Object> data = getDefaultDataToEncrypt();
                // The whole list goes into the payload under "categoriesIds"; an empty list is
                // sent as it is, with no check here.
                data.put("categoriesIds", categoryIds);

                String encryptedData = encodeStringWithInfo(data);

                Map<String, Object> req = getDefaultDataMap(CCService.CATEGORY_GET);
                req.put(DATA_STRING, encryptedData);

                return req;
            }

            @Override
            public void onResponse(int flags, Map<String, Object> res) {
                // Parsed like getAllCategories: one CategoryInfo per returned item, or an empty
                // list if the response has no "categories".
                List<CategoryInfo> categoryInfoList = parseCategoryInfoList(res);
                callback.callback(categoryInfoList, flags, ConnectionError.NO_ERROR);
            }

            @Override
            public void onError(int flags, ConnectionError e) {
                handleError(e);

                callback.callback(null, flags, e);
            }
        };

        String url = _connectionManager.getCertificate().getCoreUrl();
        // The id list is part of the cache key, so different id lists produce different keys.
        String cacheKey = join("getCategoriesByIds", categoryIds);
        CCRequest request = new CCDictRequestBuilder(_connectionManager)
                .setBaseUrl(url)
                .setController(controller)
                .setCacheKey(cacheKey)
                .setSessionRequired(true)
                .setFlags(flags)
                .setTag(tag)
                .build();

        _connectionManager.add(request);
    }

    /**
     * This request is used to retrieve the content (sub categories / issues / titles) of one category. <br>
     * It requires a successful user authentication
     *
     * @param flags
     * @param tag
     *              the request tag used to manage the request's life cycle
     * @param categoryQuery
     *              the query giving the category id, pagination, issue fields,
     *              whether to fetch sub categories and the issue availability filter
     * @param callback
     *              the callback used to retrieve the response
     */
    public void getCategoryItems(int flags,
                                 @Nullable Object tag,
                                 @NonNull final CategoryQuery categoryQuery,
                                 @NonNull final Callback<List<CategoryItemsResult>> callback) {

        // All query values are read into finals once, here, so buildData and the cache key below
        // work from the same values.
        final String categoryId = categoryQuery.getCategoryId();

        final Map<String, Object> issueFields = categoryQuery.getIssueFieldsMap();

        final int limit = categoryQuery.getLimit();

        final int offset = categoryQuery.getOffset();

        final boolean getCategories = categoryQuery.fetchCategories();

        final ConnectionGlobals.IssueAvailability availability = categoryQuery.getIssueAvailability();

        final CCDictRequestBuilder.Controller controller = new CCDictRequestBuilder.Controller() {
            @Override
            public Map<String, Object> buildData() {
                Map<String, Object> data = getDefaultDataToEncrypt();
                data.put("categoryId", categoryId);
                data.put("getCategories", getCategories);
                // availability must not be null, because its filter code is read while the body is
                // built.
                data.put("filter", availability.getFilterCode());

                // issueFields is left out of the payload when null, rather than being sent as a
                // null value.
                if (issueFields != null) {
                    data.put("issueFields", issueFields);
                }
                // Limit and offset are added by the shared putLimitOffset helper, the same one the
                // library request uses.
                putLimitOffset(data, limit, offset);

                String encryptedData = encodeStringWithInfo(data);

                Map<String, Object> req = getDefaultDataMap(CCService.CATEGORY_GET_ITEMS);
                req.put(DATA_STRING, encryptedData);

                return req;
            }

            @Override
            public void onResponse(int flags, Map<String, Object> res) {
                // All three lists start empty and are filled only from what the response contains,
                // so CategoryItemsResult always receives non-null lists, as its constructor
                // requires.
                List<IssueInfo> issueList = new ArrayList<>();
                List<TitleInfo> titleList = new ArrayList<>();
                List<CategoryInfo> categoryList = new ArrayList<>();

                final HashMap<String, Object> content = CollectionsUtils.optHashMapFromMap(res, "content", null);
                // A response without "content" still produces one result whose three lists are
                // empty.
                if (content != null) {
                    // Each of the three sections is optional and parsed the same way: a list of
                    // items, each wrapping its fields under "category", "issue" or "title".
                    List<HashMap<String, Object>> tmpList = CollectionsUtils.optHashMapListFromMap(content, "categories", null);
                    if (tmpList != null) {
                        for (HashMap<String, Object> tmpItem : tmpList) {
                            HashMap<String, Object> tmpCategory = CollectionsUtils.optHashMapFromMap(tmpItem, "category", null);
                            categoryList.add(new CategoryInfo(tmpCategory));
                        }
                    }

                    tmpList = CollectionsUtils.optHashMapListFromMap(content, "issues", null);
                    if (tmpList != null) {
                        for (HashMap<String, Object> tmpItem : tmpList) {
                            HashMap<String, Object> tmpIssue = CollectionsUtils.optHashMapFromMap(tmpItem, "issue", null);
                            issueList.add(new IssueInfo(tmpIssue));
                        }
                    }

                    tmpList = CollectionsUtils.optHashMapListFromMap(content, "titles", null);
                    if (tmpList != null) {
                        for (HashMap<String, Object> tmpItem : tmpList) {
                            HashMap<String, Object> tmpIssue = CollectionsUtils.optHashMapFromMap(tmpItem, "title", null);
                            titleList.add(new TitleInfo(tmpIssue));
                        }
                    }
                }

                // The callback type is a list, but it always holds exactly one CategoryItemsResult
                // that combines issues, titles and sub categories.
                List<CategoryItemsResult> categoryContent = Collections.singletonList(new CategoryItemsResult(issueList, titleList, categoryList));

                // flag the response when the server reports more items to load
                int newFlags = flags;
                // The bit is OR-ed in so the caller's own flags are kept. For example, flags 0x1
                // with "moreToLoad": true become 0x20001, and with the key absent or false they
                // stay 0x1.
                if (res.containsKey("moreToLoad") && ((Boolean)res.get("moreToLoad"))) {
                    newFlags = newFlags | 0x20000;
                }

                callback.callback(categoryContent, newFlags, ConnectionError.NO_ERROR);
            }

            @Override
            public void onError(int flags, ConnectionError e) {
                handleError(e);

                callback.callback(null, flags, e);
            }
        };

        String url = _connectionManager.getCertificate().getCoreUrl();
        // Every query value is in the key, so each page (offset, limit) and each filter
        // combination gets its own key. The key is then passed through getUserCacheKey, which the
        // other category requests in this class do not do.
        String cacheKey = join("getCategoryItems", categoryId, offset, limit, getCategories, availability, issueFields);
        String userCacheKey = getUserCacheKey(cacheKey);
        CCRequest request = new CCDictRequestBuilder(_connectionManager)
                .setBaseUrl(url)
                .setController(controller)
                .setCacheKey(userCacheKey)
                .setSessionRequired(true)
                .setFlags(flags)
                .setTag(tag)
                .build();

        _connectionManager.add(request);
    }

    /**
     * This request is used to retrieve the navigation menu
     *
     * @param flags
     * @param tag
     *            the request tag used to manage it's life cycle
     * @param callback
     *            the callback used to retrieve the response
     */
    public void getNavigationMenu(int flags, @Nullable Object tag, @NonNull final Callback<List<CategoryInfo>> callback) {

        final CCDictRequestBuilder.Controller controller = new CCDictRequestBuilder.Controller() {
            @Override
            public Map<String, Object> buildData() {
                Map<String, Object> data = getDefaultDataToEncrypt();

                String encryptedData = encodeStringWithInfo(data);

                Map<String, Object> req = getDefaultDataMap(CCService.NAVIGATION_MENU_GET);
                req.put(DATA_STRING, encryptedData);

                return req;
            }

            @Override
            public void onResponse(int flags, Map<String, Object> res) {
                // The menu entries arrive in the same "categories" list shape as getAllCategories,
                // so the same parser turns them into CategoryInfo objects.
                List<CategoryInfo> categoryInfoList = parseCategoryInfoList(res);
                callback.callback(categoryInfoList, flags, ConnectionError.NO_ERROR);
            }

            @Override
            public void onError(int flags, ConnectionError e) {
                handleError(e);
                callback.callback(null, flags, e);
            }
        };

        String url = _connectionManager.getCertificate().getCoreUrl();
        // join is called with only the name, so the key has no parameters and every call uses the
        // same one.
        String cacheKey = join("getNavigationMenu");
        CCRequest request = new CCDictRequestBuilder(_connectionManager)
                .setBaseUrl(url)
                .setController(controller)
                .setCacheKey(cacheKey)
                .setSessionRequired(true)
                .setFlags(flags)
                .setTag(tag)
                .build();

        _connectionManager.add(request);
    }


    /**
     * Groups the three kinds of content of one category page. The constructor stores the given
     * lists as they are, and each getter returns that same list instance with no copy made.
     */
    public static class CategoryItemsResult {

        private final List<IssueInfo> _issues;
        private final List<TitleInfo> _titles;
        private final List<CategoryInfo> _categories;

        CategoryItemsResult(@NonNull List<IssueInfo> issues,
                            @NonNull List<TitleInfo> titles,
                            @NonNull List<CategoryInfo> categories) {
            this._issues = issues;
            this._titles = titles;
            this._categories = categories;
        }

        @NonNull
        public List<IssueInfo> getIssues() {
            return _issues;
        }

        @NonNull
        public List<TitleInfo> getTitles() {
            return _titles;
        }

        @NonNull
        public List<CategoryInfo> getCategories() {
            return _categories;
        }
    }
}

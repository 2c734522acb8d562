/*
 * Fetches title records from the core service and hands parsed TitleInfo objects to caller
 * callbacks. Each fetch builds a CCDictRequestBuilder controller with three parts: buildData puts
 * the encrypted parameters into the "data" field of the service's default map, onResponse parses
 * the reply, and onError runs handleError and then passes a null result. The request is then
 * queued on the shared connection manager with a cache key, a session requirement, flags and tag.
 * Both getAllTitles overloads funnel into getTitlesByIds with no id filter, while getTitleById is
 * a separate single-title call.
 */
package com.ralvavan.dp.connection.request.manager;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.dp.connection.CCService;
import com.ralvavan.dp.connection.ConnectionManager;
import com.ralvavan.dp.connection.callback.Callback;
import com.ralvavan.dp.connection.model.TitleInfo;
import com.ralvavan.dp.connection.request.CCRequest;
import com.ralvavan.dp.connection.request.builder.CCDictRequestBuilder;
import com.ralvavan.utils.CollectionsUtils;
import com.ralvavan.utils.service.error.ConnectionError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TitleRequestManager extends RequestManager {


    /**
     * Constructor.
     *
     * @param connectionManager Connection manager.
     */
    public TitleRequestManager(ConnectionManager connectionManager) {
        super(connectionManager);
    }

    /**
     * Reads the "titles" array, where each entry wraps its fields in a nested "title" map. A
     * missing "titles" key gives an empty list. An entry without "title" still yields a TitleInfo
     * built from an empty map, so the list length matches the number of entries. It is static and
     * package-visible, so it needs no manager instance.
     */
    @SuppressWarnings("unchecked")
    static List<TitleInfo> parseTitleInfoList(Map<String, Object> map) {
        List<TitleInfo> list = new ArrayList<>();
        List<HashMap<String, Object>> maps = CollectionsUtils.optHashMapListFromMap(map, "titles", new ArrayList<HashMap<String, Object>>());
        for (HashMap<String, Object> titleMap : maps) {
            list.add(new TitleInfo(CollectionsUtils.optHashMapFromMap(titleMap, "title", new HashMap<String, Object>())));
        }
        return list;
    }



    public void getAllTitles(int flags, @Nullable final Object tag, @NonNull final Callback<List<TitleInfo>> callback) {
        // Passes withPurchases false and -1 for both limit and offset; what -1 means on the wire
        // is decided by putLimitOffset. The wrapping callback forwards result, flags and error
        // unchanged.
        getAllTitles(flags, tag, false, -1, -1, new Callback<List<TitleInfo>>() {
            @Override
            public void callback(@Nullable List<TitleInfo> result, int flags, @NonNull ConnectionError error) {
                callback.callback(result, flags, error);
            }
        });
    }

    /**
     * Retrieves all the titles.
     *
     * @param flags         Used to describe the request. May contain one of the following value : {@link Command#FLAG_REQUEST_TYPE_ORIGIN_API} or {@link Command#FLAG_REQUEST_TYPE_ORIGIN_CACHE}
     *                      {@link Command#FLAG_TYPE_ORIGIN_NONE} if you just want the value.
     *                      In timestring.
     * @param tag           Used to identify the request.
     * @param limit         The limit (maximum size) of the result list.
     * @param offset        The offset of the list reference.
     * @param withPurchases If true, retrieves only titles with purchases.
     * @param callback      The received callback with the result of the request.
     */
    public void getAllTitles(int flags, @Nullable final Object tag, final boolean withPurchases, int limit, int offset, @NonNull final Callback<List<TitleInfo>> callback) {
        // A null id list means no "titleIdentifiers" filter is added, so the request is not
        // restricted to particular titles.
        getTitlesByIds(flags, tag, null, withPurchases, limit, offset, callback);
    }

    public void getTitlesByIds(int flags, @Nullable final Object tag, @Nullable final List<String> titleIds, final boolean withPurchases, final int limit, final int offset, @NonNull final Callback<List<TitleInfo>> callback) {
        CCDictRequestBuilder.Controller controller = new CCDictRequestBuilder.Controller() {

            @Override
            public Map<String, Object> buildData() {
                Map<String, Object> allTitlesHashMap = getDefaultDataToEncrypt();

                // The filters map is attached only when at least one filter applies. For example,
                // withPurchases false with a null or empty id list sends no "filters" key, while
                // withPurchases true with ids ["a"] sends both entries.
                HashMap<String, Object> filters = new HashMap<>();
                if (withPurchases)
                    filters.put("titlesWithPurchases", true);
                if (titleIds != null && !titleIds.isEmpty())
                    filters.put("titleIdentifiers", titleIds);
                if (!filters.isEmpty())
                    allTitlesHashMap.put("filters", filters);

                putLimitOffset(allTitlesHashMap, limit, offset);

                String encodedString = encodeStringWithInfo(allTitlesHashMap);
                Map<String, Object> data = getDefaultDataMap(CCService.TITLE_GET_ALL);
                data.put("data", encodedString);
                return data;
            }

            @Override
            public void onResponse(int flags, Map<String, Object> map) {
                // Parsing happens before the flags are adjusted, so the title list is the same
                // whether or not more pages remain.
                List<TitleInfo> allTitles = parseTitleInfoList(map);

                // mark that more content can be loaded
                if (map.containsKey("moreToLoad") && (Boolean) map.get("moreToLoad"))
                    flags |= 0x20000;

                // When the reply reports "moreToLoad" as true, flags carries the extra bit set
                // above, which lets callers tell that another page can be requested with a larger
                // offset.
                callback.callback(allTitles, flags, ConnectionError.NO_ERROR);
            }

            @Override
            public void onError(int flags, ConnectionError connectionError) {
                // handleError runs before the callback, and on failure the caller receives null
                // rather than an empty list.
                handleError(connectionError);
                callback.callback(null, flags, connectionError);
            }
        };

        String baseUrl = _connectionManager.getCertificate().getCoreUrl();

        // Every parameter that changes the reply (ids, limit, offset, purchase filter) goes into
        // the key, so different pages or filters never share a cached or pending request.
        String userCacheKey = getUserCacheKey(join("getTitlesByIds", titleIds, limit, offset, withPurchases));
        CCRequest request = new CCDictRequestBuilder(_connectionManager)
                .setBaseUrl(baseUrl)
                .setController(controller)
                .setCacheKey(userCacheKey)
                .setSessionRequired(true)
                .setFlags(flags)
                .setTag(tag)
                .build();

        _connectionManager.add(request);
    }

    public void getTitleById(int flags, @Nullable final Object tag, @NonNull final String titleId, @NonNull final Callback<TitleInfo> callback) {
        CCDictRequestBuilder.Controller controller = new CCDictRequestBuilder.Controller() {

            @Override
            public Map<String, Object> buildData() {
                Map<String, Object> allTitlesHashMap = getDefaultDataToEncrypt();
                allTitlesHashMap.put("titleId", titleId);

                String encodedString = encodeStringWithInfo(allTitlesHashMap);
                Map<String, Object> data = getDefaultDataMap(CCService.TITLE_GET);
                data.put("data", encodedString);
                return data;
            }

            @Override
            public void onResponse(int flags, Map<String, Object> map) {
                // A reply without a "title" map still produces a TitleInfo from an empty map, so a
                // successful callback never delivers null.
                TitleInfo titleInfo = new TitleInfo(CollectionsUtils.optHashMapFromMap(map, "title", new HashMap<String, Object>()));
                callback.callback(titleInfo, flags, ConnectionError.NO_ERROR);
            }

            @Override
            public void onError(int flags, ConnectionError connectionError) {
                handleError(connectionError);
                callback.callback(null, flags, connectionError);
            }
        };

        String baseUrl = _connectionManager.getCertificate().getCoreUrl();

        // The key depends only on titleId, so repeated lookups of one title share a cached or
        // pending request regardless of flags or tag.
        String userCacheKey = getUserCacheKey(join("getTitle", titleId));
        CCRequest request = new CCDictRequestBuilder(_connectionManager)
                .setBaseUrl(baseUrl)
                .setController(controller)
                .setCacheKey(userCacheKey)
                .setSessionRequired(true)
                .setFlags(flags)
                .setTag(tag)
                .build();

        _connectionManager.add(request);
    }


}

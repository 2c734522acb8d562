package com.ralvavan.dp.connection.request.manager;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.ralvavan.dp.connection.CCService;
import com.ralvavan.dp.connection.ConnectionManager;
import com.ralvavan.dp.connection.callback.Callback;
import com.ralvavan.dp.connection.exception.ParseException;
import com.ralvavan.dp.connection.model.CategoryInfo;
import com.ralvavan.dp.connection.model.IssueInfo;
import com.ralvavan.dp.connection.model.TitleInfo;
import com.ralvavan.dp.connection.model.query.search.SearchIssueQuery;
import com.ralvavan.dp.connection.model.query.search.SearchPageQuery;
import com.ralvavan.dp.connection.model.search.GeoBox;
import com.ralvavan.dp.connection.model.search.LatLng;
import com.ralvavan.dp.connection.model.search.SearchField;
import com.ralvavan.dp.connection.model.search.SearchFieldTypeEnum;
import com.ralvavan.dp.connection.model.search.SearchIssuesResponse;
import com.ralvavan.dp.connection.model.search.SearchPagesResponse;
import com.ralvavan.dp.connection.model.search.SearchTypeEnum;
import com.ralvavan.dp.connection.request.CCJsonRequest;
import com.ralvavan.dp.connection.request.CCRequest;
import com.ralvavan.dp.connection.request.builder.CCDictRequestBuilder;
import com.ralvavan.dp.connection.request.builder.CCJsonArrayRequestBuilder;
import com.ralvavan.dp.connection.request.builder.CCJsonObjectRequestBuilder;
import com.ralvavan.utils.service.error.ConnectionError;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Issues search requests (category, title and issue search) through the core URL, and full-text
 * content searches through the search URL. Every request is queued on the connection manager and
 * answered asynchronously through the given callback.
 */
public class SearchRequestManager extends RequestManager {

    private static final String TAG = "SearchRequestManager";

    public SearchRequestManager(@NonNull ConnectionManager connectionManager) {
        super(connectionManager);
    }

    /**
     * Set the limit and offset of the query.
     *
     * @param data   The json object to edit
     * @param limit  The maximum number of results to return
     * @param offset The offset. Useful for pagination.
     * @throws JSONException
     */
    private static void setLimitOffset(JSONObject data, int limit, int offset) throws JSONException {
        // The server pages with "from" and "size", so an offset of 20 with a limit of 10 asks for
        // results 21 to 30.
        data.put("from", offset);
        data.put("size", limit);
    }

    /**
     * Convert a list a {@link SearchField} to a JsonArray
     *
     * @param searchFieldList The list of {@link SearchField}
     * @return The JsonArray.
     */
    private static JSONArray fieldsToJson(List<SearchField> searchFieldList) {
        JSONArray res = new JSONArray();
        for (SearchField searchField : searchFieldList) {
            res.put(searchField.toJson());
        }
        return res;
    }

    /**
     * Convert a position to a JsonObject
     *
     * @param latLng The position
     * @return The JsonObject that represents the position
     * @throws JSONException
     */
    private static JSONObject positionToJson(@NonNull LatLng latLng) throws JSONException {
        JSONObject res = new JSONObject();
        res.put("latitude", latLng.latitude);
        res.put("longitude", latLng.longitude);
        return res;
    }

    /**
     * Convert a box to a JsonObject
     *
     * @param box The box
     * @return The JsonObject that represents a box
     * @throws JSONException
     */
    private static JSONObject boxToJson(@NonNull GeoBox box) throws JSONException {
        JSONObject res = new JSONObject();
        res.put("topLeft", positionToJson(box._topLeft));
        res.put("bottomRight", positionToJson(box._bottomRight));
        return res;
    }

    /**
     * Add in the map parameters all the parameters necessary to query
     *
     * @param params The parameters to send to the core
     * @param search The text to search
     * @param fields The field to which add the research
     * @param type   The type of request that will be sent
     */
    private static void putSearchArguments(@NonNull Map<String, Object> params, @NonNull String search, @Nullable Map<String, Object> fields, @NonNull SearchTypeEnum type) {

        // The search text is split on single spaces only. Runs of spaces yield no empty tokens,
        // and the kept words are joined with ';', so "red  blue car" becomes "red;blue;car".
        StringTokenizer st = new StringTokenizer(search, " ");
        String tokens = "";
        while (st.hasMoreElements()) {
            String element = st.nextElement().toString();
            if (!TextUtils.isEmpty(element))
                if (TextUtils.isEmpty(tokens))
                    tokens = element;
                else tokens += ";" + element;
        }

        // A blank or all-space search adds no "tokens" entry at all, so the request then relies on
        // the fields and entity type alone.
        if (!TextUtils.isEmpty(tokens))
            params.put("tokens", tokens);
        if (fields != null) {
            // The key stays empty for any type other than ISSUE, TITLE or CATEGORY, so the fields
            // would then be sent under an empty key.
            String key = "";
            if (type.equals(SearchTypeEnum.ISSUE))
                key = SearchFieldTypeEnum.ISSUE_FIELD.getValue();
            else if (type.equals(SearchTypeEnum.TITLE))
                key = SearchFieldTypeEnum.TITLE_FIELD.getValue();
            else if (type.equals(SearchTypeEnum.CATEGORY))
                key = SearchFieldTypeEnum.CATEGORY_FIELD.getValue();
            params.put(key, fields);
        }
        // The search is always limited to the single entity type given, sent as a one-element
        // list.
        List<String> list = new ArrayList<>();
        list.add(type.getValue());
        params.put("entities", list);
    }

    /**
     * Search categories with specified parameters.
     *
     * @param flags          The flags to set
     * @param tag            An object to set to the request
     * @param search         The text to search
     * @param categoryFields The field in which to search the text
     * @param callback       A callback to call at the end of the request
     */
    public void searchCategories(int flags, @Nullable final Object tag, @NonNull final String search,
                                 @Nullable final Map<String, Object> categoryFields,
                                 @NonNull final Callback<List<CategoryInfo>> callback) {

        final CCDictRequestBuilder.Controller controller = new CCDictRequestBuilder.Controller() {

            @Override
            public Map<String, Object> buildData() {

                // The search arguments go into the map that gets encoded into "data", not into the
                // outer request map.
                Map<String, Object> requestParams = getDefaultDataToEncrypt();
                putSearchArguments(requestParams, search, categoryFields, SearchTypeEnum.CATEGORY);

                String data = encodeStringWithInfo(requestParams);

                Map<String, Object> params = getDefaultDataMap(CCService.SEARCH);
                params.put("data", data);
                return params;
            }

            @Override
            public void onResponse(int flags, Map<String, Object> data) {

                // The response is read with the same category-list parser as the category
                // requests.
                List<CategoryInfo> categories = CategoryRequestManager.parseCategoryInfoList(data);

                callback.callback(categories, flags, ConnectionError.NO_ERROR);
            }

            @Override
            public void onError(int flags, ConnectionError error) {
                // handleError runs before the caller is told, and the caller gets a null list
                // together with the error.
                handleError(error);
                callback.callback(null, flags, error);
            }

        };

        String baseUrl = _connectionManager.getCertificate().getCoreUrl();
        // The cache key is built from the method name, the search text and the fields, and is
        // scoped per user, so different users or different searches never share a cached result.
        String cacheKey = getUserCacheKey(join("searchCategories", search, categoryFields));

        CCRequest request = new CCDictRequestBuilder(_connectionManager).setBaseUrl(baseUrl).setController(controller).setCacheKey(cacheKey)
                .setSessionRequired(true).setFlags(flags).setTag(tag).build();

        _connectionManager.add(request);
    }

    /**
     * Search titles with specified parameters.
     *
     * @param flags        The flags to set
     * @param tag          An object to set to the request
     * @param search       The text to search
     * @param titleFields  The field in which to search the text
     * @param callback A callback to call at the end of the request
     */
    public void searchTitles(int flags, @Nullable final Object tag, @NonNull final String search,
                             @Nullable final Map<String, Object> titleFields,
                             @NonNull final Callback<List<TitleInfo>> callback) {

        final CCDictRequestBuilder.Controller controller = new CCDictRequestBuilder.Controller() {

            @Override
            public Map<String, Object> buildData() {

                Map<String, Object> requestParams = getDefaultDataToEncrypt();
                putSearchArguments(requestParams, search, titleFields, SearchTypeEnum.TITLE);

                String data = encodeStringWithInfo(requestParams);

                Map<String, Object> params = getDefaultDataMap(CCService.SEARCH);
                params.put("data", data);
                return params;
            }

            @Override
            public void onResponse(int flags, Map<String, Object> data) {

                List<TitleInfo> titles = TitleRequestManager.parseTitleInfoList(data);

                callback.callback(titles, flags, ConnectionError.NO_ERROR);
            }

            @Override
            public void onError(int flags, ConnectionError error) {
                handleError(error);
                callback.callback(null, flags, error);
            }

        };

        String baseUrl = _connectionManager.getCertificate().getCoreUrl();
        // The cache key is keyed per user on the search text and the title fields.
        String cacheKey = getUserCacheKey(join("searchTitles", search, titleFields));

        CCRequest request = new CCDictRequestBuilder(_connectionManager).setBaseUrl(baseUrl).setController(controller).setCacheKey(cacheKey)
                .setSessionRequired(true).setFlags(flags).setTag(tag).build();

        _connectionManager.add(request);
    }

    /**
     * Search issues with specified parameters.
     *
     * @param flags       The flags to set
     * @param tag         An object to set to the request
     * @param search      The text to search
     * @param issueFields The field in which to search the text
     * @param callback    A callback to call at the end of the request
     */
    public void searchIssues(int flags, @Nullable final Object tag, @NonNull final String search,
                             @Nullable final Map<String, Object> issueFields,
                             @NonNull final Callback<List<IssueInfo>> callback) {

        final CCDictRequestBuilder.Controller controller = new CCDictRequestBuilder.Controller() {

            @Override
            public Map<String, Object> buildData() {

                Map<String, Object> requestParams = getDefaultDataToEncrypt();

                putSearchArguments(requestParams, search, issueFields, SearchTypeEnum.ISSUE);

                String data = encodeStringWithInfo(requestParams);

                Map<String, Object> params = getDefaultDataMap(CCService.SEARCH);
                params.put("data", data);
                return params;
            }

            @Override
            public void onResponse(int flags, Map<String, Object> data) {

                // Issue results are parsed with the shared issue-list parser.
                List<IssueInfo> issues = IssueRequestManager.parseIssueInfoList(data);

                callback.callback(issues, flags, ConnectionError.NO_ERROR);
            }

            @Override
            public void onError(int flags, ConnectionError error) {
                handleError(error);
                callback.callback(null, flags, error);
            }

        };

        String baseUrl = _connectionManager.getCertificate().getCoreUrl();
        // The cache key is keyed per user on the search text and the issue fields.
        String cacheKey = getUserCacheKey(join("searchIssues", search, issueFields));

        CCRequest request = new CCDictRequestBuilder(_connectionManager).setBaseUrl(baseUrl).setController(controller).setCacheKey(cacheKey)
                .setSessionRequired(true).setFlags(flags).setTag(tag).build();

        _connectionManager.add(request);
    }

    /**
     * Get the available fields in wich a research could be done, for issues.
     *
     * @param flags    The flags to set
     * @param tag      An object to set to the request
     * @param callback A callback to call at the end of the request
     */
    public void getIssueSearchFields(int flags, @Nullable Object tag, Callback<List<String>> callback) {
        // Only the issue field list is exposed; the shared helper takes its endpoint and cache key
        // as parameters.
        String url = _connectionManager.getCertificate().getSearchUrl() + "/issues/fields";
        getSearchFields(url, "getIssueSearchFields", flags, tag, callback);
    }

    /**
     * Request available search fields with specified params.
     *
     * @param apiUrl     the API end point
     * @param apiCache   the cache for this end point
     * @param flags      The flags to set
     * @param tag        An object to set the request
     * @param callback   A callback to call at the end of the request
     */
    private void getSearchFields(String apiUrl, String apiCache, int flags, @Nullable Object tag, final Callback<List<String>> callback) {

        final CCJsonArrayRequestBuilder.Controller controller = new CCJsonArrayRequestBuilder.Controller() {

            @Override
            public CCJsonRequest.Params buildData() {
                // The session token travels in the query string, because this GET carries no body.
                String query = getTokenQueryString();
                return new CCJsonRequest.Params(query, null);
            }

            @Override
            public void onResponse(int flags, JSONArray response) {

                List<String> fieldsList = new ArrayList<>();
                try {
                    // Every array element must read as a string. If any element fails, the
                    // callback gets a null list and a DecodedResponseError instead of a partial
                    // list.
                    for (int i = 0; i < response.length(); i++) {
                        String field = response.getString(i);
                        fieldsList.add(field);
                    }
                    callback.callback(fieldsList, flags, ConnectionError.NO_ERROR);

                } catch (JSONException e) {
                    ConnectionError error = _connectionManager.getErrorFactory().getError(ConnectionError.ConnectionErrorType.DecodedResponseError);
                    error.setAditionalMessage(e.getMessage());
                    callback.callback(null, flags, error);
                }
            }

            @Override
            public void onError(int flags, ConnectionError error) {
                handleError(error);
                callback.callback(null, flags, error);
            }

        };

        // method 0: GET
        CCRequest request = new CCJsonArrayRequestBuilder(_connectionManager).setMethod(0).setBaseUrl(apiUrl).setController(controller).setCacheKey(apiCache)
                .setSessionRequired(true).setFlags(flags).setTag(tag).build();

        _connectionManager.add(request);
    }

    /**
     * Get a list of {@link com.ralvavan.dp.connection.model.search.SearchIssuesResponse}.
     * <p/>
     *
     * @param flags The flags to set
     * @param tag will be set on the request and sent to the listener result.
     *
     * @param query the query object.
     * @param callback   A callback to process the result.
     */
    public void searchIssuesContent(int flags, @Nullable Object tag, final SearchIssueQuery query, final Callback<SearchIssuesResponse> callback) {

        final CCJsonObjectRequestBuilder.Controller controller = new CCJsonObjectRequestBuilder.Controller() {

            @Override
            public CCJsonRequest.Params buildData() {
                // The token is read when the request data is built, not when the search method is
                // called.
                String queryString = getTokenQueryString();
                JSONObject object = new JSONObject();
                try {
                    setLimitOffset(object, query.getLimit(), query.getOffset());
                    object.put("query", query.getSearchRequest());
                } catch (JSONException e) {
                    Log.e(TAG, "Error while building params: ", e);
                }
                return new CCJsonRequest.Params(queryString, object);
            }

            @Override
            public void onResponse(int flags, JSONObject response) {
                try {
                    SearchIssuesResponse parsedResponse = new SearchIssuesResponse(response);
                    callback.callback(parsedResponse, flags, ConnectionError.NO_ERROR);
                } catch (ParseException e) {
                    ConnectionError error = _connectionManager.getErrorFactory().getError(ConnectionError.ConnectionErrorType.DecodedResponseError);
                    error.setAditionalMessage(e.getMessage());
                    callback.callback(null, flags, error);
                }
            }

            @Override
            public void onError(int flags, ConnectionError error) {
                handleError(error);
                callback.callback(null, flags, error);
            }
        };

        // This cache key is scoped per user, like the core searches above. It covers limit,
        // offset and the search request.
        String cacheKey = getUserCacheKey(join("searchIssuesContent", query.getLimit(), query.getOffset(), query.getSearchRequest()));
        String url = _connectionManager.getCertificate().getSearchUrl() + "/issues/content/_search";
        // method 1: POST
        CCRequest request = new CCJsonObjectRequestBuilder(_connectionManager).setMethod(1).setBaseUrl(url).setController(controller)
                .setCacheKey(cacheKey).setSessionRequired(true).setFlags(flags).setTag(tag).build();

        _connectionManager.add(request);
    }

    /**
     * Get a {@link com.ralvavan.dp.connection.model.search.SearchPagesResponse}.
     * <p/>
     *
     * @param flags The flags to set
     * @param tag will be set on the request and sent to the listener result.
     *
     * @param query the query object.
     * @param callback   A callback to process the result.
     */
    public void searchPagesContent(final int flags, @Nullable Object tag, final SearchPageQuery query, final Callback<SearchPagesResponse> callback) {

        final CCJsonObjectRequestBuilder.Controller controller = new CCJsonObjectRequestBuilder.Controller() {

            @Override
            public CCJsonRequest.Params buildData() {
                String queryString = getTokenQueryString();
                JSONObject object = new JSONObject();
                try {

                    // Limit and offset go in first, so a later failing put still leaves the paging
                    // values in the body.
                    setLimitOffset(object, query.getLimit(), query.getOffset());
                    object.put("query", query.getSearchRequest());
                    object.put("issue_id", query.getIssueId());
                    object.put("zave_id", query.getZaveId());
                    object.put("reader_id", query.getReaderId());

                    // line_num_chars is sent only when it is positive. A value of zero or below
                    // leaves the server default in effect.
                    if (query.getNumCharsLine() > 0) {
                        object.put("line_num_chars", query.getNumCharsLine());
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "Error while building params: ", e);
                }
                return new CCJsonRequest.Params(queryString, object);
            }

            @Override
            public void onResponse(int flags, JSONObject response) {
                try {
                    SearchPagesResponse parsedResponse = new SearchPagesResponse(response);
                    callback.callback(parsedResponse, flags, ConnectionError.NO_ERROR);
                } catch (JSONException e) {
                    ConnectionError error = _connectionManager.getErrorFactory().getError(ConnectionError.ConnectionErrorType.DecodedResponseError);
                    error.setAditionalMessage(e.getMessage());
                    callback.callback(null, flags, error);
                }
            }

            @Override
            public void onError(int flags, ConnectionError error) {
                handleError(error);
                callback.callback(null, flags, error);
            }
        };

        // The cache key includes every value that can reach the body, including the line length
        // even when that value is not sent.
        String cacheKey = getUserCacheKey(join("searchPagesContent", query.getLimit(), query.getOffset(), query.getSearchRequest(),
                query.getIssueId(), query.getZaveId(), query.getReaderId(), query.getNumCharsLine()));
        String url = _connectionManager.getCertificate().getSearchUrl() + "/pages/content/_search";

        // method 1: POST
        CCRequest request = new CCJsonObjectRequestBuilder(_connectionManager).setMethod(1).setBaseUrl(url).setController(controller)
                .setCacheKey(cacheKey).setSessionRequired(true).setFlags(flags).setTag(tag).build();

        _connectionManager.add(request);
    }

    /**
     * Builds the default token query string.
     *
     * @return The default token query string.
     */
    private String getTokenQueryString() {
        // The token is appended as it is, without URL encoding.
        String token = _connectionManager.getSessionManager().getToken();
        return "?token=" + token;
    }

    public enum RadiusUnit {
        METRE("m"),
        KILOMETRE("km");

        private final String _text;

        private RadiusUnit(String text) {
            _text = text;
        }

        /**
         * Returns null for any text other than "m" or "km", and the match is case-sensitive.
         */
        public static RadiusUnit from(String text) {
            if (METRE._text.equals(text))
                return METRE;
            if (KILOMETRE._text.equals(text))
                return KILOMETRE;
            return null;
        }

        @Override
        public String toString() {
            return _text;
        }

        /**
         * The unit is appended straight after Java's double formatting, so a radius of 5 in
         * kilometres gives "5.0km".
         */
        public String toString(double radius) {
            return radius + this.toString();
        }

    }
}

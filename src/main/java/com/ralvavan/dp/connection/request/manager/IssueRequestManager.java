/*
 * Builds and queues network requests that fetch issues, their sources and related lookups, then
 * turns each reply into model objects for a caller's Callback. Every request method follows the
 * same path. A controller's buildData puts the call's arguments into the map from
 * getDefaultDataToEncrypt, encodes that map with encodeStringWithInfo, and stores the string under
 * "data" in the default map for one CCService. onResponse parses the reply and onError runs
 * handleError before passing null and the error on. Each request uses the certificate's core URL
 * and a per-user cache key made from the job name and arguments, and needs a session before it is
 * added to the shared connection manager. Shorter overloads only fill defaults and delegate.
 */
package com.ralvavan.dp.connection.request.manager;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.dp.connection.CCService;
import com.ralvavan.dp.connection.ConnectionGlobals;
import com.ralvavan.dp.connection.ConnectionHelper;
import com.ralvavan.dp.connection.ConnectionManager;
import com.ralvavan.dp.connection.callback.Callback;
import com.ralvavan.dp.connection.model.Account;
import com.ralvavan.dp.connection.model.IssueInfo;
import com.ralvavan.dp.connection.model.SourceInfo;
import com.ralvavan.dp.connection.model.TitleQuery;
import com.ralvavan.dp.connection.request.CCRequest;
import com.ralvavan.dp.connection.request.builder.CCDictRequestBuilder;
import com.ralvavan.utils.CollectionsUtils;
import com.ralvavan.utils.StringUtils;
import com.ralvavan.utils.service.error.ConnectionError;
import com.ralvavan.utils.zave.ZavePart;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * IssueRequestManager is the way to perform network calls about Issue.
 *
 */
@SuppressFBWarnings(value = "RCN_REDUNDANT_NULLCHECK_OF_NONNULL_VALUE", justification = "Prefer to avoid problems on a working code...")
public class IssueRequestManager extends RequestManager {

    /**
     * Set once by the constructor and read only by getSourceForIssue, which takes the device
     * screen size and density from it.
     */
    private Context _context;

    /**
     * Key that holds the caller's optional issueFields map inside the encoded payload; it is added
     * only when that map is non-null.
     */
    private static final String ISSUE_FIELDS = "issueFields";
    /**
     * Key in the outer request map that carries the string returned by encodeStringWithInfo.
     */
    private static final String DATA = "data";
    /**
     * Optional Boolean in the responses of the title-listing calls; when it is present and true,
     * bit 0x20000 is set on the status given to the callback.
     */
    private static final String MORE_TO_LOAD  = "moreToLoad";

    /**
     * Result of parseIssueSource, which sets both fields when the response has an "issue" map and
     * leaves both null when it does not.
     */
    public static class IssueSource {
        public final IssueInfo issue;
        public final SourceInfo source;

        public IssueSource(IssueInfo issue, SourceInfo source) {
            this.issue = issue;
            this.source = source;
        }
    }

    /**
     * Value built by getSourceForIssue from the fields of a non-null response map; the caller
     * receives the parts list exactly as it was built there.
     */
    public static class SourceForIssueResponse{
        public final String applicationId;
        public final String issueHash;
        public final String source;
        public final String kind;
        public final List<ZavePart> parts;

        public SourceForIssueResponse (String applicationId, String issueHash, String source, String kind, List<ZavePart> parts) {
            this.applicationId = applicationId;
            this.issueHash = issueHash;
            this.source = source;
            this.kind = kind;
            this.parts = parts;
        }
    }

    /**
     * The connection manager goes to RequestManager, and every request method here then reads it
     * as _connectionManager.
     */
    public IssueRequestManager(@NonNull final ConnectionManager connectionManager, @NonNull final Context context) {
        super(connectionManager);
        _context = context;
    }

    /**
     * Reads the "issues" list, where each element wraps an issue under the key "issue". A missing
     * list becomes an empty one, so the result is never null. For example,
     * {"issues":[{"issue":{..}},{"issue":{..}}]} yields two IssueInfo objects in server order. A
     * wrapper without "issue" gives a null map to the IssueInfo constructor, unlike
     * getIssuesForTitleQuery, which falls back to an empty map.
     */
    @NonNull
    static List<IssueInfo> parseIssueInfoList(Map<String, Object> response) {
        // Parse JSON
        List<HashMap<String, Object>> hashMaps = CollectionsUtils.optHashMapListFromMap(response, "issues", new ArrayList<HashMap<String, Object>>());
        // Parse Model
        List<IssueInfo> issueInfoList = new ArrayList<>();
        for (HashMap<String, Object> hashMap : hashMaps) {
            issueInfoList.add(new IssueInfo(CollectionsUtils.optHashMapFromMap(hashMap, "issue", null)));
        }

        return issueInfoList;
    }

    /**
     * Get an Issue
     *
     * @param callback Callback call when task is finish
     * @param issueId  Issue's Identifier
     */
    public void getIssueById(final int flags, @Nullable final Object tag, @NonNull final String issueId, @NonNull final Callback<IssueInfo> callback) {
        // Same lookup with no issueFields, so the payload carries only the issue id.
        getIssueById(flags, tag, issueId, null, callback);
    }

    /**
     * Get an Issue
     *
     * @param callback    Callback call when task is finish
     * @param issueId     Issue's Identifier
     * @param issueFields optional filters as an HashMap
     */
    public void getIssueById(final int flags, @Nullable final Object tag, @NonNull final String issueId, @Nullable final Map<String, Object> issueFields, @NonNull final Callback<IssueInfo> callback) {

        // A single id is wrapped in a one-element list so it goes through getIssuesByIds, which
        // sends it and builds its cache key. The adapter callback below unwraps the list.
        getIssuesByIds(flags, tag, Collections.singletonList(issueId), issueFields, new Callback<List<IssueInfo>>() {
            @Override
            public void callback(@Nullable List<IssueInfo> issueInfoList, int flags, @NonNull ConnectionError error) {
                IssueInfo issueInfo = null;
                // The list is null on the error path and may also be empty when nothing matched.
                // In both cases the caller gets a null issue with the status and error passed
                // through unchanged. Any elements after the first are ignored.
                if (issueInfoList != null && issueInfoList.size() > 0) {
                    issueInfo = issueInfoList.get(0);
                }
                callback.callback(issueInfo, flags, error);
            }
        });
    }

    /**
     * Get Issues by Identifiers
     *
     * @param callback Callback call when task is finish
     * @param issueIds IssueInfo's Identifiers
     */
    public void getIssuesByIds(final int flags, @Nullable final Object tag, @NonNull final List<String> issueIds, @NonNull final Callback<List<IssueInfo>> callback) {
        // Delegates with a null issueFields, so the payload has no issueFields key.
        getIssuesByIds(flags, tag, issueIds, null, callback);
    }

    /**
     * Get Issues by Identifiers
     *
     * @param callback Callback call when task is finish
     * @param issueIds IssueInfo's Identifiers
     */
    public void getIssuesByIds(final int flags, @Nullable final Object tag, @NonNull final List<String> issueIds, @Nullable final Map<String, Object> issueFields, @NonNull final Callback<List<IssueInfo>> callback) {

        // First element of the cache key; it keeps this call's entries apart from those of other
        // methods that get similar arguments.
        final String jobName = "getIssuesByIds";

        // The ids are joined with ";" into one string. That string is both sent under issueIds and
        // passed into the cache key.
        final String issueList = StringUtils.join(issueIds.toArray(), ";");

        // buildData supplies the request parameters. Exactly one of onResponse or onError hands
        // the outcome to the caller's callback.
        CCDictRequestBuilder.Controller controller = new CCDictRequestBuilder.Controller() {

            @Override
            public Map<String, Object> buildData() {
                // Encrypted data
                Map<String, Object> dataMapEncrypted = getDefaultDataToEncrypt();
                // The joined string is sent, not the list itself.
                dataMapEncrypted.put("issueIds", issueList);
                if (issueFields != null)
                    dataMapEncrypted.put(IssueRequestManager.ISSUE_FIELDS, issueFields);
                // Only the encoded form of the whole payload leaves this method; none of its keys
                // appear in clear in the outer map.
                String encryptedData = encodeStringWithInfo(dataMapEncrypted);

                // Request parameters
                Map<String, Object> dataMap = getDefaultDataMap(CCService.ISSUE_GET);
                // The outer map holds the defaults for ISSUE_GET plus the encoded payload.
                dataMap.put(IssueRequestManager.DATA, encryptedData);

                return dataMap;
            }

            @Override
            public void onResponse(int status, Map<String, Object> map) {
                // Parsing never returns null, so the caller receives a list, possibly empty,
                // together with NO_ERROR.
                final List<IssueInfo> issueInfoList = parseIssueInfoList(map);
                callback.callback(issueInfoList, status, ConnectionError.NO_ERROR);
            }

            @Override
            public void onError(int status, ConnectionError connectionError) {
                // handleError runs before the caller is told, so any shared error handling has
                // already happened when the callback sees the error.
                handleError(connectionError);
                callback.callback(null, status, connectionError);
            }
        };

        // Every request in this class targets this same core URL and differs only by service and
        // payload.
        String baseUrl = _connectionManager.getCertificate().getCoreUrl();
        // The key combines the job name, the joined ids and issueFields, then getUserCacheKey
        // scopes it to the user. A different issueFields map gives a different entry.
        String cacheKey = getUserCacheKey(join(jobName, issueList, issueFields));

        // A session is required. flags and tag are passed through untouched from the caller.
        CCRequest request = new CCDictRequestBuilder(_connectionManager).setBaseUrl(baseUrl).setController(controller).setCacheKey(cacheKey).
                setSessionRequired(true).setFlags(flags).setTag(tag).build();

        // Launch the request
        _connectionManager.add(request);
    }

    /**
     * Get Issue for title
     *
     * @param callback Callback call when task is finish
     * @param titleId  title id for issue fetch
     */
    public void getIssuesForTitle(final int flags, @Nullable final Object tag, @NonNull final String titleId, @NonNull final Callback<List<IssueInfo>> callback) {
        // Delegates with a null sinceDate, which buildData later turns into time zero.
        getIssuesForTitle(flags, tag, titleId, null, callback);
    }

    /**
     * Get Issue for title
     *
     * @param callback  Callback call when task is finish
     * @param titleId   title id for issue fetch
     * @param sinceDate modified later date
     */
    public void getIssuesForTitle(final int flags, @Nullable final Object tag, @NonNull final String titleId, @Nullable final Date sinceDate, @NonNull final Callback<List<IssueInfo>> callback) {
        // Uses the All availability filter when the caller does not give one.
        getIssuesForTitle(flags, tag, titleId, sinceDate, ConnectionGlobals.IssueAvailability.All, callback);
    }

    /**
     * Get Issue for title
     *
     * @param callback Callback call when task is finish
     * @param titleId  title id for issue fetch
     */
    public void getIssuesForTitle(final int flags, @Nullable final Object tag, @NonNull final String titleId, @Nullable final Date sinceDate, final ConnectionGlobals.IssueAvailability filter, @NonNull final Callback<List<IssueInfo>> callback) {
        // Delegates with no issueFields.
        getIssuesForTitle(flags, tag, titleId, sinceDate, filter, null, callback);
    }

    /**
     * Get Issue for title
     *
     * @param callback    Callback call when task is finish
     * @param titleId     title id for issue fetch
     * @param issueFields optional filters as an HashMap
     */
    public void getIssuesForTitle(final int flags, @Nullable final Object tag, @NonNull final String titleId, @Nullable final Date sinceDate, final ConnectionGlobals.IssueAvailability filter, @Nullable final Map<String, Object> issueFields, @NonNull final Callback<List<IssueInfo>> callback) {
        // Passes -1 for both limit and offset; putLimitOffset decides what goes into the payload
        // for them.
        getIssuesForTitle(flags, tag, titleId, sinceDate, filter, issueFields, -1, -1, callback);
    }

    /**
     * Get Issue for title
     *
     * @param callback    Callback call when task is finish
     * @param titleId     title id for issue fetch
     * @param issueFields optional filters as an HashMap
     * @param limit       The maximum number of Issue to be included in the response.
     * @param offset      The number of Issue to skip in the response.
     */
    public void getIssuesForTitle(final int flags, @Nullable final Object tag, @NonNull final String titleId, @Nullable final Date sinceDate, final ConnectionGlobals.IssueAvailability filter, @Nullable final Map<String, Object> issueFields, final int limit, final int offset, @NonNull final Callback<List<IssueInfo>> callback) {

        // Prefix for this method's cache key.
        final String jobName = "getIssuesForTitle";

        // Prepare request
        final List<String> lstTitleId = Collections.singletonList(titleId);

        CCDictRequestBuilder.Controller controller = new CCDictRequestBuilder.Controller() {

            @Override
            public Map<String, Object> buildData() {

                // Encrypted data
                Map<String, Object> dataMapEncrypted = getDefaultDataToEncrypt();
                dataMapEncrypted.put("titleId", titleId);
                // A null sinceDate becomes the epoch, so the timestamp sent is 0 and every
                // modification time passes the filter.
                final Date sinceTime = sinceDate != null ? sinceDate : new Date(0L);
                // Milliseconds are divided by 1000 with integer division, so 90,500 ms is sent as
                // 90 seconds and the sub-second part is dropped.
                dataMapEncrypted.put("timestamp", sinceTime.getTime() / 1000L);
                // filter must be non-null here because its code is read while the payload is
                // built. The shorter overloads supply All.
                dataMapEncrypted.put("filter", filter.getFilterCode());
                if (issueFields != null)
                    dataMapEncrypted.put(IssueRequestManager.ISSUE_FIELDS, issueFields);
                // limit and offset go through the shared putLimitOffset helper rather than being
                // put as raw keys.
                putLimitOffset(dataMapEncrypted, limit, offset);
                String encryptData = encodeStringWithInfo(dataMapEncrypted);

                // Request parameters
                Map<String, Object> dataMap = getDefaultDataMap(CCService.ISSUE_GET_ALL);
                dataMap.put(IssueRequestManager.DATA, encryptData);
                return dataMap;
            }

            @Override
            public void onResponse(int status, Map<String, Object> map) {
                final List<IssueInfo> issueInfoList = parseIssueInfoList(map);
                // The flag must be a Boolean when present, because it is cast before it is tested.
                // Setting the bit with OR keeps the other status bits: status 0 becomes 0x20000,
                // and 0x1 becomes 0x20001.
                if (map.containsKey(IssueRequestManager.MORE_TO_LOAD) && (Boolean) map.get(IssueRequestManager.MORE_TO_LOAD)) {
                    // Signal that more issues are available
                    status = status | 0x20000;
                }
                callback.callback(issueInfoList, status, ConnectionError.NO_ERROR);
            }

            @Override
            public void onError(int status, ConnectionError connectionError) {
                handleError(connectionError);
                callback.callback(null, status, connectionError);
            }
        };

        String baseUrl = _connectionManager.getCertificate().getCoreUrl();
        // Every argument that changes the payload is part of the key, so each page (limit and
        // offset) and each filter is cached on its own.
        String cacheKey = getUserCacheKey(join(jobName, titleId, sinceDate, filter, issueFields, limit, offset));

        CCRequest request = new CCDictRequestBuilder(_connectionManager).setBaseUrl(baseUrl).setController(controller).setCacheKey(cacheKey).
                setSessionRequired(true).setFlags(flags).setTag(tag).build();

        // Launch the request
        _connectionManager.add(request);
    }

    /**
     * @param callback    Callback call when task is finish
     * @param titleId     title id for issue fetch
     */
    public void getLatestIssueForTitle(final int flags, @Nullable final Object tag, @NonNull final String titleId, @Nullable final Date date, @NonNull final ConnectionGlobals.IssueAvailability filter, @NonNull final Callback<IssueInfo> callback) {

        // Prefix for this method's cache key.
        final String jobName = "getLatestIssueForTitle";

        CCDictRequestBuilder.Controller controller = new CCDictRequestBuilder.Controller() {

            @Override
            public Map<String, Object> buildData() {
                // Encrypted data
                Map<String, Object> dataMapEncrypted = getDefaultDataToEncrypt();
                dataMapEncrypted.put("titleId", titleId);
                // A null date means the current time, unlike getIssuesForTitle, which uses the
                // epoch. It is sent under fromDate, in seconds.
                final Date sinceTime = date != null ? date : new Date();
                dataMapEncrypted.put("fromDate", sinceTime.getTime() / 1000L);
                // As in getIssuesForTitle, the filter goes in as its filter code.
                dataMapEncrypted.put("filter", filter.getFilterCode());
                String encryptData = encodeStringWithInfo(dataMapEncrypted);

                // Request parameters
                Map<String, Object> dataMap = getDefaultDataMap(CCService.ISSUE_GET_LATEST);
                dataMap.put(IssueRequestManager.DATA, encryptData);
                return dataMap;
            }

            @Override
            public void onResponse(int status, Map<String, Object> map) {
                // Only the first parsed issue is delivered. An empty reply still reports NO_ERROR,
                // but with a null issue.
                IssueInfo issueInfo = null;
                List<IssueInfo> issueInfoList = parseIssueInfoList(map);
                if (issueInfoList.size() > 0) {
                    // Get the first Issue
                    issueInfo = issueInfoList.get(0);
                }
                callback.callback(issueInfo, status, ConnectionError.NO_ERROR);
            }

            @Override
            public void onError(int status, ConnectionError connectionError) {
                handleError(connectionError);
                callback.callback(null, status, connectionError);
            }
        };

        String baseUrl = _connectionManager.getCertificate().getCoreUrl();
        // Combines the job name, title, date as passed and filter, scoped per user.
        String cacheKey = getUserCacheKey(join(jobName, titleId, date, filter));

        CCRequest request = new CCDictRequestBuilder(_connectionManager).setBaseUrl(baseUrl).setController(controller).setCacheKey(cacheKey).
                setSessionRequired(true).setFlags(flags).setTag(tag).build();

        // Launch the request
        _connectionManager.add(request);
    }


    /**
     * @param callback           Callback call when task is finish
     * @param titleIds           title ids for issue fetch
     * @param date               modified later date
     * @param limit              The maximum number of Issue to be included in the response.
     * @param offset             The number of Issue to skip in the response.
     * @param numberOfIssues     The expected number of issue to return for each title (negative values are sent as 0)
     * @param groupIssuesByTitle whether the issues are grouped by title
     */
    public void getLatestIssuesForTitles(final int flags, @Nullable final Object tag, @NonNull final List<String> titleIds, @Nullable final Date date,
                                         final int limit, final int offset, final int numberOfIssues, final boolean groupIssuesByTitle,
                                         @NonNull final Callback<List<IssueInfo>> callback) {

        // Prefix for this method's cache key.
        final String jobName = "getLatestIssuesForTitles";

        CCDictRequestBuilder.Controller controller = new CCDictRequestBuilder.Controller() {

            @Override
            public Map<String, Object> buildData() {
                // Encrypted data
                Map<String, Object> dataMapEncrypted = getDefaultDataToEncrypt();

                // Same default as getLatestIssueForTitle: a null date means now, sent in seconds
                // under fromDate.
                final Date sinceTime = date != null ? date : new Date();
                dataMapEncrypted.put("fromDate", sinceTime.getTime() / 1000L);
                putLimitOffset(dataMapEncrypted, limit, offset);

                dataMapEncrypted.put("groupByTitle", groupIssuesByTitle);
                // A negative count is clamped to 0 before sending, so -3 is sent as 0 and 5 is
                // sent as 5.
                dataMapEncrypted.put("numberOfIssuesByTitle", numberOfIssues < 0 ? 0 : numberOfIssues);
                // The id list is put in as a list, unlike getIssuesByIds, which joins ids into one
                // string.
                dataMapEncrypted.put("titleIdentifiers", titleIds);

                String encryptData = encodeStringWithInfo(dataMapEncrypted);

                // Request parameters
                Map<String, Object> dataMap = getDefaultDataMap(CCService.ISSUE_GET_LATEST);
                dataMap.put(IssueRequestManager.DATA, encryptData);
                return dataMap;
            }

            @Override
            public void onResponse(int status, Map<String, Object> map) {
                final List<IssueInfo> issueInfoList = parseIssueInfoList(map);


                // Same more-to-load handling as getIssuesForTitle: the bit 0x20000 is ORed into
                // the status.
                if (map.containsKey(IssueRequestManager.MORE_TO_LOAD) && (Boolean) map.get(IssueRequestManager.MORE_TO_LOAD)) {
                    // Signal that more issues are available
                    status = status | 0x20000;
                }

                callback.callback(issueInfoList, status, ConnectionError.NO_ERROR);
            }

            @Override
            public void onError(int status, ConnectionError connectionError) {
                handleError(connectionError);
                callback.callback(null, status, connectionError);
            }
        };

        String baseUrl = _connectionManager.getCertificate().getCoreUrl();
        // Combines the job name, title ids, date, limit, offset and requested count, scoped per
        // user.
        String cacheKey = getUserCacheKey(join(jobName, titleIds, date, limit, offset, numberOfIssues));

        CCRequest request = new CCDictRequestBuilder(_connectionManager).setBaseUrl(baseUrl).setController(controller).setCacheKey(cacheKey).
                setSessionRequired(true).setFlags(flags).setTag(tag).build();

        // Launch the request
        _connectionManager.add(request);
    }

    /**
     * Get Issue with sources for a title
     *
     * @param callback   Callback call when task is finish
     * @param titleQuery list of query
     */
    public void getIssuesForTitleQuery(final int flags, @Nullable final Object tag, @NonNull final List<TitleQuery> titleQuery, @Nullable final Map<String, Object> issueFields, @NonNull final Callback<Map<String, List<IssueInfo>>> callback) {

        // Prefix for this method's cache key.
        final String jobName = "getIssuesForTitleQuery";

        CCDictRequestBuilder.Controller controller = new CCDictRequestBuilder.Controller() {

            @Override
            public Map<String, Object> buildData() {

                // Encrypted data
                Map<String, Object> dataMapEncrypted = getDefaultDataToEncrypt();

                // Create and add the query
                JSONArray query = new JSONArray();
                // Each TitleQuery becomes a map and then a JSONObject. Queries whose toHashMap
                // returns null are skipped rather than sent as null entries.
                for (TitleQuery thisQuery : titleQuery) {
                    Map<String, Object> query1 = thisQuery.toHashMap();
                    if (query1 != null) {
                        query.put(new JSONObject(query1));
                    }
                }
                // The array is sent as JSON text rather than as a nested structure, so the query
                // list is flattened to one string before encoding.
                dataMapEncrypted.put("query", query.toString());

                if (issueFields != null)
                    dataMapEncrypted.put(IssueRequestManager.ISSUE_FIELDS, issueFields);
                String encryptData = encodeStringWithInfo(dataMapEncrypted);

                // Request parameters
                Map<String, Object> dataMap = getDefaultDataMap(CCService.ISSUE_SIMPLE_QUERY);
                dataMap.put(IssueRequestManager.DATA, encryptData);
                return dataMap;
            }

            @Override
            public void onResponse(int status, Map<String, Object> map) {

                // Issues grouped by title identifier; the map can be empty when the reply lists no
                // titles.
                HashMap<String, List<IssueInfo>> result = new HashMap<>();

                List<HashMap<String, Object>> hashMaps = CollectionsUtils.optHashMapListFromMap(map, "issues", new ArrayList<HashMap<String, Object>>());

                for (HashMap<String, Object> hashmap : hashMaps) {
                    // A group without a titleIdentifier is filed under the empty string.
                    String titleIdentifier = CollectionsUtils.optStringFromMap(hashmap, "titleIdentifier", "");
                    // A new list replaces any earlier one for the same identifier, so if the reply
                    // repeats an identifier only the issues of its last group remain.
                    result.put(titleIdentifier, new ArrayList<IssueInfo>());
                    List<HashMap<String, Object>> hashmapIssues = CollectionsUtils.optHashMapListFromMap(hashmap, "issues", new ArrayList<HashMap<String, Object>>());

                    for (HashMap<String, Object> entry : hashmapIssues) {
                        // A missing "issue" entry gives an IssueInfo built from an empty map, so
                        // every listed entry yields an object.
                        HashMap<String, Object> map1 = CollectionsUtils.optHashMapFromMap(entry, "issue", new HashMap<String, Object>());
                        IssueInfo issue = new IssueInfo(map1);
                        result.get(titleIdentifier).add(issue);
                    }
                }

                callback.callback(result, status, ConnectionError.NO_ERROR);
            }

            @Override
            public void onError(int status, ConnectionError connectionError) {
                handleError(connectionError);
                callback.callback(null, status, connectionError);
            }
        };

        // An empty query list sends nothing. The controller's onError runs at once on the calling
        // thread with status 1 and a MalformedDataError, so handleError still runs and the caller
        // gets null. The controller is created first so that this path reuses it.
        if (titleQuery.isEmpty()) {
            ConnectionError error = _connectionManager.getErrorFactory().getError(ConnectionError.ConnectionErrorType.MalformedDataError);
            controller.onError(1, error);
            return;
        }

        String baseUrl = _connectionManager.getCertificate().getCoreUrl();
        // The key is built from the query list and issueFields as they are passed, with the job
        // name first.
        String cacheKey = getUserCacheKey(join(jobName, titleQuery, issueFields));

        CCRequest request = new CCDictRequestBuilder(_connectionManager).setBaseUrl(baseUrl).setController(controller).setCacheKey(cacheKey).
                setSessionRequired(true).setFlags(flags).setTag(tag).build();

        _connectionManager.add(request);
    }


    /**
     * Get the issue Information with source for one issue
     */
    public void getIssueAndSource(final int flags, @Nullable final Object tag, @NonNull final String issueId, @Nullable final Account account, @Nullable final Map<String, Object> issueFields, @NonNull final Callback<IssueSource> callback) {
        // Prefix for this method's cache key.
        final String jobName = "getIssueAndSource";

        CCDictRequestBuilder.Controller controller = new CCDictRequestBuilder.Controller() {

            @Override
            public Map<String, Object> buildData() {
                // Encrypted data
                Map<String, Object> dataMapEncrypted = getDefaultDataToEncrypt();
                dataMapEncrypted.put("issueId", issueId);
                // With no account given, the current user's stored account supplies the mail,
                // password and connection type key placed in the payload.
                Account finalAccount = account;
                if (account == null){
                    finalAccount = _connectionManager.getUserData().getAccount();
                }
                dataMapEncrypted.put("email", finalAccount.getMail());
                dataMapEncrypted.put("password", finalAccount.getPassword());
                dataMapEncrypted.put("connectionType", finalAccount.getConnectionType().getKey());
                if (issueFields != null)
                    dataMapEncrypted.put(IssueRequestManager.ISSUE_FIELDS, issueFields);
                String encryptedData = encodeStringWithInfo(dataMapEncrypted);

                // Request parameters
                Map<String, Object> dataMap = getDefaultDataMap(CCService.ISSUE_GET_WITH_SOURCE);
                dataMap.put(IssueRequestManager.DATA, encryptedData);
                return dataMap;
            }

            @Override
            public void onResponse(int status, Map<String, Object> map) {
                // parseIssueSource also merges the returned source into the issue's source list
                // before the callback sees it.
                IssueSource issueSource = parseIssueSource(map);

                callback.callback(issueSource, status, ConnectionError.NO_ERROR);
            }

            @Override
            public void onError(int status, ConnectionError connectionError) {
                handleError(connectionError);
                callback.callback(null, status, connectionError);
            }
        };

        String baseUrl = _connectionManager.getCertificate().getCoreUrl();
        // The account is keyed as passed, so a null account uses one key whatever stored account
        // it resolves to.
        String cacheKey = getUserCacheKey(join(jobName, issueId, account, issueFields));

        CCRequest request = new CCDictRequestBuilder(_connectionManager).setBaseUrl(baseUrl).setController(controller).setCacheKey(cacheKey).
                setSessionRequired(true).setFlags(flags).setTag(tag).build();

        // Launch the request
        _connectionManager.add(request);
    }

    /**
     * Get the latest issue Information with source for one title
     */
    public void getLatestIssueAndSource(final int flags, @Nullable final Object tag, @NonNull final String titleId, @Nullable final Account account, @Nullable final Map<String, Object> issueFields, @NonNull final Callback<IssueSource> callback) {
        // Prefix for this method's cache key.
        final String jobName = "getLatestIssueAndSource";

        CCDictRequestBuilder.Controller controller = new CCDictRequestBuilder.Controller() {

            @Override
            public Map<String, Object> buildData() {
                // Encrypted data
                Map<String, Object> dataMapEncrypted = getDefaultDataToEncrypt();
                dataMapEncrypted.put("titleId", titleId);
                Account finalAccount = account;
                if (account == null){
                    // Same account fallback as getIssueAndSource, but the request is made by title
                    // for the latest issue.
                    finalAccount = _connectionManager.getUserData().getAccount();
                }
                dataMapEncrypted.put("email", finalAccount.getMail());
                dataMapEncrypted.put("password", finalAccount.getPassword());
                dataMapEncrypted.put("connectionType", finalAccount.getConnectionType().getKey());
                if (issueFields != null)
                    dataMapEncrypted.put(IssueRequestManager.ISSUE_FIELDS, issueFields);
                String encryptedData = encodeStringWithInfo(dataMapEncrypted);

                // Request parameters
                Map<String, Object> dataMap = getDefaultDataMap(CCService.ISSUE_GET_LATEST_WITH_SOURCE);
                dataMap.put(IssueRequestManager.DATA, encryptedData);
                return dataMap;
            }

            @Override
            public void onResponse(int status, Map<String, Object> map) {
                // The reply has the same shape as in getIssueAndSource, so the same parser builds
                // the IssueSource.
                IssueSource issueSource = parseIssueSource(map);

                callback.callback(issueSource, status, ConnectionError.NO_ERROR);
            }

            @Override
            public void onError(int status, ConnectionError connectionError) {
                handleError(connectionError);
                callback.callback(null, status, connectionError);
            }
        };

        String baseUrl = _connectionManager.getCertificate().getCoreUrl();
        // Combines the job name, title, account as passed and issueFields.
        String cacheKey = getUserCacheKey(join(jobName, titleId, account, issueFields));

        CCRequest request = new CCDictRequestBuilder(_connectionManager).setBaseUrl(baseUrl).setController(controller).setCacheKey(cacheKey).
                setSessionRequired(true).setFlags(flags).setTag(tag).build();

        // Launch the request
        _connectionManager.add(request);
    }

    /**
     * Get the Source Information for one issue
     *
     * @param callback Callback call when task is finish
     * @param issueId  Issue's Identifiers
     * @param sourceId Source's Identifiers
     */
    public void getSource(final int flags, @Nullable final Object tag, @NonNull final String issueId, @NonNull final String sourceId, @NonNull final Callback<SourceInfo> callback) {
        // Prefix for this method's cache key.
        final String jobName = "getSource";
        final List<String> listInfoIds = Collections.singletonList(sourceId);

        CCDictRequestBuilder.Controller controller = new CCDictRequestBuilder.Controller() {
            @Override
            public Map<String, Object> buildData() {
                // Encrypted data
                Map<String, Object> dataMapEncrypted = getDefaultDataToEncrypt();
                dataMapEncrypted.put("issueId", issueId);
                // The source id is sent under the key zaveId, not sourceId as in
                // getOpenBookSource.
                dataMapEncrypted.put("zaveId", sourceId);
                String encryptedData = encodeStringWithInfo(dataMapEncrypted);

                // Request parameters
                Map<String, Object> dataMap = getDefaultDataMap(CCService.ISSUE_GET_SOURCE);
                dataMap.put(IssueRequestManager.DATA, encryptedData);

                return dataMap;
            }

            @Override
            public void onResponse(int status, Map<String, Object> map) {
                // The application id comes from the device's package name and is not read from the
                // reply. The source is tagged with the SOURCES origin and the requested issue id.
                final String applicationId = _connectionManager.getDeviceInfo().getPackageName();
                SourceInfo sourceInfo = new SourceInfo(SourceInfo.SourceOrigin.SOURCES, map, applicationId, issueId);

                callback.callback(sourceInfo, status, ConnectionError.NO_ERROR);
            }

            @Override
            public void onError(int status, ConnectionError connectionError) {
                handleError(connectionError);
                callback.callback(null, status, connectionError);
            }
        };

        String baseUrl = _connectionManager.getCertificate().getCoreUrl();
        // Combines the job name, issue id and source id, scoped per user.
        String cacheKey = getUserCacheKey(join(jobName, issueId, sourceId));

        CCRequest request = new CCDictRequestBuilder(_connectionManager).setBaseUrl(baseUrl).setController(controller).setCacheKey(cacheKey).
                setSessionRequired(true).setFlags(flags).setTag(tag).build();

        // Launch the request
        _connectionManager.add(request);
    }

    /**
     * Get the OpenBook Source Information for one issue.
     *
     * @param callback the Callback call when the task is finished
     * @param issueId  the Issue's Identifiers
     * @param sourceId the Source's Identifiers
     * @param theme    theme ID
     */
    public void getOpenBookSource(final int flags, @Nullable final Object tag, @NonNull final String issueId, @NonNull final String sourceId, @NonNull final String theme, @NonNull final Callback<SourceInfo> callback) {
        // Prefix for this method's cache key.
        final String jobName = "getOpenBookSource";
        final List<String> listInfoIds = Collections.singletonList(sourceId);

        CCDictRequestBuilder.Controller controller = new CCDictRequestBuilder.Controller() {
            @Override
            public Map<String, Object> buildData() {
                // Encrypted data
                Map<String, Object> dataMapEncrypted = getDefaultDataToEncrypt();
                dataMapEncrypted.put("issueId", issueId);
                // This service expects the key sourceId, plus the theme.
                dataMapEncrypted.put("sourceId", sourceId);
                dataMapEncrypted.put("theme", theme);
                String encryptedData = encodeStringWithInfo(dataMapEncrypted);

                // Request parameters
                Map<String, Object> dataMap = getDefaultDataMap(CCService.ISSUE_GET_OPENBOOK_SOURCE);
                dataMap.put(IssueRequestManager.DATA, encryptedData);

                return dataMap;
            }

            @Override
            public void onResponse(int status, Map<String, Object> map) {
                final String applicationId = _connectionManager.getDeviceInfo().getPackageName();
                // Built like getSource's result, except that the origin is OPENBOOK.
                SourceInfo sourceInfo = new SourceInfo(SourceInfo.SourceOrigin.OPENBOOK, map, applicationId, issueId);

                callback.callback(sourceInfo, status, ConnectionError.NO_ERROR);
            }

            @Override
            public void onError(int status, ConnectionError connectionError) {
                handleError(connectionError);
                callback.callback(null, status, connectionError);
            }
        };

        String baseUrl = _connectionManager.getCertificate().getCoreUrl();
        // Combines the job name, issue id and source id, scoped per user.
        String cacheKey = getUserCacheKey(join(jobName, issueId, sourceId));

        CCRequest request = new CCDictRequestBuilder(_connectionManager).setBaseUrl(baseUrl).setController(controller).setCacheKey(cacheKey).
                setSessionRequired(true).setFlags(flags).setTag(tag).build();

        // Launch the request
        _connectionManager.add(request);
    }

    /**
     * Fetches an issue's source through the legacy service, sending screen size and density so the
     * reply can match the device. The reply is turned into a SourceForIssueResponse.
     */
    public void getSourceForIssue(final int flags, @Nullable final Object tag, @NonNull final String issueId, @Nullable final String kind, @Nullable final Map<String, Object> alternativeMedia,
                                  @NonNull final Callback<SourceForIssueResponse> callback) {
        final String jobName = "getSourceForIssue";

        CCDictRequestBuilder.Controller controller = new CCDictRequestBuilder.Controller() {
            @Override
            public Map<String, Object> buildData() {
                // Encrypted data
                Map<String, Object> dataMapEncrypted = getDefaultDataToEncrypt();
                dataMapEncrypted.put("issueId", issueId);
                // A null kind is sent as "DEFAULT".
                String retrievedKind = kind != null ? kind : "DEFAULT";
                dataMapEncrypted.put("kind", retrievedKind);
                // Both values are read from the stored context each time buildData runs.
                String screenSize = ConnectionHelper.getDeviceSizeType(_context);
                String screenDensity = ConnectionHelper.getDeviceDensity(_context);
                dataMapEncrypted.put("screenSize", screenSize);
                dataMapEncrypted.put("screenDensity", screenDensity);
                // The alternativeMedia map is added only when non-null; otherwise the key is left
                // out entirely.
                if (alternativeMedia != null)
                    dataMapEncrypted.put("alternativeMedia", alternativeMedia);

                String encryptedData = encodeStringWithInfo(dataMapEncrypted);

                // Request parameters
                Map<String, Object> dataMap = getDefaultDataMap(CCService.ISSUE_LEGACY_GET_SOURCE);
                dataMap.put(IssueRequestManager.DATA, encryptedData);

                return dataMap;
            }

            @Override
            public void onResponse(int status, Map<String, Object> map) {
                SourceForIssueResponse response = null;
                // A null reply leaves response null, which leads to the DecodedResponseError
                // branch below.
                if (map != null) {
                    // source
                    String hash = (String) map.get("hash");
                    String applicationId = (String) map.get("applicationId");
                    String source = (String) map.get("source");
                    // When the reply has no kind, it falls back to "DEFAULT", the same default
                    // used in the request.
                    String responseKind = CollectionsUtils.optStringFromMap(map, "kind", "DEFAULT");
                    // Check alternative media
                    List<ZavePart> parts = ZavePart.createZaveParts(CollectionsUtils.optHashMapListFromMap(map, "resources", null));
                    // The part built from the top-level map is inserted at index 0 only when a
                    // parts list exists, so the order is that first part and then the resources.
                    if (parts != null) {
                        parts.add(0, ZavePart.createFirstZavePart(map));
                    }
                    response = new SourceForIssueResponse(applicationId, hash, source, responseKind, parts);
                }
                // response is null only when the reply map itself was null. Any non-null map, even
                // an empty one, succeeds.
                if (response != null) {
                    callback.callback(response, status, ConnectionError.NO_ERROR);
                } else {
                    ConnectionError error = _connectionManager.getErrorFactory().getError(ConnectionError.ConnectionErrorType.DecodedResponseError);
                    callback.callback(null, status, error);
                }
            }

            @Override
            public void onError(int status, ConnectionError connectionError) {
                handleError(connectionError);
                callback.callback(null, status, connectionError);
            }

        };

        String baseUrl = _connectionManager.getCertificate().getCoreUrl();
        // Every argument that shapes the payload except the device values is part of the key.
        String cacheKey = getUserCacheKey(join(jobName, issueId, kind, alternativeMedia));

        CCRequest request = new CCDictRequestBuilder(_connectionManager).setBaseUrl(baseUrl).setController(controller).setCacheKey(cacheKey).
                setSessionRequired(true).setFlags(flags).setTag(tag).build();

        // Launch the request
        _connectionManager.add(request);

    }

    /**
     * A reply without an "issue" map gives an IssueSource with both fields null. Otherwise the
     * source is read from the issue's "source" map, defaulting to an empty one. Its applicationId
     * falls back to the device package name. It is then made the single entry for its id in the
     * issue's source list.
     */
    @NonNull
    private IssueSource parseIssueSource(Map<String, Object> map) {
        IssueInfo issue = null;
        SourceInfo source = null;
        HashMap<String, Object> issueMap = CollectionsUtils.optHashMapFromMap(map, "issue", null);

        if (issueMap != null) {
            issue = new IssueInfo(issueMap);
            HashMap<String, Object> sourceMap = CollectionsUtils.optHashMapFromMap(issueMap, "source", new HashMap<String, Object>());
            String packageName = _connectionManager.getDeviceInfo().getPackageName();
            String applicationId = CollectionsUtils.optStringFromMap(sourceMap, "applicationId", packageName);
            source = new SourceInfo(SourceInfo.SourceOrigin.SOURCES, sourceMap, applicationId, issue.getId());

            // Remove any existing source with the same id
            final List<SourceInfo> sourceInfos = issue.getSourceInfos();
            // Removal goes through the iterator, so getSourceInfos must return a list that allows
            // removal, and changes made here reach the issue itself.
            final Iterator<SourceInfo> each = sourceInfos.iterator();
            while (each.hasNext()) {
                final SourceInfo infoInList = each.next();
                // Every entry with a matching id is removed, not just the first one, so duplicates
                // already in the list are cleared too.
                if (infoInList.getId().contentEquals(source.getId())) {
                    each.remove();
                }
            }
            // Add the parsed source
            sourceInfos.add(source);
        }
        // The same SourceInfo object is returned here and stored in the issue's list.
        return new IssueSource(issue, source);
    }
}

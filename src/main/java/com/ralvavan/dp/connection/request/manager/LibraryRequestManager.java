package com.ralvavan.dp.connection.request.manager;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.dp.connection.CCService;
import com.ralvavan.dp.connection.ConnectionManager;
import com.ralvavan.dp.connection.callback.Callback;
import com.ralvavan.dp.connection.model.IssueInfo;
import com.ralvavan.dp.connection.request.CCRequest;
import com.ralvavan.dp.connection.request.builder.CCDictRequestBuilder;
import com.ralvavan.utils.service.error.ConnectionError;

import java.util.List;
import java.util.Map;

/**
 * Library Request Manager
 */
public class LibraryRequestManager extends RequestManager {

    public LibraryRequestManager(@NonNull final ConnectionManager connectionManager) {
        super(connectionManager);
    }

    /**
     * This request is used to get ALL issues in the user's library. <br>
     * It requires a successful user authentication
     *
     * @param callback
     *              the callback used to retrieve the response
     */
    public void getIssuesInLibrary(int flags, @Nullable Object tag, @NonNull final Callback<List<IssueInfo>> callback) {
        // -1 for both limit and offset means no pagination, so the whole library is requested.
        getIssuesInLibrary(flags, tag, -1, -1, callback);
    }

    /**
     * This request is used to get a list of issues in the user's library. <br>
     * It requires a successful user authentication
     *
     * @param limit
     *              the number of items to return / -1 for no pagination
     * @param offset
     *              the number of items to skip / -1 for no pagination
     * @param callback
     *              the callback used to retrieve the response
     */
    public void getIssuesInLibrary(int flags,
                                   @Nullable Object tag,
                                   final int limit,
                                   final int offset,
                                   @NonNull final Callback<List<IssueInfo>> callback) {
        // A null issueFields leaves the field selection out of the request body.
        getIssuesInLibrary(flags, tag, limit, offset, null, callback);
    }

    /**
     * This request is used to get a list of issues in the user's library. <br>
     * It requires a successful user authentication
     *
     * @param limit
     *              the number of items to return / -1 for no pagination
     * @param offset
     *              the number of items to skip / -1 for no pagination
     * @param issueFields
     *              the markup of issue fields you want to retrieve
     * @param callback
     *              the callback used to retrieve the response
     */
    public void getIssuesInLibrary(int flags,
                                   @Nullable Object tag,
                                   final int limit, final int offset,
                                   @Nullable final Map<String, Object> issueFields,
                                   @NonNull final Callback<List<IssueInfo>> callback) {

        final CCDictRequestBuilder.Controller controller = new CCDictRequestBuilder.Controller() {
            @Override
            public Map<String, Object> buildData() {
                Map<String, Object> data = getDefaultDataToEncrypt();
                // limit and offset go through the shared helper, which receives the -1 "no
                // pagination" values unchanged.
                putLimitOffset(data, limit, offset);
                if(issueFields != null) {
                    data.put("issueFields", issueFields);
                }

                String encryptedData = encodeStringWithInfo(data);

                Map<String, Object> req = getDefaultDataMap(CCService.ISSUE_GET_FROM_LIB);
                req.put("data", encryptedData);

                return req;
            }

            @Override
            public void onResponse(int flags, Map<String, Object> res) {
                // Parsing is shared with IssueRequestManager, so both read the same answer shape.
                List<IssueInfo> issueInfoList = IssueRequestManager.parseIssueInfoList(res);

                // flag the response when the server reports more items to load
                int newFlags = flags;
                if (res.containsKey("moreToLoad") && ((Boolean)res.get("moreToLoad"))) {
                    newFlags = newFlags | 0x20000;
                }

                callback.callback(issueInfoList, newFlags, ConnectionError.NO_ERROR);
            }

            @Override
            public void onError(int flags, ConnectionError e) {
                handleError(e);

                callback.callback(null, flags, e);
            }
        };

        String url = _connectionManager.getCertificate().getCoreUrl();
        // The cache key covers limit, offset and issueFields. It is scoped to the user because the
        // library belongs to the signed-in user.
        String cacheKey = join("getIssuesInLibrary", limit, offset, issueFields);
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
     * This request is used to add issue(s) to the user's library. <br>
     * It requires a successful user authentication
     *
     * @param issueIds
     *              a list of issue ids to be added into the user's library
     * @param callback
     *              the callback used to retrieve the response
     */
    public void addIssuesToLibrary(@NonNull final List<String> issueIds, @NonNull final Callback<Void> callback) {

        // This request changes the library, so it gets a debug name but no cache key and no tag.
        final CCDictRequestBuilder.Controller controller = new CCDictRequestBuilder.Controller() {
            @Override
            public Map<String, Object> buildData() {
                Map<String, Object> data = getDefaultDataToEncrypt();
                data.put("issueIds", issueIds);

                String encryptedData = encodeStringWithInfo(data);

                Map<String, Object> req = getDefaultDataMap(CCService.ISSUE_ADD_TO_LIB);
                req.put("data", encryptedData);

                return req;
            }

            @Override
            public void onResponse(int flags, Map<String, Object> res) {
                // Success carries no data, so the caller gets null with NO_ERROR.
                callback.callback(null, flags, ConnectionError.NO_ERROR);
            }

            @Override
            public void onError(int flags, ConnectionError e) {
                handleError(e);

                callback.callback(null, flags, e);
            }
        };

        String url = _connectionManager.getCertificate().getCoreUrl();
        // The debug name includes the ids so that log lines can be told apart. The request has no
        // tag, so it cannot be targeted by tag like the read requests.
        String debugName = join("addIssuesToLibrary", issueIds);
        CCRequest request = new CCDictRequestBuilder(_connectionManager)
                .setBaseUrl(url)
                .setController(controller)
                .setDebugName(debugName)
                .setSessionRequired(true)
                .setFlags(2)
                .build();

        _connectionManager.add(request);
    }

    /**
     * This request is used to remove issue(s) from the user's library. <br>
     * It requires a successful user authentication
     *
     * @param issueIds
     *              a list of issue ids to be removed from the user's library
     * @param callback
     *              the callback used to retrieve the response
     */
    public void removeIssuesFromLibrary(@NonNull final List<String> issueIds, @NonNull final Callback<Void> callback) {

        final CCDictRequestBuilder.Controller controller = new CCDictRequestBuilder.Controller() {
            @Override
            public Map<String, Object> buildData() {
                Map<String, Object> data = getDefaultDataToEncrypt();
                data.put("issueIds", issueIds);

                String encryptedData = encodeStringWithInfo(data);

                Map<String, Object> req = getDefaultDataMap(CCService.ISSUE_REMOVE_FROM_LIB);
                req.put("data", encryptedData);

                return req;
            }

            @Override
            public void onResponse(int flags, Map<String, Object> res) {
                callback.callback(null, flags, ConnectionError.NO_ERROR);
            }

            @Override
            public void onError(int flags, ConnectionError e) {
                handleError(e);

                callback.callback(null, flags, e);
            }
        };

        String url = _connectionManager.getCertificate().getCoreUrl();
        // The debug name prefix is "removeIssueFromLibrary", not the method name, which matters
        // when searching logs.
        String debugName = join("removeIssueFromLibrary", issueIds);
        CCRequest request = new CCDictRequestBuilder(_connectionManager)
                .setBaseUrl(url)
                .setController(controller)
                .setDebugName(debugName)
                .setSessionRequired(true)
                .setFlags(2)
                .build();

        _connectionManager.add(request);
    }

}

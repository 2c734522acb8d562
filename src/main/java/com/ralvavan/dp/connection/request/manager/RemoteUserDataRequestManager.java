/*
 * Builds and queues remote user data requests: three reads (all items of a type with paging, all
 * items since a timestamp, items for given keys), one add-or-replace and one delete. Each method
 * creates a CCDictRequestBuilder.Controller whose buildData starts from the base fields of
 * getDefaultDataToEncrypt, adds the call's fields, encodes them with encodeStringWithInfo and
 * stores the result under "data" in the default data map for the service. onResponse turns the
 * reply into the callback's result, and onError runs handleError and then calls back with null.
 * Reads are cached under per-user keys; writes carry only a debug name.
 */
package com.ralvavan.dp.connection.request.manager;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.ralvavan.dp.connection.CCService;
import com.ralvavan.dp.connection.ConnectionManager;
import com.ralvavan.dp.connection.callback.Callback;
import com.ralvavan.dp.connection.model.RemoteUserDataInfo;
import com.ralvavan.dp.connection.request.CCRequest;
import com.ralvavan.dp.connection.request.builder.CCDictRequestBuilder;
import com.ralvavan.utils.Logger;
import com.ralvavan.utils.LoggerInterface;
import com.ralvavan.utils.service.error.ConnectionError;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class RemoteUserDataRequestManager extends RequestManager {

	private static final String LOG_TAG = "UserDataRequestManager";

	public RemoteUserDataRequestManager(@NonNull ConnectionManager connectionManager) {
		super(connectionManager);
	}

	/**
	 * Reads the list under the "issues" entry of a response; returns null when values is null,
	 * when the list is empty, or when anything throws, such as a missing or non-list "issues"
	 * entry, so null means both "no items" and failure.
	 */
	@Nullable
	private static List<RemoteUserDataInfo> parseRemoteUserDataInfoList(Map<String, Object> values) {
		List<RemoteUserDataInfo> remoteUserDataInfo = null;

		try {
			if (values != null) {
				List<Map<String, Object>> issues = (List<Map<String, Object>>) values.get("issues");

				// An empty server list gives null, not an empty list, because the list is created
				// only here.
				if (!issues.isEmpty()) {
					remoteUserDataInfo = new ArrayList<RemoteUserDataInfo>();
					RemoteUserDataInfo.fromJSONCollection(remoteUserDataInfo, issues);
				}
			}
		} catch (Exception ex) {
			// The exception is logged and swallowed; if it came from fromJSONCollection after the
			// list was created, the partly filled list is returned instead of null.
			Log.e(LOG_TAG, "Error while decoding data: ", ex);
		}

		return remoteUserDataInfo;
	}

	/**
	 * Permit to get all issues user data.
	 * @param flag
	 * @param tag
	 * @param type
	 * @param limit The maximum number of Item to return
	 * @param offset The number of Item to skip before beginning to return results
	 * @param callback
	 */
	public void getAllRemoteUserData(final int flag, final @Nullable Object tag, final @NonNull RemoteUserDataInfo.Types type, final int limit, final int offset, final @NonNull Callback<List<RemoteUserDataInfo>> callback) {

		// The controller captures the final parameters: buildData produces the request body, and
		// onResponse and onError report to the caller's callback.
		final CCDictRequestBuilder.Controller controller = new CCDictRequestBuilder.Controller() {
			@Override
			public Map<String, Object> buildData() {
				// Base fields, the device ids and session token, come first, and the per-call
				// fields are added on top before the whole map is encoded.
				Map<String, Object> dataToEncrypt = getDefaultDataToEncrypt();
				dataToEncrypt.put("type", type.getCCKey());
				// With limit 20 and offset 0 this adds limit=20 and offset=0; with both at 0
				// neither key is sent.
				putLimitOffset(dataToEncrypt, limit, offset);

				// Only the inner map is encoded; the outer map stays plain and names the GET_ALL
				// service.
				String encryptedData = encodeStringWithInfo(dataToEncrypt);

				Map<String, Object> data = getDefaultDataMap(CCService.REMOTE_USER_DATA_GET_ALL);
				data.put("data", encryptedData);
				return data;
			}

			@Override
			public void onResponse(int flag, Map<String, Object> values) {
				List<RemoteUserDataInfo> remoteUserDataInfo = parseRemoteUserDataInfoList(values);

				// Only a present, true "moreToLoad" sets the extra bit, applied to the flag passed
				// to onResponse: a flag of 0x1 becomes 0x20001 before it reaches the callback.
				if (values.containsKey("moreToLoad") && ((Boolean) values.get("moreToLoad")).booleanValue()) {
					// signals that more results remain to be loaded
					flag = flag | 0x20000;
				}
				callback.callback(remoteUserDataInfo, flag, ConnectionError.NO_ERROR);
			}

			@Override
			public void onError(int flag, ConnectionError error) {
				// handleError runs before the callback, so any session invalidation and error
				// broadcast have already happened when the caller sees the error.
				handleError(error);

				callback.callback(null, flag, error);
			}
		};


		final String basePath = _connectionManager.getCertificate().getCoreUrl();
		// The method name, type, limit and offset are joined and the account's encrypted mail is
		// appended, so each page and each user get their own cache entry, e.g.
		// "getAllRemoteUserData:<type>:20:40:<mail>".
		String cacheKey = getUserCacheKey(join("getAllRemoteUserData", type, limit, offset));

		CCRequest request = new CCDictRequestBuilder(_connectionManager)
			.setBaseUrl(basePath)
			.setController(controller)
			.setCacheKey(cacheKey)
			.setSessionRequired(true)
			.setFlags(flag)
			.setTag(tag)
			.build();

		// Queues the request; results come back only through the controller's callbacks.
		_connectionManager.add(request);
	}

	/**
	 * Permit to get all issues user data.
	 * @param flag
	 * @param tag
	 * @param type
	 * @param callback
	 */
	public void getAllRemoteUserDataSince(final int flag, final @Nullable Object tag, final @NonNull RemoteUserDataInfo.Types type, final long timestamp, final @NonNull Callback<List<RemoteUserDataInfo>> callback) {

		final CCDictRequestBuilder.Controller controller = new CCDictRequestBuilder.Controller() {
			@Override
			public Map<String, Object> buildData() {
				Map<String, Object> dataToEncrypt = getDefaultDataToEncrypt();
				dataToEncrypt.put("type", type.getCCKey());
				// Same service as getAllRemoteUserData, filtered by "since" instead of paged; this
				// reply is not checked for moreToLoad, so the flag reaches the callback unchanged.
				dataToEncrypt.put("since", timestamp);

				String encryptedData = encodeStringWithInfo(dataToEncrypt);

				Map<String, Object> data = getDefaultDataMap(CCService.REMOTE_USER_DATA_GET_ALL);
				data.put("data", encryptedData);
				return data;
			}

			@Override
			public void onResponse(int flag, Map<String, Object> values) {

				List<RemoteUserDataInfo> remoteUserDataInfo = parseRemoteUserDataInfoList(values);

				callback.callback(remoteUserDataInfo, flag, ConnectionError.NO_ERROR);
			}

			@Override
			public void onError(int flag, ConnectionError error) {
				handleError(error);

				callback.callback(null, flag, error);
			}
		};


		final String basePath = _connectionManager.getCertificate().getCoreUrl();
		// The timestamp is part of the cache key, so each distinct timestamp is cached separately.
		String cacheKey = getUserCacheKey(join("getAllRemoteUserDataSince", type, timestamp));

		CCRequest request = new CCDictRequestBuilder(_connectionManager)
				.setBaseUrl(basePath)
				.setController(controller)
				.setCacheKey(cacheKey)
				.setSessionRequired(true)
				.setFlags(flag)
				.setTag(tag)
				.build();

		_connectionManager.add(request);
	}

	/**
	 * Permit to get user data for list of keys.
	 * @param flag
	 * @param tag
	 * @param type
	 * @param keys
	 * @param callback List of RemoteUserData for given keys
	 */
	public void getRemoteUserDataByKeys(final int flag, final @Nullable Object tag, final @NonNull RemoteUserDataInfo.Types type, final @NonNull Collection<String> keys, final @NonNull Callback<List<RemoteUserDataInfo>> callback) {

		final CCDictRequestBuilder.Controller controller = new CCDictRequestBuilder.Controller() {
			@Override
			public Map<String, Object> buildData() {
				Map<String, Object> dataToEncrypt = getDefaultDataToEncrypt();
				dataToEncrypt.put("type", type.getCCKey());
				// Keys are sent as an array in the collection's iteration order.
				dataToEncrypt.put("keys", keys.toArray());

				String encryptedData = encodeStringWithInfo(dataToEncrypt);

				// Key lookups use the GET service rather than GET_ALL.
				Map<String, Object> data = getDefaultDataMap(CCService.REMOTE_USER_DATA_GET);
				data.put("data", encryptedData);
				return data;
			}

			@Override
			public void onResponse(int flag, Map<String, Object> values) {

				List<RemoteUserDataInfo> remoteUserDataInfo = parseRemoteUserDataInfoList(values);

				callback.callback(remoteUserDataInfo, flag, ConnectionError.NO_ERROR);
			}

			@Override
			public void onError(int flag, ConnectionError error) {
				handleError(error);

				callback.callback(null, flag, error);
			}
		};


		final String basePath = _connectionManager.getCertificate().getCoreUrl();
		// The keys collection itself goes to join, so its string form becomes part of the cache
		// key.
		String cacheKey = getUserCacheKey(join("getRemoteUserDataByKeys", type, keys));

		CCRequest request = new CCDictRequestBuilder(_connectionManager)
			.setBaseUrl(basePath)
			.setController(controller)
			.setCacheKey(cacheKey)
			.setSessionRequired(true)
			.setFlags(flag)
			.setTag(tag)
			.build();

		_connectionManager.add(request);
	}

	/**
	 * Add or replace a values.
	 *
	 * @param type
	 * @param remoteUserDataInfos
	 * @param callback
	 */
	public void putRemoteUserData(final @NonNull RemoteUserDataInfo.Types type, final @NonNull Collection<RemoteUserDataInfo> remoteUserDataInfos, final @NonNull Callback<Void> callback) {
		try {
			// Serialization happens before any request is built; if it throws, the error is logged
			// and neither a request nor the callback follows.
			String formattedJson = RemoteUserDataInfo.toJSONCollection(remoteUserDataInfos);

			putRemoteUserData(type, formattedJson, callback);
		} catch (Exception e) {
			Logger.getInstance().log(LoggerInterface.Priority.ERROR, LOG_TAG, "Error : ", e);
		}
	}

	private void putRemoteUserData(final @NonNull RemoteUserDataInfo.Types type, final @NonNull String formattedJson, final @NonNull Callback<Void> callback) {
		final CCDictRequestBuilder.Controller controller = new CCDictRequestBuilder.Controller() {
			@Override
			public Map<String, Object> buildData() {
				Map<String, Object> dataToEncrypt = getDefaultDataToEncrypt();
				dataToEncrypt.put("type", type.getCCKey());
				// The JSON string is parsed back into a Gson tree so the outer Gson serialization
				// nests it as structure rather than as a quoted string.
				dataToEncrypt.put("dataForKey", new JsonParser().parse(formattedJson));

				String encryptedData = encodeStringWithInfo(dataToEncrypt);

				Map<String, Object> data = getDefaultDataMap(CCService.REMOTE_USER_DATA_ADD);
				data.put("data", encryptedData);
				return data;
			}

			@Override
			public void onResponse(int flag, Map<String, Object> values) {
				// Success carries no payload; the response values are ignored.
				callback.callback(null, flag, ConnectionError.NO_ERROR);
			}

			@Override
			public void onError(int flag, ConnectionError error) {
				handleError(error);

				callback.callback(null, flag, error);
			}
		};


		final String basePath = _connectionManager.getCertificate().getCoreUrl();
		// Writes are not cached: the joined name, which holds the full JSON, only labels the
		// request.
		String debugName = join("putRemoteUserData", type, formattedJson);

		CCRequest request = new CCDictRequestBuilder(_connectionManager)
				.setBaseUrl(basePath)
				.setController(controller)
				.setDebugName(debugName)
				.setSessionRequired(true)
				.setFlags(2)
				.build();

		_connectionManager.add(request);
	}

	/**
	 * Remove values.
	 * @param type
	 * @param keys
	 * @param callback
	 */
	public void deleteRemoteUserData(final @NonNull RemoteUserDataInfo.Types type, final @NonNull Collection<String> keys, final @NonNull Callback<RemoteUserDataInfo> callback) {

		final CCDictRequestBuilder.Controller controller = new CCDictRequestBuilder.Controller() {
			@Override
			public Map<String, Object> buildData() {
				Map<String, Object> dataToEncrypt = getDefaultDataToEncrypt();
				dataToEncrypt.put("type", type.getCCKey());
				// Same key encoding as getRemoteUserDataByKeys, but sent to the REMOVE service.
				dataToEncrypt.put("keys", keys.toArray());

				String encryptedData = encodeStringWithInfo(dataToEncrypt);

				Map<String, Object> data = getDefaultDataMap(CCService.REMOTE_USER_DATA_REMOVE);
				data.put("data", encryptedData);
				return data;
			}

			@Override
			public void onResponse(int flag, Map<String, Object> values) {
				// The callback is typed for RemoteUserDataInfo, but it receives null both on
				// success and on error.
				callback.callback(null, flag, ConnectionError.NO_ERROR);
			}

			@Override
			public void onError(int flag, ConnectionError error) {
				handleError(error);

				callback.callback(null, flag, error);
			}
		};


		final String basePath = _connectionManager.getCertificate().getCoreUrl();
		String debugName = join("deleteRemoteUserData", type, keys);

		CCRequest request = new CCDictRequestBuilder(_connectionManager)
				.setBaseUrl(basePath)
				.setController(controller)
				.setDebugName(debugName)
				.setSessionRequired(true)
				.setFlags(2)
				.build();

		_connectionManager.add(request);
	}

}

/*
 * Base class for request managers: it holds the connection manager and a Gson instance, and
 * supplies helpers that subclasses combine into request bodies. A body is usually built by
 * getDefaultDataToEncrypt, extended with call fields, passed through encodeStringWithInfo and
 * stored in a map from getDefaultDataMap. join and getUserCacheKey build cache keys,
 * putLimitOffset adds paging, and handleError reacts to failures. Several helpers return null or
 * an empty map while the connection manager is not initialized.
 */
package com.ralvavan.dp.connection.request.manager;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Base64;

import com.android.volley.VolleyError;
import com.ralvavan.dp.connection.CCService;
import com.ralvavan.dp.connection.ConnectionGlobals;
import com.ralvavan.dp.connection.ConnectionManager;
import com.ralvavan.dp.connection.DeviceInfo;
import com.ralvavan.dp.connection.model.certificate.ApplicationDetailsInfo;
import com.ralvavan.utils.Logger;
import com.ralvavan.utils.LoggerInterface;
import com.ralvavan.utils.StringUtils;
import com.ralvavan.utils.service.error.ConnectionError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

@SuppressFBWarnings("MS_SHOULD_BE_FINAL")
public abstract class RequestManager {

	/**
	 * Action and extra keys of the local broadcast sent by handleError, for receivers to filter
	 * and read the error.
	 */
	public static String INTENT_NAME_ERROR = "INTENT_NAME_ERROR";
	public static String INTENT_TYPE_ERROR = "INTENT_TYPE_ERROR";
	public static String INTENT_VOLLEY_ERROR = "INTENT_VOLLEY_ERROR";

	private static final String LOG_TAG = "RequestManager";

	protected ConnectionManager _connectionManager;
	/**
	 * HTML escaping is off, so characters such as '<' and '=' are written literally in payloads.
	 */
	private Gson _jsonParser;

	public RequestManager(@NonNull ConnectionManager connectionManager) {
		super();
		_connectionManager = connectionManager;

		GsonBuilder builder = new GsonBuilder();
		builder.disableHtmlEscaping();
		_jsonParser = builder.create();
	}

	/**
	 * limit 20, offset 0 gives limit=20, offset=0; limit 0, offset 5 gives only offset=5;
	 * non-positive values for both add nothing.
	 */
	protected static void putLimitOffset(Map<String, Object> values, int limit, int offset) {
		if (limit > 0) {
			values.put("limit", limit);
		}

		if (offset > 0) {
			values.put("offset", offset);
		} else if (limit > 0) {
			values.put("offset", 0);
		}
	}

	/**
	 * Each value is formatted first, then ':' is passed as the separator.
	 */
	protected static String join(final Object... values) {
		return StringUtils.join(preformatObjects(values), ":");
	}

	private static Object[] preformatObjects(Object[] values) {
		Object[] result = new Object[values.length];
		for (int i = 0; i < values.length; i++) {
			final Object o = values[i];
			if (o instanceof Date) {
				// A Date becomes its epoch milliseconds plus "L", e.g. 1500 ms gives "1500L".
				result[i] = ((Date) o).getTime() + "L";
			} else {
				result[i] = o;
			}
		}
		return result;
	}

	/**
	 * Returns null when not initialized; otherwise the map is serialized to JSON and then encoded
	 * by one of two schemes chosen by the connection version.
	 */
	protected String encodeStringWithInfo(Map<String, Object> dataToEncrypt) {
		if (!_connectionManager.isInitialized()) {
			return null;
		}
		String result = null;

		try {
			result = _jsonParser.toJson(dataToEncrypt);

			// Versions above 10 use URL-safe Base64 of the UTF-8 bytes without line wraps or
			// padding; lower versions use the connector's own encoding.
			if (Integer.parseInt(ConnectionGlobals.DPCONNECTION_VERSION) > 10) {
				try {
					result = Base64.encodeToString(result.getBytes("utf-8"), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
				} catch (UnsupportedEncodingException e) {
					Logger.getInstance().log(LoggerInterface.Priority.ERROR, LOG_TAG, "Error : ", e);
				}
			} else {
				result = _connectionManager.getDPConnect().encodedDataWithString(result);
			}
		} catch (Exception ex) {
			// On an exception, whatever result last held is returned: null, or the plain JSON if
			// encoding failed after serialization.
			ex.printStackTrace();
		}

		return result;
	}

	protected Map<String, Object> getDefaultDataToEncrypt() {
		final HashMap<String, Object> dataToEncrypt = new HashMap<String, Object>();
		if (!_connectionManager.isInitialized()) {
			return dataToEncrypt;
		}
		fillUDID(dataToEncrypt);

		// Without an open session the token field still appears, holding the "null_token"
		// placeholder.
		if (_connectionManager.getSessionManager().hasSessionOpen()) {
			dataToEncrypt.put("token", _connectionManager.getSessionManager().getToken());
		} else {
			dataToEncrypt.put("token", "null_token");
		}
		return dataToEncrypt;
	}

	protected void fillUDID(Map<String, Object> dataToEncrypt) {
		DeviceInfo deviceInfo = _connectionManager.getDeviceInfo();
		String openUDID = deviceInfo.getOpenUDID();
		String altUDID = deviceInfo.getDeprecatedUDID();

		// When a deprecated id exists it takes "uid" and the open id moves to "app_uuid";
		// otherwise the open id is "uid".
		if (altUDID != null) {
			dataToEncrypt.put("uid", altUDID);
			dataToEncrypt.put("app_uuid", openUDID);
		} else {
			dataToEncrypt.put("uid", openUDID);
		}
	}

	protected Map<String, Object> getDefaultDataMap() {
		return getDefaultDataMap(null, null);
	}

	protected Map<String, Object> getDefaultDataMap(@NonNull CCService service) {
		return getDefaultDataMap(service.getPattern(), service.getService());
	}

	protected Map<String, Object> getDefaultDataMap(String pattern, String service) {
		HashMap<String, Object> dataMap = new HashMap<String, Object>();
		if (!_connectionManager.isInitialized()) {
			return dataMap;
		}
		// appCertificate, deviceID, lang
		dataMap.put("appCertificate", getBundleId());
		dataMap.put("deviceId", ConnectionGlobals.MARKET_TYPE_ID);
		dataMap.put("locale", Locale.getDefault().getLanguage());
		dataMap.put("country", Locale.getDefault().getCountry());
		dataMap.put("version", ConnectionGlobals.DPCONNECTION_VERSION);

		// Pattern and service are added only when non-empty, so the no-argument form sends
		// neither.
		if (!TextUtils.isEmpty(pattern)) {
			dataMap.put("pattern", pattern);
		}

		if (!TextUtils.isEmpty(service)) {
			dataMap.put("service", service);
		}

		return dataMap;
	}

	private String getBundleId() {
		// Uses the first application detail entry and assumes it is an ApplicationDetailsInfo.
		return ((ApplicationDetailsInfo) _connectionManager.getCertificate().getApplicationDetailInfo().get(0)).getBundleId();
	}

	protected void handleError(final ConnectionError error) {
		// Only NoServerConnectionError invalidates the session; other types leave it open.
		switch (error.getType()) {
			case NoServerConnectionError:
				_connectionManager.getSessionManager().invalidateSession();
				break;
		}

		// Server errors are also broadcast locally, with the error type and the internal error
		// cast to VolleyError.
		if (error.isServerError()) {
			Intent intent = new Intent(INTENT_NAME_ERROR);
			intent.putExtra(INTENT_TYPE_ERROR, error.getType().getConnectionError());
			intent.putExtra(INTENT_VOLLEY_ERROR, (VolleyError) error.getInternalError());

			LocalBroadcastManager.getInstance(_connectionManager.getApplicationContext()).sendBroadcast(intent);
		}
	}

	protected String getUserCacheKey(final String baseKey) {
		// Appends the account's encrypted mail, so identical requests made by different accounts
		// never share a cache entry.
		return baseKey + ":" + _connectionManager.getUserData().getAccount().getCryptedMail();
	}
}

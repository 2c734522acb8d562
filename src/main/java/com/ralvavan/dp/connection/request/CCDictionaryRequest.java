/*
 * Volley request whose parameters come from a map and whose reply is a JSON envelope that is
 * turned into a map. buildData, invoked through CCRequest, fills either a replacement URL for GET
 * or a form-encoded body for POST, and getUrl and getBody then return these. On a network reply,
 * parseNetworkResponse checks the "result" status and pulls out the "data" payload, passing it
 * through DPConnect when it carries "crypt". It stores only that payload text in the cache entry.
 * A cache hit therefore yields the bare payload text, which is why the envelope checks are skipped
 * when _fromCache is set.
 */
package com.ralvavan.dp.connection.request;

import android.support.annotation.NonNull;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.ralvavan.dp.connection.error.ConnectionErrorFactory;
import com.ralvavan.dp.connection.error.VolleyConnectionError;
import com.ralvavan.dp.connection.utils.ConnectionUtils;
import com.ralvavan.dp.connection.utils.DPConnect;
import com.ralvavan.utils.service.error.ConnectionError;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * {@link com.android.volley.Request} subclass. It handles the connection parsing
 */
public class CCDictionaryRequest extends CCRequest<Map<String, Object>, Map<String, Object>> {

    private static final String TAG = "CCDictRequest";
    private static final String DATA = "data";

    /**
     * Set only by buildData for GET. While it is null, getUrl falls back to the constructor URL.
     */
    private String _url = null;
    /**
     * Form-encoded POST body, set only by buildData.
     */
    private String _requestBody = null;
    private final ConnectionErrorFactory _errorFactory;
    private final DPConnect _dpConnect;

    public CCDictionaryRequest(int method, String url, DataBuilder<Map<String, Object>> dataBuilder, @NonNull ConnectionErrorFactory errorFactory,
                               @NonNull DPConnect dpConnect, Listener<Map<String, Object>> listener, ErrorListener errorListener) {
        super(method, url, dataBuilder, listener, errorListener);
        _errorFactory = errorFactory;
        _dpConnect = dpConnect;
    }

    /**
     * ConnectionUtils builds the query from all other keys with encode as given, while the data
     * value is appended by plain string concatenation. The "data" entry is removed from the passed
     * map itself, so the caller's map no longer holds it afterwards. For example, {a=1, data=X}
     * gives the query for {a=1} followed by "&data=X".
     */
    private static String queryStringWithDataLast(@NonNull Map<String, Object> parameters, boolean encode) {
        String query;
        if(parameters.containsKey(DATA)) {
            // the data value always goes at the end of the query string:
            // 1. take the data value and remove it from query params dictionary
            // 2. build query string
            // 3. append data value as &data=value pair at the end of query string
            Object data = parameters.remove(DATA);
            String queryString = ConnectionUtils.queryStringFromDataDictionary(parameters, encode);
            query = queryString + "&" + DATA + "=" + data;
        } else {
            query = ConnectionUtils.queryStringFromDataDictionary(parameters, encode);
        }
        return query;
    }

    /**
     * Copies the status code, headers, not-modified flag and network time from the reply and swaps
     * in the given bytes, so a cache entry can hold the extracted payload instead of the full
     * reply.
     */
    private static NetworkResponse updateResponseData(NetworkResponse networkResponse, byte[] data) {
        return new NetworkResponse(networkResponse.statusCode, data, networkResponse.headers, networkResponse.notModified, networkResponse.networkTimeMs);
    }

    @Override
    public String getUrl() {
        if (_url == null) {
            return super.getUrl();
        }
        return _url;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        // Returns null when the encoding fails. _requestBody is set only for POST with a data
        // builder, so other requests send no body.
        byte[] body = null;
        if (_requestBody == null) {
            return body;
        }
        try {
            body = _requestBody.getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, "Body conversion error: ", e);
        }
        return body;
    }

    @Override
    protected void buildData(DataBuilder<Map<String, Object>> dataBuilder) {
        if (dataBuilder != null) {
            Map<String, Object> parameters = dataBuilder.build();
            // GET puts the URL-encoded parameters into the URL (the data value as is), while POST
            // form-encodes them into the body. Other methods send no parameters.
            if (getMethod() == Method.GET) {
                String query = queryStringWithDataLast(parameters, false);
                // super.getUrl() is the constructor URL, so a repeated buildData rebuilds from it
                // instead of appending the query twice.
                _url = super.getUrl() + query;
            } else if (getMethod() == Method.POST) {
                _requestBody = ConnectionUtils.queryStringFromDataDictionary(parameters, true);
            }
        }
    }

    @Override
    protected Response<ResponseWrapper<Map<String, Object>>> parseNetworkResponse(NetworkResponse response) {
        try {
            // Uses the charset named in Content-Type, falling back to UTF-8.
            String charset = HttpHeaderParser.parseCharset(response.headers, PROTOCOL_CHARSET);
            String resultString = new String(response.data, charset);

            // Text that is not a JSON object throws JSONException, which is reported below as a
            // ParseError.
            JSONObject result = new JSONObject(resultString);

            // get data content
            // if we are loading data from cache, there is no "result" object

            if (!_fromCache) {
                // A missing "result" object, status or message also throws JSONException and ends
                // as a ParseError.
                JSONObject resultObj = result.getJSONObject("result");
                String status = resultObj.getString("status");
                String message = resultObj.getString("message");

                int errorCode;
                try {
                    errorCode = Integer.parseInt(status);
                } catch (Exception e) {
                    errorCode = ConnectionError.ConnectionErrorType.DecodedResponseError.getConnectionError();
                    message = e.getMessage();
                }

                // The status code picks an error type through the factory. Any non-success result
                // is delivered as a VolleyConnectionError carrying the server message, and since
                // Response.error has no cache entry, nothing is cached.
                ConnectionError error = _errorFactory.getError(ConnectionError.ConnectionErrorType.getConnectionErrorType(errorCode));
                if (!ConnectionError.isSuccess(error)) {
                    error.setAditionalMessage(message);
                    return Response.error(new VolleyConnectionError(error));
                }

                JSONObject data = result.optJSONObject(DATA);
                if (data != null) {
                    // A payload with "crypt" must also have "seal" with "crypted" and "envKey".
                    // These three strings go to DPConnect, and its returned text becomes the
                    // payload.
                    if (data.has("crypt")) {
                        String crypt = data.getString("crypt");
                        JSONObject seal = data.getJSONObject("seal");
                        String aesCrypt = seal.getString("crypted");
                        String envelopeKey = seal.getString("envKey");
                        resultString = _dpConnect.stringWithDataDictionary(crypt, aesCrypt, envelopeKey);

                    } else {
                        resultString = data.toString();
                    }
                } else {
                    // "data" may instead be an array, whose JSON text is used. With no "data" at
                    // all, the payload is an empty string.
                    JSONArray dataArray = result.optJSONArray(DATA);
                    if(dataArray != null) {
                        resultString = dataArray.toString();
                    } else {
                        resultString = "";
                    }
                }
            }

            // Both paths meet here: network replies give the extracted payload, and cache hits
            // give the stored body, which is that same payload text.
            Map<String, Object> resultDictionary = ConnectionUtils.dictionaryWithJSONString(resultString);

            // Caches the payload text, not the raw reply, so later cache hits skip the envelope
            // handling above.
            Cache.Entry cacheEntry = getCacheEntry(response, resultString);
            return getWrappedResponse(resultDictionary, cacheEntry);

        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JSONException je) {
            return Response.error(new ParseError(je));
        }
    }

    @SuppressFBWarnings("DM_DEFAULT_ENCODING")
    private Cache.Entry getCacheEntry(NetworkResponse response, String resultString) {
        // In header mode, the server's cache headers set expiry; otherwise the request's soft and
        // hard TTLs from CacheRequest decide.
        NetworkResponse cacheResponse = updateResponseData(response, resultString.getBytes());
        Cache.Entry cacheEntry;
        if (useHeadersCacheControl()) {
            cacheEntry = HttpHeaderParser.parseCacheHeaders(cacheResponse);
        } else {
            cacheEntry = parseIgnoreCacheHeaders(cacheResponse);
        }
        return cacheEntry;
    }

    @Override
    protected void deliverError(VolleyError error, int flags) {
        // Only connection errors built in parseNetworkResponse get a marker naming the error type
        // and message. Every error then reaches the listener with the given flags.
        if (error instanceof VolleyConnectionError) {
            VolleyConnectionError connectionError = (VolleyConnectionError) error;
            ConnectionError internalError = connectionError.getConnectionError();
            addMarker("connection-error: " + internalError.getType().name() + ": " + internalError.getMessage());
        }
        super.deliverError(error, flags);
    }

}

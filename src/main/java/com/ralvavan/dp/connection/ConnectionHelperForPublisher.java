/*
 * Talks to a publishing server for a publisher account: it logs in, registers or unregisters the
 * current device as a tester, purges the device's purchases and lists assets. Every request is an
 * asynchronous POST to one URL, and the pattern parameter picks the operation. connectWithUser
 * must succeed first, because it is the only place that stores the session token. Every other
 * public method sends that token, or reports NoSessionError at once without a request when there
 * is none. Each success callback passes the body through parseResponse, which turns the server's
 * result/status/message/data envelope into a ConnectionResponse before the caller's listener is
 * called.
 */
package com.ralvavan.dp.connection;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.ralvavan.dp.connection.error.ConnectionErrorFactory;
import com.ralvavan.dp.connection.listener.OnConnectionEstablishedListener;
import com.ralvavan.dp.connection.listener.publisher.OnAllPurchasesResetListener;
import com.ralvavan.dp.connection.listener.publisher.OnAssetsRetrievedListener;
import com.ralvavan.dp.connection.listener.publisher.OnTestDeviceAddedListener;
import com.ralvavan.dp.connection.listener.publisher.OnTestDeviceRemovedListener;
import com.ralvavan.dp.connection.model.AssetInfo;
import com.ralvavan.utils.DeviceUtils;
import com.ralvavan.utils.JsonUtils;
import com.ralvavan.utils.Logger;
import com.ralvavan.utils.LoggerInterface;
import com.ralvavan.utils.crypto.CryptoUtils;
import com.ralvavan.utils.service.error.ConnectionError.ConnectionErrorType;
import com.ralvavan.utils.web.AsyncHTTPRequest;
import com.ralvavan.utils.web.AsyncHTTPRequest.AsyncHTTPRequestListener;
import com.ralvavan.utils.web.HTTPRequest;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ConnectionHelperForPublisher {

    /**
     * Endpoint that every request in this class is posted to; the constructor rejects null, and
     * the server operation is chosen by the pattern parameter rather than by the path.
     */
    protected String _avePublishingUrl;

    /**
     * Used to build error objects through ConnectionErrorFactory and to read the device identifier
     * sent with the tester, purchase and asset requests.
     */
    protected Context _context;

    /**
     * Session token, null until a connect request succeeds; isUserConnected treats any non-null
     * value as a live session. A later successful connect overwrites it with whatever the user
     * entry holds, while failed logins leave it unchanged.
     */
    protected String _token;

    private static final String LOG_TAG = "ConnectionHelperForPublisher";

    /**
     * Request parameter names: pattern selects the server operation, service the sub-operation
     * within it, servicetype is always sent as "1" and token carries the session.
     */
    private static final String PATTERN = "pattern";
    
    private static final String SERVICE = "service";
    
    private static final String SERVICETYPE = "servicetype";
    
    private static final String TOKEN = "token";

    /**
     * Keys of the normalised map that parseJsonServerResponse always returns and parseResponse
     * reads back.
     */
    private static final String STATUS = "status";

    private static final String MESSAGE = "message";

    private static final String DATA = "data";

    private static final String DEVICES = "devices";

    /**
     * Gson instance used here only to serialise the nested devices payload of the tester requests
     * into a JSON string parameter.
     */
    private Gson _jsonParser;

    /**
     * Fails fast with IllegalArgumentException on a null URL; a null context is not checked here
     * and only matters once errors or device ids are built. The helper starts without a token, so
     * connectWithUser must run before any other operation.
     */
    @SuppressFBWarnings(value="ST_WRITE_TO_STATIC_FROM_INSTANCE_METHOD")
    public ConnectionHelperForPublisher(final Context context, final String avePublishingUrl) {
        
        if (avePublishingUrl == null)
            throw new IllegalArgumentException("Null publishing URL, ffs.");
        
        _context = context;

        _jsonParser = new Gson();

        _token = null;
        _avePublishingUrl = avePublishingUrl;

        // Writes the process-wide ConnectionGlobals.MARKET_TYPE_ID on every construction: "2" by
        // default, or "4" when Build.MANUFACTURER contains the literal below. Any other code that
        // reads this global sees the value set by the last helper constructed, and the requests
        // here send it as the device type id.
        ConnectionGlobals.MARKET_TYPE_ID = "2";
        if (Build.MANUFACTURER.contains("Amazon"))
            ConnectionGlobals.MARKET_TYPE_ID = "4";
    }

    // /////////////////////////////////////////////////////////////////////////////////////
    // LOGIN
    // /////////////////////////////////////////////////////////////////////////////////////

    public void connectWithUser(final String login, final String password,
                                final OnConnectionEstablishedListener onConnectionEstablishedListener) {

        // Login is two chained requests: getSalt returns a salt, then connect posts the login, the
        // hashed password and the salt itself. An empty or null login or password skips the
        // network and reports ConnectionCouldNotBeEstablishedError. A transport failure on either
        // request reports the same error.
        if (!TextUtils.isEmpty(login) && !TextUtils.isEmpty(password)) {

            Map<String, Object> params = new HashMap<String, Object>();
            params.put(PATTERN, "getSalt");
            AsyncHTTPRequest request = new AsyncHTTPRequest(this._avePublishingUrl,
                    AsyncHTTPRequest.HTTPRequestMethodType.POST, params, null, false);

            request.setAsyncHTTPRequestListener(new AsyncHTTPRequestListener() {

                public void onHTTPRequestSucceed(final Object object, final HTTPRequest request) {

                    ConnectionResponse connectionResponse = parseResponse(request);
                    Map<String, Object> dataMap = connectionResponse.getDataMap();
                    ConnectionErrorType connectionErrorType = connectionResponse.getConnectionError().getType();
                    // Only a NoError salt response starts the second request; any other error type
                    // is fetched again from the factory and handed straight to the listener, so
                    // the connect step never runs.
                    if (connectionErrorType == ConnectionErrorType.NoError) {
                        String salt = (String)dataMap.get("salt");
                        // Hash chain: md5 of the raw password, then md5 of that text followed by
                        // the salt, so salt "abc" gives md5(md5(password) + "abc"); the plain
                        // password is never put in the request.
                        String encryptedPwd = new String(CryptoUtils.md5(password));
                        encryptedPwd = new String(CryptoUtils.md5(encryptedPwd+salt));
                        Map<String, Object> params = new HashMap<String, Object>();
                        params.put(PATTERN, "connect");
                        params.put("login", login);
                        params.put("password", encryptedPwd);
                        params.put("salt", salt);
                        params.put(SERVICETYPE, "1");
                        AsyncHTTPRequest connectRequest = new AsyncHTTPRequest(_avePublishingUrl,
                                AsyncHTTPRequest.HTTPRequestMethodType.POST, params, null, true);
                        connectRequest.setAsyncHTTPRequestListener(new AsyncHTTPRequestListener() {
                            public void onHTTPRequestSucceed(final Object object, final HTTPRequest request) {

                                ConnectionResponse connectionResponse = parseResponse(request);
                                Map<String, Object> dataMap = connectionResponse.getDataMap();
                                // The token is read from data.user.token only on NoError. The
                                // listener gets the response's error in both outcomes, so a
                                // rejected login arrives as a server error type rather than as a
                                // transport failure.
                                if (connectionResponse.getConnectionError().getType() == ConnectionErrorType.NoError) {
                                    HashMap<String, Object> map = (HashMap)dataMap.get("user");
                                    _token = (String)map.get(TOKEN);
                                }
                                if (onConnectionEstablishedListener != null) {
                                    onConnectionEstablishedListener.onConnectionEtablished(connectionResponse.getConnectionError());
                                }

                            }

                            public void onHTTPRequestFailed(final Object object, final HTTPRequest request) {
                                if (onConnectionEstablishedListener != null) {
                                    onConnectionEstablishedListener.onConnectionEtablished(ConnectionErrorFactory.getInstance(ConnectionHelperForPublisher.this._context).getError(ConnectionErrorType.ConnectionCouldNotBeEstablishedError));
                                }
                            }
                        });
                        // Started from inside the salt callback, so the two requests never overlap
                        // and the token is set only after both have finished.
                        connectRequest.execute();
                    }
                    else if (onConnectionEstablishedListener != null) {
                        onConnectionEstablishedListener.onConnectionEtablished(ConnectionErrorFactory.getInstance(ConnectionHelperForPublisher.this._context).getError(connectionErrorType));
                    }
                }

                public void onHTTPRequestFailed(final Object object, final HTTPRequest request) {
                    if (onConnectionEstablishedListener != null) {
                        onConnectionEstablishedListener.onConnectionEtablished(ConnectionErrorFactory.getInstance(ConnectionHelperForPublisher.this._context).getError(ConnectionErrorType.ConnectionCouldNotBeEstablishedError));
                    }
                }
            });
            request.execute();
        }
        else {
            if (onConnectionEstablishedListener != null) {
                onConnectionEstablishedListener.onConnectionEtablished(ConnectionErrorFactory.getInstance(this._context).getError(ConnectionErrorType.ConnectionCouldNotBeEstablishedError));
            }
        }
    }

    // /////////////////////////////////////////////////////////////////////////////////////
    // TEST DEVICE
    // /////////////////////////////////////////////////////////////////////////////////////

    @SuppressWarnings("rawtypes")
    public void addAsTestDevice(final OnTestDeviceAddedListener onTestDeviceAddedListener) {
        // Requires a token. Gson turns the nested maps into the string
        // {"devices":[{"device":{"udid":...,"id":MARKET_TYPE_ID}}]}, which is sent with service
        // addTester. Without a token the listener receives NoSessionError and nothing is sent.
        if (this.isUserConnected()) {
            Map<String, String> deviceParams = new HashMap<String, String>();
            deviceParams.put("udid", DeviceUtils.getOpenUDID(this._context));
            deviceParams.put("id", ConnectionGlobals.MARKET_TYPE_ID);
            Map<String, Map<String, String>> unitDevice = new HashMap<String, Map<String, String>>();
            unitDevice.put("device", deviceParams);
            List<Map<String, Map<String, String>>> devices = new ArrayList<Map<String, Map<String, String>>>();
            devices.add(unitDevice);
            Map<String, List<Map<String, Map<String, String>>>> totalDevices = new HashMap<String, List<Map<String, Map<String, String>>>>();
            totalDevices.put(DEVICES, devices);
            String stringDevices = this._jsonParser.toJson(totalDevices);

            Map<String, Object> params = new HashMap<String, Object>();
            params.put(PATTERN, "publisher");
            params.put(SERVICE, "addTester");
            params.put(SERVICETYPE, "1");
            params.put(TOKEN, this._token);
            params.put(DEVICES, stringDevices);
            AsyncHTTPRequest request = new AsyncHTTPRequest(this._avePublishingUrl,
                    AsyncHTTPRequest.HTTPRequestMethodType.POST, params, null, true);

            request.setAsyncHTTPRequestListener(new AsyncHTTPRequestListener() {

                public void onHTTPRequestSucceed(final Object object, final HTTPRequest request) {

                    // Success here means only that the HTTP exchange completed; the listener gets
                    // the parsed server error, NoError when the server accepted it, and no
                    // response data is read.
                    ConnectionResponse connectionResponse = parseResponse(request);
                    if (onTestDeviceAddedListener != null) {
                        onTestDeviceAddedListener.onTestDeviceAdded(connectionResponse.getConnectionError());
                    }
                }

                public void onHTTPRequestFailed(final Object object, final HTTPRequest request) {
                    if (onTestDeviceAddedListener != null) {
                        onTestDeviceAddedListener.onTestDeviceAdded(ConnectionErrorFactory.getInstance(ConnectionHelperForPublisher.this._context).getError(ConnectionErrorType.ConnectionCouldNotBeEstablishedError));
                    }
                }
            });
            request.execute();
        }
        else {
            if (onTestDeviceAddedListener != null) {
                onTestDeviceAddedListener.onTestDeviceAdded(ConnectionErrorFactory.getInstance(this._context).getError(ConnectionErrorType.NoSessionError));
            }
        }
    }

    public void removeAsTestDevice(final OnTestDeviceRemovedListener onTestDeviceRemovedListener) {
        // Builds exactly the same devices payload as addAsTestDevice and differs only in the
        // service name removeTester; a change to the payload shape should be made in both methods.
        if (this.isUserConnected()) {
            Map<String, String> deviceParams = new HashMap<String, String>();
            deviceParams.put("udid", DeviceUtils.getOpenUDID(this._context));
            deviceParams.put("id", ConnectionGlobals.MARKET_TYPE_ID);
            Map<String, Map<String, String>> unitDevice = new HashMap<String, Map<String, String>>();
            unitDevice.put("device", deviceParams);
            List<Map<String, Map<String, String>>> devices = new ArrayList<Map<String, Map<String, String>>>();
            devices.add(unitDevice);
            Map<String, List<Map<String, Map<String, String>>>> totalDevices = new HashMap<String, List<Map<String, Map<String, String>>>>();
            totalDevices.put(DEVICES, devices);

            String stringDevices = this._jsonParser.toJson(totalDevices);

            Map<String, Object> params = new HashMap<String, Object>();
            params.put(PATTERN, "publisher");
            params.put(SERVICE, "removeTester");
            params.put(SERVICETYPE, "1");
            params.put(TOKEN, this._token);
            params.put(DEVICES, stringDevices);
            AsyncHTTPRequest request = new AsyncHTTPRequest(this._avePublishingUrl,
                    AsyncHTTPRequest.HTTPRequestMethodType.POST, params, null, true);
            request.setAsyncHTTPRequestListener(new AsyncHTTPRequestListener() {

                public void onHTTPRequestSucceed(final Object object, final HTTPRequest request) {

                    ConnectionResponse connectionResponse = parseResponse(request);
                    if (onTestDeviceRemovedListener != null) {
                        onTestDeviceRemovedListener.onTestDeviceRemoved(connectionResponse.getConnectionError());
                    }
                }

                public void onHTTPRequestFailed(final Object object, final HTTPRequest request) {
                    if (onTestDeviceRemovedListener != null) {
                        onTestDeviceRemovedListener.onTestDeviceRemoved(ConnectionErrorFactory.getInstance(ConnectionHelperForPublisher.this._context).getError(ConnectionErrorType.ConnectionCouldNotBeEstablishedError));
                    }
                }
            });
            request.execute();
        }
        else {
            if (onTestDeviceRemovedListener != null) {
                onTestDeviceRemovedListener.onTestDeviceRemoved(ConnectionErrorFactory.getInstance(this._context).getError(ConnectionErrorType.NoSessionError));
            }
        }
    }

    // /////////////////////////////////////////////////////////////////////////////////////
    // PURCHASES
    // /////////////////////////////////////////////////////////////////////////////////////

    public void resetAllPuchases(final OnAllPurchasesResetListener onAllPurchasesResetListener) {
        // Sends service purgeLibrary for this device, which is identified by the flat parameters
        // uid and deviceId instead of the JSON devices payload used by the tester calls. The
        // listener gets only the parsed error.
        if (this.isUserConnected()) {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put(PATTERN, "publisher");
            params.put(SERVICE, "purgeLibrary");
            params.put(SERVICETYPE, "1");
            params.put(TOKEN, this._token);
            params.put("uid", DeviceUtils.getOpenUDID(this._context));
            params.put("deviceId", ConnectionGlobals.MARKET_TYPE_ID);
            AsyncHTTPRequest request = new AsyncHTTPRequest(this._avePublishingUrl,
                    AsyncHTTPRequest.HTTPRequestMethodType.POST, params, null, true);
            request.setAsyncHTTPRequestListener(new AsyncHTTPRequestListener() {

                public void onHTTPRequestSucceed(final Object object, final HTTPRequest request) {

                    ConnectionResponse connectionResponse = parseResponse(request);

                    if (onAllPurchasesResetListener != null) {
                        onAllPurchasesResetListener.onAllPurchasesReset(connectionResponse.getConnectionError());
                    }
                }

                public void onHTTPRequestFailed(final Object object, final HTTPRequest request) {
                    if (onAllPurchasesResetListener != null) {
                        onAllPurchasesResetListener.onAllPurchasesReset(ConnectionErrorFactory.getInstance(ConnectionHelperForPublisher.this._context).getError(ConnectionErrorType.ConnectionCouldNotBeEstablishedError));
                    }
                }
            });
            request.execute();
        }
        else {
            if (onAllPurchasesResetListener != null) {
                onAllPurchasesResetListener.onAllPurchasesReset(ConnectionErrorFactory.getInstance(this._context).getError(ConnectionErrorType.NoSessionError));
            }
        }
    }
    
    // /////////////////////////////////////////////////////////////////////////////////////
    // ASSETS
    // /////////////////////////////////////////////////////////////////////////////////////
    
    public void getAssets(final OnAssetsRetrievedListener onAssetsRetrievedListener) {
        // Lists assets with pattern asset and service getAll for this device. The listener
        // receives a map from asset type to a list of parsed AssetInfo. The map is empty when the
        // server reports an error or returns nothing usable, and null on transport failure or when
        // there is no session.
        if (this.isUserConnected()) {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put(PATTERN, "asset");
            params.put(SERVICE, "getAll");
            params.put(SERVICETYPE, "1");
            params.put(TOKEN, this._token);
            params.put("uid", DeviceUtils.getOpenUDID(this._context));
            params.put("deviceId", ConnectionGlobals.MARKET_TYPE_ID);
            AsyncHTTPRequest request = new AsyncHTTPRequest(this._avePublishingUrl,
                    AsyncHTTPRequest.HTTPRequestMethodType.POST, params, null, true);
            request.setAsyncHTTPRequestListener(new AsyncHTTPRequestListener() {

                public void onHTTPRequestSucceed(final Object object, final HTTPRequest request) {

                    ConnectionResponse connectionResponse = parseResponse(request);
                    Map<String, List<AssetInfo>> assets = new HashMap<String, List<AssetInfo>>();
                    // Expected data shape: a list of groups, each with a type string and an assets
                    // list whose elements wrap the real asset under "asset". A list is reachable
                    // under "data" because parseResponse keeps the whole response map when data is
                    // a list.
                    if (connectionResponse.getConnectionError().getType() == ConnectionErrorType.NoError) {
                        Map<String, Object> responseDataMap = connectionResponse.getDataMap();
                        if (responseDataMap != null && responseDataMap.containsKey("data")) {
                            ArrayList<HashMap<String, Object>> data = (ArrayList)responseDataMap.get("data");
                            // Example: [{type:"t1", assets:[{asset:A},{asset:B}]}], where
                            // AssetInfo.parseJSON returns null for B, yields {"t1":[A']}. A group
                            // is left out if it lacks either key, has a null assets list or has no
                            // parseable asset. A later group with a type already seen replaces the
                            // earlier list.
                            for (HashMap<String, Object> assetsGroup : data) {
                                if (assetsGroup.containsKey("assets") && assetsGroup.containsKey("type")) {
                                    String type = (String)assetsGroup.get("type");
                                    ArrayList assetsList = (ArrayList)assetsGroup.get("assets");
                                    if (assetsList != null) {
                                        List<AssetInfo> assetInfoList = new ArrayList<AssetInfo>();
                                        for (HashMap<String, Object> assetHash : (ArrayList<HashMap<String, Object>>)assetsList) {
                                            AssetInfo assetInfo = AssetInfo.parseJSON((Map)assetHash.get("asset"));
                                            if (assetInfo != null) {
                                                assetInfoList.add(assetInfo);
                                            }
                                        }

                                        if (!assetInfoList.isEmpty()) {
                                            assets.put(type, assetInfoList);
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // Called on a server error too, with the empty map, so callers must check the
                    // error rather than test the map for null.
                    if (onAssetsRetrievedListener != null) {
                        onAssetsRetrievedListener.onAssetsRetrieved(assets, connectionResponse.getConnectionError());
                    }
                }

                public void onHTTPRequestFailed(final Object object, final HTTPRequest request) {
                    if (onAssetsRetrievedListener != null) {
                        onAssetsRetrievedListener.onAssetsRetrieved(null, ConnectionErrorFactory.getInstance(ConnectionHelperForPublisher.this._context).getError(ConnectionErrorType.ConnectionCouldNotBeEstablishedError));
                    }
                }
            });
            request.execute();
        }
        else {
            if (onAssetsRetrievedListener != null) {
                onAssetsRetrievedListener.onAssetsRetrieved(null, ConnectionErrorFactory.getInstance(this._context).getError(ConnectionErrorType.NoSessionError));
            }
        }
    }

    // /////////////////////////////////////////////////////////////////////////////////////
    // PRIVATE SERVICE
    // /////////////////////////////////////////////////////////////////////////////////////

    private boolean isUserConnected() {
        // Checks only that a token has been stored; it does not ask the server whether the session
        // is still valid.
        return (this._token != null) ? true : false;
    }
    
    
    // /////////////////////////////////////////////////////////////////////////////////////
    // PARSING
    // /////////////////////////////////////////////////////////////////////////////////////
    
    private ConnectionResponse parseResponse(HTTPRequest request) {
        
        // A null body becomes ServerError. Otherwise parseJsonServerResponse normalises the body
        // and its status decides the error type. The server message and the HTTP status code are
        // then attached to that error, and data is set only when the status equals NoError's code.
        ConnectionResponse response = new ConnectionResponse();
        
        // Retrieve the request response
        String jsonServerResponse = request.getResponseResult();
        
        if (jsonServerResponse != null) {
            
            // Handle server request
            Map<String, Object> serverResponseMap = ConnectionHelperForPublisher.parseJsonServerResponse(jsonServerResponse);
            
            // Retrieve error code
            int errorCodeFromServer = -1;
            try {
                // parseJsonServerResponse stores status as a decimal string, so its output takes
                // the String branch, and "-1" there becomes -1 for getConnectionErrorType. Any
                // other value type leaves -1 and only prints a stack trace.
                Object dataObject = serverResponseMap.get(STATUS);
                if (dataObject instanceof String) {
                    errorCodeFromServer = Integer.parseInt((String)dataObject);
                }
                else if (dataObject instanceof BigInteger) {
                    BigInteger status = (BigInteger)dataObject;
                    errorCodeFromServer = status.intValue();
                }
                else {
                    new RuntimeException("Status in server response cannot be parsed in " + ConnectionHelper.class).printStackTrace();
                }
                
                // Error code is returned and the connection error is populate with result values
                ConnectionErrorType errorType = ConnectionErrorType.getConnectionErrorType(errorCodeFromServer);
                response.setConnectionError(ConnectionErrorFactory.getInstance(this._context).getError(errorType));
            }
            catch (Exception e) {
                // Reached by a non-numeric status string or by a failure while mapping the code or
                // building the error; the exception is logged and the caller sees ServerError.
                response.setConnectionError(ConnectionErrorFactory.getInstance(this._context).getError(ConnectionErrorType.ServerError));
                Logger.getInstance().log(LoggerInterface.Priority.ERROR, LOG_TAG, "Error", e);
            }
            
            // Parse additional message
            String additionalMessage = (String)serverResponseMap.get(MESSAGE);
            // Runs after either path above, and both of them set an error first, so the message
            // and HTTP code are always attached to whichever error was chosen.
            response.getConnectionError().setAditionalMessage(additionalMessage);
            response.getConnectionError().setHttpResponseCode(request.getHttpResponseCode());
            
            // -----------------------------------------------
            // Live parsing data
            // -----------------------------------------------
            
            Object dataObject = serverResponseMap.get(DATA);
            Map<String, Object> dataMap = (Map)serverResponseMap;
            // Data is kept only on success, handled by its type. A map becomes the data map
            // itself. A list keeps the whole normalised response so callers read it under "data".
            // A non-empty string is wrapped as {"data": text}, and anything else, including an
            // empty string, gives null. On an error status or null data, setDecryptedDataMap is
            // not called.
            if (errorCodeFromServer == ConnectionErrorType.NoError.getConnectionError() && dataObject != null) {
                    if (dataObject instanceof HashMap) {
                        dataMap = (HashMap)serverResponseMap.get(DATA);
                    }
                    else if (dataObject instanceof ArrayList) {
                        // Keep the whole response map so the list stays reachable under DATA
                    }
                    else if (dataObject instanceof String && !TextUtils.isEmpty((String)dataObject)){
                        dataMap = new HashMap<String, Object>();
                        dataMap.put(DATA, dataObject);
                    }
                    else {
                        dataMap = null;
                    }
                
                response.setDecryptedDataMap(dataMap);
            }
        }
        else {
            response.setConnectionError(ConnectionErrorFactory.getInstance(this._context).getError(ConnectionErrorType.ServerError));
        }

        return response;
    }
    
    /**
     * Always returns a map with exactly the keys status, message and data. For
     * {"result":{"status":"0","message":"ok"},"data":{...}} it returns
     * {"status":"0","message":"ok","data":{...}}. Without a result object, or when parsing fails,
     * status is "-1". Data is read before the status, so if the status value is not a string, data
     * is kept, message stays null and status stays "-1".
     */
    private static Map<String, Object> parseJsonServerResponse(String stringResponse) {
        Map<String, Object> map = new HashMap<String, Object>();
        Map<String, Object> result = null;
        String message = null;
        int status = -1;
        Object data = null;
        try {
            Map<String, Object> responseMap = JsonUtils.dictionaryWithJsonString(stringResponse);
            result = (HashMap)responseMap.get("result");
            data = responseMap.get("data");
            if (result != null) {
                status = Integer.parseInt((String)result.get(STATUS));
                message = (String)result.get(MESSAGE);
            }
        }
        catch (Exception e) {
            Logger.getInstance().log(LoggerInterface.Priority.ERROR, LOG_TAG, "Error", e);
        }

        map.put(STATUS, String.valueOf(status));
        map.put(MESSAGE, message);
        map.put(DATA, data);

        return map;
    }

    /**
     * Wraps a top-level JSON array under the data key, with values converted by
     * JsonUtils.getValueFromJsonElement, so array bodies get the same map shape as wrapped ones.
     */
    private static Map<String, Object> createMapFromJsonArray(JsonArray jsonArray) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put(DATA, JsonUtils.getValueFromJsonElement(jsonArray));
        return map;
    }
    
    /**
     * Used for JSON that is neither object nor array, such as a bare string, number or null. The
     * raw input text is stored, not the parsed value, so "\"x\"" keeps its quotes.
     */
    private static Map<String, Object> createMapFromNotJsonObject(String aValue) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put(DATA, aValue);
        return map;
    }
    
    /**
     * Copies each top-level member into the map, with values converted by
     * JsonUtils.getValueFromJsonElement, so the object's keys become the map's keys.
     */
    private static Map<String, Object> createMapFromJsonObject(JsonObject jsonObject) {
        Map<String, Object> map = new HashMap<String, Object>();
        Set<Map.Entry<String, JsonElement>> entrySet = jsonObject.entrySet();
        for (Map.Entry<String, JsonElement> entry : entrySet) {
            String key = entry.getKey();
            map.put(key, JsonUtils.getValueFromJsonElement(entry.getValue()));
        }
        return map;
    }
    
    /**
     * Parses the text with Gson's JsonParser and dispatches on its kind to one of the three
     * builders above, so a successful parse never returns null. Malformed JSON throws from parse
     * and is not caught here.
     */
    private Map<String, Object> dictionaryWithJsonString(String aJsonStringToParse) {
        Map<String, Object> map = null;
        JsonParser parser = new JsonParser();
        JsonElement parse = parser.parse(aJsonStringToParse);
        if (parse.isJsonObject()) {
            map = ConnectionHelperForPublisher.createMapFromJsonObject(parse.getAsJsonObject());
        } else if (parse.isJsonArray()) {
            map = ConnectionHelperForPublisher.createMapFromJsonArray(parse.getAsJsonArray());
        } else {
            map = ConnectionHelperForPublisher.createMapFromNotJsonObject(aJsonStringToParse);
        }
        return map;
    }
    
}

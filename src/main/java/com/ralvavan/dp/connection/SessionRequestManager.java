/*
 * Sends two kinds of request to the core server: a connect call that obtains the session token,
 * and a metadata refresh that needs an existing session. Every public connect variant wraps its
 * credentials in an Account and ends in connect. connect builds a controller whose buildData
 * assembles and encodes the payload and whose onResponse writes the token, tester flag, server
 * time, account metadata and application data into the shared ConnectionManager state. Both
 * requests are queued with _connectionManager.add, and parseApplicationData is the shared step
 * that stores application metadata and one identity provider entry. Results reach callers only
 * through the callback.
 */
package com.ralvavan.dp.connection;

import android.support.annotation.NonNull;

import com.ralvavan.dp.connection.callback.Callback;
import com.ralvavan.dp.connection.model.Account;
import com.ralvavan.dp.connection.model.IdentityProviderData;
import com.ralvavan.dp.connection.request.CCRequest;
import com.ralvavan.dp.connection.request.builder.CCDictRequestBuilder;
import com.ralvavan.dp.connection.request.builder.CCRequestBuilder;
import com.ralvavan.dp.connection.request.manager.RequestManager;
import com.ralvavan.framework.utils.datetime.DateTimeUtils;
import com.ralvavan.utils.CollectionsUtils;
import com.ralvavan.utils.service.error.ConnectionError;

import java.math.BigInteger;
import java.util.HashMap;
import java.util.Map;

public class SessionRequestManager extends RequestManager {

    public SessionRequestManager(@NonNull ConnectionManager manager) {
        super(manager);
    }

    /**
     * Connect user with saved credentials.
     *
     * @param callback to get result.
     */
    public void connectSavedUser(Callback<Void> callback) {
        // Reuses the account that UserData loaded from preferences or last stored, so its
        // connection type and metadata are sent again along with mail and password.
        connectWithUser(_connectionManager.getUserData().getAccount(), callback);
    }

    /**
     * Connect using no credentials. This will allow to identifiate the user in cloca, but won't allow full access to its information.
     *
     * @param callback to get result.
     */
    public void connectWithDeviceId(Callback<Void> callback) {
        // Both credentials are null, so buildData leaves out the email and password keys and the
        // payload carries only device fields and the connection type.
        connectWithUser(null, null, callback);
    }

    /**
     * Connect with username and password
     *
     * @param mail     username
     * @param password password
     * @param callback to get result
     */
    public void connectWithUser(String mail, String password, Callback<Void> callback) {
        connectWithUser(new Account(mail, password), callback);
    }

    /**
     * Connect with username, password and connectionType
     *
     * @param mail           username
     * @param password       password
     * @param connectionType connection type of the account
     * @param callback       to get result
     */
    public void connectWithUser(String mail, String password, Account.ConnectionType connectionType, Callback<Void> callback) {
        connectWithUser(new Account(mail, password, connectionType), callback);
    }

    /**
     * Connect with Account
     *
     * @param account  to use to connect
     * @param callback to get result
     */
    public void connectWithUser(Account account, Callback<Void> callback) {
        // Public variants always allow retries; only direct callers of connect can pass false.
        connect(account, true, callback);
    }

    /**
     * Builds a request allowing to connect to cloca. It generates the session token.
     *
     * @param account account to use
     * @param retryEnabled whether the connect retry policy allows retries
     * @param callback to get result
     */
    public void connect(final Account account, boolean retryEnabled, final Callback<Void> callback) {

        // The controller supplies the payload through buildData and receives the outcome through
        // onResponse or onError; all three close over account and callback.
        CCDictRequestBuilder.Controller controller = new CCDictRequestBuilder.Controller() {
            @Override
            public Map<String, Object> buildData() {
                Map<String, Object> data = new HashMap<>();
                fillUDID(data);
                data.put("pattern", "hello");
                data.put("deviceInformation", _connectionManager.getDeviceInfo().asMap());
                // The connection type is put in unconditionally, while mail and password below are
                // added only when non-null.
                data.put("connectionType", account.getConnectionType().getKey());

                if (account.getMail() != null) {
                    data.put("email", account.getMail());
                }

                if (account.getPassword() != null) {
                    data.put("password", account.getPassword());
                }

                // Credentials and device fields end up inside this encoded string, which the map
                // from getDefaultDataMap carries under the "data" key.
                String infos = encodeStringWithInfo(data);

                Map<String, Object> defaultDataMap = getDefaultDataMap();
                defaultDataMap.put("data", infos);

                return defaultDataMap;
            }

            @Override
            public void onResponse(int statusCode, Map<String, Object> response) {
                // Done only on success, so a failed connect leaves the deprecated UDID in place
                // for the next attempt.
                _connectionManager.getDeviceInfo().clearDeprecatedUDID();

                // Session token
                final String token = (String) response.get("token");
                _connectionManager.getUserData().setSessionToken(token);
                // The tester flag must be set before enableLogForTester reads it; a missing
                // "tester" key passes null to setTester.
                _connectionManager.getDeviceInfo().setTester((Boolean) response.get("tester"));
                enableLogForTester();

                // application metadata
                HashMap<String, Object> applicationSettings = CollectionsUtils.optHashMapFromMap(response, "applicationSettings", null);
                // When "applicationSettings" is absent the default null is passed, and
                // parseApplicationData then does nothing.
                parseApplicationData(applicationSettings);

                if (response.containsKey("time")) {
                    // The server time is read as a BigInteger; the offset computed from its long
                    // value and the raw timestamp are both stored on the connection manager.
                    BigInteger serverTimeStamp = (BigInteger) response.get("time");
                    long serverTimeOffset = DateTimeUtils.computeTimeOffset(serverTimeStamp.longValue());
                    _connectionManager.setServerTimeOffset(serverTimeOffset);
                    _connectionManager.setServerTimestamp(serverTimeStamp.longValue());
                }

                // user metadata
                Account updatedAccount = account;
                if (response.containsKey("metadata")) {
                    final String metadataStr = response.get("metadata").toString();
                    updatedAccount = new Account.Builder().setAccount(account).setMetadata(metadataStr).build();
                }

                _connectionManager.getUserData().setAccount(updatedAccount);
                // UserData.save writes regardless of its persistent flag, so the new token and
                // account reach preferences on every successful connect.
                _connectionManager.getUserData().save();

                // An absent "deeplinkUrl" stores an empty string, replacing any earlier link.
                String deeplinkUrl = CollectionsUtils.optStringFromMap(response, "deeplinkUrl", "");
                _connectionManager.getApplicationData().setDeeplinkUrl(deeplinkUrl);

                callback.callback(null, statusCode, ConnectionError.NO_ERROR);
            }

            @Override
            public void onError(int statusCode, ConnectionError connectionError) {
                // invalidate session in case of error
                _connectionManager.getSessionManager().invalidateSession();

                callback.callback(null, statusCode, connectionError);
            }

        };

        final String coreUrl = _connectionManager.getCertificate().getCoreUrl();
        // The debug name combines "connect" with the account's simple string to label this
        // request.
        final String debugName = join("connect", account.toSimpleString());

        // The session is not required because this request is the one that creates it; the retry
        // policy is chosen by retryEnabled.
        CCRequest request = new CCDictRequestBuilder(_connectionManager).setBaseUrl(coreUrl).setController(controller).setDebugName(debugName)
                .setSessionRequired(false).setFlags(2).setRetryPolicy(CCRequestBuilder.getConnectRetryPolicy(retryEnabled))
                .build();

        _connectionManager.add(request);
    }

    /**
     * Only ever turns the debug switches on; a later non-tester response never turns them back
     * off.
     */
    private void enableLogForTester() {
        // if user is tester, show logs
        if (_connectionManager.getDeviceInfo().isTester()) {
            // These are static fields on ConnectionManager, so the change applies process-wide
            // from here on.
            ConnectionManager.DEBUG_LOG_URLS = true;
            ConnectionManager.DEBUG = true;
        }
    }

    /**
     * <b>Method requestApplicationMetadata.</b><br>
     * <i>Request the application metadata.</i>
     * <ul>
     * <li>Session: yes</li>
     * </ul>
     *
     * @param callback to get result from the request.
     */
    public void requestApplicationMetadata(final Callback<Void> callback) {
        // Unlike connect, the payload starts from getDefaultDataToEncrypt rather than from an
        // empty map filled with the UDID.
        CCDictRequestBuilder.Controller controller = new CCDictRequestBuilder.Controller() {

            @Override
            public Map<String, Object> buildData() {
                final Map<String, Object> data = getDefaultDataToEncrypt();
                data.put("deviceInformation", _connectionManager.getDeviceInfo().asMap());

                String infos = encodeStringWithInfo(data);

                // Here the service identifier APP_METADATA_GET is passed to getDefaultDataMap,
                // while connect uses the form without arguments.
                Map<String, Object> defaultDataMap = getDefaultDataMap(CCService.APP_METADATA_GET);
                defaultDataMap.put("data", infos);

                return defaultDataMap;
            }

            @Override
            public void onResponse(int statusCode, Map<String, Object> response) {
                HashMap<String, Object> userHashMap = CollectionsUtils.optHashMapFromMap(response, "user", null);
                // Every update depends on the "user" entry: without it, the tester flag, metadata,
                // application data and deeplink stay untouched, yet the callback still reports
                // NO_ERROR.
                if (userHashMap != null) {
                    // A missing "isTester" counts as false here, whereas connect passes the raw
                    // value through.
                    _connectionManager.getDeviceInfo().setTester(CollectionsUtils.optBooleanFromMap(userHashMap, "isTester", false));
                    enableLogForTester();

                    String metadata = CollectionsUtils.optStringFromMap(userHashMap, "metadata", null);
                    if (metadata != null) {
                        // The metadata is merged into a copy of the stored account, which keeps
                        // its credentials, and is saved right away.
                        final Account account = new Account.Builder().setAccount(_connectionManager.getUserData().getAccount()).setMetadata(metadata)
                                .build();
                        _connectionManager.getUserData().setAccount(account);
                        _connectionManager.getUserData().save();
                    }

                    HashMap<String, Object> applicationHashMap = CollectionsUtils.optHashMapFromMap(response, "application", null);
                    parseApplicationData(applicationHashMap);

                    String deeplinkUrl = CollectionsUtils.optStringFromMap(response, "deeplinkUrl", "");
                    _connectionManager.getApplicationData().setDeeplinkUrl(deeplinkUrl);
                }

                callback.callback(null, statusCode, ConnectionError.NO_ERROR);
            }

            @Override
            public void onError(int statusCode, ConnectionError connectionError) {
                // Unlike connect, errors go to handleError rather than invalidating the session
                // directly.
                handleError(connectionError);
                callback.callback(null, statusCode, connectionError);
            }

        };

        final String coreUrl = _connectionManager.getCertificate().getCoreUrl();
        final String debugName = join("requestAppMetadata");

        // The request needs a session, so it depends on a token set by an earlier successful
        // connect; no retry policy is set, so the builder's default applies.
        CCRequest request = new CCDictRequestBuilder(_connectionManager).setBaseUrl(coreUrl).setController(controller).setDebugName(debugName)
                .setSessionRequired(true).setFlags(2).build();

        _connectionManager.add(request);
    }

    /**
     * A null map is ignored and nothing is saved; otherwise the application metadata is stored
     * and, when providers exist, the entityId of one of them.
     */
    private void parseApplicationData(Map<String, Object> applicationHashMap) {
        if (applicationHashMap != null) {
            String applicationMetadata = (String) applicationHashMap.get("metadata");
            _connectionManager.getApplicationData().setMetadata(applicationMetadata);

            HashMap<String, Object> identityProviders = CollectionsUtils.optHashMapFromMap(applicationHashMap, "identityProviders", null);
            if (identityProviders != null && !identityProviders.isEmpty()) {
                // Retreive first entry
                HashMap<String, Object> identityProvidersContent = (HashMap<String, Object>) identityProviders.values().iterator().next();
                if (identityProvidersContent != null) {
                    String entityId = CollectionsUtils.optStringFromMap(identityProvidersContent, "entityId", null);

                    IdentityProviderData identityProviderData = new IdentityProviderData();
                    identityProviderData.setEntityId(entityId);

                    _connectionManager.getApplicationData().setIdentityProviderData(identityProviderData);
                }
            }

            // This save runs even when no provider was found, and nothing here clears an identity
            // provider stored earlier.
            _connectionManager.getApplicationData().save();
        }
    }
}

/*
 * Sends account requests to the certificate's core URL through the connection manager's queue:
 * create, lookup, link, unlink, metadata fetch, rights update and password reset. Each entry
 * method builds a CCDictRequestBuilder.Controller whose buildData starts from
 * getDefaultDataToEncrypt, adds the call's fields, encodes them with encodeStringWithInfo and puts
 * the result under "data" in getDefaultDataMap for one CCService id. The request is built with a
 * session required and flags 2, then added to _connectionManager, so buildData and the response
 * handlers run later when the queue handles it. Callers always get a null result plus the response
 * code, and either NO_ERROR or the error. Link, unlink and metadata responses also change and save
 * the shared user data before the callback.
 */
package com.ralvavan.dp.connection;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.ralvavan.dp.connection.callback.Callback;
import com.ralvavan.dp.connection.model.Account;
import com.ralvavan.dp.connection.request.CCRequest;
import com.ralvavan.dp.connection.request.builder.CCDictRequestBuilder;
import com.ralvavan.dp.connection.request.manager.RequestManager;
import com.ralvavan.utils.CollectionsUtils;
import com.ralvavan.utils.WebUtils;
import com.ralvavan.utils.service.error.ConnectionError;

import java.util.Map;

public class AccountRequestManager extends RequestManager {
    /**
     * Payload keys used by several requests. "data" also holds the encoded payload in the outer
     * map, and the metadata fetch reads the server's metadata from it.
     */
    private static final String EMAIL_STRING = "email";
    private static final String CONNECTION_TYPE_STRING = "connectionType";
    private static final String DATA_STRING = "data";

    public AccountRequestManager(@NonNull ConnectionManager connectionManager) {
        super(connectionManager);
    }

    /**
     * Method to create an account
     * 
     * {@code account} must specify a mail and, unless the connection type is OAuth, a password.
     * {@code customFields} all the custom fields
     * {@code mustConfirmMail} if true, the mail must be a valid address, otherwise it only has to be non-empty.
     * {@code callback} ConnectionCallback
     */

    public void createAccountWithUser(@NonNull final String mail,
                                      @Nullable final String password,
                                      final boolean mustConfirmMail,
                                      @NonNull final Callback<Void> callback) {
        // Builds the Account with the two-argument constructor, so the connection type is whatever
        // that constructor sets. No custom fields are sent.
        createAccountWithUser(new Account(mail, password), null, mustConfirmMail, callback);
    }


    public void createAccountWithUser(@NonNull final String mail,
                                      @Nullable final String password,
                                      @NonNull final Account.ConnectionType connectionType,
                                      final boolean mustConfirmMail,
                                      @NonNull final Callback<Void> callback) {
        createAccountWithUser(new Account(mail, password, connectionType), null, mustConfirmMail, callback);

    }


    /**
     * Method to create an account with custom fields
     */
    public void createAccountWithUser(@NonNull final String mail,
                                      @Nullable final String password,
                                      @NonNull final Account.ConnectionType connectionType,
                                      @Nullable final Map<String, Object> customField,
                                      final boolean mustConfirmMail,
                                      @NonNull final Callback<Void> callback) {
        createAccountWithUser(new Account(mail, password, connectionType), customField, mustConfirmMail, callback);
    }

    /**
     * Every other create overload ends here. Validation runs at once on the caller's thread, and
     * nothing is queued if it fails.
     */
    public void createAccountWithUser(@NonNull final Account account,
                                      @Nullable final Map<String, Object> customFields,
                                      final boolean mustConfirmMail,
                                      @NonNull final Callback<Void> callback) {
        // If mustConfirmMail is false, any non-empty mail passes; for example "abc" is accepted.
        // If it is true, WebUtils.validateEmail decides.
        final boolean isValidatedMail = mustConfirmMail ? WebUtils.validateEmail(account.getMail()) : !TextUtils.isEmpty(account.getMail());
        // An empty or null password is allowed only when the connection type reports isOAuth.
        final boolean isValidatedPassword = !TextUtils.isEmpty(account.getPassword()) || account.getConnectionType().isOAuth();

        if (!isValidatedMail || !isValidatedPassword) {
            // No request was sent, so the callback gets response code 0, while the error built by
            // the factory carries 400.
            callback.callback(null, 0, _connectionManager.getErrorFactory().getError(ConnectionError.ConnectionErrorType.BadParameterError, 400));
            return;
        }

        CCDictRequestBuilder.Controller controller = new CCDictRequestBuilder.Controller() {

            @Override
            public Map<String, Object> buildData() {
                // The custom fields are stored whole under "metadatas" as one nested map. They are
                // not merged into the top-level payload.
                Map<String, Object> dataToEncrypt = getDefaultDataToEncrypt();
                dataToEncrypt.put(EMAIL_STRING, account.getMail());
                dataToEncrypt.put(CONNECTION_TYPE_STRING, account.getConnectionType().getKey());
                if (customFields != null) {
                    dataToEncrypt.put("metadatas", customFields);
                }
                // The password is left out when it is empty, so an OAuth account with no password
                // sends no password key.
                if (!TextUtils.isEmpty(account.getPassword())) {
                    dataToEncrypt.put("password", account.getPassword());
                }

                // Only fields put into dataToEncrypt before this call end up in the encoded
                // string.
                String encodedString = encodeStringWithInfo(dataToEncrypt);

                Map<String, Object> dataMap = getDefaultDataMap(CCService.ACCOUNT_CREATE);
                dataMap.put(DATA_STRING, encodedString);
                return dataMap;
            }

            @Override
            public void onResponse(int responseCode, Map<String, Object> data) {
                // The response body is ignored; success is shown only by NO_ERROR.
                callback.callback(null, responseCode, ConnectionError.NO_ERROR);
            }

            @Override
            public void onError(int responseCode, ConnectionError connectionError) {
                // handleError runs before the caller is told, so its effects are already in place
                // when the callback fires.
                handleError(connectionError);
                callback.callback(null, responseCode, connectionError);
            }
        };

        // The debug name joins the method name, the account's simple string and the custom fields.
        CCRequest request = new CCDictRequestBuilder(_connectionManager)
                .setBaseUrl(_connectionManager.getCertificate().getCoreUrl())
                .setController(controller)
                .setDebugName(join("createAccountWithUser", account.toSimpleString(), customFields))
                .setSessionRequired(true)
                .setFlags(2).build();

        _connectionManager.add(request);
    }

    /**
     * Method to lookup user
     * <p>
     * {@code mail} must specify a valid mail.
     * {@code callback} ConnectionCallback
     */
    public void lookupUser(final String mail, final Callback<Void> callback) {
        // Uses AvePublishingType when no connection type is given.
        lookupUser(mail, Account.ConnectionType.AvePublishingType, callback);
    }

    /**
     * There is no local check of the mail here, unlike account creation. Whatever is passed goes
     * into the payload.
     */
    public void lookupUser(final String mail, final Account.ConnectionType connectionType, final Callback<Void> callback) {
        CCDictRequestBuilder.Controller controller = new CCDictRequestBuilder.Controller() {

            @Override
            public Map<String, Object> buildData() {

                Map<String, Object> dataToEncrypt = getDefaultDataToEncrypt();
                dataToEncrypt.put(EMAIL_STRING, mail);
                dataToEncrypt.put(CONNECTION_TYPE_STRING, connectionType.getKey());

                String encodedString = encodeStringWithInfo(dataToEncrypt);

                Map<String, Object> dataMap = getDefaultDataMap(CCService.ACCOUNT_LOOKUP);
                dataMap.put(DATA_STRING, encodedString);
                return dataMap;
            }

            @Override
            public void onResponse(int responseCode, Map<String, Object> data) {
                // Only the response code and NO_ERROR reach the caller; the returned data is not
                // read.
                callback.callback(null, responseCode, ConnectionError.NO_ERROR);
            }

            @Override
            public void onError(int responseCode, ConnectionError connectionError) {
                handleError(connectionError);
                callback.callback(null, responseCode, connectionError);
            }
        };

        CCRequest request = new CCDictRequestBuilder(_connectionManager)
                .setBaseUrl(_connectionManager.getCertificate().getCoreUrl())
                .setController(controller)
                .setDebugName(join("lookupUser", mail, connectionType))
                .setSessionRequired(true)
                .setFlags(2).build();

        _connectionManager.add(request);
    }

    /**
     * Method to link the current device with a CC account
     * <p>
     * {@code mail} must specify a valid mail.
     * {@code password} can be empty.
     * {@code callback} ConnectionCallback
     */

    public void linkDeviceWithUser(@NonNull final String mail,
                                   @Nullable final String password,
                                   @NonNull final Callback<Void> callback) {
        linkDeviceWithUser(new Account(mail, password), callback);
    }

    public void linkDeviceWithUser(@NonNull final String mail,
                                   @Nullable final String password,
                                   final Account.ConnectionType connectionType,
                                   @NonNull final Callback<Void> callback) {
        linkDeviceWithUser(new Account(mail, password, connectionType), callback);
    }

    public void linkDeviceWithUserForSamlConnection(@NonNull final String samlAssertation,
                                                    @NonNull final Callback<Void> callback) {
        // Builds an Account with the boolean constructor and passes the assertion on. It is sent
        // only if that account reports isSamlConnected.
        linkDeviceWithUser(new Account(true), samlAssertation, callback);
    }

    public void linkDeviceWithUser(@NonNull final Account account,
                                   @Nullable final String samlAssertation,
                                   @NonNull final Callback<Void> callback) {

        CCDictRequestBuilder.Controller controller = new CCDictRequestBuilder.Controller() {

            @Override
            public Map<String, Object> buildData() {
                Map<String, Object> dataToEncrypt = getDefaultDataToEncrypt();
                dataToEncrypt.put(EMAIL_STRING, account.getMail());
                // This checks only for null, so an empty password is still sent here. Create and
                // unlink skip empty passwords.
                if (account.getPassword() != null) {
                    dataToEncrypt.put("password", account.getPassword());
                }
                // externalData is added only when an assertion is present and the account is
                // SAML-connected.
                if (!TextUtils.isEmpty(samlAssertation) && account.isSamlConnected()) {
                    dataToEncrypt.put("externalData", samlAssertation);
                }
                dataToEncrypt.put(CONNECTION_TYPE_STRING, account.getConnectionType().getKey());

                String encodedString = encodeStringWithInfo(dataToEncrypt);

                Map<String, Object> dataMap = getDefaultDataMap(CCService.ACCOUNT_LINK);
                dataMap.put(DATA_STRING, encodedString);
                return dataMap;
            }

            @Override
            public void onResponse(int responseCode, Map<String, Object> data) {
                // Metadata is taken only when the response has a String under "metadata".
                // Otherwise null is passed to the builder.
                String metadata = null;
                if (data != null) {
                    Object metadataObject = data.get("metadata");
                    if (metadataObject instanceof String) {
                        metadata = (String) metadataObject;
                    }
                }
                // Starts from a copy of the account that was sent and attaches the server's
                // metadata.
                Account.Builder accountBuilder = new Account.Builder().setAccount(account).setMetadata(metadata);

                // For a SAML link, a String "identifier" in the response replaces the mail on the
                // stored account.
                if (!TextUtils.isEmpty(samlAssertation) && account.isSamlConnected() && data != null) {
                    Object identifierObject = data.get("identifier");
                    if (identifierObject instanceof String) {
                        accountBuilder = accountBuilder.setMail((String) identifierObject);
                    }
                }

                Account accountToPut = accountBuilder.build();

                // The stored account is replaced and saved before the callback, so the caller
                // already sees the linked account.
                _connectionManager.getUserData().setAccount(accountToPut);
                _connectionManager.getUserData().save();

                callback.callback(null, responseCode, ConnectionError.NO_ERROR);
            }

            @Override
            public void onError(int responseCode, ConnectionError connectionError) {
                handleError(connectionError);
                callback.callback(null, responseCode, connectionError);
            }
        };

        CCRequest request = new CCDictRequestBuilder(_connectionManager)
                .setBaseUrl(_connectionManager.getCertificate().getCoreUrl())
                .setController(controller).
                        setDebugName(join("linkDeviceWithUser", account.toSimpleString()))
                .setSessionRequired(true)
                .setFlags(2).build();

        _connectionManager.add(request);
    }


    public void linkDeviceWithUser(@NonNull final Account account,
                                   @NonNull final Callback<Void> callback) {

        // No SAML assertion, so externalData is never sent.
        linkDeviceWithUser(account, null, callback);

    }

    /**
     * Method to unlink the current device with a CC account
     * <p>
     * {@code mail} must specify a valid mail.
     * {@code password} can be empty.
     * {@code callback} ConnectionCallback
     */

    public void unlinkDeviceWithUser(@NonNull final String mail,
                                     @Nullable final String password,
                                     @NonNull final Callback<Void> callback) {
        unlinkDeviceWithUser(new Account(mail, password), callback);
    }

    public void unlinkDeviceWithUser(@NonNull final String mail,
                                     @Nullable final String password,
                                     @NonNull final Account.ConnectionType connectionType,
                                     @NonNull final Callback<Void> callback) {
        unlinkDeviceWithUser(new Account(mail, password, connectionType), callback);
    }

    public void unlinkDeviceWithUser(@NonNull final Account account,
                                     @NonNull final Callback<Void> callback) {

        CCDictRequestBuilder.Controller controller = new CCDictRequestBuilder.Controller() {

            @Override
            public Map<String, Object> buildData() {
                Map<String, Object> dataToEncrypt = getDefaultDataToEncrypt();
                dataToEncrypt.put(EMAIL_STRING, account.getMail());
                if (!TextUtils.isEmpty(account.getPassword())) {
                    dataToEncrypt.put("password", account.getPassword());
                }
                dataToEncrypt.put(CONNECTION_TYPE_STRING, account.getConnectionType().getKey());

                String encodedString = encodeStringWithInfo(dataToEncrypt);

                Map<String, Object> dataMap = getDefaultDataMap(CCService.ACCOUNT_UNLINK);
                dataMap.put(DATA_STRING, encodedString);
                return dataMap;
            }

            @Override
            public void onResponse(int responseCode, Map<String, Object> data) {
                // User data is reset on success before the token is read.
                _connectionManager.getUserData().reset();

                // A missing or non-string "token" gives null. In that case save is not called
                // here.
                final String token = CollectionsUtils.optStringFromMap(data, "token", null);
                if (token != null) {
                    _connectionManager.getUserData().setSessionToken(token);
                    _connectionManager.getUserData().save();
                }
                callback.callback(null, responseCode, ConnectionError.NO_ERROR);
            }

            @Override
            public void onError(int responseCode, ConnectionError connectionError) {
                handleError(connectionError);
                // User data is reset on failure as well, so the device ends up unlinked locally
                // either way.
                _connectionManager.getUserData().reset();
                callback.callback(null, responseCode, connectionError);
            }
        };

        CCRequest request = new CCDictRequestBuilder(_connectionManager)
                .setBaseUrl(_connectionManager.getCertificate().getCoreUrl())
                .setController(controller)
                .setDebugName(join("unlinkDeviceWithUser", account.toSimpleString()))
                .setSessionRequired(true)
                .setFlags(2).build();

        _connectionManager.add(request);
    }

    /**
     * Method to request account metadatas
     *
     * @param callback ConnectionCallback
     */
    public void requestAccountMetadata(final Callback<Void> callback) {

        CCDictRequestBuilder.Controller controller = new CCDictRequestBuilder.Controller() {

            @Override
            public Map<String, Object> buildData() {

                // Sends only the default fields. The session decides whose metadata comes back.
                Map<String, Object> dataToEncrypt = getDefaultDataToEncrypt();

                String encodedString = encodeStringWithInfo(dataToEncrypt);

                Map<String, Object> dataMap = getDefaultDataMap(CCService.ACCOUNT_METADATA);
                dataMap.put(DATA_STRING, encodedString);
                return dataMap;
            }

            @Override
            public void onResponse(int responseCode, Map<String, Object> data) {
                // The new metadata comes from the response's "data" key. If it is missing, the
                // stored account is left as it is.
                String metadata = CollectionsUtils.optStringFromMap(data, DATA_STRING, null);
                if (metadata != null) {
                    // Rebuilds the current stored account with only its metadata replaced, then
                    // saves it.
                    Account account = new Account.Builder().setAccount(_connectionManager.getUserData().getAccount()).setMetadata(metadata).build();
                    _connectionManager.getUserData().setAccount(account);
                    _connectionManager.getUserData().save();
                }
                callback.callback(null, responseCode, ConnectionError.NO_ERROR);
            }

            @Override
            public void onError(int responseCode, ConnectionError connectionError) {
                handleError(connectionError);
                callback.callback(null, responseCode, connectionError);
            }
        };

        CCRequest request = new CCDictRequestBuilder(_connectionManager)
                .setBaseUrl(_connectionManager.getCertificate().getCoreUrl())
                .setController(controller)
                .setDebugName(join("requestAccountMetadata"))
                .setSessionRequired(true)
                .setFlags(2).build();

        _connectionManager.add(request);
    }

    /**
     * Update rights.
     * <p>
     * method to update the current rights.
     *
     * @param callback ConnectionCallback
     */
    public void updateRights(@NonNull final Callback<Void> callback) {

        CCDictRequestBuilder.Controller controller = new CCDictRequestBuilder.Controller() {
            @Override
            public Map<String, Object> buildData() {

                Map<String, Object> defaultDataToEncrypt = getDefaultDataToEncrypt();
                String encodedString = encodeStringWithInfo(defaultDataToEncrypt);
                // The payload holds only the default fields; only the service id differs from the
                // metadata fetch.
                Map<String, Object> dataMap = getDefaultDataMap(CCService.RIGHTS_UPDATE);
                dataMap.put(DATA_STRING, encodedString);
                return dataMap;
            }

            @Override
            public void onResponse(int responseCode, Map<String, Object> data) {
                callback.callback(null, responseCode, ConnectionError.NO_ERROR);
            }

            @Override
            public void onError(int responseCode, ConnectionError connectionError) {
                handleError(connectionError);
                callback.callback(null, responseCode, connectionError);
            }
        };

        CCRequest request = new CCDictRequestBuilder(_connectionManager)
                .setBaseUrl(_connectionManager.getCertificate().getCoreUrl())
                .setController(controller)
                .setDebugName(join("updateRights"))
                .setBlockingRequestQueue(true)
                .setSessionRequired(true)
                .setFlags(2).build();

        _connectionManager.add(request);
    }

    public void resetUserPassword(final String mail, @NonNull final Callback<Void> callback) {
        CCDictRequestBuilder.Controller controller = new CCDictRequestBuilder.Controller() {
            @Override
            public Map<String, Object> buildData() {

                Map<String, Object> dataToEncrypt = getDefaultDataToEncrypt();
                dataToEncrypt.put(EMAIL_STRING, mail);

                String encodedString = encodeStringWithInfo(dataToEncrypt);
                Map<String, Object> dataMap = getDefaultDataMap(CCService.ACCOUNT_RESET_PASSWORD);
                dataMap.put(DATA_STRING, encodedString);
                return dataMap;
            }

            @Override
            public void onResponse(int responseCode, Map<String, Object> data) {
                callback.callback(null, responseCode, ConnectionError.NO_ERROR);
            }

            @Override
            public void onError(int responseCode, ConnectionError connectionError) {
                // Unlike the other requests here, errors go straight to the caller without
                // handleError.
                callback.callback(null, responseCode, connectionError);
            }
        };

        // No debug name is set for this request.
        CCRequest request = new CCDictRequestBuilder(_connectionManager)
                .setBaseUrl(_connectionManager.getCertificate().getCoreUrl())
                .setController(controller)
                .setSessionRequired(true)
                .setFlags(2).build();

        _connectionManager.add(request);
    }
}

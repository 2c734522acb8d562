/*
 * Runs the SAML sign-in flow against the account service from ModuleKiosk.
 * getDataToInitiateConnection connects the service if needed, then asks it for authentication data
 * for the configured SAML entity id. connect parses the SAML response JSON and links the device to
 * the user, and disconnect unlinks it. Results reach the caller's listeners as success or failure.
 * A ConnectionError of type NoError marks success, and a null error counts as failure.
 */
package com.ralvavan.afdptemplatemodule.controller;

import android.content.Context;

import com.ralvavan.afdptemplatemodule.ModuleKiosk;
import com.ralvavan.dp.connection.listener.account.OnAccountLinkedListener;
import com.ralvavan.dp.connection.listener.account.OnAccountUnlinkedListener;
import com.ralvavan.dp.kioskkit.service.account.interfaces.AccountServiceInterface;
import com.ralvavan.dp.kioskkit.service.account.listener.AccountDataForSamlAuthenticationListener;
import com.ralvavan.dp.kioskkit.service.account.listener.AccountServiceConnectListener;
import com.ralvavan.utils.service.error.ConnectionError;

import org.json.JSONException;
import org.json.JSONObject;

public class SamlConnectionControllerImpl implements SamlConnectionControllerInterface {

    private AccountServiceInterface _accountService;

    public SamlConnectionControllerImpl(Context context) {
        _accountService = ModuleKiosk.getInstance().getKioskKitServiceFactory().getAccountService();
    }

    @Override
    public void getDataToInitiateConnection(final SamlConnectionControllerListener samlConnectionControllerListener) {
        // The entity id is read before any connection attempt, so the asynchronous path uses the
        // value from call time.
        final String samlEntityId = _accountService.getSamlEntityId();
        if(_accountService.isConnected()){
            retrieveDataForSamlAuthentification(samlConnectionControllerListener, samlEntityId);
        }else {
            _accountService.connect(new AccountServiceConnectListener() {
                @Override
                public void onConnect(ConnectionError connectionError) {
                    // A null error is treated as failure, and the listener then receives null data
                    // together with that error.
                    if (connectionError != null && connectionError.getType() == ConnectionError.ConnectionErrorType.NoError) {
                        retrieveDataForSamlAuthentification(samlConnectionControllerListener, samlEntityId);
                    } else {
                        samlConnectionControllerListener.onDataReceived(null, connectionError);
                    }
                }
            });
        }
    }
    /**
     * Forwards the data and error exactly as the account service gives them, whether or not the
     * error signals success. The result is dropped when no listener was given.
     */
    private void retrieveDataForSamlAuthentification(final SamlConnectionControllerListener samlConnectionControllerListener, String samlEntityId){
        _accountService.retrieveDataForSamlAuthentication(samlEntityId, new AccountDataForSamlAuthenticationListener() {
            @Override
            public void onDataForSamlAuthenticationReceived(String data, ConnectionError connectionError) {
                if (samlConnectionControllerListener != null) {
                    samlConnectionControllerListener.onDataReceived(data, connectionError);
                }
            }
        });
    }

    @Override
    public void connect(String samlResponse, final AccountConnectionControllerListener accountConnectionControllerListener) {
        try {
            // Expects a JSON object shaped like {"data":{"SAMLResponse":"..."}}. Invalid JSON or a
            // missing key throws JSONException and is handled by the catch below.
            JSONObject jsonObject = new JSONObject(samlResponse);
            final String samlResponseToUse = jsonObject.getJSONObject("data").getString("SAMLResponse");
            _accountService.linkDeviceWithUserForSamlConnection(samlResponseToUse, new OnAccountLinkedListener() {
                @Override
                public void onAccountLinked(final ConnectionError connectionError) {
                    // Three error types lead to the unlink-and-retry path: ActionFailedError,
                    // UserSessionExistError and DeviceAlreadyLinkedError. Any other error, or a
                    // null one, fails immediately.
                    if (connectionError != null && connectionError.getType() == ConnectionError.ConnectionErrorType.NoError)
                        accountConnectionControllerListener.onConnectionSucceeded(connectionError);
                    else if(connectionError != null && (connectionError.getType() == ConnectionError.ConnectionErrorType.ActionFailedError
                            || connectionError.getType() == ConnectionError.ConnectionErrorType.UserSessionExistError
                            || connectionError.getType() == ConnectionError.ConnectionErrorType.DeviceAlreadyLinkedError)){
                        // Unlink the device, then retry the link once
                        _accountService.unlinkDeviceWithUser(new OnAccountUnlinkedListener() {
                            @Override
                            public void onAccountUnlinked(ConnectionError connectionError) {
                                // The retry runs only if the unlink succeeded, and its result is
                                // final, so linking is attempted at most twice.
                                if(connectionError != null && connectionError.getType() == ConnectionError.ConnectionErrorType.NoError){
                                    _accountService.linkDeviceWithUserForSamlConnection(samlResponseToUse, new OnAccountLinkedListener() {
                                        @Override
                                        public void onAccountLinked(ConnectionError connectionError) {
                                            if (connectionError != null && connectionError.getType() == ConnectionError.ConnectionErrorType.NoError) {
                                                accountConnectionControllerListener.onConnectionSucceeded(connectionError);
                                            } else {
                                                accountConnectionControllerListener.onConnectionFailed(connectionError);
                                            }
                                        }
                                    });
                                }else {
                                    accountConnectionControllerListener.onConnectionFailed(connectionError);
                                }
                            }
                        });
                    } else {
                        accountConnectionControllerListener.onConnectionFailed(connectionError);
                    }
                }
            });
        } catch (JSONException jsonException) {
            // A malformed response logs the stack trace and reports failure with a null error.
            jsonException.printStackTrace();
            accountConnectionControllerListener.onConnectionFailed(null);
        }
    }

    @Override
    public void disconnect(final AccountDisconnectionControllerListener accountDisconnectionControllerListener) {
        _accountService.unlinkDeviceWithUser(new OnAccountUnlinkedListener() {
            @Override
            public void onAccountUnlinked(ConnectionError connectionError) {
                // Only a non-null error of type NoError counts as success, and the error itself is
                // not passed to the listener.
                if (connectionError != null && connectionError.getType() == ConnectionError.ConnectionErrorType.NoError)
                    accountDisconnectionControllerListener.onDisconnectionSucceeded();
                else
                    accountDisconnectionControllerListener.onDisconnectionFailed();
            }
        });
    }

    @Override
    public boolean isSamlLoginEnable() {

        // A non-null SAML entity id from the account service means SAML login is enabled, the same
        // check LogoutControllerImpl uses.
        return (_accountService.getSamlEntityId() != null);

    }
}

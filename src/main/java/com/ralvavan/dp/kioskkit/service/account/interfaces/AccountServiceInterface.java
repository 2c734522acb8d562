/*
 * Declares the kiosk account operations: linking and unlinking the device with a user by password
 * or by a SAML request id, creating and looking up accounts, updating rights, connecting and
 * resetting passwords, along with immediate reads of the current user's state. Asynchronous
 * operations report back through the listener or callback argument, while reads return at once.
 */
package com.ralvavan.dp.kioskkit.service.account.interfaces;

import com.ralvavan.dp.connection.UserData;
import com.ralvavan.dp.connection.callback.Callback;
import com.ralvavan.dp.connection.listener.account.LookUpUserListener;
import com.ralvavan.dp.connection.listener.account.OnAccountCreationListener;
import com.ralvavan.dp.connection.listener.account.OnAccountLinkedListener;
import com.ralvavan.dp.connection.listener.account.OnAccountUnlinkedListener;
import com.ralvavan.dp.connection.listener.account.OnResetPasswordListener;
import com.ralvavan.dp.connection.model.Account;
import com.ralvavan.dp.kioskkit.service.account.listener.AccountDataForSamlAuthenticationListener;
import com.ralvavan.dp.kioskkit.service.account.listener.AccountServiceConnectListener;

import java.util.Map;

public interface AccountServiceInterface {

    /**
     * In AccountServiceImpl this overload uses AvePublishingType as the connection type.
     */
    void linkDeviceWithUser(String pUsername, String pPassword, OnAccountLinkedListener pAccountLinkedListener);

    void linkDeviceWithUser(String pUsername, String pPassword, Account.ConnectionType pType, OnAccountLinkedListener pAccountLinkedListener);

    /**
     * The request id is the one that the SAML authentication flow works with.
     */
    void linkDeviceWithUserForSamlConnection(String pRequestId, OnAccountLinkedListener pAccountLinkedListener);

    void createAccount(String pUsername, String pPassword, OnAccountCreationListener pAccountLinkedListener);

    void createAccount(String pUsername, String pPassword, Map<String, Object> attributes, boolean log, OnAccountCreationListener pAccountLinkedListener);

    void lookUpUserAccount(String pUsername, LookUpUserListener pLookUpUserListener);

    void lookUpUserAccount(String pUsername, Account.ConnectionType pType, LookUpUserListener pLookUpUserListener);

    void unlinkDeviceWithUser(OnAccountUnlinkedListener pAccountUnlinkedListener);

    /**
     * The callback receives the rights code and the error, with a null result.
     */
    void updateUserRights(int pRightsCode, Callback<Void> callback);

    /**
     * False when no user data is loaded.
     */
    boolean isLinked();

    String getUsername();

    String getUserEmail();

    /**
     * Get the User's ID.
     */
    String getCryptedUserId();

    /**
     * Get the data of the current user.
     */
    UserData getUserData();

    /**
     * Return the entityId.
     */
    String getSamlEntityId();

    /**
     * Requires loaded user data with an account in AccountServiceImpl.
     */
    boolean isSamlConnected();

    /**
     * Request the data needed for the SAML authentication.
     *
     * @param dataForSamlAuthenticationListener notified with the received data.
     */
    void retrieveDataForSamlAuthentication(String pRequestId, final AccountDataForSamlAuthenticationListener dataForSamlAuthenticationListener);

    /**
     * The listener must be non-null; AccountServiceImpl calls it without checking.
     */
    void connect(AccountServiceConnectListener connectListener);

    boolean isConnected();

    /**
     * In AccountServiceImpl, touch input is locked until the reset result arrives.
     */
    void resetPassword(String pUsername, final OnResetPasswordListener resetPasswordListener);


}

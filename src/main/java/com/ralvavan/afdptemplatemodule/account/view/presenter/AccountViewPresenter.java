package com.ralvavan.afdptemplatemodule.account.view.presenter;

import java.util.Map;

/**
 * Account operations whose results arrive asynchronously through AccountView callbacks.
 */
public interface AccountViewPresenter {
    /**
     * Connect device with given email and password
     */
    void connectUser(String email, String pwd);

    /**
     * Create a new account with given information
     */
    void createAccount(String email, String pwd, Map<String, Object> dim, boolean optin);

    /**
     * Disconnect user
     */
    void disconnectUser();

    /**
     * Reset password when user forgot it
     */
    void resetPassword(String email);
}

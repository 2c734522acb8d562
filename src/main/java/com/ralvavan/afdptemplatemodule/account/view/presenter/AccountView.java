package com.ralvavan.afdptemplatemodule.account.view.presenter;

/**
 * Callbacks from the account presenter; the presenter checks for a null view before most calls.
 */
public interface AccountView {
    /**
     * Account connection is done successfully
     **/
    void onUserConnected();

    /**
     * Account disconnection is done successfully
     **/
    void onUserDisconnected();

    /**
     * User account has been created
     */
    void onAccountCreated();

    /**
     * Password reset was successfully
     */
    void onPasswordReset();

    /**
     * An error happened in account connection presenter
     *
     * @param error the error message to show
     */
    void showError(String error);
}

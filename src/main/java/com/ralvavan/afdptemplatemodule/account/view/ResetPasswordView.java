/*
 * Reset-password form: a tap with a non-blank login asks the presenter to reset that login's
 * password. A success is passed to the listener as a message for the sign-in form.
 */
package com.ralvavan.afdptemplatemodule.account.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.ralvavan.afdptemplatemodule.R;

/**
 * Reset password form: asks the account service to mail a new password to the login entered.
 */
public class ResetPasswordView extends BaseAccountView {

    public ResetPasswordView(Context context) {
        super(context);
    }

    public ResetPasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ResetPasswordView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Sends the reset request for the login entered.
     */
    public void displayNotification() {
        if (TextUtils.isEmpty(getLogin())) {
            return;
        }
        // Unlike the other forms, the button is not disabled here, so each tap sends a new
        // request.
        displayMessage(null, false);
        getPresenter().resetPassword(getLogin());
    }

    @Override
    public void onClick(View v) {
        displayNotification();
    }

    /**
     * The sign-in form comes back with the notice that the mail is sent.
     */
    @Override
    public void onPasswordReset() {
        // The notice goes to the sign-in form in normal, non-error colour; without a listener
        // nothing is shown.
        if (_accountListener != null) {
            _accountListener.onDisplayMessageToLoginView(getResources().getString(R.string.app_account_reset_password_mail_sent), false);
        }
    }
}

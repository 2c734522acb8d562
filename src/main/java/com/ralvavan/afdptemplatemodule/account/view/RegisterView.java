/*
 * Account creation form: after the same filled-fields check as the sign-in form, it disables the
 * button and asks the presenter to create the account from the login and password.
 */
package com.ralvavan.afdptemplatemodule.account.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashMap;

/**
 * Account creation form: login and password; the account is created, then linked to the device.
 */
public class RegisterView extends BaseAccountView {

    public RegisterView(Context context) {
        super(context);
    }

    public RegisterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RegisterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onClick(View v) {
        if (TextUtils.isEmpty(getLogin()) || TextUtils.isEmpty(getPassword())) {
            return;
        }
        displayMessage(null, false);
        setActionEnabled(false);
        // A new empty map is passed as the third argument, so this form sends nothing beyond the
        // login and the password.
        getPresenter().createAccount(getLogin(), getPassword(), new HashMap<String, Object>(), true);
    }

    @Override
    public void onAccountCreated() {
        // The button disabled in onClick is re-enabled on success; showError re-enables it on
        // failure.
        setActionEnabled(true);
        super.onAccountCreated();
    }
}

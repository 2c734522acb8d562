/*
 * Sign-in form: a tap checks that both fields are filled, then asks the presenter to connect the
 * user, with the button disabled until the result arrives.
 */
package com.ralvavan.afdptemplatemodule.account.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

/**
 * Sign-in form: login and password, sent to the account service by the action button.
 */
public class LoginView extends BaseAccountView {

    public LoginView(Context context) {
        super(context);
    }

    public LoginView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoginView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onClick(View v) {
        // A blank login (spaces only, after trimming) or an empty password makes the tap do
        // nothing and shows no message.
        if (TextUtils.isEmpty(getLogin()) || TextUtils.isEmpty(getPassword())) {
            return;
        }
        displayMessage(null, false);
        setActionEnabled(false);
        getPresenter().connectUser(getLogin(), getPassword());
    }

    @Override
    public void onUserConnected() {
        // On success the button that onClick disabled is re-enabled here; on failure showError
        // re-enables it.
        setActionEnabled(true);
        super.onUserConnected();
    }
}

/*
 * Shared base of the account forms: once the layout is inflated it finds the standard child views
 * by id, sends action button taps to the subclass's onClick, and forwards the AccountView
 * callbacks to the AccountListener. Subclasses read getLogin and getPassword, disable the button
 * with setActionEnabled while a request runs, and call the presenter, which is built lazily. The
 * button comes back on through the success callback the subclass overrides, or through showError
 * on failure. Any child view may be missing from a given layout, so every access is null-checked.
 */
package com.ralvavan.afdptemplatemodule.account.view;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvavan.afdptemplatemodule.R;
import com.ralvavan.afdptemplatemodule.account.view.listener.AccountListener;
import com.ralvavan.afdptemplatemodule.account.view.presenter.AccountView;
import com.ralvavan.afdptemplatemodule.account.view.presenter.AccountViewPresenter;
import com.ralvavan.afdptemplatemodule.account.view.presenter.AccountViewPresenterImpl;

/**
 * Base of the account forms of the account dialog. A form holds its own children (login field,
 * message line, action button) and talks to the account service through the presenter; results go
 * to the {@link AccountListener}.
 */
public abstract class BaseAccountView extends LinearLayout implements AccountView, View.OnClickListener {

    protected AccountListener _accountListener;

    /**
     * Built on first use by getPresenter and never in the constructors, so read it through
     * getPresenter rather than directly.
     */
    protected AccountViewPresenter _presenter;

    protected EditText _loginEditText;

    protected EditText _passwordEditText;

    protected TextView _messageTextView;

    protected View _actionButton;

    public BaseAccountView(Context context) {
        super(context);
    }

    public BaseAccountView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseAccountView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Runs after the XML children exist. Any of these ids may be missing from a subclass's
        // layout, which leaves the field null; every method below allows for that.
        _loginEditText = (EditText) findViewById(R.id.account_login);
        _passwordEditText = (EditText) findViewById(R.id.account_password);
        _messageTextView = (TextView) findViewById(R.id.account_message);
        _actionButton = findViewById(R.id.account_action);
        // A layout with no action button gets no click listener, so a tap never reaches onClick.
        if (_actionButton != null) {
            _actionButton.setOnClickListener(this);
        }
    }

    public void setAccountListener(AccountListener accountListener) {
        _accountListener = accountListener;
    }

    protected AccountViewPresenter getPresenter() {
        // One presenter per view, created on first use with this view passed as its AccountView.
        if (_presenter == null) {
            _presenter = new AccountViewPresenterImpl(getContext(), this);
        }
        return _presenter;
    }

    /**
     * Clears the message line and the password.
     */
    public void refreshUI() {
        displayMessage(null, false);
        if (_passwordEditText != null) {
            _passwordEditText.setText("");
        }
    }

    public void setLogin(String login) {
        if (_loginEditText != null) {
            _loginEditText.setText(login);
        }
    }

    public String getLogin() {
        // Leading and trailing blanks are trimmed, so a login made only of spaces counts as empty
        // in the forms' checks. The password below is returned untrimmed. Both methods return ""
        // when their field is missing.
        return _loginEditText != null ? _loginEditText.getText().toString().trim() : "";
    }

    protected String getPassword() {
        return _passwordEditText != null ? _passwordEditText.getText().toString() : "";
    }

    /**
     * Shows a message on the form's message line; an empty message hides the line.
     */
    public void displayMessage(String message, boolean isErrorMode) {
        if (_messageTextView == null) {
            return;
        }
        // TextUtils.isEmpty treats null and "" alike, so refreshUI's displayMessage(null, false)
        // hides the line.
        if (TextUtils.isEmpty(message)) {
            _messageTextView.setVisibility(View.GONE);
        } else {
            _messageTextView.setText(message);
            _messageTextView.setTextColor(isErrorMode ? ContextCompat.getColor(getContext(), R.color.app_account_error_text_color)
                    : ContextCompat.getColor(getContext(), R.color.app_solid_primary_text_color));
            _messageTextView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onUserConnected() {
        // With no listener set, the event is dropped without any message.
        if (_accountListener != null) {
            _accountListener.onAccountLinked();
        }
    }

    @Override
    public void onUserDisconnected() {
        if (_accountListener != null) {
            _accountListener.onAccountUnlinked();
        }
    }

    @Override
    public void onAccountCreated() {
        if (_accountListener != null) {
            _accountListener.onAccountCreated();
        }
    }

    /**
     * Does nothing here; of the forms shown, only ResetPasswordView overrides it.
     */
    @Override
    public void onPasswordReset() {
    }

    @Override
    public void showError(String error) {
        // The forms disable the button when a request starts, so it is re-enabled here first;
        // without this a failed request would leave the button disabled.
        setActionEnabled(true);
        displayMessage(error, true);
    }

    protected void setActionEnabled(boolean enabled) {
        if (_actionButton != null) {
            _actionButton.setEnabled(enabled);
        }
    }
}

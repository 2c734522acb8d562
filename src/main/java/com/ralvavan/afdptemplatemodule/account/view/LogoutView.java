/*
 * Log-out form: each time it is attached it clears the message and password and shows the current
 * user name from the account controller. A tap disables the button, then disconnects either
 * through the SAML controller, when the logout controller reports SAML login enabled, or through
 * the presenter. Both SAML outcomes end in onUserDisconnected or showError, and each of those
 * re-enables the button.
 */
package com.ralvavan.afdptemplatemodule.account.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.ralvavan.afdptemplatemodule.ModuleKiosk;
import com.ralvavan.afdptemplatemodule.R;
import com.ralvavan.afdptemplatemodule.controller.LogoutControllerInterface;
import com.ralvavan.afdptemplatemodule.controller.SamlConnectionControllerInterface;

/**
 * Shown when a user is connected: the user's name and the log out button. A SAML account is
 * disconnected through the SAML controller, any other through the account service.
 */
public class LogoutView extends BaseAccountView {

    protected TextView _userTextView;

    public LogoutView(Context context) {
        super(context);
    }

    public LogoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LogoutView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        _userTextView = (TextView) findViewById(R.id.account_user);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Refreshed on every attach, so the name is current each time the form is shown again.
        refreshUI();
    }

    @Override
    public void refreshUI() {
        super.refreshUI();
        // Skipped in the layout editor's preview, so the preview never reaches the ModuleKiosk
        // singleton.
        if (_userTextView != null && !isInEditMode()) {
            _userTextView.setText(ModuleKiosk.getInstance().getKioskControllerFactory().getAccountController().getUsername());
        }
    }

    @Override
    public void onClick(View v) {
        setActionEnabled(false);
        LogoutControllerInterface logoutController = ModuleKiosk.getInstance().getStoreKitControllerFactory().getLogoutController();
        if (logoutController.isSamlLoginEnable()) {
            // The listener calls this view's own onUserDisconnected and showError. Success
            // therefore forwards onAccountUnlinked, failure shows the connectivity message, and
            // both re-enable the button.
            ModuleKiosk.getInstance().getStoreKitControllerFactory().getSAMLConnectionController().disconnect(
                    new SamlConnectionControllerInterface.AccountDisconnectionControllerListener() {
                        @Override
                        public void onDisconnectionSucceeded() {
                            onUserDisconnected();
                        }

                        @Override
                        public void onDisconnectionFailed() {
                            showError(getResources().getString(R.string.check_your_internet_connectivity));
                        }
                    });
        } else {
            // Accounts without SAML go through the presenter, which holds this view as its
            // AccountView.
            getPresenter().disconnectUser();
        }
    }

    @Override
    public void onUserDisconnected() {
        setActionEnabled(true);
        super.onUserDisconnected();
    }
}

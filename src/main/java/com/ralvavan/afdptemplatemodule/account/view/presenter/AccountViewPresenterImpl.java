/*
 * Turns the view's account requests into asynchronous calls on the store's account service and
 * reports each outcome back to the AccountView. The account and reading-history services come from
 * the StoreKit service factory at construction. Each public method starts one service call and
 * finishes in its listener callback. There it may send an analytics event through
 * trackAndSendAnalyticsEvent and then tell the view, skipping the view when it is null. Account
 * creation chains a second call that links the device with the same credentials, and reports
 * success only after both calls succeed.
 */
package com.ralvavan.afdptemplatemodule.account.view.presenter;

import android.content.Context;

import com.ralvavan.afdptemplatemodule.ModuleKiosk;
import com.ralvavan.afdptemplatemodule.R;
import com.ralvavan.afdptemplatemodule.tracking.ModuleTrackingImpl;
import com.ralvavan.analyticsmanagerlibrary.DefaultAnalyticsEvent;
import com.ralvavan.dp.connection.listener.account.OnAccountCreationListener;
import com.ralvavan.dp.connection.listener.account.OnAccountLinkedListener;
import com.ralvavan.dp.connection.listener.account.OnAccountUnlinkedListener;
import com.ralvavan.dp.connection.listener.account.OnResetPasswordListener;
import com.ralvavan.dp.kioskkit.service.account.interfaces.AccountServiceInterface;
import com.ralvavan.dp.kioskkit.service.readinghistory.ReadingHistoryService;
import com.ralvavan.storekit.StoreKit;
import com.ralvavan.utils.service.error.ConnectionError;

import java.util.Map;

public class AccountViewPresenterImpl implements AccountViewPresenter {

    /**
     * Fetched once in the constructor; protected so a subclass can read or replace it.
     */
    protected AccountServiceInterface _accountService;
    protected ReadingHistoryService _readHistoryService;
    private Context _context;
    /**
     * May be null; every callback checks it, so results that arrive without a view are tracked but
     * not shown.
     */
    private AccountView _view;

    public AccountViewPresenterImpl(Context context, AccountView view) {
        _context = context;
        _view = view;
        _accountService = StoreKit.getInstance().getKioskKitServiceFactory().getAccountService();
        _readHistoryService = StoreKit.getInstance().getKioskKitServiceFactory().getReadingHistoryService();
    }

    /**
     * The login event is sent only on success, before the view callback, and even when no view is
     * set; on failure the view gets the error's own message.
     */
    public void connectUser(final String email, final String pwd) {
        _accountService.linkDeviceWithUser(email, pwd, new OnAccountLinkedListener() {
            @Override
            public void onAccountLinked(ConnectionError error) {
                if (ConnectionError.isSuccess(error)) {
                    trackAndSendAnalyticsEvent(_accountService.getUserData().getAccount().getCryptedMail(), ModuleTrackingImpl.ModuleTrackingType.va_login);
                }
                if (_view != null) {
                    if (ConnectionError.isSuccess(error)) {
                        _view.onUserConnected();
                    } else {
                        _view.showError(error.getMessage());
                    }
                }
            }
        });
    }

    /**
     * When the device is not linked nothing happens and the view gets no callback.
     */
    public void disconnectUser() {
        if (_accountService.isLinked()) {
            // Read before unlinking starts, so the logout event carries the id the account had
            // while linked.
            final String userId = _accountService.getUserData().getAccount().getCryptedMail();

            _accountService.unlinkDeviceWithUser(new OnAccountUnlinkedListener() {
                @Override
                public void onAccountUnlinked(ConnectionError error) {
                    // The error is not inspected: the reading history is cleared, the logout
                    // tracked and the view told it is disconnected whatever the unlink result.
                    _readHistoryService.clearReadingHistory();

                    trackAndSendAnalyticsEvent(userId, ModuleTrackingImpl.ModuleTrackingType.va_logout);
                    if (_view != null) {
                        _view.onUserDisconnected();
                    }
                }
            });
        }
    }

    public void createAccount(final String email, final String pwd, Map<String, Object> dim, boolean optin) {
        // Sent before the service call, with the crypted mail of the account the service currently
        // holds, not of the email being created.
        trackAndSendAnalyticsEvent(_accountService.getUserData().getAccount().getCryptedMail(), ModuleTrackingImpl.ModuleTrackingType.va_signup);

        // The optin argument is passed on to the service as given.
        _accountService.createAccount(email, pwd, dim, optin, new OnAccountCreationListener() {
            @Override
            public void onAccountCreationFinished(ConnectionError error) {

                if (ConnectionError.isSuccess(error)) {
                    trackAndSendAnalyticsEvent(_accountService.getUserData().getAccount().getCryptedMail(), ModuleTrackingImpl.ModuleTrackingType.va_signup_success);

                    // After a successful creation the device is linked with the same email and
                    // password; onAccountCreated fires only when both steps succeed, and a link
                    // failure shows the link error's message.
                    _accountService.linkDeviceWithUser(email, pwd, new OnAccountLinkedListener() {
                        @Override
                        public void onAccountLinked(ConnectionError error) {
                            if (_view != null) {
                                if (ConnectionError.isSuccess(error)) {
                                    _view.onAccountCreated();
                                } else {
                                    _view.showError(error.getMessage());
                                }
                            }
                        }
                    });
                } else {
                    // Like the others, this branch tells the view only when one is set.
                    if (_view != null) {
                        _view.showError(error.getMessage());
                    }
                }
            }
        });
    }

    public void resetPassword(String email) {
        _accountService.resetPassword(email, new OnResetPasswordListener() {
            @Override
            public void onResetPassword(ConnectionError error) {
                if (_view != null) {
                    if (ConnectionError.isSuccess(error)) {
                        _view.onPasswordReset();
                    } else {
                        // The service message is not shown: these two types map to the
                        // mail-not-sent string, and every other failure type maps to the generic
                        // reset error string.
                        if (error.getType() == ConnectionError.ConnectionErrorType.SendMailFailedError || error.getType() == ConnectionError.ConnectionErrorType.NoConnectionError) {
                            _view.showError(_context.getResources().getString(R.string.account_reset_password_mail_not_sent));
                        } else {
                            _view.showError(_context.getResources().getString(R.string.account_reset_password_mail_error));
                        }
                    }
                }
            }
        });
    }

    /**
     * The category is fixed and the action is the enum constant's name, for example
     * va_signup_success; va_login goes to trackLogin, va_logout to trackLogOut, and every other
     * type, such as both signup types, goes to sendEvent.
     */
    protected void trackAndSendAnalyticsEvent(String userId, ModuleTrackingImpl.ModuleTrackingType type) {
        DefaultAnalyticsEvent analyticsEvent;

        analyticsEvent = new DefaultAnalyticsEvent();
        analyticsEvent.putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.USER_ID, userId);
        analyticsEvent.putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.CATEGORY, "va_account_event");
        analyticsEvent.putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.ACTION, type.name());

        if (type == ModuleTrackingImpl.ModuleTrackingType.va_login) {
            ModuleKiosk.getInstance().getKioskControllerFactory().getAnalyticsController().trackLogin(analyticsEvent);
        }
        else if (type == ModuleTrackingImpl.ModuleTrackingType.va_logout) {
            ModuleKiosk.getInstance().getKioskControllerFactory().getAnalyticsController().trackLogOut(analyticsEvent);
        }
        else {
            ModuleKiosk.getInstance().getKioskControllerFactory().getAnalyticsController().sendEvent(analyticsEvent);
        }
    }
}

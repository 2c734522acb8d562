/*
 * Carries out the kiosk's account operations by handing each one to the KioskKitController
 * obtained for the given Context. For most asynchronous operations, a one-shot listener is
 * registered on the controller before the controller request starts. On its first matching event
 * the listener removes itself and passes the ConnectionError on to the caller's listener, if one
 * was given. Reads such as isLinked, getUserEmail and getSamlEntityId return the controller's
 * current user or identity-provider data straight away. Rights updates go through a Scheduler as
 * jobs keyed by a task id, and a password reset locks touch input until the controller replies.
 */
package com.ralvavan.dp.kioskkit.service.account;

import android.content.Context;
import android.support.annotation.NonNull;

import com.ralvavan.dp.connection.UserData;
import com.ralvavan.dp.connection.callback.Callback;
import com.ralvavan.dp.connection.listener.OnConnectionEstablishedListener;
import com.ralvavan.dp.connection.listener.account.LookUpUserListener;
import com.ralvavan.dp.connection.listener.account.OnAccountCreationListener;
import com.ralvavan.dp.connection.listener.account.OnAccountLinkedListener;
import com.ralvavan.dp.connection.listener.account.OnAccountUnlinkedListener;
import com.ralvavan.dp.connection.listener.account.OnResetPasswordListener;
import com.ralvavan.dp.connection.model.Account;
import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.dp.kioskkit.listener.KioskKitConnectionListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitUpdateUserRightsListener;
import com.ralvavan.dp.kioskkit.listener.sso.KioskKitRequireSamlAuthenticationListener;
import com.ralvavan.dp.kioskkit.service.Scheduler;
import com.ralvavan.dp.kioskkit.service.account.interfaces.AccountServiceInterface;
import com.ralvavan.dp.kioskkit.service.account.listener.AccountDataForSamlAuthenticationListener;
import com.ralvavan.dp.kioskkit.service.account.listener.AccountServiceConnectListener;
import com.ralvavan.dp.kioskwidgets.utils.TouchLocker;
import com.ralvavan.utils.StringUtils;
import com.ralvavan.utils.service.error.ConnectionError;

import java.util.List;
import java.util.Map;
import java.util.Objects;

public class AccountServiceImpl implements AccountServiceInterface {

    /**
     * Shared controller that performs every request; the service keeps no account state of its own
     * beyond the rights scheduler.
     */
    private final KioskKitController _kkController;
    /**
     * Kept because the SAML link callback needs a Context to record the session start time.
     */
    private Context _context;

    /**
     * Holds the rights-update jobs for this service instance; updateUserRights builds each Job
     * through this instance and schedules it here.
     */
    Scheduler<Callback<Void>, List<Void>> _updateRightsScheduler = new Scheduler<Callback<Void>, List<Void>>();

    public AccountServiceImpl(Context pContext) {
        _context = pContext;
        _kkController = KioskKitController.getInstance(pContext);
    }

    @Override
    public void linkDeviceWithUser(String pUsername, String pPassword, OnAccountLinkedListener pAccountLinkedListener) {
        // Password linking without an explicit type always uses AvePublishingType.
        linkDeviceWithUser(pUsername, pPassword, Account.ConnectionType.AvePublishingType, pAccountLinkedListener);
    }


    @Override
    public void linkDeviceWithUser(final String pUsername, final String pPassword, final Account.ConnectionType pType, final OnAccountLinkedListener pAccountLinkedListener) {
        // The listener is added before the controller call so that an onAccountLinked raised
        // during or soon after the call is not missed; it removes itself on the first such event,
        // so each call is notified at most once.
        _kkController.addKioskKitConnectionListener(new KioskKitConnectionListenerAbs() {

            @Override
            public void onAccountLinked(KioskKitController pController, String pLogin, ConnectionError pConnectionError) {
                super.onAccountLinked(pController, pLogin, pConnectionError);
                _kkController.removeKioskKitConnectionListener(this);
                if (pAccountLinkedListener != null) {
                    pAccountLinkedListener.onAccountLinked(pConnectionError);
                }
            }
        });

        _kkController.linkDeviceWithUser(pUsername, pPassword, pType);
    }

    @Override
    public void linkDeviceWithUserForSamlConnection(final String pRequestId, final OnAccountLinkedListener pAccountLinkedListener) {
        _kkController.addKioskKitConnectionListener(new KioskKitConnectionListenerAbs() {

            @Override
            public void onAccountLinked(KioskKitController pController, String pLogin, ConnectionError pConnectionError) {
                super.onAccountLinked(pController, pLogin, pConnectionError);
                _kkController.removeKioskKitConnectionListener(this);
                // The start time is stamped whenever session data exists, whether or not
                // pConnectionError reports a failure.
                if (_kkController.getSessionData() != null) {
                    _kkController.getSessionData().setStartTime(System.currentTimeMillis(), _context);
                }
                if (pAccountLinkedListener != null) {
                    pAccountLinkedListener.onAccountLinked(pConnectionError);
                }
            }
        });

        _kkController.linkDeviceWithUserForSamlConnection(pRequestId);
    }


    @Override
    public void createAccount(final String pUsername, String pPassword, final OnAccountCreationListener pAccountCreationListener) {
        _kkController.addKioskKitConnectionListener(new KioskKitConnectionListenerAbs() {
            @Override
            public void onAccountCreated(KioskKitController controller, ConnectionError pConnectionError) {
                super.onAccountCreated(controller, pConnectionError);
                _kkController.removeKioskKitConnectionListener(this);
                if (pAccountCreationListener != null)
                    pAccountCreationListener.onAccountCreationFinished(pConnectionError);
            }
        });

        // This overload sends no attributes and passes false as the final flag; the other overload
        // uses AvePublishingType and forwards the caller's attributes and log flag.
        _kkController.createUserAccount(pUsername, pPassword, false);
    }

    @Override
    public void createAccount(final String pUsername, String pPassword, Map<String, Object> attributes, boolean log,
                              final OnAccountCreationListener pAccountCreationListener) {
        _kkController.addKioskKitConnectionListener(new KioskKitConnectionListenerAbs() {
            @Override
            public void onAccountCreated(KioskKitController controller, ConnectionError pConnectionError) {
                super.onAccountCreated(controller, pConnectionError);
                _kkController.removeKioskKitConnectionListener(this);
                if (pAccountCreationListener != null)
                    pAccountCreationListener.onAccountCreationFinished(pConnectionError);
            }
        });

        _kkController.createUserAccount(pUsername, Account.ConnectionType.AvePublishingType, pPassword, attributes, log);
    }

    @Override
    public void lookUpUserAccount(String pUsername, LookUpUserListener pLookUpUserListener) {
        lookUpUserAccount(pUsername, Account.ConnectionType.AvePublishingType, pLookUpUserListener);
    }

    @Override
    public void lookUpUserAccount(final String pUsername, Account.ConnectionType pType, final LookUpUserListener pLookUpAccountListener) {
        // Only the three-argument onAccountFounded is overridden, so the found flag and the error
        // reach the caller together.
        _kkController.addKioskKitConnectionListener(new KioskKitConnectionListenerAbs() {

            @Override
            public void onAccountFounded(KioskKitController pController, boolean pFound, ConnectionError pConnectionError) {
                super.onAccountFounded(pController, pFound);
                _kkController.removeKioskKitConnectionListener(this);

                if (pLookUpAccountListener != null) {
                    pLookUpAccountListener.onLookUpUserFinished(pFound, pConnectionError);
                }
            }
        });

        _kkController.lookUpUserAccount(pUsername, pType);
    }

    @Override
    public void unlinkDeviceWithUser(final OnAccountUnlinkedListener pAccountUnlinkedListener) {
        _kkController.addKioskKitConnectionListener(new KioskKitConnectionListenerAbs() {

            @Override
            public void onAccountUnlinked(KioskKitController pController, ConnectionError pConnectionError) {
                super.onAccountUnlinked(pController, pConnectionError);
                _kkController.removeKioskKitConnectionListener(this);
                // Stops the session timer on unlink, whether or not the unlink reported an error.
                if (_kkController.getSessionData() != null) {
                    _kkController.getSessionData().cancelTimer();
                }
                if (pAccountUnlinkedListener != null) {
                    pAccountUnlinkedListener.onAccountUnlinked(pConnectionError);
                }

            }
        });

        _kkController.unlinkDeviceWithUser();
    }

    @Override
    public void updateUserRights(final int pRightsCode, Callback<Void> callback) {
        // The id joins its parts with a space, so a crypted id "X1" gives "updateUserRight X1";
        // because getCryptedUserId dereferences the user data and its account, a user must be
        // loaded before this call.
        final String taskId = getTaskId("updateUserRight", getCryptedUserId());
        // Job is an inner class of Scheduler, so it is created through the scheduler instance;
        // requireNonNull throws at once if the field has been set to null.
        Scheduler.Job job = Objects.requireNonNull(_updateRightsScheduler).new Job(taskId, pRightsCode) {

            @Override
            public void notifyCB(Callback<Void> callback, List<Void> result, int rightsCode, @NonNull ConnectionError error) {
                // The caller's callback always receives a null result, together with the rights
                // code and the error passed in by the scheduler.
                callback.callback(null, rightsCode, error);
            }

            @SuppressWarnings({"StatementWithEmptyBody", "ConstantConditions"})
            @Override
            public void runWS(int payload) {
                // Starts the server-side rights update; the listener's body is empty, so this job
                // does nothing with the rightsUpdated flag.
                _kkController.requestUpdateUserRights(new KioskKitUpdateUserRightsListener() {
                    @Override
                    public void onUserRightsUpdated(boolean rightsUpdated) {

                    }
                });
            }

            @Override
            public void runDB(int payload) {

            }

        };

        // The task id, payload, job and caller callback are handed to the scheduler together; when
        // the job runs and how the callback is invoked are decided there.
        _updateRightsScheduler.schedule(taskId, pRightsCode, job, callback);
    }

    @Override
    public boolean isLinked() {
        // Returns false instead of failing when no user data is loaded.
        return _kkController.getUserData() != null ? _kkController.getUserData().isLinked() : false;
    }

    @Override
    public String getUsername() {
        return _kkController.getLinkedLogin();
    }

    @Override
    public String getUserEmail() {
        // Requires loaded user data with an account, since both are dereferenced without checks.
        return _kkController.getUserData().getAccount().getMail();
    }

    @Override
    public String getCryptedUserId() {
        return _kkController.getUserData().getAccount().getCryptedMail();
    }


    /* UTILS */
    private String getTaskId(Object... params) {
        // Turns each parameter into text and joins them with single spaces to form a scheduler
        // key.
        return StringUtils.join(params, " ");
    }

    @Override
    public String getSamlEntityId() {
        // Returns null when the controller has no identity-provider data.
        return _kkController.getIdentityProviderData() != null ? _kkController.getIdentityProviderData().getEntityId() : null;
    }

    @Override
    public UserData getUserData() {
        return _kkController.getUserData();
    }

    @Override
    public boolean isSamlConnected() {
        return _kkController.getUserData().getAccount().isSamlConnected();
    }

    @Override
    public void retrieveDataForSamlAuthentication(String requestId, final AccountDataForSamlAuthenticationListener dataForSamlAuthenticationListener) {
        // The controller returns a URL and an error for the SAML step, and they are passed on
        // unchanged to the caller's listener if it is non-null.
        _kkController.requireSamlAuthentication(requestId, new KioskKitRequireSamlAuthenticationListener() {
            @Override
            public void onXhtmlFormReceived(String url, ConnectionError error) {
                if (dataForSamlAuthenticationListener != null) {
                    dataForSamlAuthenticationListener.onDataForSamlAuthenticationReceived(url, error);
                }
            }
        });
    }

    @Override
    public void connect(final AccountServiceConnectListener pConnectListener) {
        _kkController.connect(new OnConnectionEstablishedListener() {
            @Override
            public void onConnectionEtablished(ConnectionError pConnectionError) {
                // Unlike the other callbacks, this one is called without a null check, so callers
                // must pass a listener.
                pConnectListener.onConnect(pConnectionError);
            }
        });
    }

    @Override
    public boolean isConnected() {
        return _kkController.isConnected();
    }

    @Override
    public void resetPassword(String pUsername, final OnResetPasswordListener pResetPasswordListener) {

        // Touch input stays locked from the moment the request starts until the controller reports
        // the result.
        TouchLocker.getInstance().lock();

        _kkController.resetUserPassword(pUsername, new OnResetPasswordListener() {
            @Override
            public void onResetPassword(ConnectionError pConnectionError) {

                // The lock is released before the caller is notified, so the caller's follow-up UI
                // can receive touches.
                TouchLocker.getInstance().unlock();

                if (pResetPasswordListener != null) {
                    pResetPasswordListener.onResetPassword(pConnectionError);
                }
            }
        });
    }

    /**
     * Adapter with empty bodies for every KioskKitConnectionListener event, so each one-shot
     * listener above overrides only the event it waits for; being an inner class, each instance
     * keeps a reference to this service.
     */
    public abstract class KioskKitConnectionListenerAbs implements KioskKitConnectionListener {

        @Override
        public void onAccountLinked(KioskKitController pController, String pLogin, ConnectionError pConnectionError) {

        }

        @Override
        public void onAccountUnlinked(KioskKitController pController, ConnectionError pConnectionError) {

        }

        @Override
        public void onAccountCreated(KioskKitController controller, ConnectionError pConnectionError) {

        }

        @Override
        public void onAccountFounded(KioskKitController pController, boolean pFound) {

        }

        @Override
        public void onAccountFounded(KioskKitController pController, boolean pFound, ConnectionError pConnectionError) {

        }

        @Override
        public void onInformationsGot(KioskKitController pController, ConnectionError pConnectionError, Map<String, String> pInformations) {

        }

        @Override
        public void onAdvantageNumberTested(KioskKitController pController, ConnectionError pConnectionError) {

        }

        @Override
        public void onForgottenParswordRequestSent(KioskKitController pController, ConnectionError pConnectionError) {

        }
    }
}

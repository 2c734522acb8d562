/*
 * Opens at most one session request at a time: the first connect call sets _connecting and sends a
 * request, while later calls made during it are queued and answered with the same result. The
 * session exists when the user data holds a non-empty session token. Without a token, a linked
 * user logs in with saved credentials and anyone else logs in with the device id. With a token,
 * only application metadata is requested. A bad login for a linked user, or no server connection
 * while a token exists, resets that state and runs connect again.
 */
package com.ralvavan.dp.connection;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.ralvavan.dp.connection.callback.Callback;
import com.ralvavan.utils.service.error.ConnectionError;

import java.util.ArrayList;
import java.util.List;

/**
 * Manages session opening queries and responses.
 *
 */
public class SessionManager {

    private final ConnectionManager _connectionManager;
    private final SessionRequestManager _sessionRequestManager;
    /**
     * Callbacks of connect calls made while a request is in flight; guarded by _connectionLock and
     * emptied only when a connect finishes without retrying.
     */
    private final List<Callback<Void>> _pendingRequests;
    private final Object _connectionLock = new Object();
    private boolean _connecting;

    public SessionManager(@NonNull ConnectionManager connectionManager) {
        _connectionManager = connectionManager;
        _sessionRequestManager = new SessionRequestManager(connectionManager);
        _pendingRequests = new ArrayList<>();
    }

    @Nullable
    public String getToken()
    {
        return _connectionManager.getUserData().getSessionToken();
    }

    public boolean hasSessionOpen() {
        return !TextUtils.isEmpty(_connectionManager.getUserData().getSessionToken());
    }

    public void invalidateSession() {
        // An empty token makes hasSessionOpen false, so the next connect logs in instead of asking
        // for metadata.
        _connectionManager.getUserData().setSessionToken("");
        _connectionManager.getUserData().save();
    }

    public boolean isConnecting() {
        return _connecting;
    }

    public void connect(final Callback<Void> callback) {
        synchronized (_connectionLock) {
            // Check and set happen under one lock, so two threads cannot both start a request.
            if(isConnecting()) {
                _pendingRequests.add(callback);
                return;
            }
            else {
                _connecting = true;
            }
        }

        Callback<Void> onSessionOpened = new Callback<Void>() {
            @Override
            public void callback(@Nullable Void data, int callbackId, @NonNull ConnectionError connectionError) {

                if(connectionError.getType() == ConnectionError.ConnectionErrorType.BadLoginError &&
                        _connectionManager.getUserData().isLinked()) {
                    _connectionManager.getUserData().reset();

                    synchronized (_connectionLock) {
                        // Cleared before the retry, otherwise the recursive connect would just
                        // queue its own callback and nothing would ever answer it.
                        _connecting = false;
                    }

                    connect(callback);
                }
                else if(connectionError.getType() == ConnectionError.ConnectionErrorType.NoServerConnectionError && hasSessionOpen()) {
                    // After this, hasSessionOpen is false, so the retry takes a login path and
                    // cannot re-enter this branch.
                    invalidateSession();

                    synchronized (_connectionLock) {
                        _connecting = false;
                    }

                    connect(callback);
                }
                else {
                    List<Callback<Void>> pendingRequests;
                    synchronized (_connectionLock) {
                        _connecting = false;
                        // Copied and cleared under the lock so a callback that calls connect
                        // starts a fresh attempt instead of joining this list.
                        pendingRequests = new ArrayList<>(_pendingRequests);
                        _pendingRequests.clear();
                    }

                    callback.callback(data, callbackId, connectionError);

                    for(Callback<Void> pendingRequestCallBack : pendingRequests) {
                        // Queued callers get the first caller's callbackId and data, not their
                        // own.
                        pendingRequestCallBack.callback(data, callbackId, connectionError);
                    }
                }
            }
        };

        if (!hasSessionOpen()) {
            if (_connectionManager.getUserData().isLinked()) {
                _sessionRequestManager.connectSavedUser(onSessionOpened);
            } else {
                _sessionRequestManager.connectWithDeviceId(onSessionOpened);
            }
        } else {
            _sessionRequestManager.requestApplicationMetadata(onSessionOpened);
        }
    }

    /**
     * Returns the request manager used to open sessions.
     * @return the session request manager
     */
    public SessionRequestManager getSessionRequestManager() {
        return _sessionRequestManager;
    }
}

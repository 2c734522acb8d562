package com.ralvavan.dp.connection.volley;

import android.os.Process;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.VolleyLog;
import com.ralvavan.dp.connection.SessionManager;
import com.ralvavan.dp.connection.callback.Callback;
import com.ralvavan.dp.connection.request.CCRequest;
import com.ralvavan.utils.service.error.ConnectionError;

import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.BlockingQueue;

/**
 * Provides a thread for performing session opening. It takes requests from the session queue and dispatches
 * them to the network queue. If a request needs a session that is not open yet, it is postponed until the
 * session opening completes; otherwise it is directly put into the network queue.
 */
@SuppressWarnings("JavadocReference")
public class SessionDispatcher extends Thread {

    private static final String TAG = "SessionDispatcher";

    /** The queue of requests coming in for triage. */
    private final BlockingQueue<Request<?>> _sessionQueue;

    /** The queue of requests going out to the network. */
    private final BlockingQueue<Request<?>> _networkQueue;

    /** The queue of requests going out to wait for the network to open the session. */
    private final Queue<CCRequest<?, ?>> _pendingRequests = new LinkedList<>();

    /** Connection manager to open session. */
    private final SessionManager _sessionManager;

    /** Lock to synchronize the flag to wait for the token. */
    private final Object _sessionLock = new Object();

    /** Flag to indicate that the session is waiting for the token. */
    private boolean _isConnecting = false;

    /** Used to tell the dispatcher to die. */
    private volatile boolean _quit = false;

    /**
     * Creates a new session dispatcher thread.  You must call {@link #start()}
     * in order to begin processing.
     *
     * @param sessionQueue Queue of session operations to process.
     * @param networkQueue Asynchronous queue on which to place requests that after been processed with session token.
     * @param sessionManager Session Manager to check/open the session.
     */
    public SessionDispatcher(BlockingQueue<Request<?>> sessionQueue, BlockingQueue<Request<?>> networkQueue, SessionManager sessionManager) {
        _sessionQueue = sessionQueue;
        _networkQueue = networkQueue;
        _sessionManager = sessionManager;
    }

    /**
     * Forces this dispatcher to quit immediately.  If any requests are still in
     * the queue, they are not guaranteed to be processed.
     */
    public void quit() {
        // The volatile flag is set before interrupting, so the loop sees it when take() throws and
        // exits rather than continuing.
        _quit = true;
        interrupt();
    }

    @Override
    public void run() {
        // Background priority keeps session triage from competing with the UI thread.
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        while (true) {
            try {
                // Get a request from the session queue.
                final Request<?> request = _sessionQueue.take();
                request.addMarker("session-queue-take");

                // If the request has been canceled, don't bother dispatching process it.
                if (request.isCanceled()) {
                    // Canceled requests still go to the network queue, which is where they get
                    // finished; dropping them here would leave them unfinished.
                    discardRequest(request);
                    continue;
                }

                // If it's not a CCRequest instance it does not requires session, just put it into network queue to be processed.
                if (!(request instanceof CCRequest<?, ?>)) {
                    request.addMarker("session-common-request");
                    // Requests that are not CCRequest never need a session, so they skip the
                    // session check and data building.
                    _networkQueue.put(request);
                    continue;
                }

                // Retrieves the request
                final CCRequest<?, ?> ccRequest = (CCRequest<?, ?>) request;
                // Finally, check if the request requires session
                if (!ccRequest.isSessionRequired()) {
                    request.addMarker("session-not-required");
                    putInNetwork(ccRequest);
                    continue;
                }

                if (_sessionManager.hasSessionOpen()) {
                    // The token is only read for the marker text; the request does not wait for
                    // anything.
                    request.addMarker("session-already-open (" + _sessionManager.getToken() + ")");
                    // put the request into the network queue to be processed.
                    putInNetwork(ccRequest);
                } else {

                    // Requires session, so check if connected
                    synchronized (_sessionLock) {
                        // Only the first request that finds no open session starts connect();
                        // later ones just queue behind it until the callback clears the flag.
                        if (!_isConnecting) {
                            _isConnecting = true;
                            // The callback may run on another thread, which is why the flag and
                            // the pending queue are only touched under _sessionLock.
                            _sessionManager.connect(new Callback<Void>() {

                                @Override
                                public void callback(@Nullable Void result, int notifyFlags, @NonNull ConnectionError error) {
                                    // The session request completed... notify and do the later pending operations.
                                    onSessionRequestCompleted(error);
                                }
                            });
                        }

                        // Add the request to the pending queue.
                        _pendingRequests.add(ccRequest);
                        // Adding under the same lock as the callback means a request queued here
                        // is either flushed by the running connect or by the next one, never lost
                        // between them.
                        request.addMarker("session-postponed");
                    }
                }
            } catch (InterruptedException e) {
                // We may have been interrupted because it was time to quit.
                if (_quit) {
                    return;
                }
                // An interrupt without quit is ignored and the loop goes back to take().
                continue;
            }
        }
    }

    /**
     * Notify that the session was completed, process the pending requests.
     *
     * @param error Error returned while connecting to session.
     */
    private void onSessionRequestCompleted(@NonNull ConnectionError error) {
        // Failure is only logged; pending requests are still released to the network queue, and
        // they go out without a session.
        if (!ConnectionError.isSuccess(error)) {
            if (VolleyLog.DEBUG) {
                Log.e(TAG, "Error while opening session: " + error.getType());
            }
        }

        // Clearing the flag and flushing the queue in one locked block keeps the dispatcher from
        // adding a request after the flush but before the flag is reset.
        synchronized (_sessionLock) {
            // Session requisition completed
            _isConnecting = false;

            // process pending requests.
            for (CCRequest<?, ?> request : _pendingRequests) {
                putPostponedInNetwork(request);
            }
            // Cleared after the loop instead of removing while iterating, which a LinkedList
            // iterator would reject.
            _pendingRequests.clear();
        }
    }

    /**
     * Put the request into network queue to be processed asynchronously.
     *
     * @param request Request to process it.
     */
    private void putInNetwork(CCRequest<?, ?> request) {
        // The data was already built? If do not, call build.
        if (!request.hasDataBuilt()) {
            // Data is built here, right before queuing, so it is built at most once even for a
            // request that was postponed first.
            request.buildData();
        }

        try {
            // On interrupt the request is neither queued nor finished.
            _networkQueue.put(request);
        } catch (InterruptedException e) {
            // Interrupted; the request is dropped.
        }
    }

    /**
     * Put the postponed request into the network queue, if it was not canceled.
     *
     * @param request Postponed request
     */
    private void putPostponedInNetwork(CCRequest<?, ?> request) {
        // Canceled is checked again because the request may have been canceled while waiting for
        // the session.
        if (request.isCanceled()) {
            // if the request was canceled, discard it.
            discardRequest(request);
        } else {
            request.addMarker("session-open-completed");
            // It still not canceled, so process it.
            putInNetwork(request);
        }
    }

    /**
     * Put the request into the network queue that will discard it.
     *
     * @param request Request to be discarded.
     */
    private void discardRequest(Request<?> request) {
        request.addMarker("session-discard-canceled");
        try {
            // Ensure that the request is finished...
            _networkQueue.put(request);
        } catch (InterruptedException e) {
            // Interrupted; the request is dropped.
        }
    }
}

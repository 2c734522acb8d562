/*
 * Sends Volley requests through three stages: cacheable requests pass through a cache dispatcher,
 * then misses and non-cacheable requests wait in a session queue, and a SessionDispatcher moves
 * them on to a network queue. Four network dispatchers serve that network queue and share one
 * lock. Answers from the network go through a delivery that reports each request to
 * ConnectionHelper before the normal delivery gets it. Nothing runs until start creates the
 * threads, and start first stops any threads left from an earlier start.
 */
package com.android.volley;

import com.ralvavan.dp.connection.ConnectionHelper;
import com.ralvavan.dp.connection.SessionManager;
import com.ralvavan.dp.connection.volley.SessionDispatcher;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * RequestQueue surcharge.<br>
 * Requests go from the cache queue (or straight, when not cached) to the session queue, where the
 * {@link SessionDispatcher} opens a session when needed and builds their data, then to the network
 * queue served by {@link CustomNetworkDispatcher}s that share one read/write lock.
 * @see RequestQueue
 */
public class CustomRequestQueue extends RequestQueue {

    /**
     * Passed to the super constructor and used as the length of the dispatcher array, so every
     * start runs exactly four network threads.
     */
    private static final int NETWORK_THREAD_POOL_SIZE = 4;

    private final SessionManager _sessionManager;
    private final Network _network;

    /**
     * Filled only by beginRequest with requests that may be cached, and drained by the cache
     * dispatcher.
     */
    private final PriorityBlockingQueue<Request<?>> _cacheQueue = new PriorityBlockingQueue<>();
    /**
     * Filled by sendRequestOverNetwork and by the cache dispatcher, and drained only by the
     * session dispatcher.
     */
    private final PriorityBlockingQueue<Request<?>> _sessionQueue = new PriorityBlockingQueue<>();
    /**
     * Created on the first start and kept across stop and start, so requests already waiting in it
     * stay queued. Its delivery is set only once, to the queue's response delivery.
     */
    private EmulationPriorityBlockingQueue _networkQueue;

    /**
     * The same lock instance goes to every network dispatcher, so all four share it.
     */
    private final ReentrantReadWriteLock _lock = new ReentrantReadWriteLock();

    /**
     * The network dispatchers' delivery: each answer of a request sent over the network also goes to
     * ConnectionHelper's request listener.
     */
    private final ResponseDelivery _networkDelivery = new ResponseDelivery() {
        @Override
        public void postResponse(Request<?> request, Response<?> response) {
            // Forwards with a null runnable, so both overloads report to ConnectionHelper exactly
            // once.
            postResponse(request, response, null);
        }

        @Override
        public void postResponse(Request<?> request, Response<?> response, Runnable runnable) {
            // ConnectionHelper hears of the answer, with the response's cache entry and error,
            // before the normal delivery passes it on.
            ConnectionHelper.onRequestSent(request, response.cacheEntry, response.error);
            getResponseDelivery().postResponse(request, response, runnable);
        }

        @Override
        public void postError(Request<?> request, VolleyError error) {
            // A failed request is reported with no cache entry.
            ConnectionHelper.onRequestSent(request, null, error);
            getResponseDelivery().postError(request, error);
        }
    };

    private CacheDispatcher _cacheDispatcher;
    private SessionDispatcher _sessionDispatcher;
    private final CustomNetworkDispatcher[] _networkDispatchers = new CustomNetworkDispatcher[NETWORK_THREAD_POOL_SIZE];

    public CustomRequestQueue(SessionManager sessionManager, Cache cache, Network network) {
        super(cache, network, NETWORK_THREAD_POOL_SIZE);
        _sessionManager = sessionManager;
        _network = network;
    }

    @Override
    public void start() {
        // Quits the dispatchers of any earlier start, so a second call does not leave old threads
        // running beside the new ones.
        stop();
        if (_networkQueue == null) {
            _networkQueue = new EmulationPriorityBlockingQueue();
            _networkQueue.setDelivery(getResponseDelivery());
        }

        // Cache misses and entries needing a refresh go on to the session queue.
        _cacheDispatcher = new CacheDispatcher(_cacheQueue, _sessionQueue, getCache(), getResponseDelivery());
        _cacheDispatcher.start();

        // The network queue is handed over through a raw BlockingQueue cast, so the session
        // dispatcher fills the same queue the network dispatchers read.
        _sessionDispatcher = new SessionDispatcher(_sessionQueue, (BlockingQueue) _networkQueue, _sessionManager);
        _sessionDispatcher.start();

        for (int i = 0; i < _networkDispatchers.length; i++) {
            // Each network dispatcher gets the ConnectionHelper-reporting delivery. Cache hits
            // answered by the cache dispatcher use the plain delivery and are not reported.
            _networkDispatchers[i] = new CustomNetworkDispatcher(_networkQueue, _network, getCache(), _networkDelivery, _lock);
            _networkDispatchers[i].start();
        }
    }

    @Override
    public void stop() {
        super.stop();
        if (_cacheDispatcher != null) {
            _cacheDispatcher.quit();
        }
        if (_sessionDispatcher != null) {
            _sessionDispatcher.quit();
        }
        for (CustomNetworkDispatcher dispatcher : _networkDispatchers) {
            if (dispatcher != null) {
                dispatcher.quit();
            }
        }
    }

    @Override
    <T> void beginRequest(Request<T> request) {
        // A request that is not cached skips the cache queue, but it still goes through the
        // session stage.
        if (!request.shouldCache()) {
            sendRequestOverNetwork(request);
        } else {
            _cacheQueue.add(request);
        }
    }

    @Override
    <T> void sendRequestOverNetwork(Request<T> request) {
        // No request goes straight to the network queue; every one passes through the session
        // dispatcher first.
        _sessionQueue.add(request);
    }
}

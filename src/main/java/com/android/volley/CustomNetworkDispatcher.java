package com.android.volley;

import android.annotation.TargetApi;
import android.net.TrafficStats;
import android.os.Build;
import android.os.SystemClock;

import com.ralvavan.crashlytics.CrashlyticsWrapper;
import com.ralvavan.dp.connection.ConnectionManager;
import com.ralvavan.dp.connection.request.CCRequest;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * NetworkDispatcher class surcharge.<br>
 * @see NetworkDispatcher
 *
 */
public class CustomNetworkDispatcher extends Thread {
    /** The queue of requests to service. */
    private final BlockingQueue<Request<?>> _queue;
    /** The network interface for processing requests. */
    private final Network _network;
    /** The cache to write to. */
    private final Cache _cache;
    /** For posting responses and errors. */
    private final ResponseDelivery _delivery;
    /** Used for telling us to die. */
    private volatile boolean _quit = false;

    /**
     * Creates a new network dispatcher thread.  You must call {@link #start()}
     * in order to begin processing.
     *
     * @param queue Queue of incoming requests for triage
     * @param network Network interface to use for performing requests
     * @param cache Cache interface to use for writing responses to cache
     * @param delivery Delivery interface to use for posting responses
     * @param lock Lock shared between dispatchers; blocking requests take the write lock, others the read lock
     */
    public CustomNetworkDispatcher(BlockingQueue<Request<?>> queue,
                                   Network network, Cache cache,
                                   ResponseDelivery delivery,
                                   ReentrantReadWriteLock lock) {
        _queue = queue;
        _network = network;
        _cache = cache;
        _delivery = delivery;

        // Blocking requests take the write lock and wait until no other request holds either lock,
        // so they run alone; other requests only take the read lock and can run in parallel.
        _lock = lock;
        _readLock = _lock.readLock();
        _writeLock = _lock.writeLock();
    }

    /**
     * Forces this dispatcher to quit immediately.  If any requests are still in
     * the queue, they are not guaranteed to be processed.
     */
    public void quit() {
        _quit = true;
        interrupt();
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private void addTrafficStatsTag(Request<?> request) {
        // Tag the request (if API >= 14)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            TrafficStats.setThreadStatsTag(request.getTrafficStatsTag());
        }
    }

    @Override
    public void run() {
        // Runs at background priority so network work does not compete with the UI thread.
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
        Request<?> request;
        while (true) {
            // Taken before the blocking take(), so the time reported on errors also counts the
            // time spent waiting for the queue.
            long startTimeMs = SystemClock.elapsedRealtime();

            try {
                // Take a request from the queue.
                request = _queue.take();
            } catch (InterruptedException e) {
                // We may have been interrupted because it was time to quit.
                if (_quit) {
                    // quit() sets the flag before interrupting, so an interrupt seen with the flag
                    // set always ends the loop.
                    return;
                }
                // Any other interrupt is ignored and the loop waits for the next request.
                continue;
            }

            // Locking happens before the try, so the finally block only releases a lock that
            // lockCcRequest took. Requests that are not CCRequest take no lock at all.
            lockCcRequest(request);

            try {
                request.addMarker("network-queue-take");

                // If the request was cancelled already, do not perform the
                // network request.
                if (request.isCanceled()) {
                    request.finish("network-discard-cancelled");
                    request.notifyListenerResponseNotUsable();
                    // The finally block still runs on continue, so the lock is released for
                    // cancelled requests too.
                    continue;
                }

                addTrafficStatsTag(request);

                // Perform the network request.
                if(ConnectionManager.DEBUG){
                    CrashlyticsWrapper.log(request.toString());
                }
                NetworkResponse networkResponse = _network.performRequest(request);
                request.addMarker("network-http-complete");

                // If the server returned 304 AND we delivered a response already,
                // we're done -- don't deliver a second identical response.
                if (networkResponse.notModified && request.hasHadResponseDelivered()) {
                    // A 304 response after an earlier delivery would only repeat it; the request
                    // is finished here without posting anything.
                    request.finish("not-modified");
                    request.notifyListenerResponseNotUsable();
                    continue;
                }

                // Parse the response here on the worker thread.
                Response<?> response = request.parseNetworkResponse(networkResponse);
                request.addMarker("network-parse-complete");

                // Write to cache if applicable.
                if (request.shouldCache() && response.cacheEntry != null) {
                    _cache.put(request.getCacheKey(), response.cacheEntry);
                    request.addMarker("network-cache-written");
                }

                // Post the response back.
                request.markDelivered();
                _delivery.postResponse(request, response);
                // Releases requests with the same cache key that the cache dispatcher holds back.
                request.notifyListenerResponseReceived(response);
            } catch (VolleyError volleyError) {
                volleyError.setNetworkTimeMs(SystemClock.elapsedRealtime() - startTimeMs);
                parseAndDeliverNetworkError(request, volleyError);
                request.notifyListenerResponseNotUsable();
            } catch (Exception e) {
                VolleyLog.e(e, "Unhandled exception %s", e.toString());
                VolleyError volleyError = new VolleyError(e);
                volleyError.setNetworkTimeMs(SystemClock.elapsedRealtime() - startTimeMs);
                // Any other exception is wrapped and posted without parseNetworkError, so the
                // request's own error parsing only sees VolleyError.
                _delivery.postError(request, volleyError);
                request.notifyListenerResponseNotUsable();
            } finally {
                // Must release the same lock kind that was taken. This relies on
                // isBlockingRequestQueue returning the same value as it did at lock time;
                // otherwise unlock throws IllegalMonitorStateException.
                unlockCcRequest(request);
            }
        }
    }

    private final ReentrantReadWriteLock _lock;
    private final ReentrantReadWriteLock.WriteLock _writeLock;
    private final ReentrantReadWriteLock.ReadLock _readLock;

    private void lockCcRequest(Request<?> request){
        if(request instanceof CCRequest){
            if(((CCRequest) request).isBlockingRequestQueue()){
                _writeLock.lock();
            } else {
                _readLock.lock();
            }
        }
    }

    private void unlockCcRequest(Request<?> request){
        if(request instanceof CCRequest){
            if(((CCRequest) request).isBlockingRequestQueue()){
                _writeLock.unlock();
            } else {
                _readLock.unlock();
            }
        }
    }

    private void parseAndDeliverNetworkError(Request<?> request, VolleyError error) {
        error = request.parseNetworkError(error);
        _delivery.postError(request, error);
    }
}

/*
 * Base for requests whose parameters are produced lazily by a DataBuilder. buildData() hands the
 * stored builder to the subclass hook, which sets the URL or body, and marks the request as built
 * so callers can check hasDataBuilt. It also carries session and queue-blocking flags for other
 * code to read, and a debug name used by toString.
 */
package com.ralvavan.dp.connection.request;

import android.text.TextUtils;

import com.ralvavan.dp.connection.ConnectionManager;

public abstract class CCRequest<T1, T2> extends CacheRequest<T1> {
    private boolean _dataBuilt;
    private final DataBuilder<T2> _dataBuilder;

    private boolean _needSession;
    private boolean _blockingRequestQueue;
    private String _debugName;


    public CCRequest(int method, String url, DataBuilder<T2> dataBuilder, Listener<T1> listener, ErrorListener errorListener) {
        super(method, url, listener, errorListener);
        _dataBuilder = dataBuilder;
    }

    protected abstract void buildData(DataBuilder<T2> dataBuilder);

    /**
     * Runs the hook each time it is called; the flag only records that it has run at least once.
     */
    public void buildData() {
        buildData(_dataBuilder);
        _dataBuilt = true;
    }

    public boolean hasDataBuilt() {
        return _dataBuilt;
    }

    public boolean isSessionRequired() {
        return _needSession;
    }

    public void setSessionRequired(boolean needSession) {
        _needSession = needSession;
    }

    /**
     * Disabling parallel processing for this request
     */
    public boolean isBlockingRequestQueue() {
        return _blockingRequestQueue;
    }

    /**
     * Disabling parallel processing for this request
     */
    public void setBlockingRequestQueue(boolean blockingRequestQueue) {
        _blockingRequestQueue = blockingRequestQueue;
    }

    public void setDebugName(String debugName) {
        _debugName = debugName;
    }

    @Override
    public String toString() {
        // Falls back to the cache key, which is the URL unless a key was set. A canceled request
        // prints as, e.g., "[X] name HIGH 3".
        String debugName = _debugName;
        if(TextUtils.isEmpty(debugName)) {
            debugName = getCacheKey();
        }
        if (ConnectionManager.DEBUG_LOG_URLS && !debugName.equals(getUrl())) {
            debugName += " " + getUrl();
        }
        return (isCanceled() ? "[X] " : "") + debugName + " " + getPriority() + " " + getSequence();
    }

    public interface DataBuilder<T2> {
        T2 build();
    }

}

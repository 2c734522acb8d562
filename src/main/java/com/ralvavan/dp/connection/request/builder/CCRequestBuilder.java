package com.ralvavan.dp.connection.request.builder;

import android.support.annotation.NonNull;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.ralvavan.crashlytics.CrashlyticsWrapper;
import com.ralvavan.dp.connection.ConnectionManager;
import com.ralvavan.dp.connection.request.CCRequest;
import com.ralvavan.dp.connection.request.CacheRequest;
import com.ralvavan.utils.service.error.ConnectionError;

/**
 * Collects request settings, checks them in build, and wires the controller to the response and
 * error callbacks. The cancelled flag is only recorded here; build does not read it.
 */
public abstract class CCRequestBuilder<T> {

    private static final String TAG = "CCRequestBuilder";
    /**
     * Timeout of each attempt in milliseconds.
     */
    private static final int TIMEOUT = 10000;
    private static final int MAX_RETRIES = 3;
    private static final float BACKOFF_MULTIPLIER = 1f;

    private final ConnectionManager _connectionManager;
    private BaseController<T> _controller;
    private String _url;
    private boolean _sessionRequired;
    private boolean _blockingRequestQueue;
    private boolean _useHeadersCacheControl;
    private boolean _shouldCache = true;
    private String _cacheKey;
    private int _flags;
    private long _baseTtl = -1;
    private RetryPolicy _retryPolicy;
    private boolean _cancelled = false;
    private Object _tag;
    private String _debugName;

    public CCRequestBuilder(@NonNull ConnectionManager connectionManager) {
        _connectionManager = connectionManager;
    }

    public static RetryPolicy getConnectRetryPolicy(boolean isDownload) {
        // Only downloads are retried; other requests get a single attempt with no retry.
        final int retries = isDownload ? MAX_RETRIES : 0;
        return new DefaultRetryPolicy(TIMEOUT, retries, BACKOFF_MULTIPLIER);
    }

    /**
     * Sets the base url of the request.
     * @param baseUrl the url to make the request to.
     * @return current instance of this builder.
     */
    public CCRequestBuilder setBaseUrl(@NonNull String baseUrl) {
        _url = baseUrl;
        return this;
    }

    /**
     * Sets the controller of the request. The controller is an instance of {@link BaseController}.
     * If this is not set, an {@link IllegalStateException} will be thrown on {@link #build()} execution.
     * @param controller the controller of the request.
     * @return current instance of this builder.
     */
    public CCRequestBuilder setController(@NonNull BaseController controller) {
        _controller = controller;
        return this;
    }

    /**
     * Sets if the query should contain the session id as a parameter.
     * @param sessionRequired true if the session id must be provided as post parameter.
     * @return current instance of this builder.
     */
    public CCRequestBuilder setSessionRequired(boolean sessionRequired) {
        _sessionRequired = sessionRequired;
        return this;
    }

    /**
     * Set if this request must be added to the blocking request queue.
     * @param blockingRequestQueue true if this is a blocking request
     * @return current instance of this builder.
     */
    public CCRequestBuilder setBlockingRequestQueue(boolean blockingRequestQueue) {
        _blockingRequestQueue = blockingRequestQueue;
        return this;
    }

    /**
     * Sets whether this request should use the headers cache control to determine it's cache TTL. By default, the expiration
     * will be based on the flags {@link #setFlags(int)}. When {@link ConnectionManager#DEBUG_OVERRIDE_HEADERS_CACHE_CONTROL}
     * is true, headers cache-control will not be used. You do not need to specify flags
     * or base TTL if you activate this request.
     * @param useHeadersCacheControl true if we should use the headers cache control
     * @return current instance of this builder.
     */
    public CCRequestBuilder setUseHeadersCacheControl(boolean useHeadersCacheControl) {
        // The debug override wins: when it is set, this always stores false, whatever is passed
        // in.
        _useHeadersCacheControl = useHeadersCacheControl && !ConnectionManager.DEBUG_OVERRIDE_HEADERS_CACHE_CONTROL;
        return this;
    }

    /**
     * Sets whether this request must be cached. By default, the request will be cached.
     * @param shouldCache true if this request must be cached, false otherwise.
     * @return current instance of this builder.
     */
    public CCRequestBuilder setShouldCache(boolean shouldCache) {
        _shouldCache = shouldCache;
        return this;
    }

    /**
     * Set the cache key of this request.
     * @param cacheKey a cache key for this request.
     * @return current instance of this builder.
     */
    public CCRequestBuilder setCacheKey(String cacheKey) {
        _cacheKey = cacheKey;
        return this;
    }

    /**
     * Set the flags for this request. Used only if the builder will not use headers cache control.
     * @param flags the flags for this request.
     * @return current instance of this builder.
     */
    public CCRequestBuilder setFlags(int flags) {
        _flags = flags;
        return this;
    }

    /**
     * Sets the base time to live of this request. Used only if the builder will not use headers cache control.
     * @param ttl the base ttl
     * @return current instance of this builder.
     */
    public CCRequestBuilder setBaseTimeToLive(long ttl) {
        _baseTtl = ttl;
        return this;
    }

    /**
     * Sets the retry policy of this request.
     * @param retryPolicy the retry policy of this request.
     * @return current instance of this builder.
     */
    public CCRequestBuilder setRetryPolicy(RetryPolicy retryPolicy) {
        _retryPolicy = retryPolicy;
        return this;
    }

    /**
     * Sets the debug name of this request.
     * @param debugName the debug name of the request
     * @return current instance of this builder.
     */
    public CCRequestBuilder setDebugName(String debugName) {
        _debugName = debugName;
        return this;
    }

    /**
     * Gets the tag of this request. By default, there is no tag.
     * @return the tag of this request.
     */
    public Object getTag() {
        return _tag;
    }

    /**
     * Sets the tag of this request. By default, there is no tag.
     * @param tag the tag of this request.
     * @return current instance of this builder.
     */
    public CCRequestBuilder setTag(Object tag) {
        _tag = tag;
        return this;
    }

    /**
     * Returns if the builder has been cancelled since the beginning of the building process.
     * @return if the builder has been cancelled since the beginning of the building process.
     */
    public boolean isCancelled() {
        return _cancelled;
    }

    /**
     * Marks the build operation as cancelled.
     */
    public void cancel() {
        _cancelled = true;
    }

    /**
     * Builds this request from all the caracteristics filled from this builder's instance.
     * This request will not bound to the ConnectionManager's request queue.
     * @return a new instance of {@link com.ralvavan.dp.connection.request.CCRequest}
     */
    public CCRequest<?, ?> build() {
        // Validation runs before any listener or request is created, so an invalid builder throws
        // without side effects.
        checkState();

        final CacheRequest.Listener<T> listener = new CacheRequest.Listener<T>(){
            @Override
            public void onResponse(int ccCallId, T response) {
                // The controller is read when the response arrives, so calling setController after
                // build changes which controller receives it.
                _controller.onResponse(ccCallId, response);
            }
        };

        final CacheRequest.ErrorListener errorListener = new CacheRequest.ErrorListener() {
            @Override
            public void onErrorResponse(int ccCallId, VolleyError error) {
                // The Volley error is converted before the controller sees it, and is also logged
                // to Crashlytics as a RuntimeException with the same message.
                ConnectionError connectionError = _connectionManager.getErrorFactory().getError(error);
                _controller.onError(ccCallId, connectionError);
                CrashlyticsWrapper.logException(new RuntimeException(connectionError.getMessage()));
            }
        };

        // The data builder wraps the controller, so the payload is produced when the request asks
        // for it, not here.
        final CCRequest.DataBuilder<?> dataBuilder = getDataBuilder(_controller);
        CCRequest<?,?> request = buildRequest(_connectionManager, _url, dataBuilder, listener, errorListener);

        request.setSessionRequired(_sessionRequired);
        request.setBlockingRequestQueue(_blockingRequestQueue);

        if (_cacheKey != null) {
            request.setCacheKey(_cacheKey);
        }

        if (_tag != null) {
            request.setTag(_tag);
        }

        if (_retryPolicy != null) {
            request.setRetryPolicy(_retryPolicy);
        }
        else {
            // With no explicit policy, the non-download policy is used: 10000 ms and no retries.
            request.setRetryPolicy(getConnectRetryPolicy(false));
        }

        if (_debugName != null) {
            request.setDebugName(_debugName);
        }

        // Header cache-control and flag-based expiry are exclusive; when header cache-control is
        // used, the flags and base TTL are never applied.
        if (_useHeadersCacheControl) {
            request.setUseHeadersCacheControl(true);
        }
        else {
            // A negative TTL, including the initial -1, means not set and falls back to the
            // CacheRequest default.
            request.setBaseTimeToLive(_baseTtl < 0 ? CacheRequest.CACHE_DEFAULT_TTL : _baseTtl);
            request.setupWithFlags(_flags, _connectionManager.getCache());
        }

        return request;
    }

    /**
     * Checks the state of this builder.
     * @throws IllegalStateException when the state is not valid. See the message for additional information.
     */
    private void checkState() {
        if (_controller == null) {
            throw new IllegalStateException("No controller provided.");
        }

        if (_url == null) {
            throw new IllegalStateException("No base url provided.");
        }

        // Without headers cache-control, at least one of the two lowest cache flags must be set
        if (!_useHeadersCacheControl && (_flags & 1) == 0 && (_flags & 2) == 0) {
            throw new IllegalStateException("Invalid request: Not using headers cache-control but no flags set.");
        }

        if (!_connectionManager.isInitialized()) {
            throw new IllegalStateException("ConnectionManager has not been initialized.");
        }

        // These are only warnings. With header cache-control the flags are skipped in build, and
        // with flags set the shouldCache value is never passed to the request.
        if (_useHeadersCacheControl && _flags != 0) {
            Log.w(TAG, "Using headers cache control and flags together. Flags will be ignored.");
        }
        else if (_flags != 0 && !_shouldCache) {
            Log.w(TAG, "Using shouldCache and flags together. ShouldCache will be ignored.");
        }
    }

    /**
     * Computes the total length of timeout of the default retry policy over its retries.
     * @return the total length of timeout of the default retry policy.
     */
    public static int getTotalTimeout() {
        // Sums the timeouts of MAX_RETRIES attempts, each growing by currentTimeout times the
        // multiplier. With 10000 ms and a multiplier of 1, the attempts are 10000, 20000 and
        // 40000, for 70000 ms. This assumes retries, while build's default policy has none.
        int currentTimeout = TIMEOUT;
        int totalTimeout = TIMEOUT;

        for (int i = 1; i < MAX_RETRIES; i++) {
            currentTimeout += (int) (currentTimeout * BACKOFF_MULTIPLIER);
            totalTimeout += currentTimeout;
        }

        return totalTimeout;
    }

    /**
     * Instantiates a new subclass of {@link com.ralvavan.dp.connection.request.CCRequest} from parameters give.
     * Subclasses must implement this method.
     * @param connectionManager the connection manager used to generate the request
     * @param baseUrl the url to make the request to
     * @param dataBuilder the data builder used to build the data sent with the request
     * @param listener the response listener
     * @param errorListener the error listener
     * @return a new instance of {@link com.ralvavan.dp.connection.request.CCRequest}
     */
    protected abstract CCRequest<?, ?> buildRequest(ConnectionManager connectionManager, String baseUrl, CCRequest.DataBuilder dataBuilder, CacheRequest.Listener listener, CacheRequest.ErrorListener errorListener);

    protected abstract CCRequest.DataBuilder<?> getDataBuilder(BaseController controller);

    public interface BaseController<T> {

        void onResponse(int ccCallId, T response);

        void onError(int ccCallId, ConnectionError error);
    }
}

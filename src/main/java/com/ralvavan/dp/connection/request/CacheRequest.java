package com.ralvavan.dp.connection.request;

import android.text.TextUtils;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralvavan.dp.connection.volley.CustomDiskBasedCache;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.Map;

/**
 * A request whose result is wrapped with its cache entry and origin, delivered with flags. Flag 1
 * means a valid cache hit, 2 means the web service, and 65537 means the cache was served but needs
 * a refresh.
 */
@SuppressFBWarnings("BIT_SIGNED_CHECK")
public abstract class CacheRequest<T> extends Request<CacheRequest.ResponseWrapper<T>> {

    public static final long MINUTE_TTL = 60L * 1000L;
    public static final long HOUR_TTL = 60L * MINUTE_TTL;
    public static final long DAY_TTL = 24L * HOUR_TTL;
    public static final long WEEK_TTL = 7L * DAY_TTL;
    public static final long MONTH_TTL = 30L * DAY_TTL;
    public static final long YEAR_TTL = 365L * DAY_TTL;

    @SuppressFBWarnings("MS_SHOULD_BE_FINAL")
    public static long CACHE_DEFAULT_TTL = 60L * 1000L * 10L; // default will be 10 minutes

    protected long _ttl = CACHE_DEFAULT_TTL;
    protected long _softTtl = CACHE_DEFAULT_TTL;
    protected long _baseTtl = CACHE_DEFAULT_TTL;
    protected boolean _fromCache = false;

    private String _cacheKey;

    private boolean _shouldRequestWebservice = true;

    /**
     *  By default, we don't use header cache control;
     */
    private boolean _useHeadersCacheControl = false;

    private Listener<T> _listener;
    private ErrorListener _errorListener;

    /**
     * Charset for creating the String.
     */
    protected static final String PROTOCOL_CHARSET = "utf-8";

    public interface Listener<T> {
        /**
         * Called when a response is received.
         *
         * @param flags for this response;
         */
        void onResponse(int flags, T response);
    }

    /*
     * Callback interface for delivering error responses.
     */
    public interface ErrorListener {
        /**
         * Callback method that an error has been occurred with the provided
         * error code and optional user-readable message.
         *
         * @param flags for this response;
         */
        void onErrorResponse(int flags, VolleyError error);
    }


    public CacheRequest(int method, String url, Listener<T> listener, ErrorListener errorListener) {
        // we pass null as a listener, because we need to wrap the result and provide additional
        // info like was this is a cache response or not etc.

        super(method, url, null);
        _listener = listener;
        _errorListener = errorListener;
    }

    @Override
    public void deliverResponse(ResponseWrapper<T> response) {
        int flags;

        // if data is from cache we set correct FLAG
        if (response._fromCache) {
            // A stale entry still counts as valid when no web request will follow, because no
            // refresh is coming.
            if (response._cacheEntry != null && (response._cacheEntry.refreshNeeded() == false || !shouldRequestWebservice())) {
                // cache is valid;
                flags = 1;
            } else {
                // cache is loaded, but we need update it from web service;
                flags = 65537;
            }
        } else {
            // we request data from web service
            flags = 2;
        }

        _listener.onResponse(flags, response._result);
    }

    @Override
    public void deliverError(VolleyError error) {
        // Network errors arrive wrapped by parseNetworkError, so the flags are taken from the
        // wrapper. Any other error goes out with flags 0.
        if (error instanceof VolleyErrorWrapper) {
            VolleyErrorWrapper errorWrapper = (VolleyErrorWrapper) error;
            deliverError(errorWrapper.error, errorWrapper.flags);
        } else {
            deliverError(error, 0);
        }
    }

    protected void deliverError(VolleyError error, int flags) {
        _errorListener.onErrorResponse(flags, error);
    }

    /**
     * @return hard TTL value
     */
    public long getTimeToLive() {
        return _ttl;
    }

    /**
     * Sets hard TTL value
     */
    public void setTimeToLive(long ttl) {
        _ttl = ttl;
    }

    /**
     * Soft TTL
     */
    public long getSoftTimeToLive() {
        return _softTtl;
    }

    /**
     * Soft TTL
     */
    public void setSoftTimeToLive(long softTtl) {
        _softTtl = softTtl;
    }

    public long getBaseTimeToLive() {
        return _baseTtl;
    }

    public void setBaseTimeToLive(long baseTtl) {
        _baseTtl = baseTtl;
    }

    @Override
    public String getCacheKey() {
        // With no custom key set, an empty or null key falls back to the URL, which for subclasses
        // may include the built query.
        if (TextUtils.isEmpty(_cacheKey)) {
            return getUrl();
        }
        return _cacheKey;
    }

    public void setCacheKey(String cacheKey) {
        _cacheKey = cacheKey;
    }

    public void setShouldRequestWebservice(boolean shouldRequestWebservice) {
        this._shouldRequestWebservice = shouldRequestWebservice;
    }

    public boolean shouldRequestWebservice() {
        return _shouldRequestWebservice;
    }

    /**
     * If this is set to true, cache freshness is taken from the response headers
     * provided by the web service instead of the flags and TTL values
     * @param useHeadersCacheControl whether to use the response headers for caching
     */
    public void setUseHeadersCacheControl(boolean useHeadersCacheControl) {
        this._useHeadersCacheControl = useHeadersCacheControl;
    }

    public boolean useHeadersCacheControl() {
        return _useHeadersCacheControl;
    }

    /**
     * Sets expiry from the TTL fields instead of Cache-Control. The soft and hard expiry times are
     * now plus each TTL, and the ETag is kept for revalidation.
     */
    protected Cache.Entry parseIgnoreCacheHeaders(NetworkResponse response) {
        long now = System.currentTimeMillis();

        Map<String, String> headers = response.headers;
        long softExpire = 0;
        long finalExpire = 0;

        String serverEtag = null;

        serverEtag = headers.get("ETag");

        softExpire = now + getSoftTimeToLive();
        finalExpire = now + getTimeToLive();

        Cache.Entry entry = new Cache.Entry();
        entry.data = response.data;
        entry.etag = serverEtag;
        entry.softTtl = softExpire;
        entry.ttl = finalExpire;
        entry.responseHeaders = headers;
        entry.serverDate = now;

        return entry;
    }

    @Override
    public void addMarker(String tag) {
        super.addMarker(tag);

        // "cache-hit" marks the response as coming from the cache. "cache-hit-parsed" clears that
        // mark once the cache response is parsed, so a later network response is not flagged as
        // cached.
        if (tag.equals("cache-hit")) {
            _fromCache = true;
        } else if (tag.equals("cache-hit-parsed")) {
            _fromCache = false;
        } else if (tag.equals("network-queue-take")) {
            // A cache-only request is cancelled once it reaches the network queue.
            if (_shouldRequestWebservice == false) {
                cancel();
            }
        }
    }

    public void setupWithFlags(int flags, Cache cache) {

        /*
         * If we are using header cache control, we do not use the flags.
         */
        if (useHeadersCacheControl()) {
            return;
        }

        // Bit 2 means request the server, bit 1 means cache the response, 0x800 means use the base
        // TTL as the hard TTL, and 0x1000 means invalidate a fresh entry at start.
        boolean shouldRequestServer = (flags & 2) > 0;
        boolean shouldCacheResponse = (flags & 1) > 0;
        boolean useBaseTTL = (flags & 0x800) > 0;
        boolean useCacheSoftTTLLogicOnStart = (flags & 0x1000) > 0;

        setShouldRequestWebservice(shouldRequestServer);
        setShouldCache(shouldCacheResponse);

        if (shouldCacheResponse && cache != null) {
            if (useBaseTTL) {
                setTimeToLive(getBaseTimeToLive());
            } else {
                // Without base TTL the hard expiry is a year, so stale data can still be served;
                // the soft TTL alone triggers refresh.
                setTimeToLive(YEAR_TTL);
            }
            setSoftTimeToLive(getBaseTimeToLive());

            boolean headerUpdateNeeded = false;
            long responseMillis=0;

            Cache.Entry entry = null;
            if(cache instanceof CustomDiskBasedCache)
            {
                CustomDiskBasedCache.CacheHeader cacheHeader = ((CustomDiskBasedCache)cache).getHeader(getCacheKey());
                if(cacheHeader!=null)
                {
                    entry = cacheHeader.toCacheEntry(null);
                    // The header's size is stored back unchanged when the header is rewritten.
                    responseMillis = cacheHeader.size;
                }
            }
            else
            {
                entry = cache.get(getCacheKey());
            }

            if (entry != null) {
                // reset soft TTL if we need to invalidate caches and if caches are not valid yet

                if (useCacheSoftTTLLogicOnStart) {
                    if (System.currentTimeMillis() < entry.softTtl) {
                        // this is faster way to invalidate cache, however we still might load it if there is no connection
                        // expired caches might still not be up to date
                        entry.softTtl = 0;
                        headerUpdateNeeded = true;
                    }
                }

                // reset TTL (expiration) for cache
                if (useBaseTTL == false && entry.ttl != (entry.serverDate + YEAR_TTL)) {
                    entry.ttl = entry.serverDate + YEAR_TTL;
                    headerUpdateNeeded = true;
                } else if (useBaseTTL == true && entry.ttl == (entry.serverDate + YEAR_TTL)) {
                    entry.ttl = entry.serverDate + CacheRequest.CACHE_DEFAULT_TTL;
                    headerUpdateNeeded = true;
                }
            }
            if(headerUpdateNeeded) {
                if(cache instanceof  CustomDiskBasedCache) {
                    ((CustomDiskBasedCache)cache).putHeader(getCacheKey(), new CustomDiskBasedCache.CacheHeader(getCacheKey(), entry, responseMillis));
                } else {
                    cache.put(getCacheKey(), entry);
                }
            }
        }
    }

    public Response<ResponseWrapper<T>> getWrappedResponse(T resultDictionary, Cache.Entry cacheEntry) {
        return Response.success(new ResponseWrapper<T>(resultDictionary, cacheEntry, _fromCache), cacheEntry);
    }

    @Override
    protected VolleyError parseNetworkError(VolleyError volleyError) {
        VolleyError error = super.parseNetworkError(volleyError);
        // Flag 1 marks a failure after a cache hit, and 2 a failure on a network-only fetch.
        int flags = _fromCache ? 1 : 2;
        return new VolleyErrorWrapper(error, flags);
    }

    private static class VolleyErrorWrapper extends VolleyError {
        public final VolleyError error;
        public final int flags;

        public VolleyErrorWrapper(VolleyError error, int flags) {
            this.error = error;
            this.flags = flags;
        }
    }

    /**
     * Parsed result together with its cache entry and whether it came from the cache.
     */
    static class ResponseWrapper<T> {
        public final T _result;
        public final Cache.Entry _cacheEntry;
        public final boolean _fromCache;

        ResponseWrapper(T result, Cache.Entry cacheEntry, boolean fromCache) {
            _result = result;
            _cacheEntry = cacheEntry;
            _fromCache = fromCache;
        }
    }

}

package com.ralvavan.utils.service;

/**
 * Holds the image url stored in the cache and the image url requested by the service.
 */
public class CoverUrl {

    /**
     * Both urls are stored as given; either may be null.
     */
    private String _cachedUrl;
    private String _requestedUrl;

    /**
     * Constructor.
     *
     * @param cachedUrl    The url stored in the cache.
     * @param requestedUrl The url requested by the service.
     */
    public CoverUrl(String cachedUrl, String requestedUrl) {
        _cachedUrl = cachedUrl;
        _requestedUrl = requestedUrl;
    }

    public String getCachedUrl() {
        return _cachedUrl;
    }

    /**
     * The url stored in the cache.
     *
     * @param cachedUrl The url stored in the cache.
     */
    public void setCachedUrl(String cachedUrl) {
        _cachedUrl = cachedUrl;
    }

    public String getRequestedUrl() {
        return _requestedUrl;
    }

    /**
     * The url requested by the service.
     *
     * @param requestedUrl The url requested by the service.
     */
    public void setRequestedUrl(String requestedUrl) {
        _requestedUrl = requestedUrl;
    }
}

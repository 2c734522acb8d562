/*
 * Holds one recent search query with its timestamp, and treats two items as equal when their query
 * text matches, whatever their timestamps.
 */
package com.ralvavan.dp.kioskkit.service.search;

/**
 * Model class to wrap a single query.
 */
public final class SearchRecentItem {

    /**
     * Timestamp
     */
    private long  _timestamp;


    /**
     * Query text
     */
    private String _query;

    public SearchRecentItem(String pSingleQuery, long pQueryTimestamp) {
        this._timestamp = pQueryTimestamp;
        this._query = pSingleQuery;
    }

    public long getTimestamp() {
        return _timestamp;
    }

    public String getQuery() {
        return _query;
    }

    /**
     * Equality ignores the timestamp, so items ("news", 5) and ("news", 9) are equal; a null query
     * matches only another null query.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SearchRecentItem item = (SearchRecentItem) o;

        return (_query != null) ? _query.equals(item._query) : item._query == null;

    }

    /**
     * Hashes only the query so that equal items share a hash; a null query hashes to 0.
     */
    @Override
    public int hashCode() {
        return _query != null ? _query.hashCode() : 0;
    }
}

package com.ralvavan.dp.kiosksearch.view.adapter.delegate.items;

import android.support.annotation.PluralsRes;

import com.ralvavan.dp.kiosksearch.view.adapter.DisplayableItem;
import com.ralvavan.kiosk.R;

/**
 * Item representing the counter of the search <p/>
 * Implements {@link DisplayableItem}
 */
public class SearchCounterItem implements DisplayableItem {

    private int _count;

    private String _query;

    private int _resultResId;

    /**
     * Defaults the plural resource to the standard search results string, so callers only supply
     * the count and the query.
     */
    public SearchCounterItem(int count, String query) {
        this(count, query, R.plurals.search_results);
    }

    public SearchCounterItem(int count, String query, @PluralsRes int resultResId) {
        _count = count;
        _query = query;
        _resultResId = resultResId;
    }

    public int getCount() {
        return _count;
    }

    /**
     * Returns this so the count can be updated inline, for example when an existing item is reused
     * with a new total.
     */
    public SearchCounterItem setCount(int count) {
        _count = count;
        return this;
    }

    public String getQuery() {
        return _query;
    }

    public void setQuery(String query) {
        _query = query;
    }

    public int getResultResId() {
        return _resultResId;
    }

    public void setResultResId(@PluralsRes int resultResId) {
        _resultResId = resultResId;
    }

    /**
     * Return if this object is equal to the given object
     *
     * @param o Object to compare with
     * @return True if equals, false otherwise
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SearchCounterItem that = (SearchCounterItem) o;

        // Two counters are equal only when count, plural resource and query all match; a null
        // query equals only another null query.
        if (_count != that._count) return false;
        if (_resultResId != that._resultResId) return false;
        return _query != null ? _query.equals(that._query) : that._query == null;

    }

    /**
     * Return the hash code of the current object
     *
     * @return Hash code
     */
    @Override
    public int hashCode() {
        int result = _count;
        result = 31 * result + (_query != null ? _query.hashCode() : 0);
        result = 31 * result + _resultResId;
        return result;
    }

    /**
     * Return the item ID
     *
     * @return Item id
     */
    @Override
    public String getItemId() {
        // The resource id is left out of the item id, so two counters with the same count and
        // query share an id even when their plurals differ.
        return "SearchCounterItem_" + _count + "_" + _query;
    }
}

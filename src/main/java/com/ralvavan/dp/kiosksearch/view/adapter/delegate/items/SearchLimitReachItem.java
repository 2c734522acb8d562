package com.ralvavan.dp.kiosksearch.view.adapter.delegate.items;

import com.ralvavan.dp.kiosksearch.view.adapter.DisplayableItem;

/**
 * Item displayed at the end of the search results to alert the user that it has come to the end <p/>
 * <p/>
 * Implements {@link DisplayableItem}
 */
public class SearchLimitReachItem implements DisplayableItem {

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

        SearchLimitReachItem that = (SearchLimitReachItem) o;

        // The id is a constant, so any two instances are equal and share one hash code.
        return getItemId() != null ? getItemId().equals(that.getItemId()) : that.getItemId() == null;

    }

    /**
     * Return the hash code of the current object
     *
     * @return Hash code
     */
    @Override
    public int hashCode() {
        return getItemId() != null ? getItemId().hashCode() : 0;
    }

    /**
     * Return the item ID
     *
     * @return Item id
     */
    @Override
    public String getItemId() {
        return "SearchLimitReachItem";
    }
}

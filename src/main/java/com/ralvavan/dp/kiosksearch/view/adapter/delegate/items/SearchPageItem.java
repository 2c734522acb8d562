package com.ralvavan.dp.kiosksearch.view.adapter.delegate.items;

import com.ralvavan.dp.connection.model.search.SearchPagesResponse;
import com.ralvavan.dp.kiosksearch.view.adapter.DisplayableItem;

/**
 * Item representing a page in the search list <p/>
 * Implements {@link DisplayableItem}
 */
public class SearchPageItem implements DisplayableItem {

    private SearchPagesResponse.Hit _hit;

    /**
     * Default constructor for the item
     * @param hit   Data of the page
     */
    public SearchPageItem(SearchPagesResponse.Hit hit) {
        _hit = hit;
    }

    public SearchPagesResponse.Hit getHit() {
        return _hit;
    }

    public SearchPageItem setHit(SearchPagesResponse.Hit hit) {
        _hit = hit;
        return this;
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

        SearchPageItem that = (SearchPageItem) o;

        // Equality delegates to the hit, while hashCode uses only its deeplink; this stays
        // consistent only when hits that are equal share a deeplink.
        return _hit != null ? _hit.equals(that._hit) : that._hit == null;
    }

    /**
     * Return the hash code of the current object
     *
     * @return Hash code
     */
    @Override
    public int hashCode() {
        // A non-null hit with a null deeplink throws a NullPointerException here.
        return _hit != null ? _hit.getDeeplink().hashCode() : 0;
    }

    /**
     * Return the item ID
     *
     * @return Item id
     */
    @Override
    public String getItemId() {
        // Throws a NullPointerException when the hit is null, even though equals and hashCode
        // accept a null hit.
        return _hit.getDeeplink();
    }
}

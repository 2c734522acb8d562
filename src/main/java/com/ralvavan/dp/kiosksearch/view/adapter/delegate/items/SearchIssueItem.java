/*
 * Builds a list row for one issue search hit. The static factory copies fields from a response
 * hit, its optional content record and the query text, and the adapter reads them back through
 * getters. equals and hashCode cover every field, but getItemId returns the hit id alone. Two
 * items for the same hit that differ in query or content are therefore unequal yet share one item
 * id.
 */
package com.ralvavan.dp.kiosksearch.view.adapter.delegate.items;

import com.ralvavan.dp.connection.model.search.SearchIssuesResponse;
import com.ralvavan.dp.kiosksearch.view.adapter.DisplayableItem;

import java.util.List;
import java.util.Locale;

/**
 * Item representing an issue in the search list <p/>
 * Implements {@link DisplayableItem}
 */
public class SearchIssueItem implements DisplayableItem {

    /**
     * Copied from the hit; getItemId also returns it as the row's id.
     */
    private String _id;

    private String _name;

    private String _titleName;

    private long _publicationDate;

    private List<String> _coverIdList;

    /**
     * Stays 0 when the factory gets no content record.
     */
    private int _pageCount;

    /**
     * Stays null when the factory gets no content record, like _readerId below.
     */
    private String _zaveId;

    private String _readerId;

    /**
     * Only field with a setter, so after construction it is the only value that can change equals
     * and hashCode.
     */
    private String _query;

    /**
     * hit is dereferenced at once and must not be null. content may be null, and query is stored
     * as given, null included.
     */
    public static SearchIssueItem from(SearchIssuesResponse.Hit hit, SearchIssuesResponse.Hit.Content content, String query) {
        SearchIssueItem searchIssueItem = new SearchIssueItem();
        searchIssueItem._id = hit.getId();
        searchIssueItem._name = hit.getName();
        // The title is resolved once, in the device's language at build time. A later locale
        // change does not update an item that already exists.
        searchIssueItem._titleName = hit.getTitleName(Locale.getDefault().getLanguage());
        searchIssueItem._publicationDate = hit.getPublicationDate();
        searchIssueItem._coverIdList = hit.getCoverIdList();
        // Without content the item keeps the defaults: page count 0 and null zave and reader ids.
        if (content != null) {
            searchIssueItem._pageCount = content.getPageCount();
            searchIssueItem._zaveId = content.getZaveId();
            searchIssueItem._readerId = content.getReaderId();
        }
        searchIssueItem._query = query;
        return searchIssueItem;
    }

    public String getId() {
        return _id;
    }

    public String getName() {
        return _name;
    }

    public String getTitleName() {
        return _titleName;
    }

    public long getPublicationDate() {
        return _publicationDate;
    }

    public List<String> getCoverIdList() {
        return _coverIdList;
    }

    public int getPageCount() {
        return _pageCount;
    }

    public String getZaveId() {
        return _zaveId;
    }

    public String getReaderId() {
        return _readerId;
    }

    public String getQuery() {
        return _query;
    }

    /**
     * Changing the query changes equals and hashCode, so call it only while the item is not held
     * as a key in a hash-based collection.
     */
    public void setQuery(String query) {
        _query = query;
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

        SearchIssueItem that = (SearchIssueItem) o;

        // Primitive fields are compared first because they are cheap; each object field below
        // treats two nulls as equal.
        if (_publicationDate != that._publicationDate) return false;
        if (_pageCount != that._pageCount) return false;
        if (_id != null ? !_id.equals(that._id) : that._id != null) return false;
        if (_name != null ? !_name.equals(that._name) : that._name != null) return false;
        if (_titleName != null ? !_titleName.equals(that._titleName) : that._titleName != null) return false;
        if (_coverIdList != null ? !_coverIdList.equals(that._coverIdList) : that._coverIdList != null)
            return false;
        if (_zaveId != null ? !_zaveId.equals(that._zaveId) : that._zaveId != null) return false;
        if (_readerId != null ? !_readerId.equals(that._readerId) : that._readerId != null) return false;
        return _query != null ? _query.equals(that._query) : that._query == null;

    }

    /**
     * Return the hash code of the current object
     *
     * @return Hash code
     */
    @Override
    public int hashCode() {
        int result = _id != null ? _id.hashCode() : 0;
        result = 31 * result + (_name != null ? _name.hashCode() : 0);
        result = 31 * result + (_titleName != null ? _titleName.hashCode() : 0);
        // Folds the 64-bit date into an int by XORing its high and low halves. For
        // 0x0000000100000002 this gives 1 ^ 2 = 3.
        result = 31 * result + (int) (_publicationDate ^ (_publicationDate >>> 32));
        result = 31 * result + (_coverIdList != null ? _coverIdList.hashCode() : 0);
        result = 31 * result + _pageCount;
        result = 31 * result + (_zaveId != null ? _zaveId.hashCode() : 0);
        result = 31 * result + (_readerId != null ? _readerId.hashCode() : 0);
        result = 31 * result + (_query != null ? _query.hashCode() : 0);
        return result;
    }

    /**
     * Return the item ID
     *
     * @return Item id
     */
    @Override
    public String getItemId() {
        // Only the hit id is used, so the query and content do not affect the id the adapter sees.
        return getId();
    }
}

package com.ralvavan.dp.kiosksearch.view.adapter.delegate.items;

import com.ralvavan.dp.kiosksearch.view.adapter.DisplayableItem;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;

/**
 * Header displayed at the top of the results in the search page <p/>
 * Implements {@link DisplayableItem}
 */
public class SearchHeaderItem implements DisplayableItem {

    private IssueKiosk _issueKiosk;

    private float _ratio;

    public IssueKiosk getIssueKiosk() {
        return _issueKiosk;
    }

    public void setIssueKiosk(IssueKiosk issueKiosk) {
        _issueKiosk = issueKiosk;
    }

    public float getRatio() {
        return _ratio;
    }

    public void setRatio(float ratio) {
        _ratio = ratio;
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

        SearchHeaderItem that = (SearchHeaderItem) o;

        // Float.compare is used instead of == so NaN equals NaN and 0.0f differs from -0.0f, which
        // keeps equals consistent with the bit-based hashCode.
        if (Float.compare(that._ratio, _ratio) != 0) return false;
        return _issueKiosk != null ? _issueKiosk.equals(that._issueKiosk) : that._issueKiosk == null;

    }

    /**
     * Return the hash code of the current object
     *
     * @return Hash code
     */
    @Override
    public int hashCode() {
        int result = (_issueKiosk != null ? _issueKiosk.hashCode() : 0);
        // Positive zero hashes to 0 and any other value hashes by its bits; -0.0f hashes
        // differently, which matches Float.compare treating it as unequal.
        result = 31 * result + (_ratio != +0.0f ? Float.floatToIntBits(_ratio) : 0);
        return result;
    }

    /**
     * Return the item ID
     *
     * @return Item id
     */
    @Override
    public String getItemId() {
        // The id is constant, so at most one header is expected to be distinguishable in a list.
        return "SearchHeaderItem";
    }
}

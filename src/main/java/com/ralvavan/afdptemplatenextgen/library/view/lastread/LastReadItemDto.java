/*
 * Pairs an IssueKiosk with a last-access string to form the model of one row in the last-read
 * list. Equality and hashing use both fields, so two objects for the same issue with different
 * access strings are unequal.
 */
package com.ralvavan.afdptemplatenextgen.library.view.lastread;

import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;

public class LastReadItemDto {

    /**
     * May be null; every getter and equals check for that.
     */
    private IssueKiosk _issueKiosk;
    private String _lastAccess;

    public LastReadItemDto(IssueKiosk issueKiosk) {
        _issueKiosk = issueKiosk;
    }

    public IssueKiosk getIssueKiosk() {
        return _issueKiosk;
    }

    public void setIssueKiosk(IssueKiosk issueKiosk) {
        _issueKiosk = issueKiosk;
    }

    public String getId() {
        return _issueKiosk != null ? _issueKiosk.getId() : null + getLastAccess();
    }

    public String getLastAccess() {
        return _lastAccess;
    }

    public void setLastAccess(String lastAccess) {
        _lastAccess = lastAccess;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        LastReadItemDto itemDto = (LastReadItemDto) o;

        // Each field is compared null-safely: two nulls match, while a null and a non-null do not.
        return (_issueKiosk != null ? _issueKiosk.equals(itemDto._issueKiosk) : itemDto._issueKiosk == null)
                && (getLastAccess() != null ? getLastAccess().equals(itemDto.getLastAccess()) : itemDto.getLastAccess() == null);
    }

    @Override
    public int hashCode() {
        // Sums the two field hashes, with a null field counting as 0, so two objects that are
        // equal under equals also get equal hashes.
        int result = _issueKiosk != null ? _issueKiosk.hashCode() : 0;
        result += getLastAccess() != null ? getLastAccess().hashCode() : 0;
        return result;
    }
}

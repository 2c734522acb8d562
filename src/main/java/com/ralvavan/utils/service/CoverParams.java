package com.ralvavan.utils.service;

import java.util.ArrayList;
import java.util.List;

/**
 * Class holding the different parameters needed for a cover retrieving.
 */
public class CoverParams {

    /**
     * Equality and hash depend on this list's contents as well as the version.
     */
    private List<String> _coverIdList;
    // the version of cover or bundle
    // => used for cache system
    private int _version;

    /**
     * Constructor.
     *
     * @param coverId The cover id.
     */
    public CoverParams(String coverId) {
        // The single-id constructor builds its own mutable one-element list; version stays 0.
        _coverIdList = new ArrayList<>();
        _coverIdList.add(coverId);
    }

    /**
     * Constructor.
     *
     * @param coverIdList The list of cover id.
     */
    public CoverParams(List<String> coverIdList) {
        // The caller's list is kept as is, so later changes to it change this object, including
        // its hash.
        _coverIdList = coverIdList;
    }

    /**
     * Constructor.
     *
     * @param coverIdList The list of cover id.
     * @param version     The version of cover or bundle (it is used for cache system).
     */
    public CoverParams(List<String> coverIdList, int version) {
        _coverIdList = coverIdList;
        _version = version;
    }

    public List<String> getCoverIdList() {
        return _coverIdList;
    }

    public void setCoverIdList(List<String> coverIdList) {
        _coverIdList = coverIdList;
    }

    public int getVersion() {
        return _version;
    }

    public void setVersion(int version) {
        _version = version;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CoverParams that = (CoverParams) o;

        if (_version != that._version) return false;
        // True when both lists are null, or when both are non-null and equal.
        return !(_coverIdList != null ? !_coverIdList.equals(that._coverIdList) : that._coverIdList != null);

    }

    @Override
    public int hashCode() {
        int result = _coverIdList != null ? _coverIdList.hashCode() : 0;
        // Example: list hash 10 and version 2 give 31 * 10 + 2 = 312.
        result = 31 * result + _version;
        return result;
    }
}

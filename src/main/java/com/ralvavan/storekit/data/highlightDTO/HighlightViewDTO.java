/*
 * Carries the display data for one highlight: an id, title, description, back and front image id
 * lists and a height. Only the id is set at construction. Everything else is filled through
 * setters. Equality and hashing both use id, title, description and height.
 */
package com.ralvavan.storekit.data.highlightDTO;

import java.util.List;

public class HighlightViewDTO {
    protected String _id;
    protected String _title;
    protected String _description;
    /**
     * Both image lists keep the reference passed to their setter and hand back that same reference
     * from their getter.
     */
    protected List<String> _backImageIdsList;
    protected List<String> _frontImageIdsList;
    protected int _height;

    /**
     * Title, description and the image lists start as null and height starts at 0 until their
     * setters run.
     */
    public HighlightViewDTO(String id) {
        _id = id;
    }

    public String getId() {
        return _id;
    }

    public void setId(String id) {
        this._id = id;
    }

    public String getTitle() {
        return _title;
    }

    public void setTitle(String title) {
        this._title = title;
    }

    public String getDescription() {
        return _description;
    }

    public void setDescription(String description) {
        this._description = description;
    }

    public List<String> getBackImageIdsList() {
        return _backImageIdsList;
    }

    public void setBackImageIdsList(List<String> backImageIdsList) {
        this._backImageIdsList = backImageIdsList;
    }

    public List<String> getFrontImageIdsList() {
        return _frontImageIdsList;
    }

    public void setFrontImageIdsList(List<String> frontImageIdsList) {
        this._frontImageIdsList = frontImageIdsList;
    }

    public int getHeight() {
        return _height;
    }

    public void setHeight(int height) {
        this._height = height;
    }

    //TODO : what about _backImageIdsList, _frontImageIdsList ??
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing getClass() means an instance of a subclass never equals a base
        // HighlightViewDTO, even when every field matches.
        if (o == null || getClass() != o.getClass()) return false;

        HighlightViewDTO that = (HighlightViewDTO) o;

        if (_height != that._height) return false;
        // Each string field compares null-safely: two nulls match, and a null never matches a
        // non-null value.
        if (_id != null ? !_id.equals(that._id) : that._id != null) return false;
        if (_title != null ? !_title.equals(that._title) : that._title != null) return false;
        return !(_description != null ? !_description.equals(that._description) : that._description != null);

    }

    @Override
    public int hashCode() {
        // Hashes the same fields equals compares, folding each with the usual multiplier of 31 and
        // using 0 for a null string, so equal objects always give the same hash.
        int result = _id != null ? _id.hashCode() : 0;
        result = 31 * result + (_title != null ? _title.hashCode() : 0);
        result = 31 * result + (_description != null ? _description.hashCode() : 0);
        result = 31 * result + _height;
        return result;
    }
}

/*
 * Cell data for a title. The Title constructor copies its id, name, description, header image list
 * and creation date, while the id-only constructor leaves those four null. Equality adds the four
 * fields to the checks done by StoreKitCellViewDTO, and hashCode mixes them in the same order. So
 * any change to a title's text, images or date makes a fresh DTO unequal to the old one.
 */
package com.ralvavan.storekit.data.cellviewDTO;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.dp.kioskkit.model.Title;

import java.util.Date;
import java.util.List;

/**
 * This CellViewDTO is a fast DTO for speeding the adapter's display
 */
public class TitleCellViewDTO extends StoreKitCellViewDTO {

    private String _name;
    private String _description;
    private List<String> _headerImageList;
    private Date _creationDate;

    public TitleCellViewDTO(@NonNull String id) {
        super(id);
    }

    /**
     * There is no null check on the Title, so a null argument fails on getId before any field is
     * set.
     */
    public TitleCellViewDTO(@NonNull Title title) {
        super(title.getId());

        _name = title.getName();
        _description = title.getDescription();
        _headerImageList = title.getHeaderImages();
        _creationDate = title.getCreationDate();
    }

    @Nullable
    public String getName() {
        return _name;
    }

    public void setName(@Nullable String name) {
        _name = name;
    }

    @Nullable
    public String getDescription() {
        return _description;
    }

    public void setDescription(@Nullable String description) {
        _description = description;
    }

    @Nullable
    public List<String> getHeaderImageList() {
        return _headerImageList;
    }

    public void setHeaderImageList(@Nullable List<String> headerImageList) {
        _headerImageList = headerImageList;
    }

    @Nullable
    public Date getCreationDate() {
        return _creationDate;
    }

    public void setCreationDate(@Nullable Date creationDate) {
        _creationDate = creationDate;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        if (!super.equals(o))
            return false;

        TitleCellViewDTO that = (TitleCellViewDTO) o;

        if (_name != null ? !_name.equals(that._name) : that._name != null)
            return false;
        if (_description != null ? !_description.equals(that._description) : that._description != null)
            return false;
        // Date.equals compares the millisecond time, so two distinct Date objects for the same
        // instant match.
        if (_creationDate != null ? !_creationDate.equals(that._creationDate) : that._creationDate != null)
            return false;
        // Header images are compared as ordered lists, and null on both sides counts as equal.
        return !(_headerImageList != null ? !_headerImageList.equals(that._headerImageList) : that._headerImageList != null);

    }

    @Override
    public int hashCode() {
        // The field order here matches equals, and a null field adds 0 before the next
        // multiplication by 31.
        int result = super.hashCode();
        result = 31 * result + (_name != null ? _name.hashCode() : 0);
        result = 31 * result + (_description != null ? _description.hashCode() : 0);
        result = 31 * result + (_creationDate != null ? _creationDate.hashCode() : 0);
        result = 31 * result + (_headerImageList != null ? _headerImageList.hashCode() : 0);
        return result;
    }
}

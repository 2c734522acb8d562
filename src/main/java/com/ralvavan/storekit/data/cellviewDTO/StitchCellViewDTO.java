/*
 * Cell data for a stitch, which copies only the stitch's id and display name when built from a
 * Stitch. Equality and hash add the display name to the fields compared by StoreKitCellViewDTO. So
 * two cells with the same id but different display names compare unequal.
 */
package com.ralvavan.storekit.data.cellviewDTO;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.stitch.presentation.entity.Stitch;

/**
 * This CellViewDTO is a fast DTO for speeding the adapter's display
 */
public class StitchCellViewDTO extends StoreKitCellViewDTO {
    private String _displayName;

    public StitchCellViewDTO(@NonNull String id) {
        super(id);
    }

    public StitchCellViewDTO(@NonNull Stitch stitch) {
        super(stitch.getId());

        _displayName = stitch.getDisplayName();
    }

    @Nullable
    public String getDisplayName() {
        return _displayName;
    }

    public void setDisplayName(@Nullable String displayName) {
        _displayName = displayName;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        if (!super.equals(o))
            return false;

        StitchCellViewDTO that = (StitchCellViewDTO) o;

        // Two null names count as equal, but one null name and one set name do not.
        return !(_displayName != null ? !_displayName.equals(that._displayName) : that._displayName != null);

    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (_displayName != null ? _displayName.hashCode() : 0);
        return result;
    }
}

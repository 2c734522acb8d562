/*
 * Holds a grid widget's data for the WidgetGrid table: a label, a see-all button flag, a minimum
 * element count and an auto-fill flag, stored in columns whose names are private constants. An
 * instance is made either empty, for ORMLite to fill, or by copying every value from another
 * StitchWidgetGridInterface. equals and hashCode extend the superclass versions with these four
 * values.
 */
package com.ralvavan.stitch.presentation.entity;

import android.support.annotation.Nullable;

import com.ralvavan.stitch.presentation.entity.interfaces.StitchWidgetGridInterface;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = StitchWidgetGrid.DB_TABLE_NAME)
public class StitchWidgetGrid extends StitchWidget implements StitchWidgetGridInterface {

    private static final long serialVersionUID = 2343388718935789210L;

    /**
     * DB TABLE NAME
     */
    public static final String DB_TABLE_NAME = "WidgetGrid";

    /**
     * Field name for min number of elements
     */
    private static final String MIN_NUMBER_OF_ELEMENT_FIELD_NAME = "minNumberOfElements";

    /**
     * Field name for label
     */
    private static final String LABEL_FIELD_NAME = "label";

    /**
     * Field name for auto fill
     */
    private static final String AUTOFILL_FIELD_NAME = "autoFill";

    /**
     * Field name for see all
     */
    private static final String SEE_ALL_FIELD_NAME = "hasSeeAllButton";

    /**
     * Whether the see all button is shown
     */
    @DatabaseField(columnName = SEE_ALL_FIELD_NAME)
    private boolean _hasSeeAllButton;

    /**
     * Minimum number of element display
     */
    @DatabaseField(columnName = MIN_NUMBER_OF_ELEMENT_FIELD_NAME)
    private int _minNumberOfElements;

    /**
     * Is element auto fill into grid
     */
    @DatabaseField(columnName = AUTOFILL_FIELD_NAME)
    private boolean _autoFill;

    @DatabaseField(columnName = LABEL_FIELD_NAME)
    private String _label;

    /**
     * No-argument constructor, which ORMLite needs so it can create an object for each row before
     * setting its fields.
     */
    public StitchWidgetGrid() {
    }

    /**
     * Hands the source to the superclass constructor, then copies the four grid values through the
     * setters; setLabel is final, so calling it here cannot reach a subclass override on a
     * half-built object.
     */
    public StitchWidgetGrid(StitchWidgetGridInterface gridInterface) {
        super(gridInterface);

        setLabel(gridInterface.getLabel());
        setHasSeeAllButton(gridInterface.hasSeeAllButton());
        setMinNumberOfElements(gridInterface.getMinNumberOfElements());
        setAutoFill(gridInterface.isAutoFill());
    }

    @Override
    public boolean hasSeeAllButton() {
        return _hasSeeAllButton;
    }

    public void setHasSeeAllButton(boolean hasSeeAllButton) {
        _hasSeeAllButton = hasSeeAllButton;
    }

    @Override
    public int getMinNumberOfElements() {
        return _minNumberOfElements;
    }

    /**
     * Takes any int unchecked, including zero or negative values.
     */
    public void setMinNumberOfElements(int minNumberOfElements) {
        _minNumberOfElements = minNumberOfElements;
    }

    @Override
    public boolean isAutoFill() {
        return _autoFill;
    }

    public void setAutoFill(boolean autoFill) {
        _autoFill = autoFill;
    }

    @Override
    public @Nullable String getLabel() {
        return _label;
    }

    public final void setLabel(@Nullable String label) {
        _label = label;
    }

    /**
     * Exact-class comparison like the other widgets, then the three primitives, then the label
     * null-safely.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        StitchWidgetGrid that = (StitchWidgetGrid) o;

        if (_hasSeeAllButton != that._hasSeeAllButton) return false;
        if (_minNumberOfElements != that._minNumberOfElements) return false;
        if (_autoFill != that._autoFill) return false;
        return _label != null ? _label.equals(that._label) : that._label == null;

    }

    /**
     * Example with a super hash of 0, no label, no see-all button, a minimum of 3 and auto-fill
     * on: 0, 0, 0*31+3=3, 3*31+1=94.
     */
    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (_label != null ? _label.hashCode() : 0);
        result = 31 * result + (_hasSeeAllButton ? 1 : 0);
        result = 31 * result + _minNumberOfElements;
        result = 31 * result + (_autoFill ? 1 : 0);
        return result;
    }
}

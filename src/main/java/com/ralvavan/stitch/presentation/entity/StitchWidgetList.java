/*
 * Holds a list widget's data for the WidgetList table: a label, a limit with a separate flag
 * saying whether it applies, and a see-all button flag. As with the grid, one constructor leaves
 * everything at defaults for ORMLite and the other copies each value from a
 * StitchWidgetListInterface. The class does not tie the limit to its flag, so a limit is stored
 * and compared even when hasLimit is false.
 */
package com.ralvavan.stitch.presentation.entity;

import android.support.annotation.Nullable;

import com.ralvavan.stitch.presentation.entity.interfaces.StitchWidgetListInterface;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * POJO containing the datas returned by the API for the list widget
 */
@DatabaseTable(tableName = StitchWidgetList.DB_TABLE_NAME)
public class StitchWidgetList extends StitchWidget implements StitchWidgetListInterface {
    private static final long serialVersionUID = 5957301685954673954L;

    /**
     * DB TABLE NAME
     */
    public static final String DB_TABLE_NAME = "WidgetList";

    /**
     * Field name for HAS_LIMIT
     */
    private static final String HAS_LIMIT_FIELD_NAME = "hasLimit";

    /**
     * Field name for HAS_SEE_ALL
     */
    private static final String HAS_SEE_ALL_FIELD_NAME = "hasSeeAllButton";

    /**
     * Field name for LIMIT
     */
    private static final String LIST_LIMIT_FIELD_NAME = "limit";

    /**
     * Field name for Label
     */
    private static final String LABEL_FIELD_NAME = "label";

    /**
     * Has limit.
     */
    @DatabaseField(columnName = HAS_LIMIT_FIELD_NAME)
    private boolean _hasLimit;

    /**
     * The max number of items.
     */
    @DatabaseField(columnName = LIST_LIMIT_FIELD_NAME)
    private int _limit;

    @DatabaseField(columnName = LABEL_FIELD_NAME)
    private String _label;

    /**
     * Whether the see all button is shown
     */
    @DatabaseField(columnName = HAS_SEE_ALL_FIELD_NAME)
    private boolean _hasSeeAllButton;

    /**
     * Required by ORMLite, which builds each row object empty and then sets its columns.
     */
    public StitchWidgetList() {
    }

    /**
     * Each setter only assigns, so the order of these copies does not matter; setLabel is final,
     * so calling it during construction stays within this class.
     */
    public StitchWidgetList(StitchWidgetListInterface listInterface) {
        super(listInterface);

        setLabel(listInterface.getLabel());
        setLimit(listInterface.getLimit());
        setHasLimit(listInterface.hasLimit());
        setHasSeeAllButton(listInterface.hasSeeAllButton());
    }

    @Override
    public boolean hasLimit() {
        return _hasLimit;
    }

    public void setHasLimit(boolean hasLimit) {
        _hasLimit = hasLimit;
    }

    @Override
    public int getLimit() {
        return _limit;
    }

    /**
     * No range check; zero or negative values are kept as given.
     */
    public void setLimit(int limit) {
        _limit = limit;
    }

    @Override
    public @Nullable String getLabel() {
        return _label;
    }

    /**
     * Set the label. Can be null.
     *
     * @param label The new label.
     */
    public final void setLabel(@Nullable String label) {
        _label = label;
    }

    @Override
    public boolean hasSeeAllButton() {
        return _hasSeeAllButton;
    }

    public void setHasSeeAllButton(boolean hasSeeAllButton) {
        _hasSeeAllButton = hasSeeAllButton;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        StitchWidgetList that = (StitchWidgetList) o;

        // The limit is compared even when _hasLimit is false, so two lists that differ only in an
        // unused limit are not equal.
        if (_limit != that._limit) return false;
        if (_hasLimit != that._hasLimit) return false;
        if (_hasSeeAllButton != that._hasSeeAllButton) return false;
        return _label != null ? _label.equals(that._label) : that._label == null;

    }

    /**
     * Example with a super hash of 1, no label, limit 5, hasLimit on and no see-all button:
     * 1*31+0=31, 31*31+5=966, 966*31+1=29947, 29947*31+0=928357.
     */
    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (_label != null ? _label.hashCode() : 0);
        result = 31 * result + _limit;
        result = 31 * result + (_hasLimit ? 1 : 0);
        result = 31 * result + (_hasSeeAllButton ? 1 : 0);
        return result;
    }
}

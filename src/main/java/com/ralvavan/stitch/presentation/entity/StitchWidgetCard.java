/*
 * Holds a card widget's data for the WidgetCard table, adding one nullable label column to the
 * base widget fields; equals and hashCode extend the superclass versions with that label, so two
 * cards are equal only when both the base fields and the labels match.
 */
package com.ralvavan.stitch.presentation.entity;

import android.support.annotation.Nullable;

import com.ralvavan.stitch.presentation.entity.interfaces.StitchWidgetCardInterface;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * POJO containing the datas returned by the API for the card widget
 */
@DatabaseTable(tableName = StitchWidgetCard.DB_TABLE_NAME)
public class StitchWidgetCard extends StitchWidget implements StitchWidgetCardInterface {

    /**
     * Serial version UID
     */
    private static final long serialVersionUID = -8577949023116956070L;
    /**
     * DB TABLE NAME
     */
    public static final String DB_TABLE_NAME = "WidgetCard";
    /**
     * Field name for label
     */
    public static final String LABEL_FIELD_NAME = "label";

    /**
     * ---------- Common attributes
     */

    @DatabaseField(columnName = LABEL_FIELD_NAME)
    private String _label;
    
    @Override
    public @Nullable String getLabel() {
        return _label;
    }
    
    public void setLabel(@Nullable String label) {
        _label = label;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        StitchWidgetCard that = (StitchWidgetCard) o;

        // Null-safe: two null labels match, but a null and a non-null label do not.
        return _label != null ? _label.equals(that._label) : that._label == null;

    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // A null label adds 0, in line with equals treating two null labels as equal.
        result = 31 * result + (_label != null ? _label.hashCode() : 0);
        return result;
    }
}

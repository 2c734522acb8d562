/*
 * Represents a Stitch as an ORMLite-mapped row in table Stitch, keyed by a string id and holding
 * an indexed key, a display name, a locale and two flags. Its widgets are not columns: they live
 * only in memory and are set through setWidgets, which also refreshes a second list typed as
 * StitchWidgetInterface. Equality and hashing use only id, key and locale, and StitchWidget.equals
 * builds on that when comparing a widget's owner.
 */
package com.ralvavan.stitch.presentation.entity;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.ralvavan.stitch.presentation.entity.interfaces.StitchWidgetInterface;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Representation of a Stitch end-entity.
 * <b>Mapped with database</b>
 */

@DatabaseTable(tableName = Stitch.DB_TABLE_NAME)
public final class Stitch implements Serializable {

    //<editor-fold desc="Private static final Fields">

    //DB fields

    public static final String DB_TABLE_NAME = "Stitch";
    /**
     * The column names are public so query code can name columns, since
     * DaoBaseInterface.queryEqual and delete take a column name string. Changing a value changes
     * the column ORMLite reads and writes for that field.
     */
    public static final String ID_FIELD_NAME = "id";
    public static final String DISPLAY_NAME_FIELD_NAME = "displayName";
    public static final String HAS_LOCALISATIONS_SWITCH_FIELD_NAME = "hasLocalisationsSwitch";
    public static final String KEY_FIELD_NAME = "key";
    public static final String LOCALE_FIELD_NAME = "locale";
    public static final String IS_DEFAULT_FIELD_NAME = "isDefault";

    private static final long serialVersionUID = 1L;

    //</editor-fold>

    //<editor-fold desc="Private Fields">

    @NonNull
    @DatabaseField(columnName = ID_FIELD_NAME, id = true, index = true)
    private String _stitchId;

    /**
     * May be null; isEmpty treats a null or empty display name as an empty Stitch.
     */
    @Nullable
    @DatabaseField(columnName = DISPLAY_NAME_FIELD_NAME)
    private String _displayName;

    @DatabaseField(columnName = IS_DEFAULT_FIELD_NAME)
    private boolean _isDefault;

    /**
     * Exposed through getLocal and setLocal, and one of the three fields used by equals and
     * hashCode.
     */
    @Nullable
    @DatabaseField(columnName = LOCALE_FIELD_NAME)
    private String _locale;

    @DatabaseField(columnName = HAS_LOCALISATIONS_SWITCH_FIELD_NAME)
    private boolean _hasLocalisationsSwitch;

    /**
     * Indexed like the id so lookups by key can use the index. A null or empty key makes isEmpty
     * return true.
     */
    @Nullable
    @DatabaseField(columnName = KEY_FIELD_NAME, index = true)
    private String _key;

    /**
     * Not a database column, so a Stitch read from the table has null here until setWidgets is
     * called.
     */
    @Nullable
    private List<StitchWidget> _widgets;

    /**
     * Mirror of _widgets typed as StitchWidgetInterface; only setWidgets writes it.
     */
    @Nullable
    private List<StitchWidgetInterface> _widgetsInterfaces;

    //</editor-fold>

    //<editor-fold desc="Public Methods">

    @NonNull
    public String getId() {
        return _stitchId;
    }

    public void setId(@NonNull String stitchId) {
        _stitchId = stitchId;
    }

    @Nullable
    public String getDisplayName() {
        return _displayName;
    }

    public void setDisplayName(@Nullable String displayName) {
        _displayName = displayName;
    }

    public boolean isDefault() {
        return _isDefault;
    }

    public void setDefault(boolean isDefault) {
        _isDefault = isDefault;
    }

    @Nullable
    public String getLocal() {
        return _locale;
    }

    public void setLocal(@Nullable String local) {
        _locale = local;
    }

    public boolean hasLocalisationsSwitch() {
        return _hasLocalisationsSwitch;
    }

    public void setHasLocalisationsSwitch(boolean hasLocalisationsSwitch) {
        _hasLocalisationsSwitch = hasLocalisationsSwitch;
    }

    @Nullable
    public String getKey() {
        return _key;
    }

    public void setKey(@Nullable String key) {
        _key = key;
    }

    @Nullable
    public List<StitchWidget> getWidgets() {
        return _widgets;
    }

    public void setWidgets(@Nullable List<StitchWidget> widgets) {
        _widgets = widgets;

        // Copies the widgets into a new list, so later adds or removes on the list passed in do
        // not show in getWidgetsInterface, though the widget objects are shared. Passing null
        // clears both lists.
        _widgetsInterfaces = _widgets != null ? new ArrayList<StitchWidgetInterface>(_widgets) : null;
    }

    @Nullable
    public List<StitchWidgetInterface> getWidgetsInterface() {
        return _widgetsInterfaces;
    }

    @NonNull
    @Override
    public String toString() {
        return "{Stitch - stitchId:" + _stitchId + "}";
    }

    @Override
    public boolean equals(Object o) {
        // Display name, the flags and the widgets are ignored, so Stitch objects with id s1, key
        // home and locale en are equal even when their display names differ.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Stitch stitch = (Stitch) o;

        if (_stitchId != null ? !_stitchId.equals(stitch._stitchId) : stitch._stitchId != null) return false;
        if (_key != null ? !_key.equals(stitch._key) : stitch._key != null) return false;
        return _locale != null ? _locale.equals(stitch._locale) : stitch._locale == null;

    }

    @Override
    public int hashCode() {
        // Combines the same three fields as equals so equal objects hash alike, with null adding
        // 0. For id s1 with key and locale null the result is "s1".hashCode() * 961.
        int result = _stitchId != null ? _stitchId.hashCode() : 0;
        result = 31 * result + (_key != null ? _key.hashCode() : 0);
        result = 31 * result + (_locale != null ? _locale.hashCode() : 0);
        return result;
    }

    public boolean isEmpty() {
        // Only key and display name are checked; id, locale and widgets are not. Key home with
        // display name "" gives true.
        return TextUtils.isEmpty(_key)
                || TextUtils.isEmpty(_displayName);
    }

    //</editor-fold>

}

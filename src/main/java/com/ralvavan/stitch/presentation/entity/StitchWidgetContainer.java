/*
 * Abstract base for widgets that hold child widgets; it extends the banner, so every container
 * also carries the parallax fields. The child ids are stored as one string column, while the id
 * list and the child widget objects are in-memory only and set separately. equals and hashCode add
 * only the id string to the inherited fields, so the lists play no part in equality.
 */
package com.ralvavan.stitch.presentation.entity;

import android.support.annotation.Nullable;

import com.ralvavan.stitch.presentation.entity.interfaces.StitchWidgetContainerInterface;
import com.j256.ormlite.field.DatabaseField;

import java.util.ArrayList;
import java.util.List;

/**
 * POJO containing the datas returned by the API for the root widget
 */
public abstract class StitchWidgetContainer extends StitchWidgetBanner implements StitchWidgetContainerInterface {
    /**
     * Field name for widget ids
     */
    public static final String WIDGET_ID_FIELD_NAME = "widgetIds";

    /**
     * ---------- Common attributes
     */
    @DatabaseField(columnName = WIDGET_ID_FIELD_NAME)
    protected String _widgetIDsString;

    /**
     * Filled by callers only; nothing here derives it from _widgetIDsString.
     */
    protected List<String> _widgetIds;

    protected List<StitchWidget> _widgets;

    @Nullable
    public String getWidgetIDsString() {
        return _widgetIDsString;
    }

    public void setWidgetIDsString(@Nullable String widgetIDsString) {
        _widgetIDsString = widgetIDsString;
    }

    public @Nullable List<String> getWidgetIds() {
        return _widgetIds;
    }

    public void setWidgetIds(@Nullable List<String> widgetIds) {
        _widgetIds = widgetIds;
    }

    @Override
    public @Nullable List<StitchWidget> getWidgets() {
        // Creates and keeps an empty list on first read, so this getter never returns null; after
        // setWidgets(null) the next call makes a fresh empty list. Subclasses that read _widgets
        // directly still see null until this runs or a list is set.
        if (_widgets == null) {
            _widgets = new ArrayList<>();
        }
        return _widgets;
    }

    public void setWidgets(@Nullable List<StitchWidget> widgets) {
        _widgets = widgets;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        StitchWidgetContainer that = (StitchWidgetContainer) o;

        return _widgetIDsString != null ? _widgetIDsString.equals(that._widgetIDsString) : that._widgetIDsString == null;

    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (_widgetIDsString != null ? _widgetIDsString.hashCode() : 0);
        return result;
    }
}

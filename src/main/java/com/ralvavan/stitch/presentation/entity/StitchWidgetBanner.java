/*
 * Holds a banner widget's data and maps it to the WidgetBanner table through ORMLite. The parallax
 * flag, the parallax element ids as one stored string and the parallax element HTML are columns,
 * while the id list exists only in memory. Setters just assign, so nothing here keeps the id list
 * and the id string in step. equals and hashCode build on the superclass versions and then add the
 * parallax fields, and other banner types extend this class the same way.
 */
package com.ralvavan.stitch.presentation.entity;

import android.support.annotation.Nullable;

import com.ralvavan.stitch.presentation.entity.interfaces.StitchWidgetBannerInterface;
import com.ralvavan.utils.CollectionsUtils;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.List;

/**
 * POJO containing datas returned by the API for banner class widgets.
 */
@DatabaseTable(tableName = StitchWidgetBanner.DB_TABLE_NAME)
public class StitchWidgetBanner extends StitchWidget implements StitchWidgetBannerInterface {

    /**
     * Serial version UID
     */
    private static final long serialVersionUID = -158514013640968226L;
    /**
     * DB TABLE NAME
     */
    public static final String DB_TABLE_NAME = "WidgetBanner";

    /**
     * Field name for parallax
     */
    public static final String HAS_PARALLAX_FIELD_NAME = "hasParallax";

    /**
     * Field name for parallax Element html
     */
    public static final String PARALLAX_ELEMENT_HTML_FIELD_NAME = "parallaxElementHtml";

    /**
     * Field name for parallax Element id
     */
    public static final String PARALLAX_ELEMENT_FIELD_NAME = "parallaxElementIds";

    @DatabaseField(columnName = HAS_PARALLAX_FIELD_NAME)
    protected boolean _hasParallax;

    /**
     * Not a database column, so a row loaded by ORMLite leaves it null until a caller sets it; it
     * is separate from _parallaxElementIdsString, and changing one does not touch the other.
     */
    private List<String> _parallaxElementIdList;

    @DatabaseField(columnName = PARALLAX_ELEMENT_FIELD_NAME)
    protected String _parallaxElementIdsString;

    @DatabaseField(columnName = PARALLAX_ELEMENT_HTML_FIELD_NAME)
    protected String _parallaxElementHtml;

    @Override
    public boolean hasParallax() {
        return _hasParallax;
    }

    public void setHasParallax(boolean hasParallax) {
        _hasParallax = hasParallax;
    }

    @Nullable
    public String getParallaxElementIdsString() {
        return _parallaxElementIdsString;
    }

    public void setParallaxElementIdsString(@Nullable String parallaxElementIdsString) {
        _parallaxElementIdsString = parallaxElementIdsString;
    }

    @Nullable
    @Override
    public List<String> getParallaxElementIdList() {
        return _parallaxElementIdList;
    }

    public void setParallaxElementIdList(@Nullable List<String> parallaxElementIdList) {
        _parallaxElementIdList = parallaxElementIdList;
    }

    @Nullable
    @Override
    public String getParallaxElementHtml() {
        return _parallaxElementHtml;
    }

    public void setParallaxElementHtml(@Nullable String parallaxElementHtml) {
        _parallaxElementHtml = parallaxElementHtml;
    }

    /**
     * Checks identity, then exact runtime class, then the superclass fields, then this class's
     * fields; because of the getClass test, a subclass instance such as a media banner is never
     * equal to a plain banner with the same values.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        StitchWidgetBanner that = (StitchWidgetBanner) o;

        if (_hasParallax != that._hasParallax) return false;
        // The id list counts as equal when both sides are null or empty, and hashCode follows
        // the same rule.
        if (!CollectionsUtils.equalsNullOrEmpty(_parallaxElementIdList, that.getParallaxElementIdList()))
            return false;
        // Plain null-safe comparison, so unlike the id list a null string and an empty string
        // differ here.
        if (_parallaxElementIdsString != null ? !_parallaxElementIdsString.equals(that._parallaxElementIdsString) : that._parallaxElementIdsString != null)
            return false;
        return _parallaxElementHtml != null ? _parallaxElementHtml.equals(that._parallaxElementHtml) : that._parallaxElementHtml == null;

    }

    /**
     * Folds each field into the superclass hash with factor 31; for example, with a super hash of
     * 7, an empty id list, parallax on and both strings null: 7*31+0=217, 217*31+1=6728,
     * 6728*31=208568, 208568*31=6465608.
     */
    @Override
    public int hashCode() {
        int result = super.hashCode();
        // A null list and an empty list both hash to 0, matching equals, which treats them alike.
        result = 31 * result + (_parallaxElementIdList != null && !_parallaxElementIdList.isEmpty() ? _parallaxElementIdList.hashCode() : 0);
        result = 31 * result + (_hasParallax ? 1 : 0);
        result = 31 * result + (_parallaxElementIdsString != null ? _parallaxElementIdsString.hashCode() : 0);
        result = 31 * result + (_parallaxElementHtml != null ? _parallaxElementHtml.hashCode() : 0);
        return result;
    }
}

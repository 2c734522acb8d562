/*
 * Holds a media banner's data for the WidgetMedia table, inheriting the banner's parallax fields
 * and adding whether the user can interact with the media and whether it may be cached. The
 * interaction flag is protected, so subclasses can write it directly, while the cache flag is
 * reachable only through its accessors. equals and hashCode add both flags to the banner's
 * versions.
 */
package com.ralvavan.stitch.presentation.entity;

import com.ralvavan.stitch.presentation.entity.interfaces.StitchWidgetMediaBannerInterface;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * POJO containing datas returned by the API for media banner widgets.
 */
@DatabaseTable(tableName = StitchWidgetMediaBanner.DB_TABLE_NAME)
public class StitchWidgetMediaBanner extends StitchWidgetBanner implements StitchWidgetMediaBannerInterface {

    private static final long serialVersionUID = -5240744701356838914L;
    /**
     * DB TABLE NAME
     */
    public static final String DB_TABLE_NAME = "WidgetMedia";

    /**
     * Field name for user interaction
     */
    public static final String USER_INTERACTION_FIELD_NAME = "userInteractionEnable";

    /**
     * Field name for cache enable
     */
    public static final String CACHE_ENABLE_FIELD_NAME = "cacheEnable";

    /**
     * If the media can be interacted with.
     */
    @DatabaseField(columnName = USER_INTERACTION_FIELD_NAME)
    protected boolean _userInteractionEnable;

    /**
     * If the media can be cached.
     */
    @DatabaseField(columnName = CACHE_ENABLE_FIELD_NAME)
    private boolean _cacheEnable;

    @Override
    public boolean isCacheEnable() {
        return _cacheEnable;
    }

    public void setCacheEnable(boolean cacheEnable) {
        _cacheEnable = cacheEnable;
    }

    @Override
    public boolean isUserInteractionEnable() {
        return _userInteractionEnable;
    }

    public void setUserInteractionEnable(boolean userInteractionEnable) {
        _userInteractionEnable = userInteractionEnable;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // Runs the banner comparison first, so the parallax flag, id list, id string and HTML must
        // also match.
        if (!super.equals(o)) return false;

        StitchWidgetMediaBanner that = (StitchWidgetMediaBanner) o;

        if (_userInteractionEnable != that._userInteractionEnable) return false;
        return _cacheEnable == that._cacheEnable;

    }

    @Override
    public int hashCode() {
        // Example with a banner hash of 2, interaction on and cache off: 2*31+1=63, then
        // 63*31+0=1953.
        int result = super.hashCode();
        result = 31 * result + (_userInteractionEnable ? 1 : 0);
        result = 31 * result + (_cacheEnable ? 1 : 0);
        return result;
    }
}

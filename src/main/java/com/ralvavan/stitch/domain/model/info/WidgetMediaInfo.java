/*
 * Adds active and cache flags, both false by default, to the fields of WidgetBannerInfo. The map
 * constructor reads them from the active and cache keys after the super constructor has run.
 */
package com.ralvavan.stitch.domain.model.info;

import android.content.Context;

import com.ralvavan.utils.CollectionsUtils;

import java.util.Map;

public class WidgetMediaInfo extends WidgetBannerInfo {

    // CONST
    private static final long serialVersionUID = 1L;

    static final String JSON_ACTIVE = "active";
    static final String JSON_CACHE = "cache";

    // FIELD
    private boolean _cache;
    /**
     * Protected so WidgetVideoInfo can read it when deriving loop and autoplay. Assigning it
     * directly in the constructor does not run any setActive override.
     */
    protected boolean _active;

    public WidgetMediaInfo() {
        super();
    }

    public WidgetMediaInfo(Context context, Map<String, Object> widgetMap) {
        super(context, widgetMap);

        if(widgetMap != null) {

            _active = CollectionsUtils.optBooleanFromMap(widgetMap, JSON_ACTIVE, false);
            _cache = CollectionsUtils.optBooleanFromMap(widgetMap, JSON_CACHE, false);
        }
    }

    // GETTER - SETTER
    public boolean isCache() {
        return _cache;
    }

    public void setCache(boolean cache) {
        this._cache = cache;
    }

    public boolean isActive() {
        return _active;
    }

    public void setActive(boolean active) {
        this._active = active;
    }

}

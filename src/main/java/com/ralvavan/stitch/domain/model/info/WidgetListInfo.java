/*
 * Adds list settings on top of the base widget fields: a label, an item limit with its on/off
 * flag, and a see-all flag. Both constructors set the same defaults, an empty label and both flags
 * true. The map constructor then reads the four keys, passing those defaults for absent keys.
 */
package com.ralvavan.stitch.domain.model.info;

import android.content.Context;

import com.ralvavan.utils.CollectionsUtils;

import java.util.Map;

public class WidgetListInfo extends WidgetInfo {

    // CONST
    private static final long serialVersionUID = 1L;

    static final String JSON_HAS_LIMIT = "hasLimit";
    static final String JSON_HAS_SEE_ALL_BUTTON = "hasSeeAllButton";
    static final String JSON_LABEL = "label";
    static final String JSON_LIMIT = "limit";

    // FIELD
    private boolean _hasLimit;
    private int _limit;
    private boolean _hasSeeAllButton;
    private String _label;

    public WidgetListInfo() {
        super();

        _label = "";
        _hasLimit = true;
        _hasSeeAllButton = true;
    }

    public WidgetListInfo(Context context, Map<String, Object> widgetMap) {
        super(context, widgetMap);

        // The map constructor calls super rather than this(), so the defaults are repeated here
        // and survive a null map.
        _label = "";
        _hasLimit = true;
        _hasSeeAllButton = true;

        if(widgetMap != null) {

            _hasSeeAllButton = CollectionsUtils.optBooleanFromMap(widgetMap, JSON_HAS_SEE_ALL_BUTTON, true);
            _hasLimit = CollectionsUtils.optBooleanFromMap(widgetMap, JSON_HAS_LIMIT, true);
            // The limit defaults to 0 and is stored whatever _hasLimit holds; nothing here ties
            // the two together.
            _limit = CollectionsUtils.optIntFromMap(widgetMap, JSON_LIMIT, 0);
            _label = CollectionsUtils.optStringFromMap(widgetMap, JSON_LABEL, "");
        }
    }

    // GETTER - SETTER
    public boolean hasLimit() {
        return _hasLimit;
    }

    public void setHasLimit(boolean hasLimit) {
        this._hasLimit = hasLimit;
    }

    public int getLimit() {
        return _limit;
    }

    public void setLimit(int limit) {
        this._limit = limit;
    }

    public boolean hasSeeAllButton() {
        return _hasSeeAllButton;
    }

    public void setHasSeeAllButton(boolean hasSeeAllButton) {
        this._hasSeeAllButton = hasSeeAllButton;
    }

    public String getLabel() {
        return _label;
    }

    public void setLabel(String label) {
        this._label = label;
    }
}

/*
 * Extends the widget data with parallax settings for a banner: an id list, its raw string form and
 * an html fragment for the element that moves. The hasParallax flag comes from the map but is
 * forced on whenever a parallaxedElement section exists. The two content setters also switch it
 * on, and none of them switch it off.
 */
package com.ralvavan.stitch.domain.model.info;

import android.content.Context;

import com.ralvavan.utils.CollectionsUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WidgetBannerInfo extends WidgetInfo {

    /* JSON --------------------------------------------------------------------------------------------------------------------------------- */
    static final String JSON_HAS_PARALLAX = "hasParallax";
    static final String JSON_PARALLAXED_ELEMENT = "parallaxedElement";
    static final String JSON_TEXT_HTML_TYPE = "text/html";
    static final String JSON_IMAGE_TYPE = "image";
    static final String JSON_VALUE = "value";

    /* SERIALIZATION UID -------------------------------------------------------------------------------------------------------------------- */
    private static final long serialVersionUID = 1L;

    /* WidgetBannerInfo ATTRIBUTES ---------------------------------------------------------------------------------------------------------- */
    private List<String> _parallaxedElementIds = new ArrayList<>();
    private boolean _hasParallax;
    private String _parallaxedElementIdsString = "";
    private String _parallaxedElementHtml = "";

    /* CONSTRUCTORS ------------------------------------------------------------------------------------------------------------------------- */
    public WidgetBannerInfo() {
        super();
    }

    public WidgetBannerInfo(Context context, Map<String, Object> bannerWidgetJsonMap) {
        super(context, bannerWidgetJsonMap);

        // A null map keeps the field defaults; the superclass constructor has already received the
        // same map.
        if (bannerWidgetJsonMap != null) {
            this._hasParallax = CollectionsUtils.optBooleanFromMap(bannerWidgetJsonMap, JSON_HAS_PARALLAX, false);
            Map<String, Object> parallaxedElementMap = CollectionsUtils.optHashMapFromMap(bannerWidgetJsonMap, JSON_PARALLAXED_ELEMENT, new HashMap<String, Object>());

            // An empty or missing parallaxedElement section leaves hasParallax as read from the
            // hasParallax entry.
            if (!parallaxedElementMap.isEmpty()) {
                String parallaxedContentType = CollectionsUtils.optStringFromMap(parallaxedElementMap, "type", "");
                if (parallaxedContentType.equals(JSON_IMAGE_TYPE)) {
                    // The value entry is read both as a list and as a string, and both are kept.
                    _parallaxedElementIds = CollectionsUtils.optStringListFromMap(parallaxedElementMap, JSON_VALUE, new ArrayList<String>());
                    _parallaxedElementIdsString = CollectionsUtils.optStringFromMap(parallaxedElementMap, JSON_VALUE, "");
                }

                // Types other than image and text/html are ignored, yet they still set the flag
                // below.
                if (parallaxedContentType.equals(JSON_TEXT_HTML_TYPE)) {
                    _parallaxedElementHtml = CollectionsUtils.optStringFromMap(parallaxedElementMap, JSON_VALUE, "");
                }
                // Set after the type checks, so it holds whether or not the type was recognised
                // and overrides a false hasParallax entry.
                this._hasParallax = true;
            }
        }
    }

    /* GETTERS & SETTERS -------------------------------------------------------------------------------------------------------------------- */
    public boolean hasParallax() {
        return this._hasParallax;
    }

    public void setHasParallax(boolean hasParallax) {
        this._hasParallax = hasParallax;
    }

    public List<String> getParallaxedElementIds() {
        return _parallaxedElementIds;
    }

    public void setParallaxedElementIds(List<String> parallaxedElementIds) {
        // Stored as given. A null or empty list leaves the flag unchanged rather than clearing it.
        this._parallaxedElementIds = parallaxedElementIds;

        if (this._parallaxedElementIds != null && !this._parallaxedElementIds.isEmpty()) {
            this._hasParallax = true;
        }
    }

    public String getParallaxedElementHtml() {
        return _parallaxedElementHtml;
    }

    public void setParallaxedElementHtml(String parallaxedElementHtml) {
        this._parallaxedElementHtml = parallaxedElementHtml;

        if (this._parallaxedElementHtml != null && !this._parallaxedElementHtml.isEmpty()) {
            this._hasParallax = true;
        }
    }

    public String getParallaxedElementIdsString() {
        return _parallaxedElementIdsString;
    }

    public void setParallaxedElementIdsString(String parallaxedElementIdsString) {
        // Unlike the other two content setters, this one does not touch the parallax flag.
        this._parallaxedElementIdsString = parallaxedElementIdsString;
    }
}

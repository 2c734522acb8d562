/*
 * Holds the parsed settings of one widget, built from a string-keyed map such as decoded JSON, and
 * serves as the serializable base for the widget subclasses. The no-argument constructor sets
 * non-null defaults for the strings, lists, map, content, type, target and render. The map
 * constructor calls it first and then overwrites fields from the keys named by the JSON_
 * constants, so a null map keeps every default. Type strings pass through getWidgetType, which
 * maps three alternate codes onto the enum. Background colors pass through getValidBackgroundColor
 * both when parsing and in setBackgroundColor. Sizes read from the map go through
 * Pixels.convertDipsToPixels, so stored heights and content sizes are in pixels.
 */
package com.ralvavan.stitch.domain.model.info;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;

import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.stitch.domain.utils.view.StitchUtils;
import com.ralvavan.utils.CollectionsUtils;
import com.ralvavan.utils.Logger;
import com.ralvavan.utils.LoggerInterface;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class WidgetInfo implements Serializable {

    // CONST
    private static final long serialVersionUID = 1L;
    static final String LOG_TAG = "WidgetInfo";

    /**
     * Keys read from the widget map. JSON_BANNER_RENDER is not a key but the default render name,
     * and it must match a WidgetRender constant because the constructor calls valueOf on it.
     */
    static final String JSON_ID = "id";
    static final String JSON_TYPE = "type";
    static final String JSON_IMAGES = "images";
    static final String JSON_REFERENCE = "reference";
    static final String JSON_REFERENCES = "references";
    static final String JSON_RENDER = "render";
    static final String JSON_TARGET = "target";
    static final String JSON_CONTENT = "content";
    static final String JSON_CONTENT_WIDTH = "width";
    static final String JSON_CONTENT_HEIGHT = "height";
    static final String JSON_STICKY = "sticky";
    static final String JSON_HIDDEN = "hidden";
    static final String JSON_BACKGROUND_COLOR = "backgroundColor";
    static final String JSON_HAS_BACKGROUND_COLOR = "hasBackgroundColor";
    static final String JSON_EXTRA_FIELDS = "extraFields";
    static final String JSON_BANNER_RENDER = "Banner";
    static final String JSON_HEIGHTS = "heights";

    // cc types
    private final static String VIDEO_TYPE_CC = "VIDEO";
    /**
     * These codes and the stitch names below are the pairs getWidgetType translates: VIDEO to
     * video, STORE_MODEL to stitchView, HTML_WEB to web. Each stitch name must equal a WidgetType
     * constant, since valueOf is called on it.
     */
    private final static String STORE_MODEL_TYPE_CC = "STORE_MODEL";
    private final static String HTML_WEB_TYPE_CC = "HTML_WEB";
    // stitch type
    private final static String VIDEO_TYPE_STITCH = "video";
    private final static String STITCH_VIEW_TYPE_STITCH = "stitchView";
    private final static String WEB_TYPE_STITCH = "web";

    /**
     * Prefix that getValidBackgroundColor adds when a color string lacks it.
     */
    private static final char FIRST_CHAR_HEXA_COLOR = '#';

    // ENUM
    public enum WidgetRender {
        List, Grid, Card, Banner, Pager, Native, Container
    }

    /**
     * Constant names must match the map's target strings exactly, since the map constructor
     * converts them with valueOf.
     */
    public enum WidgetTarget {
        _self, _blank
    }

    /**
     * valueOf is case-sensitive, so a map type string must match a constant's spelling exactly,
     * e.g. banner but not BANNER, unless it is one of the three translated codes.
     */
    public enum WidgetType {
        banner, video, web, stitchView, UNKNOWN, CATEGORY, FEATURED_ITEM, VIEW, ISSUE, TITLE, SUBSCRIPTION
    }

    // FIELD
    protected String _id;
    protected WidgetType _type;

    protected String _reference;

    /**
     * The string fields beside the references, images and extra fields are read from the same map
     * key as their collection: once as a string and once as a collection.
     */
    protected String _referencesString;
    protected List<String> _references;

    protected WidgetTarget _target;

    protected String _imagesString;
    protected List<String> _images;

    protected String _extraFieldsString;
    protected Map<String, Object> _extraFields;
    /**
     * Never read from the map; it stays 0 until setOrder is called.
     */
    private int _order;

    protected Content _content;

    // Specific render fields
    protected WidgetRender _render;

    /**
     * In pixels when set by the map constructor, where a value of 0 logs a debug warning.
     * _backgroundColor stays null after construction unless the map sets hasBackgroundColor.
     */
    protected int _height;
    protected String _backgroundColor;
    protected boolean _sticky;
    protected boolean _hidden;
    protected boolean _hasBackgroundColor;

    /**
     * Width and height of the widget content, in pixels when filled by the map constructor. Two
     * instances are equal when both sizes match, consistent with hashCode.
     */
    public static class Content implements Serializable {

        // FIELD
        private int _width;
        private int _height;

        // CONSTRUCTOR
        public Content() {
            this._width = 0;
            this._height = 0;
        }

        public Content(int width, int height) {
            this._width = width;
            this._height = height;
        }

        // GETTER - SETTER
        public int getWidth() {
            return _width;
        }

        public void setWidth(int width) {
            this._width = width;
        }

        public int getHeight() {
            return _height;
        }

        public void setHeight(int height) {
            this._height = height;
        }

        @Override
        public boolean equals(Object o) {
            // super.equals is identity here. The same instance returns true at once, and a
            // non-Content object returns false before any cast.
            boolean equals = super.equals(o);

            if (equals || !(o instanceof Content)) {
                return equals;
            }

            Content otherInstance = (Content) o;

            equals = _width == otherInstance._width && _height == otherInstance._height;

            return equals;
        }

        @Override
        public int hashCode() {
            // Usual 17/31 combining hash. For example, width 2 and height 3 give 31*(31*17+2)+3 =
            // 16402.
            int result = 17;
            result = 31 * result + _width;
            result = 31 * result + _height;
            return result;
        }

        @Override
        public String toString() {
            return "Content : width = " + _width + ", height = " + _height;
        }
    }

    /**
     * Leaves no collection or string null except _backgroundColor; render starts as Banner and
     * type as UNKNOWN.
     */
    protected WidgetInfo() {
        _id = "";
        _type = WidgetType.UNKNOWN;
        _reference = "";
        _references = new ArrayList<>();
        _referencesString = "";
        _target = WidgetTarget._self;
        _images = new ArrayList<>();
        _imagesString = "";
        _extraFields = new HashMap<>();
        _extraFieldsString = "";

        _content = new Content();

        _render = WidgetRender.Banner;
    }

    protected WidgetInfo(Context context, Map<String, Object> widgetMap) {
        // Defaults come first, so a null map keeps every value set there.
        this();

        if(widgetMap != null) {

            _id = CollectionsUtils.optStringFromMap(widgetMap, JSON_ID, "");

            _hasBackgroundColor = CollectionsUtils.optBooleanFromMap(widgetMap, JSON_HAS_BACKGROUND_COLOR, false);
            // The color is read only when hasBackgroundColor is true; otherwise it is null even if
            // a backgroundColor key is present.
            _backgroundColor = _hasBackgroundColor ? getValidBackgroundColor(CollectionsUtils.optStringFromMap(widgetMap, JSON_BACKGROUND_COLOR, null)) : null;
            // The height comes from StitchUtils.parseHeights, given the context and the whole map,
            // and is converted from dips to pixels.
            _height = Pixels.convertDipsToPixels(StitchUtils.parseHeights(context, widgetMap));

            if(_height == 0) {
                Logger.getInstance().log(LoggerInterface.Priority.DEBUG, LOG_TAG, "Warning " + LOG_TAG +
                        ": widget height is 0");
            }

            _extraFields = CollectionsUtils.optHashMapFromMap(widgetMap, JSON_EXTRA_FIELDS, new HashMap<String, Object>());
            _extraFieldsString = CollectionsUtils.optStringFromMap(widgetMap, JSON_EXTRA_FIELDS, "");

            _hidden = CollectionsUtils.optBooleanFromMap(widgetMap, JSON_HIDDEN, false);
            _sticky = CollectionsUtils.optBooleanFromMap(widgetMap, JSON_STICKY, false);

            String typeString = CollectionsUtils.optStringFromMap(widgetMap, JSON_TYPE, "UNKNOWN");
            // An unknown type string gives UNKNOWN.
            _type = getWidgetType(typeString);

            _reference = CollectionsUtils.optStringFromMap(widgetMap, JSON_REFERENCE, "");

            _references = CollectionsUtils.optStringListFromMap(widgetMap, JSON_REFERENCES, new ArrayList<String>());
            _referencesString = CollectionsUtils.optStringFromMap(widgetMap, JSON_REFERENCES, "");
            String targetString = CollectionsUtils.optStringFromMap(widgetMap, JSON_TARGET, WidgetTarget._self.name());
            // valueOf accepts only _self or _blank exactly, and any other target string throws
            // IllegalArgumentException out of this constructor. With the default passed above, an
            // absent key gives _self.
            _target = WidgetTarget.valueOf(targetString);
            _images = CollectionsUtils.optStringListFromMap(widgetMap, JSON_IMAGES, new ArrayList<String>());
            _imagesString = CollectionsUtils.optStringFromMap(widgetMap, JSON_IMAGES, "");
            // A fresh 0 by 0 Content, so an empty or absent content map leaves both sizes at 0.
            _content = new Content();

            HashMap<String, Object> mapContent = CollectionsUtils.optHashMapFromMap(widgetMap, JSON_CONTENT, new HashMap<String, Object>());

            if(!mapContent.isEmpty()) {
                // Each size is converted from dips to pixels; a width or height missing from a
                // nonempty content map gives 0.
                _content.setWidth(Pixels.convertDipsToPixels(CollectionsUtils.optIntFromMap(mapContent, JSON_CONTENT_WIDTH, 0)));
                _content.setHeight(Pixels.convertDipsToPixels(CollectionsUtils.optIntFromMap(mapContent, JSON_CONTENT_HEIGHT, 0)));
            }

            String renderString = CollectionsUtils.optStringFromMap(widgetMap, JSON_RENDER, JSON_BANNER_RENDER);

            // The render string must equal a WidgetRender constant name such as Banner or Grid, or
            // valueOf throws. The native and pager subclasses overwrite this value after the call.
            _render = WidgetRender.valueOf(renderString);
        }
    }

    /**
     * Maps the three alternate codes to their stitch names; otherwise it tries the string as a
     * constant name. Example: STORE_MODEL gives stitchView, web gives web, and Web gives UNKNOWN
     * through the caught exception.
     */
    private WidgetType getWidgetType(String widgetTypeString) {

        switch (widgetTypeString) {

            case VIDEO_TYPE_CC:

                return WidgetType.valueOf(VIDEO_TYPE_STITCH);

            case STORE_MODEL_TYPE_CC:

                return WidgetType.valueOf(STITCH_VIEW_TYPE_STITCH);

            case HTML_WEB_TYPE_CC:

                return WidgetType.valueOf(WEB_TYPE_STITCH);

            default:
                try {
                    return WidgetType.valueOf(widgetTypeString);
                } catch (IllegalArgumentException e) {
                    return WidgetType.UNKNOWN;
                }
        }
    }

    /**
     * Returns null or empty input unchanged. Otherwise it prefixes '#' when missing and checks the
     * result with Color.parseColor, replacing an unparseable value with white. Example: FF0000
     * becomes #FF0000 and passes; red becomes #red, fails and becomes #FFFFFF.
     */
    private String getValidBackgroundColor(String backgroundColor) {

        if (!TextUtils.isEmpty(backgroundColor)) {

            if (backgroundColor.charAt(0) != FIRST_CHAR_HEXA_COLOR) {
                backgroundColor = FIRST_CHAR_HEXA_COLOR + backgroundColor;
            }

            try {

                // Called only for its IllegalArgumentException; the parsed int is discarded and
                // the stored value stays a string.
                Color.parseColor(backgroundColor);
            }
            catch (IllegalArgumentException e) {

                /* Default background color if the provided one is invalid */
                backgroundColor = "#FFFFFF";
            }
        }

        return backgroundColor;
    }

    // GETTER - SETTER
    public String getId() {
        return _id;
    }

    public void setId(String id) {
        this._id = id;
    }

    public int getHeight() {
        return _height;
    }

    public void setHeight(int height) {
        this._height = height;
    }

    public String getBackgroundColor() {
        return _backgroundColor;
    }

    public void setBackgroundColor(String backgroundColor) {
        // Unlike the other setters this one validates its input, but it leaves _hasBackgroundColor
        // unchanged.
        this._backgroundColor = getValidBackgroundColor(backgroundColor);
    }

    public Map<String, Object> getExtraFields() {
        return _extraFields;
    }

    public void setExtraFields(Map<String, Object> extraFields) {
        this._extraFields = extraFields;
    }

    public boolean isSticky() {
        return this._sticky;
    }

    public void setSticky(boolean sticky) {
        this._sticky = sticky;
    }

    public boolean isHidden() {
        return _hidden;
    }

    public void setHidden(boolean hidden) {
        this._hidden = hidden;
    }

    public boolean hasBackgroundColor() {
        return _hasBackgroundColor;
    }

    public void setHasBackgroundColor(boolean hasBackgroundColor) {
        this._hasBackgroundColor = hasBackgroundColor;
    }

    public int getOrder() {
        return _order;
    }

    public void setOrder(int order) {
        this._order = order;
    }

    public Content getContent() {
        return _content;
    }

    public void setContent(Content content) {
        this._content = content;
    }

    public WidgetType getType() {
        return _type;
    }

    public void setType(WidgetType type) {
        this._type = type;
    }

    public String getReference() {
        return _reference;
    }

    public void setReference(String reference) {
        this._reference = reference;
    }

    public String getReferencesString() {
        return _referencesString;
    }

    public void setReferencesString(String referencesString) {
        this._referencesString = referencesString;
    }

    public List<String> getReferences() {
        return _references;
    }

    public void setReferences(List<String> references) {
        this._references = references;
    }

    public WidgetTarget getTarget() {
        return _target;
    }

    public void setTarget(WidgetTarget target) {
        this._target = target;
    }

    public List<String> getImages() {
        return _images;
    }

    public void setImages(List<String> images) {
        this._images = images;
    }

    public WidgetRender getRender() {
        return _render;
    }

    public void setRender(WidgetRender render) {
        this._render = render;
    }

    public String getImagesString() {
        return _imagesString;
    }

    public void setImagesString(String imagesString) {
        this._imagesString = imagesString;
    }

    public String getExtraFieldsString() {
        return _extraFieldsString;
    }

    public void setExtraFieldsString(String extraFieldsString) {
        this._extraFieldsString = extraFieldsString;
    }

    @Override
    public String toString() {

        // Extra fields can be set to null through setExtraFields, so the size is printed only when
        // the map exists.
        return "{WidgetInfo - id:" + _id +
                " height:" + _height +
                " type:" + _type +
                " metadata size:" + (_extraFields == null ? "null" : _extraFields.size()) + "}";
    }

}

/*
 * Holds a stitch's key, locale, display name, default flag and localisation-switch metadata, plus
 * a widget list that is set after construction. The id is derived from key and locale at
 * construction. That happens either from explicit arguments, where an empty key is rejected, or
 * from a parsed map, where the key is not checked.
 */
package com.ralvavan.stitch.domain.model.info;

import com.ralvavan.stitch.domain.model.info.exception.InvalidStitchKeyException;
import com.ralvavan.utils.CollectionsUtils;
import com.ralvavan.utils.JsonUtils;
import com.ralvavan.utils.types.StringUtils;

import java.util.List;
import java.util.Locale;
import java.util.Map;

public class StitchInfo {

    private static final String LOG_TAG = "StitchInfo";
    /* STITCH INFO JSON DECLARATION ------------------------------------------------------------------------------------------------------------ */
    static final String JSON_LOCALE = "locale";
    static final String JSON_DISPLAY_NAME = "displayName";
    static final String JSON_IS_DEFAULT = "isDefault";
    static final String JSON_KEY = "key";

    /* METADATAS JSON DECLARATION -------------------------------------------------------------------------------------------------------------- */
    static final String JSON_METADATA = "metadata";
    static final String JSON_HAS_LOCALIZATIONS_SWITCH = "hasLocalizationsSwitch";

    /**
     * Formed by joining key and locale with a space as separator; for example, key home and locale
     * fr give home fr. It is null only when the map constructor got a null map.
     */
    protected String _id;
    /**
     * The device's default language is the starting value, kept when no locale is given.
     */
    protected String _locale = Locale.getDefault().getLanguage();
    protected String _displayName = "";
    protected String _key = "";
    /**
     * Null until setWidgetInfoList is called, because neither constructor fills it.
     */
    protected List<WidgetInfo> _widgetInfoList;

    /* METADATAS ------------------------------------------------------------------------------------------------------------------------------- */
    protected boolean _default;
    protected boolean _hasLocalisationsSwitch;

    public StitchInfo(String stitchKey, String stitchLocale, boolean isDefault) {

        // Only this constructor enforces a key. A blank locale is tolerated and keeps the device
        // language.
        if(StringUtils.isNullOrEmpty(stitchKey))
            throw new InvalidStitchKeyException("StitchInfo: StitchKey is null or empty");

        this._key = stitchKey;

        if(!StringUtils.isNullOrEmpty(stitchLocale))
            this._locale = stitchLocale;

        // Computed after the locale fallback so the id carries the locale actually stored.
        this._id = generateStitchId(this._key, this._locale);

        this._displayName = "";
        this._default = isDefault;
        this._hasLocalisationsSwitch = false;
    }

    public StitchInfo(Map<String, Object> stitchInfo) {
        // A null map leaves every field at its initializer, including a null id.
        if (stitchInfo != null) {
            // Metadata arrives as a JSON string nested inside the map and is parsed separately. An
            // absent entry is parsed from an empty string.
            Map<String, Object> metadataMap = JsonUtils.dictionaryWithJsonString(CollectionsUtils.optStringFromMap(stitchInfo, JSON_METADATA, ""));
            this._hasLocalisationsSwitch = CollectionsUtils.optBooleanFromMap(metadataMap, JSON_HAS_LOCALIZATIONS_SWITCH, false);

            this._displayName = CollectionsUtils.optStringFromMap(stitchInfo, JSON_DISPLAY_NAME, "");
            this._default = CollectionsUtils.optBooleanFromMap(stitchInfo, JSON_IS_DEFAULT, false);
            this._locale = CollectionsUtils.optStringFromMap(stitchInfo, JSON_LOCALE, Locale.getDefault().getLanguage());

            // There is no emptiness check here: a missing key gives an empty key, and the id is
            // still built from it.
            this._key = CollectionsUtils.optStringFromMap(stitchInfo, JSON_KEY, "");

            this._id = generateStitchId(this._key, this._locale);
        }
    }

    public StitchInfo(String stitchKey, String stitchLocale) {
        // Delegates with isDefault set to false.
        this(stitchKey, stitchLocale, false);
    }

    public String getId() {
        return _id;
    }

    public String getLocale() {
        return _locale;
    }

    public void setLocale(String language) {
        // The id is not recomputed, so after this call getId still reflects the locale held at
        // construction.
        this._locale = language;
    }

    public boolean isDefault() {
        return _default;
    }

    public void setDefault(boolean isDefault) {
        this._default = isDefault;
    }

    public String getDisplayName() {
        return _displayName;
    }

    public void setDisplayName(String displayName) {
        this._displayName = displayName;
    }

    public String getKey() {
        return _key;
    }


    public List<WidgetInfo> getWidgetInfoList() {
        return _widgetInfoList;
    }

    public void setWidgetInfoList(List<WidgetInfo> widgetInfoList) {
        this._widgetInfoList = widgetInfoList;
    }

    @Override
    public String toString() {
        return "{StitchInfo - id:" + _id + " displayName:" + _displayName + " default:" + _default + " locale:" + _locale + "}";
    }

    private String generateStitchId(Object... strings) {
        return StringUtils.join(strings, " ");
    }

    public boolean hasLocalisationsSwitch() {
        return _hasLocalisationsSwitch;
    }

    public void setHasLocalisationsSwitch(boolean _hasLocalisationsSwitch) {
        this._hasLocalisationsSwitch = _hasLocalisationsSwitch;
    }
}

/*
 * Turns one featured-item map into a set of typed fields, doing all parsing once in the
 * constructor. Link and media sub-maps are read with fallbacks, so a missing section leaves its
 * type at none and its sources null, while an unrecognised media type throws. Image entries are
 * either a flat list of ids or per-device variants, and the Context is used only to choose one
 * variant for getImageSource. Apart from the enabled flag, which setEnabled can change later, no
 * field changes once the constructor returns.
 */
package com.ralvavan.stitch.domain.model.info;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;

import com.ralvavan.utils.CollectionsUtils;
import com.ralvavan.utils.Device;
import com.ralvavan.utils.types.StringUtils;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FeaturedItemInfo {
    /**
     * This is the caller's map itself, not a copy. getInfo exposes it, and later changes to it
     * show through getInfo but not in the fields already parsed.
     */
    private final Map<String, Object> _info;
    private final String _key;

    private final String _id, _publicIdentifier;
    /**
     * The only field with a setter. It starts from the enable entry, and is false when that entry
     * is absent.
     */
    private boolean _isEnabled;
    private final String _itemId;

    private final int _index;

    private final FeaturedItemLinkType _linkType;
    private final String _linkSrc;

    private final FeaturedItemMediaType _mediaType;
    /**
     * The parallax, media source and per-device image fields stay null unless the matching media
     * type or images shape is present in the map. Their getters then return null rather than empty
     * values.
     */
    private String _mediaSrc, _parallaxedElementIdsString, _parallaxBackgroundImageString, _parallaxedElementHtml,
            _imageSource, _imagePhoneLdSource, _imagePhoneHdSource, _imageTabletLdSource, _imageTabletHdSource, _imageIdsString;

    private List<String> _parallaxBackgroundImageList;
    private List<String> _parallaxedElementIdsList, _imageIdsList;

    private final Date _startDate, _endDate;

    /* Static Keys -------------------------------------------------------------------------------------------------------------------------- */
    static final String KEY_ID = "id";
    static final String KEY_PUBLIC_IDENTIFIER = "publicIdentifier";
    static final String KEY_ENABLE = "enable";
    static final String KEY_START_DATE = "startDate";
    static final String KEY_END_DATE = "endDate";
    static final String KEY_INDEX = "index";
    static final String KEY_MEDIA = "media";
    static final String KEY_ITEMID = "itemId";
    static final String KEY_LINK = "link";
    static final String KEY_IMAGES = "images";

    static final String KEY_IMAGE = "image";
    static final String KEY_NONE = "none";
    static final String KEY_TYPE = "type";
    static final String KEY_SRC = "src";
    static final String KEY_VALUE = "value";

    static final String KEY_TEXT_HTML = "text/html";

    /* Enumerations ------------------------------------------------------------------------------------------------------------------------- */
    public enum FeaturedItemLinkType {unknown, url, video, title, issue, category, custom, ave, none}

    public enum FeaturedItemMediaType {video, parallax, web, none}


    /**
     * Parses in a fixed order: scalar fields, link, media, images, the preferred image source,
     * then the dates. The image source step must come after the images step because it reads the
     * four per-device fields filled there.
     */
    public FeaturedItemInfo(@NonNull Context context, @NonNull String key, @NonNull Map<String, Object> info) {
        _info = info;
        _key = key;

        _id = CollectionsUtils.optStringFromMap(_info, KEY_ID, null);
        _publicIdentifier = CollectionsUtils.optStringFromMap(_info, KEY_PUBLIC_IDENTIFIER, null);
        _isEnabled = CollectionsUtils.optBooleanFromMap(_info, KEY_ENABLE, false);
        _itemId = CollectionsUtils.optStringFromMap(_info, KEY_ITEMID, null);
        _index = CollectionsUtils.optIntFromMap(_info, KEY_INDEX, 0);

        /* Link Parsing ----------------------------------------------------------------------------------------------------------------- */
        Map<String, Object> linkMap = CollectionsUtils.optHashMapFromMap(_info, KEY_LINK, new HashMap<String, Object>());
        // A type string that is not a constant name, including a case mismatch, maps to unknown;
        // a missing type falls back to "none".
        _linkType = parseLinkType(CollectionsUtils.optStringFromMap(linkMap, KEY_TYPE, KEY_NONE));
        _linkSrc = CollectionsUtils.optStringFromMap(linkMap, KEY_SRC, null);

        /* Media Parsing ---------------------------------------------------------------------------------------------------------------- */
        Map<String, Object> mediaMap = CollectionsUtils.optHashMapFromMap(_info, KEY_MEDIA, new HashMap<String, Object>());
        // An unknown media type string makes the constructor throw,
        // while a missing one yields none.
        _mediaType = FeaturedItemMediaType.valueOf(CollectionsUtils.optStringFromMap(mediaMap, KEY_TYPE, KEY_NONE));
        // Parallax media carries a src list, not a string: the first entry describes the
        // background and the second describes the element that moves over it.
        if (_mediaType.equals(FeaturedItemMediaType.parallax)) {
            List<HashMap<String, Object>> parallaxList = CollectionsUtils.optHashMapListFromMap(mediaMap, KEY_SRC, new ArrayList<HashMap<String, Object>>());
            // With fewer than two entries nothing is parsed and all parallax fields stay null.
            // Entries past the second are ignored.
            if (parallaxList.size() >= 2) {
                HashMap<String, Object> parallaxBackground = parallaxList.get(0);
                HashMap<String, Object> parallaxedElement = parallaxList.get(1);
                String parallaxedContentType = CollectionsUtils.optStringFromMap(parallaxBackground, KEY_TYPE, "");
                if (parallaxedContentType.equals(KEY_IMAGE)) {
                    // The same value entry is read twice, once as a list of strings and once as a
                    // single string, and both results are kept for the two getter forms.
                    _parallaxBackgroundImageList = CollectionsUtils.optStringListFromMap(parallaxBackground, KEY_VALUE, new ArrayList<String>());
                    _parallaxBackgroundImageString = CollectionsUtils.optStringFromMap(parallaxBackground, KEY_VALUE, null);
                }
                // The variable is reused for the second entry's type, so the checks below refer to
                // the parallaxed element, not the background.
                parallaxedContentType = CollectionsUtils.optStringFromMap(parallaxedElement, KEY_TYPE, "");
                if (parallaxedContentType.equals(KEY_IMAGE)) {
                    _parallaxedElementIdsList = CollectionsUtils.optStringListFromMap(parallaxedElement, KEY_VALUE, new ArrayList<String>());
                    _parallaxedElementIdsString = CollectionsUtils.optStringFromMap(parallaxedElement, KEY_VALUE, null);
                }

                // An html element leaves the id list and id string null, and an image element
                // leaves the html null. The html falls back to an empty string when its value is
                // missing.
                if (parallaxedContentType.equals(KEY_TEXT_HTML)) {
                    _parallaxedElementHtml = CollectionsUtils.optStringFromMap(parallaxedElement, KEY_VALUE, "");
                }
            }
        }

        // Video and web media share a plain string src. An empty or missing src leaves _mediaSrc
        // null instead of storing an empty string.
        if (_mediaType.equals(FeaturedItemMediaType.video) || (_mediaType.equals(FeaturedItemMediaType.web))) {
            String mediaSource = CollectionsUtils.optStringFromMap(mediaMap, KEY_SRC, "");
            if (!mediaSource.isEmpty()) {
                _mediaSrc = mediaSource;
            }
        }

        /* Images Parsing --------------------------------------------------------------------------------------------------------------- */
        List imageList = CollectionsUtils.optListFromMap(_info, KEY_IMAGES, new ArrayList<>());
        // Only the first element decides the shape: strings mean a plain id list, and maps mean
        // per-device variants. An empty list or any other element type leaves every image field
        // null.
        if (!imageList.isEmpty() && imageList.get(0) instanceof String) {
            // The parsed list is stored as it is, through an unchecked cast, without copying its
            // elements.
            _imageIdsList = (List<String>) imageList;
            _imageIdsString = CollectionsUtils.optStringFromMap(_info, KEY_IMAGES, null);
        } else if (!imageList.isEmpty() && imageList.get(0) instanceof Map) {
            for (Map<String, Object> image : (List<Map<String, Object>>) imageList) {
                String mediaSrc = CollectionsUtils.optStringFromMap(image, KEY_SRC, null);
                // Entries without a type are skipped and unrecognised type names are ignored. If
                // two entries share a type, the later one wins. Matching is case-sensitive, so
                // phone-hd does not match phone-HD.
                if (image.containsKey(KEY_TYPE)) {
                    String deviceType = CollectionsUtils.optStringFromMap(image, KEY_TYPE, "");
                    if (deviceType.contentEquals("phone-LD")) _imagePhoneLdSource = mediaSrc;
                    else if (deviceType.contentEquals("phone-HD")) _imagePhoneHdSource = mediaSrc;
                    else if (deviceType.contentEquals("tablet-LD")) _imageTabletLdSource = mediaSrc;
                    else if (deviceType.contentEquals("tablet-HD")) _imageTabletHdSource = mediaSrc;
                }
            }
        }

        /* Set Image Source Parsing ----------------------------------------------------------------------------------------------------- */
        int density = com.ralvavan.utils.Device.getDensity(context);
        // Picks one source by device class and density, and each order ends with the other device
        // class as a fallback. For example, a phone at 160 dpi, below DENSITY_HIGH (240), with
        // only phone-HD and tablet-LD entries gets phone-HD, because phone-LD is tried first and
        // is missing. A tablet at 320 dpi with only phone entries gets phone-HD before phone-LD.
        if (com.ralvavan.utils.Device.getDeviceType(context) == com.ralvavan.utils.Device.DeviceType.PHONE) {
            if (density >= DisplayMetrics.DENSITY_HIGH)
                _imageSource = StringUtils.firstNonNullOrEmpty(_imagePhoneHdSource, _imagePhoneLdSource, _imageTabletLdSource, _imageTabletHdSource);
            else
                _imageSource = StringUtils.firstNonNullOrEmpty(_imagePhoneLdSource, _imagePhoneHdSource, _imageTabletLdSource, _imageTabletHdSource);
        } else {
            // This branch covers every device type other than PHONE.
            if (density >= DisplayMetrics.DENSITY_HIGH)
                _imageSource = StringUtils.firstNonNullOrEmpty(_imageTabletHdSource, _imageTabletLdSource, _imagePhoneHdSource, _imagePhoneLdSource);
            else
                _imageSource = StringUtils.firstNonNullOrEmpty(_imageTabletLdSource, _imageTabletHdSource, _imagePhoneHdSource, _imagePhoneLdSource);
        }

        /* Date Parsing ----------------------------------------------------------------------------------------------------------------- */
        long startDateLong = CollectionsUtils.optLongFromMap(_info, KEY_START_DATE, -1);
        // -1 marks absence, so a stored timestamp of exactly -1 ms is also treated as no date. Any
        // other value is taken as milliseconds since the epoch.
        if (startDateLong != -1) {
            _startDate = new Date(startDateLong);
        } else {
            _startDate = null;
        }

        long endDateLong = CollectionsUtils.optLongFromMap(_info, KEY_END_DATE, -1);
        if (endDateLong != -1) {
            _endDate = new Date(endDateLong);
        } else {
            _endDate = null;
        }
    }

    /**
     * Catching IllegalArgumentException keeps a bad link type from aborting construction. The
     * media type is parsed without this guard.
     */
    private static FeaturedItemLinkType parseLinkType(String type) {
        try {
            return FeaturedItemLinkType.valueOf(type);
        } catch (IllegalArgumentException e) {
            return FeaturedItemLinkType.unknown;
        }
    }

    /* Getters & Setters -------------------------------------------------------------------------------------------------------------------- */
    public Map<String, Object> getInfo() {
        return _info;
    }

    /**
     * The featured item id.
     *
     * @return The id.
     */
    public String getId() {
        return _id;
    }

    /**
     * The featured item key.
     *
     * @return The key.
     */
    public String getKey() {
        return _key;
    }

    public String getPublicIdentifier() {
        return _publicIdentifier;
    }

    /**
     * Returns the internal Date itself, so a caller that calls setTime on it changes this item's
     * start date.
     */
    @SuppressFBWarnings("EI_EXPOSE_REP")
    public Date getStartDate() {
        return _startDate;
    }

    /**
     * The end date is shared with callers in the same way.
     */
    @SuppressFBWarnings("EI_EXPOSE_REP")
    public Date getEndDate() {
        return _endDate;
    }

    public int getIndex() {
        return _index;
    }

    public FeaturedItemLinkType getLinkType() {
        return _linkType;
    }

    public String getLinkSource() {
        return _linkSrc;
    }

    public FeaturedItemMediaType getMediaType() {
        return _mediaType;
    }

    public String getMediaSrc() {
        return _mediaSrc;
    }

    public List<String> getParallaxedElementIdsList() {
        // Null unless the media is parallax and its second entry is image-typed.
        return _parallaxedElementIdsList;
    }

    public List<String> getImageIdsList() {
        // Null when images are per-device maps or absent. The per-device getters below cover the
        // map shape.
        return _imageIdsList;
    }

    public String getParallaxedElementHtml() {
        return _parallaxedElementHtml;
    }

    public String getItemId() {
        return _itemId;
    }

    public boolean isEnabled() {
        return _isEnabled;
    }

    /**
     * Changes only the flag held here. The info map returned by getInfo keeps the original enable
     * value.
     */
    public void setEnabled(boolean isEnabled) {
        _isEnabled = isEnabled;
    }

    public String getImageSource() {
        // The device-appropriate choice is made once at construction and is not recomputed
        // afterwards.
        return _imageSource;
    }

    public String getPhoneLdImageSource() {
        return _imagePhoneLdSource;
    }

    public String getPhoneHdImageSource() {
        return _imagePhoneHdSource;
    }

    public String getTabletLdImageSource() {
        return _imageTabletLdSource;
    }

    public String getTabletHdImageSource() {
        return _imageTabletHdSource;
    }

    public String getParallaxedElementIdsString() {
        return _parallaxedElementIdsString;
    }

    public String getParallaxBackgroundImageString() {
        return _parallaxBackgroundImageString;
    }

    public String getImageIdsString() {
        return _imageIdsString;
    }

    public List<String> getParallaxBackgroundImageList() {
        return _parallaxBackgroundImageList;
    }
}

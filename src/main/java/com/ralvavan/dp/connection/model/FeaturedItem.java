/*
 * Builds a featured-item model from a loosely typed map. The constructor reads each known key,
 * turns values into text with String.valueOf and parses them, and falls back to defaults when a
 * value is missing or won't parse. It then resolves the nested link, media and image entries and
 * picks one image source for the current device type and screen density. Two private static
 * helpers map the link and media type strings to enums. After construction the object mostly just
 * holds data, apart from a few setters and a visibility flag whose setter passes the new value to
 * an optional listener.
 */
package com.ralvavan.dp.connection.model;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.ralvavan.utils.DeviceUtils;
import com.ralvavan.utils.StringUtils;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Represent a featured item.
 */
@Deprecated
public class FeaturedItem {

    /**
     * Keys looked up in the incoming map and in its nested link, media and image maps; every
     * lookup is an exact, case-sensitive match.
     */
    private static String ID_KEY = "id";
    private static String PUBLIC_ID_KEY = "publicIdentifier";
    private static String START_DATE_KEY = "startDate";
    private static String INDEX_KEY = "index";
    private static String LINK_KEY = "link";
    private static String MEDIA_KEY = "media";
    private static String ITEM_ID_KEY = "itemId";
    private static String ENABLE_KEY = "enable";
    private static String END_DATE_KEY = "endDate";
    private static String IMAGES_KEY = "images";
    /**
     * Values of an image entry's type field, each choosing one of the four per-resolution source
     * fields.
     */
    private static String RES_PHONE_LD = "phone-LD";
    private static String RES_PHONE_HD = "phone-HD";
    private static String RES_TABLET_LD = "tablet-LD";
    private static String RES_TABLET_HD = "tablet-HD";
    private static String TYPE_KEY = "type";
    private static String SRC_KEY = "src";
    /**
     * Strings recognised by determineLinkType; any other non-empty value maps to unknown.
     */
    private static String LINK_TYPE_URL = "url";
    private static String LINK_TYPE_VIDEO = "video";
    private static String LINK_TYPE_TITLE = "title";
    private static String LINK_TYPE_ISSUE = "issue";
    private static String LINK_TYPE_CUSTOM = "custom";
    private static String LINK_TYPE_AVE = "ave";
    private static String LINK_TYPE_NONE = "none";
    /**
     * The only media type string determineMediaType recognises.
     */
    private static String MEDIA_TYPE_VIDEO = "video";

    // Log tag
    private static String LOG_TAG = "FeaturedItem";

    /**
     * Callback that setIsVisible invokes with the value it has just stored; the item holds at most
     * one listener at a time.
     */
    public interface FeaturedItemListener {

        public void onFeaturedItemVisible(boolean isVisible);

    }

    @Deprecated
    public enum FeaturedItemLinkType {
        /**
         * unknown covers empty or unrecognised type text; none comes either from a missing link
         * map or from type text that is exactly "none".
         */
        unknown, url, video, title, issue, custom, ave, none
    }

    @Deprecated
    public enum FeaturedItemMediaType {
        /**
         * none is set only by the constructor when there is no media map; a type string of "none"
         * maps to unknown, because determineMediaType recognises only video.
         */
        unknown, video, none
    }

    private String _id;
    private String _publicIdentifier;

    private String _itemId;
    private boolean _isEnabled;

    /**
     * Not read from the map; it starts false and changes only through setIsVisible.
     */
    private boolean _isVisible;

    private Date _startDate;
    private Date _endDate;
    /**
     * Ordering value from the map, 0 when the key is missing or its value is not an integer.
     */
    private int _index;

    /**
     * Stays null when a link map exists but has no type key; becomes none when there is no link
     * map at all.
     */
    private FeaturedItemLinkType _linkType;
    private String _linkSrc;

    private FeaturedItemMediaType _mediaType;
    private String _mediaSrc;

    /**
     * Image chosen for this device during construction; the four fields below keep every
     * per-resolution candidate.
     */
    private String _imageSource;
    private String _imagePhoneLdSource;
    private String _imagePhoneHdSource;
    private String _imageTabletLdSource;
    private String _imageTabletHdSource;


    // Listener
    private FeaturedItemListener _featuredItemListener;

    // Infos
    private Map<String, Object> _infos;

    /**
     * Build an item with the jsonInfo
     *
     * @param featuredItemInfos
     */
    public FeaturedItem(Context context, Map<String, Object> featuredItemInfos) {

        // Assign infos
        _infos = featuredItemInfos;

        // Check if infos are present
        if (_infos == null)
            return;

        // A null map makes the constructor return early, which leaves every field at its Java
        // default, including null link and media types and a null image source.
        if (_infos.containsKey(ID_KEY))
            _id = String.valueOf(_infos.get(ID_KEY));

        if (_infos.containsKey(PUBLIC_ID_KEY))
            _publicIdentifier = String.valueOf(_infos.get(PUBLIC_ID_KEY));

        // Boolean.valueOf on the text form is true only for "true" in any letter case, so a value
        // such as "1" or "yes" leaves the item disabled.
        if (_infos.containsKey(ENABLE_KEY))
            _isEnabled = Boolean.valueOf(String.valueOf(_infos.get(ENABLE_KEY)));

        if (_infos.containsKey(ITEM_ID_KEY))
            _itemId = String.valueOf(_infos.get(ITEM_ID_KEY));

        _index = 0;
        // The value is parsed from its text form: "3" gives 3, while "abc" throws, the exception
        // is caught, and the index stays 0.
        if (_infos.containsKey(INDEX_KEY)) {
            try {
                _index = Integer.valueOf(String.valueOf(_infos.get(INDEX_KEY)));
            } catch (Exception e) {
                _index = 0;
            }
        }

        // If the stored value is not a Map, the cast throws, the error is logged, and link stays
        // null, which leads to the none link type below.
        Map<String, String> link = null;
        try {
            // Assign link if present
            if (_infos.containsKey(LINK_KEY))
                link = (Map<String, String>)_infos.get(LINK_KEY);
        } catch(Exception e) {
            Log.e(LOG_TAG, "error on link parse ("+_infos.get(LINK_KEY)+") : " + e.getMessage());
        }


        if (link != null) {

            if (link.containsKey(TYPE_KEY)) {
                // The type text goes through determineLinkType, so empty or unrecognised text
                // yields unknown.
                String linkType = link.get(TYPE_KEY).toString();
                _linkType = determineLinkType(linkType);
            }

            if (link.containsKey(SRC_KEY))
                _linkSrc = link.get(SRC_KEY).toString();

        } else {

            _linkType = FeaturedItemLinkType.none;

        }

        // Same pattern as the link: a value that is not a Map is logged, media stays null, and the
        // media type becomes none.
        Map<String, Object> media = null;
        try {
            // Assign media if present
            if (_infos.containsKey(MEDIA_KEY))
                media = (Map<String, Object>)_infos.get(MEDIA_KEY);
        } catch(Exception e) {
            Log.e(LOG_TAG, "error on media parse ("+_infos.get(MEDIA_KEY)+") : " + e.getMessage());
        }


        if (media != null) {

            // Here the type and src values are cast straight to String, so a non-String value
            // throws out of the constructor instead of being logged.
            if (media.containsKey(TYPE_KEY))
                _mediaType = determineMediaType((String)media.get(TYPE_KEY));

            if (media.containsKey(SRC_KEY))
                _mediaSrc = (String)media.get(SRC_KEY);

        } else {

            _mediaType = FeaturedItemMediaType.none;

        }

        List<Map<String, String>> images = null;
        try {
            // Assign images if present
            if (_infos.containsKey(IMAGES_KEY))
                images = (List<Map<String, String>>)_infos.get(IMAGES_KEY);
        } catch(Exception e) {
            Log.e(LOG_TAG, "error on images parse ("+_infos.get(IMAGES_KEY)+") : " + e.getMessage());
        }


        // Each entry fills the slot named by its type. A later entry with the same type overwrites
        // an earlier one, an entry with a type but no src sets its slot to null, and an entry with
        // no type is ignored.
        if (images != null && images.size() > 0) {

            for (Map<String, String> image : images) {

                if (image != null) {

                    String src = null;

                    // Check src
                    if (image.containsKey(SRC_KEY))
                        src = image.get(SRC_KEY);

                    if (image.containsKey(TYPE_KEY)) {

                        if (image.get(TYPE_KEY).contentEquals(RES_PHONE_LD)) {
                            _imagePhoneLdSource = src;
                        }

                        if (image.get(TYPE_KEY).contentEquals(RES_PHONE_HD)) {
                            _imagePhoneHdSource = src;
                        }

                        if (image.get(TYPE_KEY).contentEquals(RES_TABLET_LD)) {
                            _imageTabletLdSource = src;
                        }

                        if (image.get(TYPE_KEY).contentEquals(RES_TABLET_HD)) {
                            _imageTabletHdSource = src;
                        }

                    }

                }

            }

        }

        // The four slots must be filled before this point, because the selection below only reads
        // them.
        int screenDPI = DeviceUtils.getDensity(context);

        // Device type
        DeviceUtils.DeviceType deviceType = DeviceUtils.getDeviceType(context);

        // DPI
        if (deviceType == DeviceUtils.DeviceType.PHONE) {

            // On phones at density 240 or above, the candidates are passed in the order phone HD,
            // phone LD, tablet LD, tablet HD; below 240 the two phone sources swap places.
            if (screenDPI >= 240) {

                // HD
                _imageSource = StringUtils.firstNonNullOrEmpty(_imagePhoneHdSource, _imagePhoneLdSource, _imageTabletLdSource, _imageTabletHdSource);

            } else {

                // LD
                _imageSource = StringUtils.firstNonNullOrEmpty(_imagePhoneLdSource, _imagePhoneHdSource, _imageTabletLdSource, _imageTabletHdSource);

            }

        } else {

            // Any device type other than PHONE passes the tablet sources first: tablet HD then LD
            // at 240 or above, tablet LD then HD below it, each followed by phone HD and then
            // phone LD.
            if (screenDPI >= 240) {

                // HD
                _imageSource = StringUtils.firstNonNullOrEmpty(_imageTabletHdSource, _imageTabletLdSource, _imagePhoneHdSource, _imagePhoneLdSource);

            } else {

                // LD
                _imageSource = StringUtils.firstNonNullOrEmpty(_imageTabletLdSource, _imageTabletHdSource, _imagePhoneHdSource, _imagePhoneLdSource);

            }

        }

        // -1 means no date, so a missing key or a value that doesn't parse as a long leaves
        // _startDate null, and a stored value of exactly -1 is treated the same way. Any other
        // number is used directly as milliseconds since the epoch.
        long startDate = -1;
        if (_infos.containsKey(START_DATE_KEY)) {

            try {

                startDate = Long.valueOf(String.valueOf(_infos.get(START_DATE_KEY)));

            } catch (Exception e) {
                startDate = -1;
            }

        }

        if (startDate != -1)
            _startDate = new Date(startDate);

        // Same rules as the start date: -1, a missing key or an unparsable value leaves _endDate
        // null.
        long endDate = -1;
        if (_infos.containsKey(END_DATE_KEY)) {

            try {

                endDate = Long.valueOf(String.valueOf(_infos.get(END_DATE_KEY)));

            } catch (Exception e) {
                endDate = -1;
            }

        }

        if (endDate != -1)
            _endDate = new Date(endDate);

    }

    /**
     * Compares the text case-sensitively against each known string in separate ifs; at most one
     * can match, so their order does not matter. Null, empty and unmatched text all give unknown,
     * so "URL" gives unknown.
     */
    private static FeaturedItemLinkType determineLinkType(String linkType) {

        FeaturedItemLinkType type = FeaturedItemLinkType.unknown;

        if (!TextUtils.isEmpty(linkType)) {

            if (linkType.contentEquals(LINK_TYPE_URL))
                type = FeaturedItemLinkType.url;

            if (linkType.contentEquals(LINK_TYPE_VIDEO))
                type = FeaturedItemLinkType.video;

            if (linkType.contentEquals(LINK_TYPE_TITLE))
                type = FeaturedItemLinkType.title;

            if (linkType.contentEquals(LINK_TYPE_ISSUE))
                type = FeaturedItemLinkType.issue;

            if (linkType.contentEquals(LINK_TYPE_CUSTOM))
                type = FeaturedItemLinkType.custom;

            if (linkType.contentEquals(LINK_TYPE_AVE))
                type = FeaturedItemLinkType.ave;

            if (linkType.contentEquals(LINK_TYPE_NONE))
                type = FeaturedItemLinkType.none;

        }

        return type;

    }

    /**
     * Only the exact text "video" gives video; everything else, including null, empty and "none",
     * gives unknown.
     */
    private static FeaturedItemMediaType determineMediaType(String mediaType) {

        FeaturedItemMediaType type = FeaturedItemMediaType.unknown;

        if (!TextUtils.isEmpty(mediaType)) {

            if (mediaType.contentEquals(MEDIA_TYPE_VIDEO))
                type = FeaturedItemMediaType.video;

        }

        return type;

    }

    /**
     * Returns the same map object passed to the constructor, so later changes to it show up here
     * but not in the fields already parsed from it.
     */
    public Map<String, Object> getInfos() {
        return _infos;
    }

    public String getId() {
        return _id;
    }

    public String getPublicIdentifier() {
        return _publicIdentifier;
    }

    public Date getStartDate() {
        return _startDate;
    }

    public Date getEndDate() {
        return _endDate;
    }

    public int getIndex() {
        return _index;
    }

    /**
     * Setters change only the stored field; nothing is re-derived from the map.
     */
    public void setIndex(int index) {
        _index = index;
    }

    public FeaturedItemLinkType getLinkType() {
        return _linkType;
    }

    public void setLinkType(FeaturedItemLinkType linkType) {
        _linkType = linkType;
    }

    public String getLinkSource() {
        return _linkSrc;
    }

    public FeaturedItemMediaType getMediaType() {
        return _mediaType;
    }

    public void setMediaType(FeaturedItemMediaType mediaType) {
        _mediaType = mediaType;
    }

    public String getMediaSrc() {
        return _mediaSrc;
    }

    public String getItemId() {
        return _itemId;
    }

    public boolean isEnabled() {
        return _isEnabled;
    }

    public void setEnabled(boolean isEnabled) {
        _isEnabled = isEnabled;
    }

    public String getImageSource() { return _imageSource; }

    /**
     * Overrides the density-based choice; the per-resolution getters below keep returning the
     * parsed values.
     */
    public void setImageSource(String imageSource) {
        _imageSource = imageSource;
    }

    public String getPhoneLdImageSource() { return _imagePhoneLdSource; }

    public String getPhoneHdImageSource() { return _imagePhoneHdSource; }

    public String getTabletLdImageSource() { return _imageTabletLdSource; }

    public String getTabletHdImageSource() { return _imageTabletHdSource; }

    // Set a featuredItemListener
    public void setFeaturedItemListener(FeaturedItemListener featuredItemListener) {
        // Replaces any previous listener; passing null stops notifications.
        _featuredItemListener = featuredItemListener;
    }

    // Sets the visibility and notifies the listener
    public void setIsVisible(boolean isVisible) {
        // The value is stored before notifying, so a listener that calls isVisible sees the new
        // value. The listener is called on every call, even when the value is unchanged, and on
        // the caller's thread.
        _isVisible = isVisible;
        performIsVisible();
    }

    public boolean isVisible() {
        return _isVisible;
    }

    /**
     * Notify the listener of the current visibility
     */
    private void performIsVisible() {

        // With no listener set, the call only stores the value.
        if (_featuredItemListener != null)
            _featuredItemListener.onFeaturedItemVisible(_isVisible);

    }

}

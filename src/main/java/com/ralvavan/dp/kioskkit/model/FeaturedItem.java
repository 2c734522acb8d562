/*
 * FeaturedItem is the ORMLite row for one featured item, filled either from a FeaturedItemInfo
 * domain object or by ORMLite through the no-arg constructor when a row is read. Scalar values map
 * straight to columns. The three id lists are stored only as JSON-array text, and a list copy is
 * rebuilt from that text on first access and then cached. The free-form info map travels inside a
 * nested serializable holder written to a single column. For the background image, a single image
 * source takes priority over the parsed image id list.
 */
package com.ralvavan.dp.kioskkit.model;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.ralvavan.stitch.domain.model.info.FeaturedItemInfo;
import com.ralvavan.stitch.domain.model.info.FeaturedItemInfo.FeaturedItemLinkType;
import com.ralvavan.stitch.domain.model.info.FeaturedItemInfo.FeaturedItemMediaType;
import com.ralvavan.utils.JsonUtils;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@DatabaseTable(tableName = FeaturedItem.DB_TABLE_NAME)
public class FeaturedItem implements Serializable {

    /**
     * A fixed serialVersionUID lets Java serialization read blobs written before compatible
     * changes to this class.
     */
    private static final long serialVersionUID = 1L;

    /** Standard database Field names **/
    public static final String ID_FIELD_NAME = "id";
    public static final String KEY_FIELD_NAME = "key";
    public static final String ITEM_ID_FIELD_NAME = "item_id";
    /**
     * This column name contains a space, so any raw SQL that names it has to quote it.
     */
    public static final String PUBLIC_IDENTIFIER_FIELD_NAME = "public identifier";
    public static final String START_DATE_FIELD_NAME = "start_date";
    public static final String END_DATE_FIELD_NAME = "end_date";
    public static final String INDEX_FIELD_NAME = "index";
    public static final String ENABLED_FIELD_NAME = "enabled";
    public static final String LINK_TYPE_FIELD_NAME = "link_type";
    public static final String LINK_SOURCE_FIELD_NAME = "link_source";
    public static final String MEDIA_TYPE_FIELD_NAME = "media_type";
    public static final String MEDIA_SOURCE_FIELD_NAME = "media_source";
    public static final String IMAGE_IDS_FIELD_NAME = "imageIds";
    public static final String PARALLAX_BACKGROUND_FIELD_NAME = "parallaxedBackgroundIds";
    public static final String PARALLAX_ELEMENT_FIELD_NAME = "parallaxElementIds";
    public static final String PARALLAX_ELEMENT_HTML_FIELD_NAME = "parallaxElementHtml";
    public static final String DATA_FIELD_NAME = "data";

    public static final String IMAGE_SOURCE_FIELD_NAME = "image_source";
    public static final String IMAGE_PHONE_LD_SOURCE_FIELD_NAME = "image_phone_ld_source";
    public static final String IMAGE_PHONE_HD_SOURCE_FIELD_NAME = "image_phone_hd_source";
    public static final String IMAGE_TABLET_LD_SOURCE_FIELD_NAME = "image_tablet_ld_source";
    public static final String IMAGE_TABLET_HD_SOURCE_FIELD_NAME = "image_tablet_hd_source";


    public static final String INTERNAL_ID_FIELD_NAME = "internalId";

    /** Database table name **/
    public static final String DB_TABLE_NAME = "FeaturedItem";

    /**
     * String primary key taken from the info's id; the no-arg constructor leaves it empty until
     * ORMLite fills it from the row.
     */
    @DatabaseField(columnName = ID_FIELD_NAME, id = true, dataType = DataType.STRING)
    protected String _id;

    /**
     * Written with Java serialization, so the holder and every value placed in its map must be
     * Serializable or the write fails.
     */
    @DatabaseField(columnName = DATA_FIELD_NAME, dataType = DataType.SERIALIZABLE)
    private InfoSerializable _infos;

    @DatabaseField(columnName = KEY_FIELD_NAME, dataType = DataType.STRING)
    protected String _key;

    @DatabaseField(columnName = ITEM_ID_FIELD_NAME, dataType = DataType.STRING)
    protected String _itemId;

    @DatabaseField(columnName = PUBLIC_IDENTIFIER_FIELD_NAME, dataType = DataType.STRING)
    protected String _publicIdentifier;

    @DatabaseField(columnName = START_DATE_FIELD_NAME, dataType = DataType.DATE)
    protected Date _startDate;

    @DatabaseField(columnName = END_DATE_FIELD_NAME, dataType = DataType.DATE)
    protected Date _endDate;

    @DatabaseField(columnName = INDEX_FIELD_NAME, dataType = DataType.INTEGER)
    protected int _index;

    @DatabaseField(columnName = ENABLED_FIELD_NAME, dataType = DataType.BOOLEAN)
    protected boolean _isEnabled;

    /**
     * ENUM_STRING stores the constant's name, so renaming a FeaturedItemLinkType constant leaves
     * older rows unreadable.
     */
    @DatabaseField(columnName = LINK_TYPE_FIELD_NAME, dataType = DataType.ENUM_STRING)
    protected FeaturedItemLinkType _linkType;

    @DatabaseField(columnName = LINK_SOURCE_FIELD_NAME, dataType = DataType.STRING)
    protected String _linkSrc;

    @DatabaseField(columnName = MEDIA_TYPE_FIELD_NAME, dataType = DataType.ENUM_STRING)
    protected FeaturedItemMediaType _mediaType;

    @DatabaseField(columnName = MEDIA_SOURCE_FIELD_NAME, dataType = DataType.STRING)
    protected String _mediaSrc;

    /**
     * Only the string below is a column; this list is not persisted and is rebuilt from the string
     * after a load.
     */
    private List<String> _imageIdsList;
    @DatabaseField(columnName = IMAGE_IDS_FIELD_NAME, dataType = DataType.STRING)
    private String _imageIdsString;

    private List<String> _parallaxedBackgroundIdList;
    @DatabaseField(columnName = PARALLAX_BACKGROUND_FIELD_NAME, dataType = DataType.STRING)
    private String _parallaxedBackgroundIdsString;

    private List<String> _parallaxedElementIdsList;
    @DatabaseField(columnName = PARALLAX_ELEMENT_FIELD_NAME, dataType = DataType.STRING)
    private String _parallaxedElementIdsString;

    @DatabaseField(columnName = PARALLAX_ELEMENT_HTML_FIELD_NAME, dataType = DataType.STRING)
    private String _parallaxedElementHtml;

    @DatabaseField(columnName = IMAGE_SOURCE_FIELD_NAME, dataType = DataType.STRING)
    protected String _imageSource;

    @DatabaseField(columnName = IMAGE_PHONE_LD_SOURCE_FIELD_NAME, dataType = DataType.STRING)
    protected String _imagePhoneLdSource;

    @DatabaseField(columnName = IMAGE_PHONE_HD_SOURCE_FIELD_NAME, dataType = DataType.STRING)
    protected String _imagePhoneHdSource;

    @DatabaseField(columnName = IMAGE_TABLET_LD_SOURCE_FIELD_NAME, dataType = DataType.STRING)
    protected String _imageTabletLdSource;

    @DatabaseField(columnName = IMAGE_TABLET_HD_SOURCE_FIELD_NAME, dataType = DataType.STRING)
    protected String _imageTabletHdSource;

    public FeaturedItem() {
        // No-arg constructor used by ORMLite
        _id = "";
        // Gives the holder an empty map so it is not null before ORMLite overwrites the column
        // value.
        _infos = new InfoSerializable();
    }

    public FeaturedItem(@NonNull FeaturedItemInfo item) {
        // This calls Object's constructor, not this(), so the no-arg defaults do not run and every
        // field comes from the info below.
        super();
        _id = item.getId();
        _key = item.getKey();
        _itemId = item.getItemId();
        _publicIdentifier = item.getPublicIdentifier();
        _startDate = item.getStartDate();
        _endDate = item.getEndDate();
        _index = item.getIndex();
        _isEnabled = item.isEnabled();
        _linkType = item.getLinkType();
        _linkSrc = item.getLinkSource();
        _mediaType = item.getMediaType();
        _mediaSrc = item.getMediaSrc();
        // List and string are both copied as given; if the info's list is null, the getter later
        // parses the copied string instead.
        _imageIdsList = item.getImageIdsList();
        _imageIdsString = item.getImageIdsString();
        _parallaxedBackgroundIdList = item.getParallaxBackgroundImageList();
        _parallaxedBackgroundIdsString = item.getParallaxBackgroundImageString();
        _parallaxedElementIdsList = item.getParallaxedElementIdsList();
        _parallaxedElementIdsString = item.getParallaxedElementIdsString();
        _parallaxedElementHtml = item.getParallaxedElementHtml();
        _imageSource = item.getImageSource();
        _imagePhoneLdSource = item.getPhoneLdImageSource();
        _imagePhoneHdSource = item.getPhoneHdImageSource();
        _imageTabletLdSource = item.getTabletLdImageSource();
        _imageTabletHdSource = item.getTabletHdImageSource();

        // A fresh holder is created per item, but setData keeps the info's map reference, so later
        // changes to that map show here; a null map is stored as null.
        _infos = new InfoSerializable();
        _infos.setData(item.getInfo());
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

    public void setIndex(int index) {
        this._index = index;
    }

    public FeaturedItemLinkType getLinkType() {
        return _linkType;
    }

    public void setLinkType(FeaturedItemLinkType linkType) {
        this._linkType = linkType;
    }

    public String getLinkSource() {
        return _linkSrc;
    }

    public FeaturedItemMediaType getMediaType() {
        return _mediaType;
    }

    public void setMediaType(FeaturedItemMediaType mediaType) {
        this._mediaType = mediaType;
    }

    public String getMediaSrc() {
        return _mediaSrc;
    }

    /**
     * Returns the image ids, parsing the stored JSON array text on first call and caching the
     * list. An empty string or the literal text "null" (any case) gives an empty list rather than
     * a parse. The string is kept, so the stored column keeps the ids.
     */
    public List<String> getImageIdsList() {
        // The parse runs once, because the cached list makes later calls skip it. Callers get that
        // same instance, so changing the returned list changes what later calls see. The stored
        // string is not rewritten, so those edits are not persisted.
        if (_imageIdsList == null) {
            // Example: "" or "NULL" gives a new empty list; any other text, such as ["a","b"], is
            // passed to JsonUtils, whose result becomes the cache.
            if (!TextUtils.isEmpty(_imageIdsString) && !_imageIdsString.equalsIgnoreCase("null")) {
                _imageIdsList = JsonUtils.createListFromJsonArray(_imageIdsString);
            } else {
                _imageIdsList = new ArrayList<>();
            }
        }
        return _imageIdsList;
    }

    /**
     * Same lazy parse and caching as getImageIdsList, applied to the parallaxed element id text.
     */
    public List<String> getParallaxedElementIdsList() {
        if (_parallaxedElementIdsList == null) {
            if (!TextUtils.isEmpty(_parallaxedElementIdsString) && !_parallaxedElementIdsString.equalsIgnoreCase("null")) {
                _parallaxedElementIdsList = JsonUtils.createListFromJsonArray(_parallaxedElementIdsString);
            } else {
                _parallaxedElementIdsList = new ArrayList<>();
            }
        }
        return _parallaxedElementIdsList;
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

    public void setEnabled(boolean b) {
        _isEnabled = b;
    }

    /**
     * The single image source is still the first choice in getBackgroundImageList and the input
     * for getImageIdFromImageSource.
     */
    @Deprecated
    public String getImageSource() {
        return _imageSource;
    }

    @Deprecated
    public void setImageSource(String source) {
        _imageSource = source;
    }

    /**
     * Example: with _imageSource "x", each call returns a new one-element list ["x"], and the id
     * list is ignored. With it null or "", the result is the shared cached id list from
     * getImageIdsList.
     */
    public List<String> getBackgroundImageList() {
        if (!TextUtils.isEmpty(_imageSource)) {
            List<String> list = new ArrayList<>();
            list.add(_imageSource);
            return list;
        } else {
            return getImageIdsList();
        }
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

    /**
     * Reads the "id" query parameter of the image source as a URI. A source whose query is id=42
     * gives "42". A source without that parameter, or an empty or null source, gives null.
     */
    public String getImageIdFromImageSource() {
        String result = null;
        if(!TextUtils.isEmpty(_imageSource)) {
            Uri myUri = Uri.parse(_imageSource);
            result = myUri.getQueryParameter("id");
        }
        return result;
    }

    /**
     * Same lazy parse as the other id lists; the source string is kept after parsing, so both
     * fields stay filled.
     */
    public List<String> getParallaxedBackgroundIdList() {
        if (_parallaxedBackgroundIdList == null) {
            // Only an empty string or the text "null" in any case counts as no ids; any other text
            // goes to the JSON parser.
            if (!TextUtils.isEmpty(_parallaxedBackgroundIdsString) && !_parallaxedBackgroundIdsString.equalsIgnoreCase("null")) {
                _parallaxedBackgroundIdList = JsonUtils.createListFromJsonArray(_parallaxedBackgroundIdsString);
            } else {
                _parallaxedBackgroundIdList = new ArrayList<>();
            }
        }
        return _parallaxedBackgroundIdList;
    }

    @NonNull
    @Override
    public String toString() {
        // Only the id is printed, so two items with the same id print the same text.
        return "{" + FeaturedItem.class.getSimpleName() + " - id:" + _id + "}";
    }

    /**
     * Wraps the untyped info map so it can be stored through the single SERIALIZABLE column of the
     * outer class.
     */
    protected static class InfoSerializable implements Serializable {

        private static final long serialVersionUID = 1L;

        /**
         * Starts as an empty HashMap, so a holder built with the no-arg constructor never returns
         * null until setData is given null.
         */
        private Map<String, Object> _data = new HashMap<>();

        public InfoSerializable() {
        }

        public Map<String, Object> getData() {
            return _data;
        }

        /**
         * Keeps the caller's map itself, not a copy, and accepts null.
         */
        public void setData(Map<String, Object> mapFromJsonObject) {
            _data = mapFromJsonObject;
        }
    }
}

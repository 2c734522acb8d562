/*
 * Describes one content source: where it lives, its format, the screen it targets, its file parts
 * and the hashes that identify it. An instance is filled by the no-argument constructor with
 * defaults, by copying another instance, or by parseInfo from a string-keyed map. parseInfo maps
 * each text value onto a nested enum through that enum's parse method. It also builds the ordered
 * part list and derives the UBIH hash from the group id, content id and source hash, so that hash
 * matches only the fields read in the same call.
 */
package com.ralvavan.dp.connection.model;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.ralvavan.utils.CollectionsUtils;
import com.ralvavan.utils.crypto.MD5;
import com.ralvavan.utils.zave.ZavePart;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SourceInfo implements Serializable
{


    private static final long serialVersionUID = -6269226345399473104L;

    public static enum SourceOrigin
    {
        SOURCES, WEB, OPENBOOK;
        /**
         * Size is a literal equal to the number of constants, three here; the same holds in each
         * enum below, and it must be edited along with the list.
         */
        public static final int Size = 3;

        /**
         * Any text other than the two exact upper-case names, null included, gives SOURCES.
         */
        public static SourceOrigin parse(String s)
        {
            if ("OPENBOOK".equals(s))
                return OPENBOOK;
            if ("WEB".equals(s))
                return WEB;
            return SOURCES;
        }
    }

    public enum SourceType
    {
        CONTENT, PREVIEW;
        public static final int Size = 2;

        public static SourceType parse(String s)
        {
            // Only the exact text "PREVIEW" selects PREVIEW; anything else, null included, is
            // CONTENT.
            if ("PREVIEW".equals(s))
                return PREVIEW;
            return CONTENT;
        }
    }

    public enum SourceKind
    {
        SINGLE_PART, MULTI_PART;
        public static final int Size = 2;

        public static SourceKind parse(String s)
        {
            // Only the exact text "MULTI_PART" selects MULTI_PART; anything else is SINGLE_PART.
            if ("MULTI_PART".equals(s))
                return MULTI_PART;
            return SINGLE_PART;
        }
    }

    public enum SourceFormatType
    {
        AVEMAG, AVEPDF, UNKNOW, AVECOMICS, AVECOMICSANIMATED, AVEEPUB,EPUB;
        public static final int Size = 7;

        /**
         * Matching is exact and case-sensitive on lower-case names, so "AVEPDF" gives UNKNOW, as
         * do null and any unlisted text.
         */
        public static SourceFormatType parse(String s)
        {
            if ("avemag".equals(s))
                return AVEMAG;
            if ("avepdf".equals(s))
                return AVEPDF;
            if ("avecomics".equals(s))
                return AVECOMICS;
            if ("avecomicsanimated".equals(s))
                return AVECOMICSANIMATED;
            if ("aveepub".equals(s))
                return AVEEPUB;
            if ("epub".equals(s))
                return EPUB;
            return UNKNOW;
        }
    }

    public enum SourceScreenDensity
    {
        /**
         * Each coefficient is the dpi divided by 160: 240 / 160 = 1.5 for HDPI and 120 / 160 =
         * 0.75 for LDPI.
         */
        LDPI(120, 0.75f), MDPI(160, 1.0f), HDPI(240, 1.5f), XHDPI(320, 2.0f);

        public static final int Size = 4;

        private int _dpiValue;
        private float _coeff;

        SourceScreenDensity(int dpiValue, float coeff)
        {
            _dpiValue = dpiValue;
            _coeff = coeff;
        }

        public int getDpiValue()
        {
            return _dpiValue;
        }

        public float getCoeff()
        {
            return _coeff;
        }

        public static SourceScreenDensity parse(String s)
        {
            if ("ldpi".equals(s))
                return LDPI;
            if ("mdpi".equals(s))
                return MDPI;
            if ("hdpi".equals(s))
                return HDPI;
            if ("xhdpi".equals(s))
                return XHDPI;
            // Unknown text parses to HDPI, while the no-argument constructor starts at LDPI, so a
            // missing density ends up different on the two paths.
            return HDPI;
        }
    }

    public enum SourceScreenSize
    {
        SMALL, NORMAL, LARGE, XLARGE, XXLARGE;

        public static final int Size = 5;

        public static SourceScreenSize parse(String s)
        {
            if ("small".equals(s))
                return SMALL;
            if ("normal".equals(s))
                return NORMAL;
            if ("large".equals(s))
                return LARGE;
            if ("xlarge".equals(s))
                return XLARGE;
            if ("2xlarge".equals(s))
                return XXLARGE;
            // Unknown text gives LARGE, whereas the no-argument constructor uses NORMAL; XXLARGE
            // is matched by the text "2xlarge".
            return LARGE;
        }
    }

    protected SourceKind _kind;
    protected String _hash;
    protected SourceOrigin _origin;
    protected SourceType _type;
    protected boolean _test;
    protected String _url;
    protected String _manifestId;
    protected String _id;
    /**
     * Ordered list of file parts; after parseInfo the first entry is the part built from the
     * top-level map, followed by the parts from "resources".
     */
    protected List<ZavePart> _parts;
    /**
     * Set only by parseInfo or the copy constructor; there is no setter, and a later setHash call
     * does not refresh it.
     */
    protected String _hashUbih;
    protected SourceScreenDensity _screenDensity;
    protected SourceScreenSize _screenSize;
    /**
     * -1 when the size is not known, both in the no-argument constructor and as the default passed
     * in parseInfo.
     */
    protected long _fileSize;
    protected String _resolution;
    protected SourceFormatType _formatType;
    protected float _screenDiagonal;
    protected List<String> _imageIds;
    protected String _drm;
    protected int _version;

    /**
     * Fields not set here keep the Java defaults: _resolution is null and _version is 0, while
     * parseInfo passes -1 as the version default.
     */
    public SourceInfo()
    {
        _id = "";
        _url = "";
        _test = false;
        _hash = "";
        _hashUbih = "";
        _origin = SourceOrigin.SOURCES;
        _type = SourceType.CONTENT;
        _kind = SourceKind.SINGLE_PART;
        _formatType = SourceFormatType.UNKNOW;
        _screenDensity = SourceScreenDensity.LDPI;
        _screenSize = SourceScreenSize.NORMAL;
        _imageIds = new ArrayList<String>();
        _screenDiagonal = 0;
        _fileSize = -1;
        _manifestId = "";
        _drm = "";
        _parts = new ArrayList<ZavePart>();
    }

    /**
     * Copy constructor
     *
     * @param sourceInfo
     */
    public SourceInfo(SourceInfo sourceInfo)
    {
        this._id = sourceInfo.getId();
        this._url = sourceInfo.getUrl();
        this._test = sourceInfo.isTest();
        this._hash = sourceInfo.getHash();
        this._hashUbih = sourceInfo.getHashUBIH();
        this._origin = sourceInfo.getOrigin();
        this._type = sourceInfo.getType();
        this._kind = sourceInfo.getKind();
        this._formatType = sourceInfo.getFormatType();
        this._screenDensity = sourceInfo.getScreenDensity();
        this._screenSize = sourceInfo.getScreenSize();
        this._screenDiagonal = sourceInfo.getScreenDiagonal();
        this._fileSize = sourceInfo.getFileSize();
        this._resolution = sourceInfo.getResolution();
        this._manifestId = sourceInfo.getManifestId();
        this._drm = sourceInfo.getDRM();
        // The parts list is shared with the source instance, while the image ids go into a new
        // list, so a change to the parts through either object is seen by both.
        this._parts = sourceInfo.getParts();
        this._imageIds = new ArrayList<String>(sourceInfo.getImageIds());
        this._version = sourceInfo.getVersion();
    }

    /**
     * Constructor. It will parse content map
     *
     * @param sourceOrigin
     * @param content
     * @param groupId
     * @param contentId
     */
    public SourceInfo(SourceOrigin sourceOrigin, Map<String, Object> content, String groupId, String contentId)
    {
        // The no-argument constructor does not run here, so parseInfo must assign every other
        // field, which it does; only the origin comes from the caller.
        _origin = sourceOrigin;
        parseInfo(content, groupId, contentId);
    }

    /**
     * Parse source info from content map
     *
     * @param map
     * @param groupId
     * @param contentId
     */
    public void parseInfo(@NonNull Map<String, Object> map, @NonNull String groupId, @NonNull String contentId)
    {
        _id = CollectionsUtils.optStringFromMap(map, "id", "");
        _url = CollectionsUtils.optStringFromMap(map, "url", "");
        _test = CollectionsUtils.optBooleanFromMap(map, "test", false);
        _hash = CollectionsUtils.optStringFromMap(map, "hash", "");
        _manifestId = CollectionsUtils.optStringFromMap(map, "manifestId", "");
        _drm = CollectionsUtils.optStringFromMap(map, "drm", "");
        _resolution = CollectionsUtils.optStringFromMap(map, "resolution", "");
        // The diagonal is read as an int and widened to float.
        _screenDiagonal = CollectionsUtils.optIntFromMap(map, "diagonal", 0);
        _fileSize = CollectionsUtils.optLongFromMap(map, "filesize", -1);
        // version
        _version = CollectionsUtils.optIntFromMap(map, "version", -1);
        //parsing image ids
        List<Object> imagesList = CollectionsUtils.optListFromMap(map, "images", new ArrayList<Object>());
        _imageIds = new ArrayList<String>();
        for (Object imageIdObject : imagesList)
        {
            // Each entry is turned into text with String.valueOf, so a number becomes its decimal
            // text and a null entry becomes "null".
            _imageIds.add(String.valueOf(imageIdObject));
        }

        _kind = SourceKind.parse(CollectionsUtils.optStringFromMap(map, "kind", ""));
        _type = SourceType.parse(CollectionsUtils.optStringFromMap(map, "type", ""));
        _formatType = SourceFormatType.parse(CollectionsUtils.optStringFromMap(map, "format", ""));
        _screenDensity = SourceScreenDensity.parse(CollectionsUtils.optStringFromMap(map, "screenDensity", ""));
        _screenSize = SourceScreenSize.parse(CollectionsUtils.optStringFromMap(map, "screenSize", ""));
        _parts = ZavePart.createZaveParts(CollectionsUtils.optHashMapListFromMap(map, "resources", new ArrayList<HashMap<String, Object>>()));

        // When createZaveParts returns null, no first part is added and _parts stays null, so
        // getParts can return null after parsing.
        if (_parts != null)
        {
            // build a zave part using the firstZave
            ZavePart firstPart = ZavePart.createFirstZavePart(map);

            //Add the first part
            _parts.add(0, firstPart);
        }

        //compute ubih
        _hashUbih = "";
        // The UBIH is the MD5 of the three strings joined with no separator: groupId "g",
        // contentId "c" and hash "h" hash the text "gch". If any of the three is empty, it stays
        // empty. _hash is read earlier in this method, which this step needs.
        if (!TextUtils.isEmpty(groupId) && !TextUtils.isEmpty(contentId) && !TextUtils.isEmpty(_hash))
        {
            _hashUbih = MD5.getHashString(groupId + contentId + _hash);
        }

        // url
        if (TextUtils.isEmpty(_url))
        {
            // Falls back to the "source" key only when "url" gave nothing, passing the current
            // empty value as the default.
            _url = CollectionsUtils.optStringFromMap(map, "source", _url);
        }
    }

    public int getVersion()
    {
        return _version;
    }

    public void setVersion(int version)
    {
        _version = version;
    }

    public SourceKind getKind()
    {
        return _kind;
    }

    public void setKind(SourceKind kind)
    {
        _kind = kind;
    }

    public String getHash()
    {
        return _hash;
    }

    public void setHash(String hash)
    {
        _hash = hash;
    }

    public SourceOrigin getOrigin()
    {
        return _origin;
    }

    public void setOrigin(SourceOrigin origin)
    {
        _origin = origin;
    }

    public SourceType getType()
    {
        return _type;
    }

    public void setType(SourceType type)
    {
        _type = type;
    }

    public boolean isTest()
    {
        return _test;
    }

    public void setTest(boolean test)
    {
        _test = test;
    }

    public String getUrl()
    {
        return _url;
    }

    public void setUrl(String url)
    {
        _url = url;
    }

    public String getManifestId()
    {
        return _manifestId;
    }

    public void setManifestId(String manifestId)
    {
        _manifestId = manifestId;
    }

    public String getId()
    {
        return _id;
    }

    public void setId(String id)
    {
        _id = id;
    }

    public List<ZavePart> getParts()
    {
        // Returns the live list, so edits by a caller change this source's parts.
        return _parts;
    }

    public void setParts(List<ZavePart> parts)
    {
        _parts = parts;
    }

    public String getHashUBIH()
    {
        return _hashUbih;
    }

    public SourceScreenDensity getScreenDensity()
    {
        return _screenDensity;
    }

    public void setScreenDensity(SourceScreenDensity screenDensity)
    {
        _screenDensity = screenDensity;
    }

    public SourceScreenSize getScreenSize()
    {
        return _screenSize;
    }

    public void setScreenSize(SourceScreenSize screenSize)
    {
        _screenSize = screenSize;
    }

    public long getFileSize()
    {
        return _fileSize;
    }

    public void setFileSize(long fileSize)
    {
        _fileSize = fileSize;
    }

    public String getResolution()
    {
        return _resolution;
    }

    public void setResolution(String resolution)
    {
        _resolution = resolution;
    }

    public SourceFormatType getFormatType()
    {
        return _formatType;
    }

    public void setFormatType(SourceFormatType formatType)
    {
        _formatType = formatType;
    }

    public float getScreenDiagonal()
    {
        return _screenDiagonal;
    }

    public void setScreenDiagonal(float screenDiagonal)
    {
        _screenDiagonal = screenDiagonal;
    }

    public List<String> getImageIds()
    {
        return _imageIds;
    }

    public void setImageIds(List<String> imageIds)
    {
        _imageIds = imageIds;
    }

    public String getDRM()
    {
        return _drm;
    }

    public void setDRM(String drm)
    {
        _drm = drm;
    }

    @Override
    public String toString()
    {
        // Only id, version, url, type and kind appear in the text.
        return "{SourceInfo - id:" + _id + " version:" + _version + " url:" + _url + " type:" + _type + " kind:" + _kind + "}";
    }


}

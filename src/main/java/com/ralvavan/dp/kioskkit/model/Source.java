/*
 * Persists one downloadable source of an issue as an ORMLite row, built either from a SourceInfo
 * or by copying another Source. Rows are keyed by _internalId, which joins the owning issue's id
 * and the source id, so the Issue must be known before either filling constructor or updateSource
 * runs. The image id list and the zave parts have no column type of their own, so they are stored
 * as FastSerializer byte arrays and decoded lazily into cached fields by their getters, while the
 * setters write the byte arrays and decide whether the cache is kept. The DRM string is kept only
 * in the form produced by CipherUtils and converted back on each getDRM call.
 */
package com.ralvavan.dp.kioskkit.model;

import android.text.TextUtils;

import com.ralvavan.dp.connection.model.SourceInfo;
import com.ralvavan.framework.utils.security.CipherUtils;
import com.ralvavan.utils.zave.ZavePart;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@DatabaseTable(tableName = Source.DB_TABLE_NAME)
public class Source implements Serializable {
    private static final long serialVersionUID = 1L;
    public static final String DB_TABLE_NAME = "Source";
    public static final String ID_FIELD_NAME = "id";
    public static final String TYPE_FIELD_NAME = "type";
    public static final String KIND_FIELD_NAME = "kind";
    public static final String FORMAT_TYPE_FIELD_NAME = "format_type";
    public static final String TEST_FIELD_NAME = "test";
    public static final String MANIFEST_ID_FIELD_NAME = "manifest_id";
    public static final String DRM_FIELD_NAME = "drm";
    public static final String VERSION_FIELD_NAME = "zave_version";
    public static final String ORIGIN_FIELD_NAME = "origin";
    public static final String URL_FIELD_NAME = "url";
    public static final String ISSUE_ID_FIELD_NAME = "issue_id";
    public static final String INTERNAL_ID_FIELD_NAME = "internal_id";
    public static final String HASH_FIELD_NAME = "hash";
    public static final String HASH_UBIH_FIELD_NAME = "hash_ubih";
    public static final String SCREEN_DENSITY_FIELD_NAME = "screen_density";
    public static final String SCREEN_SIZE_FIELD_NAME = "screen_size";
    public static final String SCREEN_DIAGONAL_FIELD_NAME = "screen_diagonal";
    public static final String RESOLUTION_FIELD_NAME = "resolution";
    public static final String FILE_SIZE_FIELD_NAME = "file_size";
    public static final String ZAVE_PARTS_JSON_FIELD_NAME = "zave_parts_json";
    public static final String ZAVE_PARTS_BYTE_ARRAY_FIELD_NAME = "zave_parts_byte_array";
    public static final String IMAGE_IDS_FIELD_NAME = "image_ids";

    @DatabaseField(columnName = HASH_FIELD_NAME, dataType = DataType.STRING)
    protected String _hash;
    @DatabaseField(columnName = HASH_UBIH_FIELD_NAME, dataType = DataType.STRING)
    protected String _hashUBIH;
    /**
     * Primary key, built by getInternalId from the issue id and the source id, for example issue
     * 42 and source 7 give 42_7; the no-arg constructor leaves it null, so it only gets a value
     * from a filling constructor, updateSource or a row read by ORMLite.
     */
    @DatabaseField(columnName = "internal_id", dataType = DataType.STRING, id = true)
    protected String _internalId;
    @DatabaseField(columnName = VERSION_FIELD_NAME, dataType = DataType.INTEGER)
    protected int _version;
    @DatabaseField(columnName = ID_FIELD_NAME, dataType = DataType.STRING)
    protected String _id;
    @DatabaseField(columnName = URL_FIELD_NAME, dataType = DataType.STRING)
    protected String _url;
    @DatabaseField(columnName = TEST_FIELD_NAME, dataType = DataType.BOOLEAN)
    protected boolean _test;
    @DatabaseField(columnName = ORIGIN_FIELD_NAME, dataType = DataType.ENUM_STRING)
    protected SourceInfo.SourceOrigin _origin;
    @DatabaseField(columnName = TYPE_FIELD_NAME, dataType = DataType.ENUM_STRING)
    protected SourceInfo.SourceType _type;
    @DatabaseField(columnName = KIND_FIELD_NAME, dataType = DataType.ENUM_STRING)
    protected SourceInfo.SourceKind _kind;
    @DatabaseField(columnName = MANIFEST_ID_FIELD_NAME, dataType = DataType.STRING)
    protected String _manifestId;

    @DatabaseField(columnName = FORMAT_TYPE_FIELD_NAME, dataType = DataType.ENUM_STRING)
    protected SourceInfo.SourceFormatType _formatType;
    @DatabaseField(columnName = SCREEN_DENSITY_FIELD_NAME, dataType = DataType.ENUM_STRING)
    protected SourceInfo.SourceScreenDensity _screenDensity;
    @DatabaseField(columnName = SCREEN_SIZE_FIELD_NAME, dataType = DataType.ENUM_STRING)
    protected SourceInfo.SourceScreenSize _screenSize;
    @DatabaseField(columnName = SCREEN_DIAGONAL_FIELD_NAME, dataType = DataType.FLOAT)
    protected float _screenDiagonal;
    @DatabaseField(columnName = RESOLUTION_FIELD_NAME, dataType = DataType.STRING)
    protected String _resolution;
    @DatabaseField(columnName = FILE_SIZE_FIELD_NAME, dataType = DataType.LONG)
    protected long _fileSize;

    /**
     * Holds the value returned by CipherUtils.encryptAndB64EncodeString rather than the string
     * given to setDRM, so read it through getDRM.
     */
    @DatabaseField(columnName = "drm", dataType = DataType.STRING)
    protected String _drm;
    /**
     * Foreign key to the owning Issue in the issue_id column; foreignAutoRefresh makes ORMLite
     * load the whole Issue when a Source is read, which code calling getIssue().getId() depends
     * on.
     */
    @DatabaseField(columnName = "issue_id", index = true, foreign = true, foreignAutoRefresh = true)
    private Issue _issue;


    /**
     * Used by ORMLite to create instances before filling them from a row; it sets non-null
     * defaults but leaves _internalId and _issue null, so such an object passed to updateSource
     * fails on getIssue().getId().
     */
    public Source(){
        _id = "";
        _url = "";
        _test = false;
        _hash = "";
        _hashUBIH = "";
        _version = -1;
        _origin = SourceInfo.SourceOrigin.SOURCES;
        _type = SourceInfo.SourceType.CONTENT;
        _kind = SourceInfo.SourceKind.SINGLE_PART;
        _formatType = SourceInfo.SourceFormatType.UNKNOW;
        _screenDensity = SourceInfo.SourceScreenDensity.LDPI;
        _screenSize = SourceInfo.SourceScreenSize.NORMAL;
        _screenDiagonal = 0;
        _resolution = "";
        _fileSize = -1;
        _manifestId = "";
        _drm = "";
    }

    /**
     * Takes every value from sourceInfo; issue must be non-null because its id forms the primary
     * key. DRM, image ids and parts go through their setters, so they are encoded rather than
     * copied, and an empty parts list leaves _zavePartsBin null, making getParts return null.
     */
    public Source(final Issue issue, final SourceInfo sourceInfo) {
        _id = sourceInfo.getId();
        _internalId = getInternalId(issue.getId(), _id);
        _issue = issue;
        _version = sourceInfo.getVersion();
        _url = sourceInfo.getUrl();
        _origin = sourceInfo.getOrigin();
        _test = sourceInfo.isTest();
        _type = sourceInfo.getType();
        _kind = sourceInfo.getKind();
        _hash = sourceInfo.getHash();
        _hashUBIH = sourceInfo.getHashUBIH();
        _manifestId = sourceInfo.getManifestId();
        _screenDensity = sourceInfo.getScreenDensity();
        _screenSize = sourceInfo.getScreenSize();
        _screenDiagonal = sourceInfo.getScreenDiagonal();
        _resolution = sourceInfo.getResolution();
        _fileSize = sourceInfo.getFileSize();
        _formatType = sourceInfo.getFormatType();
        setDRM(sourceInfo.getDRM());
        setImageList(sourceInfo.getImageIds());
        setParts(sourceInfo.getParts());
    }

    public Source(final Source source) {
        updateSource(source);
    }

    /**
     * Overwrites every persisted and cached field with those of source and recomputes the key, so
     * source.getIssue() must be non-null. The encoded DRM and the byte arrays are taken directly
     * without the setters, and the list caches are shared by reference, so changing such a list
     * through one Source shows in the other.
     */
    public void updateSource(final Source source) {
        _id = source.getId();
        _internalId = getInternalId(source.getIssue().getId(), _id);
        _issue = source.getIssue();
        _version = source.getVersion();
        _url = source.getUrl();
        _origin = source.getOrigin();
        _test = source.isTest();
        _type = source.getType();
        _kind = source.getKind();
        _hash = source.getHash();
        _hashUBIH = source.getHashUBIH();
        _manifestId = source.getManifestId();
        _screenDensity = source.getScreenDensity();
        _screenSize = source.getScreenSize();
        _screenDiagonal = source.getScreenDiagonal();
        _resolution = source.getResolution();
        _fileSize = source.getFileSize();
        _formatType = source.getFormatType();
        _drm = source._drm;
        _imageIdsBin = source._imageIdsBin;
        _imageList = source._imageList;
        _zavePartsBin = source._zavePartsBin;
        _parts = source._parts;
    }

    /**
     * Joins the two ids with an underscore, for example 42 and 7 give 42_7; a null id becomes the
     * text null in the key.
     */
    public static String getInternalId(String issueId, String sourceId) {
        return issueId + "_" + sourceId;
    }

    public String getInternalId() {
        return _internalId;
    }

    public int getVersion() {
        return _version;
    }

    public void setVersion(int version) {
        this._version = version;
    }

    public SourceInfo.SourceKind getKind() {
        return _kind;
    }

    public void setKind(SourceInfo.SourceKind kind) {
        this._kind = kind;
    }

    public String getHash() {
        return _hash;
    }

    public void setHash(String hash) {
        this._hash = hash;
    }

    public SourceInfo.SourceOrigin getOrigin() {
        return _origin;
    }

    public void setOrigin(SourceInfo.SourceOrigin origin) {
        _origin = origin;
    }

    public SourceInfo.SourceType getType() {
        return _type;
    }

    public void setType(SourceInfo.SourceType type) {
        _type = type;
    }

    public boolean isTest() {
        return _test;
    }

    public void setTest(boolean test) {
        this._test = test;
    }

    public String getUrl() {
        return _url;
    }

    public void setUrl(String url) {
        this._url = url;
    }

    public String getManifestId() {
        return _manifestId;
    }

    public void setManifestId(String manifestId) {
        _manifestId = manifestId;
    }

    /**
     * Converts the stored form back with CipherUtils on every call; it returns null when nothing
     * is stored or the conversion throws, in which case the exception is only printed.
     */
    public String getDRM() {
        if (!TextUtils.isEmpty(_drm)) {
            try {
                return CipherUtils.decodeB64AndDecryptString(_drm);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * A null or empty drm clears the field; otherwise the encoded form is stored, and if encoding
     * throws the previous value stays unchanged.
     */
    public void setDRM(String drm) {
        if (!TextUtils.isEmpty(drm)) {
            try {
                _drm = CipherUtils.encryptAndB64EncodeString(drm);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            _drm = null;
        }

    }

    public String getId() {
        return _id;
    }

    public void setId(final String id) {
        _id = id;
    }

    /**
     * Decodes _zavePartsBin on the first call and caches the result in _parts; when no blob exists
     * it returns null, unlike getImageList, which substitutes an empty list.
     */
    public List<ZavePart> getParts() {
        if (_parts == null) {
            if (_zavePartsBin != null) {
                // The cast is unchecked, so the blob is expected to hold a list of ZavePart as
                // setParts writes it.
                _parts = (List<ZavePart>) FastSerializer.fromByteArray(_zavePartsBin);
            }
        }
        return _parts;
    }

    /**
     * A null or empty list leaves both the stored blob and the cached _parts untouched, so earlier
     * parts survive. A non-empty list replaces the blob and drops the cached _parts, so getParts
     * reads the new parts.
     */
    public void setParts(List<ZavePart> parts) {
        if (parts != null && !parts.isEmpty()) {
            _zavePartsBin = FastSerializer.toByteArray(parts);
            _parts = null;
        }
    }


    public String getHashUBIH() {
        return _hashUBIH;
    }

    public SourceInfo.SourceScreenDensity getScreenDensity() {
        return _screenDensity;
    }

    public void setScreenDensity(SourceInfo.SourceScreenDensity screenDensity) {
        this._screenDensity = screenDensity;
    }

    public SourceInfo.SourceScreenSize getScreenSize() {
        return _screenSize;
    }

    public void setScreenSize(SourceInfo.SourceScreenSize screenSize) {
        this._screenSize = screenSize;
    }

    public long getFileSize() {
        return _fileSize;
    }

    public void setFileSize(long fileSize) {
        this._fileSize = fileSize;
    }

    public String getResolution() {
        return _resolution;
    }

    public void setResolution(String resolution) {
        this._resolution = resolution;
    }

    public Issue getIssue() {
        return _issue;
    }

    public void setIssue(Issue _issue) {
        this._issue = _issue;
    }

    public SourceInfo.SourceFormatType getFormatType() {
        return _formatType;
    }

    public void setFormatType(SourceInfo.SourceFormatType formatType) {
        this._formatType = formatType;
    }

    public float getScreenDiagonal() {
        return _screenDiagonal;
    }

    public void setScreenDiagonal(float screenDiagonal) {
        this._screenDiagonal = screenDiagonal;
    }

    @Override
    public String toString() {
        return "{Source - id:" + _id + " version:" + _version + " url:" + _url + " type:" + _type + " kind:" + _kind + "}";
    }

    @Override
    public boolean equals(Object o) {
        // Two Sources are equal when they are the same object or have equal _id; the issue is not
        // compared, so one source id under two issues counts as equal, and the argument's _id must
        // be non-null.
        boolean b = this == o;
        if (!b && o instanceof Source) {
            return ((Source) o)._id.equals(_id);
        } else {
            return b;
        }
    }

    @DatabaseField(columnName = "image_ids", dataType = DataType.BYTE_ARRAY)
    protected byte[] _imageIdsBin;
    /**
     * Cache of the decoded image ids; it is not a column, so after a row is read it is rebuilt
     * from _imageIdsBin by getImageList.
     */
    protected List<String> _imageList;

    /**
     * Returns an empty list rather than null when decoding gives null; that list is cached, so
     * items added to it reach the blob only through setImageList.
     */
    public List<String> getImageList() {
        if (_imageList == null) {
            _imageList = (List<String>) FastSerializer.fromByteArray(_imageIdsBin);
            if (_imageList == null) {
                _imageList = new ArrayList<>();
            }
        }
        return _imageList;
    }

    /**
     * The cached list and the blob are always replaced; a null or empty list clears the stored ids.
     */
    public void setImageList(List<String> imageList) {
        _imageList = imageList;
        if (_imageList != null && !_imageList.isEmpty()) {
            _imageIdsBin = FastSerializer.toByteArray(_imageList, Object.class);
        } else {
            _imageIdsBin = null;
        }
    }

    /**
     * Serialized zave parts; in this class it is written only by setParts and updateSource and
     * read lazily by getParts.
     */
    @DatabaseField(columnName = "zave_parts_byte_array", dataType = DataType.BYTE_ARRAY)
    protected byte[] _zavePartsBin;

    /**
     * Not a column; null means the parts have not been decoded yet, or there are none to decode.
     */
    protected List<ZavePart> _parts;

    /**
     * Serializable holder for a list of zave parts.
     */
    protected static class ZavePartsSerializable implements Serializable {
        private static final long serialVersionUID = 1L;
        private List<ZavePart> _zaveParts = new ArrayList<>();

        public ZavePartsSerializable() {
        }

        public List<ZavePart> getZaveParts() {
            return _zaveParts;
        }

        public void setZaveParts(List<ZavePart> zaveParts) {
            _zaveParts = zaveParts;
        }

    }
}

/*
 * Persists a title record as an ORMLite row, created from a TitleInfo by getTitleFromTitleInfo.
 * Metadata and header images are stored as FastSerializer byte arrays and decoded lazily into
 * cached fields on first read; their setters replace the cache but write the blob only for a
 * non-empty value. The title's issues come from a lazy ORMLite foreign collection that getIssues
 * copies into a plain list on each call. hideMoreIssues reads one flag out of the decoded
 * metadata.
 */
package com.ralvavan.dp.kioskkit.model;

import com.ralvavan.dp.connection.model.TitleInfo;
import com.ralvavan.framework.utils.HashcodeUtils;
import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

@DatabaseTable(tableName = Title.DB_TABLE_NAME)
public final class Title implements Serializable {

    private static final long serialVersionUID = 1L;
    public static final String DB_TABLE_NAME = "Title";

    public static final String ID_FIELD_NAME = "id";
    public static final String NAME_FIELD_NAME = "name";
    public static final String DESCRIPTION_FIELD_NAME = "description";
    public static final String TYPE_FIELD_NAME = "type";
    public static final String LANGUAGE_CODE_FIELD_NAME = "languageCode";
    public static final String CREATION_DATE_FIELD_NAME = "creationDate";
    public static final String VERSION_FIELD_NAME = "version";
    public static final String PERIODICITY_FIELD_NAME = "periodicity";
    public static final String METADATA_FIELD_NAME = "metadata";
    public static final String ENABLE_FIELD_NAME = "enable";
    public static final String PRODUCTS_FIELD_NAME = "products";
    public static final String HEADER_IMAGES = "headerImages";
    public static final String ICON_ID_FIELD_NAME = "iconId";
    public static final String ISSUES_FIELD_NAME = "issues";
    public static final String HIDE_MORE_ISSUES = "hideMoreIssues";

    @DatabaseField(columnName = ID_FIELD_NAME, id = true)
    private String _id;
    @DatabaseField(columnName = NAME_FIELD_NAME)
    private String _name;
    @DatabaseField(columnName = DESCRIPTION_FIELD_NAME)
    private String _description;
    @DatabaseField(columnName = TYPE_FIELD_NAME)
    private String _type;
    @DatabaseField(columnName = LANGUAGE_CODE_FIELD_NAME)
    private String _languageCode;
    @DatabaseField(columnName = CREATION_DATE_FIELD_NAME, dataType = DataType.DATE_LONG)
    private Date _creationDate;
    @DatabaseField(columnName = VERSION_FIELD_NAME, dataType = DataType.INTEGER)
    private int _version;
    @DatabaseField(columnName = ENABLE_FIELD_NAME)
    private boolean _enable;
    @DatabaseField(columnName = PERIODICITY_FIELD_NAME)
    private String _periodicity;
    /**
     * Stored form of the metadata; _metadatas below is its decoded cache and is public, so code
     * can change the map without the blob being updated.
     */
    @DatabaseField(columnName = METADATA_FIELD_NAME, dataType = DataType.BYTE_ARRAY)
    protected byte[] _metadata;
    public HashMap<String, Object> _metadatas;

    protected List<String> _headerImages;
    @DatabaseField(columnName = HEADER_IMAGES, dataType = DataType.BYTE_ARRAY)
    private byte[] _headerImagesBin;
    @DatabaseField(columnName = ICON_ID_FIELD_NAME)
    private String _iconId;
    /**
     * Lazy collection of Issue rows pointing to this title; with eager set to false ORMLite
     * queries them only when the collection is iterated.
     */
    @ForeignCollectionField(columnName = ISSUES_FIELD_NAME, eager = false)
    private ForeignCollection<Issue> _issues;

    /**
     * Copies the TitleInfo values through the setters, so metadata and header images are
     * serialized too; version and issues are not copied, leaving version at 0 and issues null. The
     * cast requires getMetadata() to return a HashMap or null.
     */
    public static Title getTitleFromTitleInfo(TitleInfo titleInfo) {
        final Title title = new Title();
        title.setCreationDate(titleInfo.getCreationDate());
        title.setDescription(titleInfo.getDescription());
        title.setEnable(titleInfo.isEnable());
        title.setId(titleInfo.getId());
        title.setName(titleInfo.getName());
        title.setLanguageCode(titleInfo.getLanguageCode());
        title.setPeriodicity(titleInfo.getPeriodicity());
        title.setMetadatas((HashMap<String, Object>) titleInfo.getMetadata());
        title.setType(titleInfo.getType());
        title.setHeaderImages(titleInfo.getHeaderImages());
        title.setIconId(titleInfo.getIconId());
        return title;
    }

    public String getId() {
        return _id;
    }

    public void setId(String id) {
        this._id = id;
    }

    public String getName() {
        return _name;
    }

    public void setName(String name) {
        this._name = name;
    }

    public String getDescription() {
        return _description;
    }

    public void setDescription(String description) {
        this._description = description;
    }

    public String getType() {
        return _type;
    }

    public void setType(String type) {
        this._type = type;
    }

    public String getLanguageCode() {
        return _languageCode;
    }

    public void setLanguageCode(String languageCode) {
        this._languageCode = languageCode;
    }

    public String getPeriodicity() {
        return _periodicity;
    }

    public void setPeriodicity(String periodicity) {
        this._periodicity = periodicity;
    }

    public byte[] getMetaData() {
        return _metadata;
    }

    /**
     * Decodes the blob on the first call and caches it; the result can still be null, which
     * hideMoreIssues allows for.
     */
    public HashMap<String, Object> getMetaDatas() {
        if (_metadatas == null) {
            _metadatas = (HashMap<String, Object>) FastSerializer.fromByteArray(_metadata);
        }
        return _metadatas;
    }

    /**
     * The cache always takes the new map, but a null or empty map leaves the previous blob in
     * place, so a saved row keeps the old metadata, and after setting null the next getMetaDatas
     * decodes that old blob again.
     */
    public void setMetadatas(HashMap<String, Object> metadatas) {
        this._metadatas = metadatas;
        if (this._metadatas != null && !this._metadatas.isEmpty()) {
            _metadata = FastSerializer.toByteArray(_metadatas);
        }
    }

    /**
     * Only the blob changes; a map already cached by getMetaDatas keeps being returned until
     * _metadatas is reset.
     */
    public void setMetadatas(byte[] metadatas) {
        _metadata = metadatas;
    }

    public Date getCreationDate() {
        return _creationDate;
    }

    public void setCreationDate(Date creationDate) {
        this._creationDate = creationDate;
    }

    public int getVersion() {
        return _version;
    }

    public void setVersion(int version) {
        this._version = version;
    }

    public boolean isEnable() {
        return _enable;
    }

    public void setEnable(boolean enable) {
        this._enable = enable;
    }

    public void setHeaderImagesBin(byte[] headerImagesBin) {
        this._headerImagesBin = headerImagesBin;
    }

    /**
     * Returns an empty list rather than null when decoding gives null, and caches that list.
     */
    public List<String> getHeaderImages() {
        if (_headerImages == null) {
            _headerImages = (List<String>) FastSerializer.fromByteArray(_headerImagesBin);
            if (_headerImages == null) {
                _headerImages = new ArrayList<>();
            }
        }
        return _headerImages;
    }

    /**
     * Like setMetadatas, a null or empty list keeps the old blob; after a null the next
     * getHeaderImages rebuilds the list from that blob.
     */
    public void setHeaderImages(List<String> headerImages) {
        this._headerImages = headerImages;
        if (this._headerImages != null && !this._headerImages.isEmpty()) {
            _headerImagesBin = FastSerializer.toByteArray(_headerImages);
        }
    }

    public String getIconId() {
        return _iconId;
    }

    public void setIconId(String iconId) {
        this._iconId = iconId;
    }

    /**
     * Returns a new list on each call, so changing it does not touch the foreign collection.
     * Copying iterates the lazy collection; if that throws IllegalStateException the exception is
     * printed and an empty list is returned.
     */
    public List<Issue> getIssues() {

        List<Issue> issues = new ArrayList<>();
        try {

            if (_issues != null) {
                issues = new ArrayList<>(_issues);
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        return issues;
    }

    public void setIssues(ForeignCollection<Issue> _issues) {
        this._issues = _issues;
    }

    @Override
    public String toString() {
        return "{Title id:" + _id + " name:" + _name + "}";
    }

    @Override
    public int hashCode() {
        // Depends only on the class and _id, so titles with the same id hash alike whatever their
        // other fields hold.
        int myHashcode = getClass().hashCode();
        return HashcodeUtils.hashcode(myHashcode, _id);
    }

    /**
     * Reads the hideMoreIssues metadata key; missing metadata or a missing key gives false, and a
     * present value must be a Boolean or the cast throws.
     */
    public boolean hideMoreIssues() {
        HashMap<String, Object> metaDatas = getMetaDatas();
        Boolean hide = false;
        if (metaDatas != null) {
            Object o = metaDatas.get(Title.HIDE_MORE_ISSUES);
            if (o != null)
                hide = (Boolean) o;
        }
        return hide;
    }

    public static long getSerialversionuid() {
        return serialVersionUID;
    }
}

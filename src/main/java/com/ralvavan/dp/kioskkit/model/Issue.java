/*
 * Holds one issue as a row of the "Issue" table through ORMLite annotations, and builds that row
 * from a connection-layer IssueInfo with the static factory. List and map values are kept twice:
 * as a byte-array column written by FastSerializer and as an in-memory cache decoded from those
 * bytes on first read. Setters that take a list or map serialize at once, but only when the value
 * is non-empty. Getters decode lazily and cache the result, falling back to an empty collection.
 * Availability is stored as an int code and translated through
 * ConnectionGlobals.IssueAvailability, and equality and hashing depend on the id alone.
 */
package com.ralvavan.dp.kioskkit.model;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.ralvavan.dp.connection.ConnectionGlobals;
import com.ralvavan.dp.connection.model.IssueInfo;
import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Issue data storage<br/>
 * Issue is an object managed item<br/>
 * Use the getMetaData method to retrieve the metadata
 *
 */

@DatabaseTable(tableName = Issue.DB_TABLE_NAME)
public class Issue implements Serializable
{
	/**
	 * Fixed at 1, so Java serialization treats instances written before any field change as
	 * compatible with this class.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Table name
	 */
	public static final String DB_TABLE_NAME = "Issue";
	public static final String ID_FIELD_NAME = "id";
	public static final String NAME_FIELD_NAME = "name";
	public static final String DESCRIPTION_FIELD_NAME = "description";
	public static final String HTML_DESCRIPTION_FIELD_NAME = "htmlDescription";
	public static final String KIND_FIELD_NAME = "kind";
	public static final String VERSION_FIELD_NAME = "version";
	public static final String SOURCES_FIELD_NAME = "sources";
	public static final String PUBLICATIONDATE_FIELD_NAME = "publicationDate";
	public static final String DOWNLOADDATE_FIELD_NAME = "downloadDate";
	public static final String METADATA_FIELD_NAME = "metadata";
	public static final String ACQUIRED_FIELD_NAME = "acquired";
	/**
	 * The stored column name is exactly "buuyingState"; rows already written under this name are
	 * only read back while the constant keeps this spelling.
	 */
	public static final String BUYING_FIELD_NAME = "buuyingState";
	public static final String READ_FIELD_NAME = "read";
	public static final String TEST_FIELD_NAME = "test";
	/**
	 * Column name for the _number field, which holds the issue number as a string.
	 */
	public static final String NUMBER_FIELD_NAME = "numberState";
	public static final String READDATE_FIELD_NAME = "readDate";
	public static final String TITLE_NAME_FIELD_NAME = "titleName";
	public static final String TITLE_BUNDLE_ID_FIELD_NAME = "titleBundleId";
	public static final String AVAILABLE_FIELD_NAME = "available";
	public static final String TYPE_FIELD_NAME = "type";
	public static final String MANIFEST_FIELD_NAME = "manifest";
	
	public static final String RESTRICTED_ACCESS_FIELD_NAME = "restrictedAccess";
	
	public static final String COVER_ID_FIELD_NAME = "coverId";
	public static final String COVER_IDS_FIELD_NAME = "coverIds";
	public static final String PREVIEW_ID_FIELD_NAME = "previewId";
	public static final String PREVIEW_IDS_FIELD_NAME = "previewIds";
	public static final String THUMBNAIL_ID_FIELD_NAME = "thumbnailId";
	public static final String THUMBNAIL_IDS_FIELD_NAME = "thumbnailIds";
	public static final String SUMMARY_ID_FIELD_NAME = "summaryId";
	public static final String SUMMARY_IDS_FIELD_NAME = "summaryIds";
	
	public static final String PRODUCT_TYPE_FIELD_NAME = "productType";
	
	public static final String INLIBRARY_FIELD_NAME = "inLibrary";
	public static final String ACQUIRABLEVIASUBSCRIPTION_FIELD_NAME = "acquirableViaSubscription";
	public static final String END_PUBLICATIONDATE_FIELD_NAME = "endPublicationDate";
	
	/**
	 * Issue id
	 */
	@DatabaseField(columnName = ID_FIELD_NAME, dataType = DataType.STRING, id = true)
	protected String _id;

	/**
	 * Issue title
	 */
	@DatabaseField(columnName = NAME_FIELD_NAME, dataType = DataType.STRING)
	protected String _name;

	/**
	 * Issue description
	 */
	@DatabaseField(columnName = DESCRIPTION_FIELD_NAME, dataType = DataType.STRING)
	protected String _description;
	
	/**
	 * HTML variant of the description, kept in its own column next to the plain _description.
	 */
	@DatabaseField(columnName = HTML_DESCRIPTION_FIELD_NAME, dataType = DataType.STRING)
	protected String _htmlDescription;
	

	/**
	 * Issue publication date
	 */
	@DatabaseField(columnName = PUBLICATIONDATE_FIELD_NAME, dataType = DataType.DATE_LONG, index = true)
	protected Date _publicationDate;

	/**
	 * Issue end publication
	 */
	@Nullable
	@DatabaseField(columnName = END_PUBLICATIONDATE_FIELD_NAME, dataType = DataType.DATE_LONG, index = true)
	protected Date _endPublicationDate;

	/**
	 * KIND
	 */
	@DatabaseField(columnName = KIND_FIELD_NAME, dataType = DataType.STRING)
	protected String _kind;

	/**
	 * Issue version
	 */
	@DatabaseField(columnName = VERSION_FIELD_NAME, dataType = DataType.INTEGER)
	protected int _version;
	
	/**
	 * Source List returned by the provider 
	 */
	@ForeignCollectionField(columnName = SOURCES_FIELD_NAME, eager = true)
	protected ForeignCollection<Source> _sources;
	/**
	 * Not a column. When a foreign collection is loaded, getSources copies _sources into it;
	 * otherwise it holds whatever setSourcesList stored, possibly null.
	 */
	private Collection<Source> _sourcesList;
	
	/**
	 *	Connection to the SKU object
	 */
	@DatabaseField(foreign=true, foreignAutoRefresh=true, index=true)
	protected Sku _sku;

	/**
	 * Serialized metadatas
	 */
	@DatabaseField(columnName = METADATA_FIELD_NAME, dataType = DataType.BYTE_ARRAY)
	protected byte[] _metadata;
	/**
	 * Not a column: a cache of the decoded _metadata bytes, filled by setMetadatas(HashMap) or
	 * lazily by getMetaDatas.
	 */
	protected HashMap<String, Object> _metadatas;

	/**
	 * Is the magazine acquired or not ?
	 */
	@DatabaseField(columnName = ACQUIRED_FIELD_NAME, dataType = DataType.BOOLEAN)
	protected boolean _acquired;
	
	/**
	 * Is the magazine test or not ?
	 */
	@DatabaseField(columnName = TEST_FIELD_NAME, dataType = DataType.BOOLEAN)
	protected boolean _test;
	
	/**
	 * Copied from IssueInfo by getIssueFromIssueInfo, like the other access flags next to it.
	 */
	@DatabaseField(columnName = INLIBRARY_FIELD_NAME, dataType = DataType.BOOLEAN)
	protected boolean _inLibrary;
	
	@DatabaseField(columnName = ACQUIRABLEVIASUBSCRIPTION_FIELD_NAME, dataType = DataType.BOOLEAN)
	protected boolean _acquirableViaSubscription;

	/**
	 * Is the magazine is buying
	 */
	@DatabaseField(columnName = BUYING_FIELD_NAME, dataType = DataType.BOOLEAN)
	protected boolean _isBuying = false;

	/**
	 * Is the magazine read or not ?
	 */
	@DatabaseField(columnName = READ_FIELD_NAME, dataType = DataType.BOOLEAN)
	protected boolean _read;
	
	/**
	 * Read date of the issue
	 */
	@DatabaseField(columnName = READDATE_FIELD_NAME, dataType = DataType.DATE_LONG)
	protected Date _readDate;

	/**
	 * Title name
	 */
	@DatabaseField(columnName = TITLE_NAME_FIELD_NAME, dataType = DataType.STRING)
	protected String _titleName;

	/**
	 * Bundle id of the title
	 */
	@DatabaseField(columnName = TITLE_BUNDLE_ID_FIELD_NAME, dataType = DataType.STRING)
	protected String _titleBundleId;
	
	/**
	 * Restricted-access flag, stored as a boolean column and copied from IssueInfo.
	 */
	@DatabaseField(columnName = RESTRICTED_ACCESS_FIELD_NAME, dataType = DataType.BOOLEAN)
	protected boolean _restrictedAccess;

	/**
	 * 	Associated Title
	 */
	@DatabaseField(foreign=true, foreignAutoRefresh=true, index=true)
	protected Title _title;
	
	@DatabaseField(columnName = NUMBER_FIELD_NAME, dataType = DataType.STRING)
	protected String _number;
	
	/**
	 * Raw availability code; setAvailability(IssueAvailability) writes it and getAvailability maps
	 * it back, while isAvailable, isSoldOut and isRemoveFromSale compare this int directly.
	 */
	@DatabaseField(columnName = AVAILABLE_FIELD_NAME, dataType = DataType.INTEGER)
	protected int _availability;
	
	@DatabaseField(columnName = TYPE_FIELD_NAME, dataType = DataType.STRING)
	protected String _type;
	
	/**
	 * getIssueFromIssueInfo never sets this field; it changes only through setManifest.
	 */
	@DatabaseField(columnName = MANIFEST_FIELD_NAME, dataType = DataType.STRING)
	protected String _manifest;
	
	@DatabaseField(columnName = PRODUCT_TYPE_FIELD_NAME, dataType = DataType.STRING)
	protected String _productType;
	
	@DatabaseField(columnName = COVER_ID_FIELD_NAME, dataType = DataType.STRING)
	protected String _coverId;
	
	/**
	 * Serialized form of the cover id list, the value actually persisted; _coverIdsList below is
	 * its decoded cache.
	 */
	@DatabaseField(columnName = COVER_IDS_FIELD_NAME, dataType = DataType.BYTE_ARRAY)
	protected byte[] _coverIdsBin;
	/**
	 * Decoded cache of _coverIdsBin, filled by setCoverIds(List) or on the first getCoverIds call.
	 */
	protected List<String> _coverIdsList;
	
	@DatabaseField(columnName = PREVIEW_ID_FIELD_NAME, dataType = DataType.STRING)
	protected String _previewId;
	
	/**
	 * Persisted bytes of the preview id list, paired with the cache below in the same way as the
	 * cover ids.
	 */
	@DatabaseField(columnName = PREVIEW_IDS_FIELD_NAME, dataType = DataType.BYTE_ARRAY)
	protected byte[] _previewIdsBin;
	/**
	 * Decoded cache of _previewIdsBin, filled by setPreviewIds(List) or lazily by getPreviewIds.
	 */
	protected List<String> _previewIdsList;
	
	@DatabaseField(columnName = THUMBNAIL_ID_FIELD_NAME, dataType = DataType.STRING)
	protected String _thumbnailId;
	
	/**
	 * Persisted bytes of the thumbnail id list; getCoverIdList falls back to these ids when no
	 * cover ids exist.
	 */
	@DatabaseField(columnName = THUMBNAIL_IDS_FIELD_NAME, dataType = DataType.BYTE_ARRAY)
	protected byte[] _thumbnailIdsBin;
	/**
	 * Decoded cache of _thumbnailIdsBin, filled by setThumbnailIds(List) or lazily by
	 * getThumbnailIds.
	 */
	protected List<String> _thumbnailIdsList;
	
	@DatabaseField(columnName = SUMMARY_ID_FIELD_NAME, dataType = DataType.STRING)
	protected String _summaryId;
	
	/**
	 * Persisted bytes of the summary id list, handled like the other id lists.
	 */
	@DatabaseField(columnName = SUMMARY_IDS_FIELD_NAME, dataType = DataType.BYTE_ARRAY)
	protected byte[] _summaryIdsBin;
	/**
	 * Decoded cache of _summaryIdsBin, filled by setSummaryIds(List) or lazily by getSummaryIds.
	 */
	protected List<String> _summaryIdsList;

	/**
	 * Builds an Issue from an IssueInfo; be careful, issue is a managed object
	 * @param issueInfo
	 * @return Issue
	 */
	public static  Issue getIssueFromIssueInfo(IssueInfo issueInfo)
	{
		// Fields with no counterpart copied here, such as kind, manifest, read state, read date,
		// title and sources, keep their Java defaults on the new instance.
		Issue issue = new Issue();

		// Goes through the enum overload, so a null availability from issueInfo throws
		// NullPointerException inside setAvailability.
		issue.setAvailability(issueInfo.getAvailability());
		issue.setAcquired(issueInfo.isAcquired());
		
		issue.setInLibrary(issueInfo.isInLibrary());
		issue.setAcquirableViaSubscription(issueInfo.isAcquirableViaSubscription());
		issue.setRestrictedAccess(issueInfo.isRestrictedAccess());
		
		// A new Sku is built from the info's sku data instead of sharing the connection object.
		issue.setSku(new Sku.Builder(issueInfo.getSku()).build());
		issue.setDescription(issueInfo.getDescription());
		issue.setHtmlDescription(issueInfo.getHtmlDescription());
		issue.setId(issueInfo.getId());
		issue.setName(issueInfo.getName());
		issue.setPublicationDate(issueInfo.getPublicationDate());
		issue.setEndPublicationDate(issueInfo.getEndPublicationDate());
		issue.setTest(issueInfo.isTest());
		issue.setTitleBundleId(issueInfo.getTitleBundleId());
		issue.setTitleName(issueInfo.getTitleName());
		issue.setNumber(issueInfo.getNumber());
		issue.setType(issueInfo.getType());
		issue.setVersion(issueInfo.getVersion());
		// The info's metadata must be a HashMap or null; any other Map type makes this cast throw
		// ClassCastException.
		issue.setMetadatas((HashMap<String, Object>) issueInfo.getMetadata());
		
		issue.setCoverId(issueInfo.getCoverId());
		// The List overloads serialize non-empty lists into the byte columns right away, so the
		// new issue can be persisted without a later conversion step.
		issue.setCoverIds(issueInfo.getCoverIds());
		
		issue.setPreviewId(issueInfo.getPreviewId());
		issue.setPreviewIds(issueInfo.getPreviewIds());
		
		issue.setThumbnailId(issueInfo.getThumbnailId());
		issue.setThumbnailIds(issueInfo.getThumbnailIds());
		
		issue.setSummaryId(issueInfo.getSummaryId());
		issue.setSummaryIds(issueInfo.getSummaryIds());

		
		issue.setProductType(issueInfo.getProductType());
		return issue;
	}

	public String getId()
	{
		return _id;
	}

	public void setId(String id)
	{
		this._id = id;
	}

	public String getName()
	{
		return _name;
	}

	public void setName(String name)
	{
		this._name = name;
	}

	public String getDescription()
	{
		return _description;
	}

	public void setDescription(String description)
	{
		this._description = description;
	}
	
	public String getHtmlDescription()
	{
		return _htmlDescription;
	}

	public void setHtmlDescription(String htmlDescription)
	{
		this._htmlDescription = htmlDescription;
	}

	public Date getPublicationDate()
	{
		return _publicationDate;
	}

	public void setPublicationDate(Date publicationDate)
	{
		this._publicationDate = publicationDate;
	}

	@Nullable
	public Date getEndPublicationDate() {
		return _endPublicationDate;
	}

	public void setEndPublicationDate(@Nullable Date endPublicationDate) {
		_endPublicationDate = endPublicationDate;
	}

	public int getVersion()
	{
		return _version;
	}

	public void setVersion(int version)
	{
		this._version = version;
	}

	public String getType()
	{
		return _type;
	}

	public void setType(String type)
	{
		this._type = type;
	}

	public Sku getSku()
	{
		return _sku;
	}

	public void setSku(Sku sku)
	{
		this._sku = sku;
	}
	
	public String getPrice()
	{
		// Price lives on the Sku; an issue without a Sku reports null.
		return getSku() != null ? getSku().getPrice() : null;
	}

	public void setPrice(String price)
	{
		// Without a Sku the new price is dropped with no error.
		if (getSku() != null)
			getSku().setPrice(price);
	}

	/**
	 * Returns the serialized bytes, not the map; use getMetaDatas to get decoded values.
	 */
	public byte[] getMetaData()
	{
		return _metadata;
	}
	
	public boolean isTest() {
		return _test;
	}

	public void setTest(boolean test) {
		this._test = test;
	}
	
	public boolean isAcquired()
	{
		return _acquired;
	}

	public void setAcquired(boolean acquired)
	{
		this._acquired = acquired;
	}
	
	public boolean isInLibrary() {
		return _inLibrary;
	}

	public void setInLibrary(boolean inLibrary) {
		_inLibrary = inLibrary;
	}

	public boolean isAcquirableViaSubscription() {
		return _acquirableViaSubscription;
	}

	public void setAcquirableViaSubscription(boolean acquirableViaSubscription) {
		_acquirableViaSubscription = acquirableViaSubscription;
	}

	public boolean isRestrictedAccess() {
		return _restrictedAccess;
	}

	public void setRestrictedAccess(boolean restrictedAccess) {
		_restrictedAccess = restrictedAccess;
	}

	public void setAvailability(ConnectionGlobals.IssueAvailability availability)
	{
		// Stores only the enum's int code; a null argument throws NullPointerException here.
		_availability = availability.getIssueAvailability();
	}
	
	public ConnectionGlobals.IssueAvailability getAvailability()
	{
		// Rebuilds the enum from the stored int on every call; no enum instance is kept on the
		// object.
		return ConnectionGlobals.IssueAvailability.getIssueAvailability(_availability);
	}
	
	public void setAvailability(int availability)
	{
		// Writes the raw code without any range check; getAvailability then maps it through the
		// enum lookup.
		_availability = availability;
	}
	
	public boolean isAvailable()
	{
		// A single int backs all three checks, so at most one of isAvailable, isSoldOut and
		// isRemoveFromSale is true at once, and all can be false for other codes.
		return (_availability == ConnectionGlobals.IssueAvailability.ReadyForSale.getIssueAvailability());
	}
	
	public boolean isSoldOut()
	{
		return (_availability == ConnectionGlobals.IssueAvailability.SoldOut.getIssueAvailability());
	}
	
	public boolean isRemoveFromSale()
	{
		return (_availability == ConnectionGlobals.IssueAvailability.RemoveFromSale.getIssueAvailability());
	}
	
	public String getManifest()
	{
		return _manifest;
	}

	public void setManifest(String manifest)
	{
		this._manifest = manifest;
	}

	/**
	 * @return the read
	 */
	public boolean isRead() {
		return _read;
	}

	/**
	 * @param read the read to set
	 */
	public void setRead(boolean read) {
		// Leaves _readDate unchanged; callers record the date separately with setReadDate.
		_read = read;
	}

	/**
	 * @return the _readDate
	 */
	public Date getReadDate() {
		return _readDate;
	}

	/**
	 * @param readDate the _readDate to set
	 */
	public void setReadDate(Date readDate) {
		this._readDate = readDate;
	}

	/**
	 * @return the _title
	 */
	public Title getTitle() {
		return _title;
	}

	/**
	 * @param title the _title to set
	 */
	public void setTitle(Title title) {
		// Does not update _titleName or _titleBundleId, which are independent columns.
		this._title = title;
	}
	
	public String getTitleName() {
		return _titleName;
	}

	public void setTitleName(String titleName) {
		_titleName = titleName;
	}

	public String getTitleBundleId() {
		return _titleBundleId;
	}

	public void setTitleBundleId(String titleBundleId) {
		_titleBundleId = titleBundleId;
	}
	
	public String getNumber() {
		return _number;
	}

	public void setNumber(String number) {
		_number = number;
	}

	/**
	 * Is the issue free ?
	 *
	 * @return true if the issue is free
	 */
	public boolean isFree()
	{
		// TextUtils.isEmpty counts both null and "" as empty, so an issue is free when it has no
		// Sku, or a Sku whose product id is null or "".
		return getSku() == null || TextUtils.isEmpty(getSku().getProductId());
	}
	
	public void setMetadatas(HashMap<String, Object> metaDatas)
	{
		// The map is cached even when null or empty, and only a non-empty map is serialized. With
		// null, _metadata keeps its earlier bytes, so the next getMetaDatas call decodes those
		// bytes again.
		_metadatas = metaDatas;
		if (metaDatas != null && !metaDatas.isEmpty())
		{
			_metadata = FastSerializer.toByteArray(metaDatas);
		}
	}
	
	public void setMetadatas(byte[] metaDatas)
	{
		// Replaces only the bytes; a map already cached in _metadatas is not cleared, so
		// getMetaDatas keeps returning it.
		_metadata = metaDatas;
	}
	
	/**
	 * If the item is buying
	 *
	 * @return the _isBuying
	 */
	public boolean isBuying() {
		return _isBuying;
	}

	/**
	 * Set if the item is buying
	 *
	 * @param buying the buying to set
	 */
	public void setBuying(boolean buying) {
		// Stored in its own boolean column, independent of the acquired flag.
		this._isBuying = buying;
	}
	
	@NonNull
	public List<String> getCoverIdList() {
		// Falls back to the thumbnail ids when there are no cover ids. Both getters return an
		// empty list rather than null, so this result is never null.
		List<String> covers = getCoverIds();
		if (!covers.isEmpty()){
			return covers;
		}
		return getThumbnailIds();
	}
	
	public String getCoverId()
    {
		return _coverId;
	}
	
	public void setCoverId(String coverId)
	{
		this._coverId = coverId;
	}
	
	public void setCoverIds(List<String> coverIds)
	{
		// The list is cached as given. An empty or null list leaves _coverIdsBin unchanged, so the
		// persisted column can still hold earlier ids.
		_coverIdsList = coverIds;
		
		if (coverIds != null && !coverIds.isEmpty())
		{
			_coverIdsBin = FastSerializer.toByteArray(coverIds);
		}
	}

	public String getSummaryId()
	{
		return _summaryId;
	}
	
	public void setSummaryId(String summaryId)
	{
		this._summaryId = summaryId;
	}
	
	public void setSummaryIds(List<String> summaryIds)
	{
		// Same rule as setCoverIds: an empty or null list caches the value but keeps the previous
		// serialized bytes.
		_summaryIdsList = summaryIds;
		
		if (summaryIds != null && !summaryIds.isEmpty())
		{
			_summaryIdsBin = FastSerializer.toByteArray(summaryIds);
		}
	}
	
	public String getThumbnailId()
	{
		return _thumbnailId;
	}
	
	public void setThumbnailId(String thumbnailId)
	{
		this._thumbnailId = thumbnailId;
	}
	
	public void setThumbnailIds(List<String> thumbnailIds)
	{
		// Same cache-then-serialize rule as the other id lists; only a non-empty list replaces the
		// stored bytes.
		_thumbnailIdsList = thumbnailIds;
		
		if (thumbnailIds != null && !thumbnailIds.isEmpty())
		{
			_thumbnailIdsBin = FastSerializer.toByteArray(thumbnailIds);
		}
	}
	
	public String getPreviewId()
	{
		return _previewId;
	}

	public void setPreviewId(String previewId)
	{
		this._previewId = previewId;
	}
	
	public void setPreviewIds(List<String> previewIds)
	{
		// Same cache-then-serialize rule as the other id lists; only a non-empty list replaces the
		// stored bytes.
		_previewIdsList = previewIds;
		
		if (previewIds != null && !previewIds.isEmpty())
		{
			_previewIdsBin = FastSerializer.toByteArray(previewIds);
		}
	}
	
	public HashMap<String, Object> getMetaDatas()
	{
		if (_metadatas == null)
		{
			// Decodes only while no map is cached; the unchecked cast assumes the bytes hold a
			// HashMap<String, Object>.
			_metadatas = (HashMap<String, Object>) FastSerializer.fromByteArray(_metadata);
			if (_metadatas == null)
			{
				// The fallback empty map is cached and returned by later calls. Changes made to it
				// reach the _metadata column only after a new setMetadatas call with a non-empty
				// map.
				_metadatas = new HashMap<String, Object> ();
			}
		}
		return _metadatas;
	}
	
	public byte[] getCoverIdsDatas()
	{
		return _coverIdsBin;
	}
	
	public byte[] getThumbnailIdsDatas()
	{
		return _thumbnailIdsBin;
	}
	
	public byte[] getSummaryIdsDatas()
	{
		return _summaryIdsBin;
	}
	
	public byte[] getPreviewIdsDatas()
	{
		return _previewIdsBin;
	}
	
	/**
	 * Get the _coverIds
	 *
	 * @return the _coverIds
	 */
	@NonNull
	public List<String> getCoverIds() {
		if (_coverIdsList == null)
		{
			// Lazily decodes the stored bytes once and keeps the list; later calls return the same
			// mutable instance.
			_coverIdsList = (List<String>) FastSerializer.fromByteArray(_coverIdsBin);
			if (_coverIdsList == null)
			{
				// Falls back to an empty list when decoding yields null, which keeps the @NonNull
				// contract.
				_coverIdsList = new ArrayList<String>();
			}
		}
		
		return _coverIdsList;
	}

	public void setCoverIds(byte[] coverIds)
	{
		// Replaces only the bytes; a list already decoded into _coverIdsList stays cached and is
		// still returned by getCoverIds.
		_coverIdsBin = coverIds;
	}
	/**
	 * Get the _thumbnailIds
	 *
	 * @return the thumbnailIds
	 */
	public List<String> getThumbnailIds() {
		if (_thumbnailIdsList == null)
		{
			// Same lazy decode as getCoverIds, with an empty-list fallback when decoding yields
			// null.
			_thumbnailIdsList = (List<String>) FastSerializer.fromByteArray(_thumbnailIdsBin);
			if (_thumbnailIdsList == null)
			{
				_thumbnailIdsList = new ArrayList<String>();
			}
		}

		return _thumbnailIdsList;
	}

	public void setThumbnailIds(byte[] thumbnailIds)
	{
		// Replaces only the bytes; an already cached _thumbnailIdsList is not reset.
		_thumbnailIdsBin = thumbnailIds;
	}
	public List<String> getSummaryIds() {
		if (_summaryIdsList == null)
		{
			// Same lazy decode as getCoverIds, with an empty-list fallback when decoding yields
			// null.
			_summaryIdsList = (List<String>) FastSerializer.fromByteArray(_summaryIdsBin);
			if (_summaryIdsList == null)
			{
				_summaryIdsList = new ArrayList<String>();
			}
		}

		return _summaryIdsList;
	}

	public void setSummaryIds(byte[] summaryIds)
	{
		// Replaces only the bytes; an already cached _summaryIdsList is not reset.
		_summaryIdsBin = summaryIds;
	}

	/**
	 * Get the previewIds
	 *
	 * @return the previewIds
	 */
	public List<String> getPreviewIds() {
		if (_previewIdsList == null)
		{
			// Same lazy decode as getCoverIds, with an empty-list fallback when decoding yields
			// null.
			_previewIdsList = (List<String>) FastSerializer.fromByteArray(_previewIdsBin);
			if (_previewIdsList == null)
			{
				_previewIdsList = new ArrayList<String>();
			}
		}

		return _previewIdsList;
	}

	public void setPreviewIds(byte[] previewIds)
	{
		// Replaces only the bytes; an already cached _previewIdsList is not reset.
		_previewIdsBin = previewIds;
	}

	public ForeignCollection<Source> getForeignSources()
	{
		return _sources;
	}
	
	/**
	 * @return the _sources
	 */
	public Collection<Source> getSources() 
	{
		// A loaded foreign collection wins and also overwrites _sourcesList. Without one, the list
		// given to setSourcesList is returned, which may be null.
		if (getForeignSources() != null)
		{
			_sourcesList = _sources;
			return _sourcesList;
		}
		else
		{
			return _sourcesList;
		}
		
	}

	/**
	 * @param sources the _sources to set
	 */
	public void setSources(ForeignCollection<Source> sources) 
	{
		// Leaves _sourcesList alone; the next getSources call copies the new collection into it
		// when it is non-null.
		_sources = sources;
	}
	
	public Collection<Source> getSourcesList()
	{
		return _sourcesList;
	}
	public void setSourcesList(Collection<Source> sources)
	{
		_sourcesList = sources;
	}

    public String getProductType() {
        return _productType;
    }

    public void setProductType(String productType) {
        _productType = productType;
    }

    @Override
	public String toString()
	{
		StringBuilder builder = new StringBuilder();
		// Price comes from getPrice, so it prints as null when no Sku is attached.
		builder.append("[Issue id=").append(_id).append(", name=").append(_name)
		.append(",  price=").append(getPrice())
		.append(", read=").append(_read)
		.append(", readDate=").append(_readDate)
		.append("]");
		return  builder.toString();
	}

	@Override
	public int hashCode() 
	{
		String tableName = Issue.DB_TABLE_NAME;
		// Adds the table name's hash to the id's hash. Equal ids give equal hashes, matching
		// equals, and a null _id throws NullPointerException.
		int hash = tableName.hashCode();
		hash += _id.hashCode();
		
		return hash; 
	}
	
	@Override
	public boolean equals(Object object) 
	{
		if (object == null)
		{
			return false;
		}
		else
		{
			// Assumes the argument is an Issue: any other type makes the cast throw
			// ClassCastException. This instance's _id must be non-null.
			Issue issue = (Issue)object;
			return _id.equals(issue.getId());
		}
	}

	public static long getSerialversionuid()
	{
		// Static accessor for the serialVersionUID constant.
		return serialVersionUID;
	}
}

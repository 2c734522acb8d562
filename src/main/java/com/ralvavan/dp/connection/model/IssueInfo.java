/*
 * Parses a loosely typed issue map into fixed fields in one constructor pass, reading most scalars
 * through CollectionsUtils lookups with a fallback per field. Publication dates are read as
 * seconds and turned into Date objects, availability text is resolved through
 * ConnectionGlobals.IssueAvailability, and the resources map and two source lists go to private
 * helpers. parseResources keeps each single resource id consistent with its list. parseSources
 * appends SourceInfo objects built with the issue id, so the id has to be assigned first. Apart
 * from a few setters, the result is read through getters that return the stored objects
 * themselves.
 */
package com.ralvavan.dp.connection.model;

import android.text.TextUtils;

import com.ralvavan.dp.connection.ConnectionGlobals;
import com.ralvavan.utils.CollectionsUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * All parsing happens in the constructor; no later step reads the source map again.
 */
public final class IssueInfo {
    /*** Fields parsed from the issue info map ***/
    /**
     * Issue ID
     */
    private String _id;
    /**
     * Issue name
     */
    private String _name;
    /**
     * Issue description
     */
    private String _description;
    /**
     * Issue HTML description
     */
    private String _htmlDescription;
    /**
     * Issue version
     */
    private int _version;
    /**
     * Issue type
     */
    private String _type;
    /**
     * Issue SKU
     */
    private String _sku;
    /**
     * Title bundle ID
     */
    private String _titleBundleId;
    /**
     * Title ID
     */
    private String _titleId;
    /**
     * Title Name
     */
    private String _titleName;
    /**
     * Issue number to be displayed by the app
     */
    private String _number;
    /**
     * Product type of the Issue
     */
    private String _productType;
    /**
     * True if the Issue is in test mode?
     */
    private boolean _test;
    /**
     * Is the Issue paid/acquired?
     */
    private boolean _acquired;
    /**
     * Is the item already in the app library?
     */
    private boolean _inLibrary;
    /**
     * Is the Issue acquirable via a
     * subscription?
     */
    private boolean _acquirableViaSubscription;
    /**
     * Does the Issue need an authentication?
     */
    private boolean _restrictedAccess;
    /**
     * Availability status of the Issue
     */
    private ConnectionGlobals.IssueAvailability _availability;
    /**
     * Issue publication date
     */
    private Date _publicationDate;
    /**
     * the end publication date
     */
    private Date _endPublicationDate;
    /**
     * Issue headlines
     */
    private List<String> _headlines;
    /**
     * Issue metadatas
     */
    private Map<String, Object> _metadata;
    /**
     * Issue's coverId
     */
    private String _coverId;
    /**
     * Issue's thumbnailId
     */
    private String _thumbnailId;
    /**
     * Issue's summaryId
     */
    private String _summaryId;
    /**
     * Issue's previewId
     */
    private String _previewId;
    /**
     * Resource id lists filled by parseResources together with the single ids above, so that
     * whenever one side of a pair is non-empty the other is too.
     */
    private List<String> _coverIds;
    private List<String> _thumbnailIds;
    private List<String> _summaryIds;
    private List<String> _previewIds;

    /**
     * The title (ie. publication) this issue belongs to.
     */
    private TitleInfo _titleInfo;

    /**
     * List of SourceInfo objects.
     */
    private List<SourceInfo> _sourceInfos;

    /**
     * Keys read from the issue map, and from its resources map for the resource ids; each is
     * matched exactly as written.
     */
    private static final String FIELD_ID = "id";
    private static final String FIELD_NAME = "name";
    private static final String FIELD_DESCRIPTION = "description";
    private static final String FIELD_HTML_DESCRIPTION = "htmlDescription";
    private static final String FIELD_VERSION = "version";
    private static final String FIELD_TYPE = "typeId";
    private static final String FIELD_SKU = "sku";
    private static final String FIELD_TITLE_BUNDLE_ID = "titleBundleId";
    private static final String FIELD_TITLE_ID = "titleId";
    private static final String FIELD_TITLE_NAME = "titleName";
    private static final String FIELD_TEST = "test";
    private static final String FIELD_ACQUIRED = "acquired";
    private static final String FIELD_IN_APP_LIBRARY = "inAppLibrary";
    private static final String FIELD_ACQUIRABLE_VIA_SUBSCRIPTION = "acquirableViaSubsciption";
    private static final String FIELD_RESTRICTED_ACCESS = "restrictedAccess";
    private static final String FIELD_AVAILABILITY = "availability";
    private static final String FIELD_PUBLICATION_DATE = "publicationDate";
    private static final String FIELD_END_DATE = "endDate";
    private static final String FIELD_NUMBER = "number";
    private static final String FIELD_PRODUCT_TYPE = "productType";
    private static final String FIELD_HEADLINES = "headlines";
    private static final String FIELD_METADATA = "metadata";
    private static final String FIELD_COVER_ID = "coverId";
    private static final String FIELD_COVER_IDS = "coverIds";
    private static final String FIELD_THUMBNAIL_ID = "thumbnailId";
    private static final String FIELD_THUMBNAIL_IDS = "thumbnailIds";
    private static final String FIELD_SUMMARY_ID = "summaryId";
    private static final String FIELD_SUMMARY_IDS = "summaryIds";
    private static final String FIELD_PREVIEW_ID = "previewId";
    private static final String FIELD_PREVIEW_IDS = "previewIds";
    private static final String FIELD_SOURCES = "sources";
    private static final String FIELD_OPENBOOK_SOURCES = "openbookSources";
    private static final String FIELD_RESOURCES = "resources";

    /**
     * The metadata read calls issueInfo.get directly, so the map passed in must not be null.
     */
    public IssueInfo(Map<String, Object> issueInfo) {
        // Each lookup passes a fallback as its last argument: null for text, 0 for the version and
        // false for the flags.
        _id = CollectionsUtils.optStringFromMap(issueInfo, FIELD_ID, null);
        _name = CollectionsUtils.optStringFromMap(issueInfo, FIELD_NAME, null);
        _description = CollectionsUtils.optStringFromMap(issueInfo, FIELD_DESCRIPTION, null);
        _htmlDescription = CollectionsUtils.optStringFromMap(issueInfo, FIELD_HTML_DESCRIPTION, null);
        _version = CollectionsUtils.optIntFromMap(issueInfo, FIELD_VERSION, 0);
        _type = CollectionsUtils.optStringFromMap(issueInfo, FIELD_TYPE, null);
        _sku = CollectionsUtils.optStringFromMap(issueInfo, FIELD_SKU, null);
        _titleBundleId = CollectionsUtils.optStringFromMap(issueInfo, FIELD_TITLE_BUNDLE_ID, null);
        _titleId = CollectionsUtils.optStringFromMap(issueInfo, FIELD_TITLE_ID, null);
        _titleName = CollectionsUtils.optStringFromMap(issueInfo, FIELD_TITLE_NAME, null);
        _number = CollectionsUtils.optStringFromMap(issueInfo, FIELD_NUMBER, null);
        _productType = CollectionsUtils.optStringFromMap(issueInfo, FIELD_PRODUCT_TYPE, null);
        _test = CollectionsUtils.optBooleanFromMap(issueInfo, FIELD_TEST, false);
        _acquired = CollectionsUtils.optBooleanFromMap(issueInfo, FIELD_ACQUIRED, false);
        _inLibrary = CollectionsUtils.optBooleanFromMap(issueInfo, FIELD_IN_APP_LIBRARY, false);
        _acquirableViaSubscription = CollectionsUtils.optBooleanFromMap(issueInfo, FIELD_ACQUIRABLE_VIA_SUBSCRIPTION, false);
        _restrictedAccess = CollectionsUtils.optBooleanFromMap(issueInfo, FIELD_RESTRICTED_ACCESS, false);

        String temp;
        // An empty string is passed as the fallback for missing availability, and the resulting
        // text is resolved by IssueAvailability.getIssueAvailability.
        temp = CollectionsUtils.optStringFromMap(issueInfo, FIELD_AVAILABILITY, "");
        _availability = ConnectionGlobals.IssueAvailability.getIssueAvailability(temp);

        long longTemp;
        // The value is multiplied by 1000 because Date takes milliseconds, so the map holds
        // seconds: 1500000000 becomes 1500000000000 ms. The -1 fallback is not special-cased and
        // gives a Date 1000 ms before the epoch.
        longTemp = CollectionsUtils.optLongFromMap(issueInfo, FIELD_PUBLICATION_DATE, -1);
        _publicationDate = new Date(longTemp * 1000);

        // Here only a positive value produces a Date; 0 (the fallback) or any negative value
        // leaves the end date null.
        longTemp = CollectionsUtils.optLongFromMap(issueInfo, FIELD_END_DATE, 0);
        _endPublicationDate = longTemp > 0 ? new Date(longTemp * 1000) : null;
        //- Headlines
        _headlines = CollectionsUtils.optStringListFromMap(issueInfo, FIELD_HEADLINES, new ArrayList<String>());
        //- Metadata
        _metadata = (HashMap<String, Object>) issueInfo.get(FIELD_METADATA);

        // Defaults are set before parseResources because it returns without touching them when the
        // resources map is null or empty, which leaves empty ids and lists rather than nulls.
        _coverId = "";
        _thumbnailId = "";
        _summaryId = "";
        _previewId = "";
        _coverIds = new ArrayList<>();
        _thumbnailIds = new ArrayList<>();
        _summaryIds = new ArrayList<>();
        _previewIds = new ArrayList<>();
        parseResources(CollectionsUtils.<String, Object> optHashMapFromMap(issueInfo, FIELD_RESOURCES, null));

        // The list is created before both parseSources calls, which append to it: regular sources
        // come first and openbook sources follow them.
        _sourceInfos = new ArrayList<>();
        parseSources(SourceInfo.SourceOrigin.SOURCES,
                CollectionsUtils.<String, Object> optHashMapListFromMap(issueInfo, FIELD_SOURCES, null),
                _sourceInfos);

        parseSources(SourceInfo.SourceOrigin.OPENBOOK,
                CollectionsUtils.<String, Object> optHashMapListFromMap(issueInfo, FIELD_OPENBOOK_SOURCES, null),
                _sourceInfos);
    }

    /**
     * Reads each single id and its list, then fills each side from the other: an empty single id
     * takes the list's first element, and an empty list gets the single id. So coverId "" with
     * coverIds [a, b] gives coverId a, and coverId c with no coverIds gives [c]. When both are
     * given they are kept as read, even if the id is not in the list.
     */
    private void parseResources(Map<String, Object> resources) {
        if (resources != null && resources.size() > 0) {
            _coverId = CollectionsUtils.optStringFromMap(resources, FIELD_COVER_ID, "");
            _thumbnailId = CollectionsUtils.optStringFromMap(resources, FIELD_THUMBNAIL_ID, "");
            _summaryId = CollectionsUtils.optStringFromMap(resources, FIELD_SUMMARY_ID, "");
            _previewId = CollectionsUtils.optStringFromMap(resources, FIELD_PREVIEW_ID, "");

            _coverIds = CollectionsUtils.optStringListFromMap(resources, FIELD_COVER_IDS, new ArrayList<String>());
            _thumbnailIds = CollectionsUtils.optStringListFromMap(resources, FIELD_THUMBNAIL_IDS, new ArrayList<String>());
            _summaryIds = CollectionsUtils.optStringListFromMap(resources, FIELD_SUMMARY_IDS, new ArrayList<String>());
            _previewIds = CollectionsUtils.optStringListFromMap(resources, FIELD_PREVIEW_IDS, new ArrayList<String>());

            if (TextUtils.isEmpty(_coverId) && _coverIds.size() > 0) {
                _coverId = _coverIds.get(0);
            }
            if (TextUtils.isEmpty(_thumbnailId) && _thumbnailIds.size() > 0) {
                _thumbnailId = _thumbnailIds.get(0);
            }
            if (TextUtils.isEmpty(_summaryId) && _summaryIds.size() > 0) {
                _summaryId = _summaryIds.get(0);
            }
            if (TextUtils.isEmpty(_previewId) && _previewIds.size() > 0) {
                _previewId = _previewIds.get(0);
            }

            if (!TextUtils.isEmpty(_coverId) && _coverIds.size() == 0) {
                _coverIds.add(_coverId);
            }
            if (!TextUtils.isEmpty(_thumbnailId) && _thumbnailIds.size() == 0) {
                _thumbnailIds.add(_thumbnailId);
            }
            if (!TextUtils.isEmpty(_summaryId) && _summaryIds.size() == 0) {
                _summaryIds.add(_summaryId);
            }
            if (!TextUtils.isEmpty(_previewId) && _previewIds.size() == 0) {
                _previewIds.add(_previewId);
            }

        }

    }

    /**
     * Appends one SourceInfo per map to _sourceInfos, passing the given origin and this issue's
     * _id, which the constructor assigns before calling here; a null or empty list adds nothing.
     */
    private void parseSources(SourceInfo.SourceOrigin sourceOrigin, List<HashMap<String, Object>> sources, List<SourceInfo> sourceInfos) {
        if (sources != null && !sources.isEmpty()) {
            for (HashMap<String, Object> source : sources) {
                _sourceInfos.add(new SourceInfo(sourceOrigin, source, "appId", _id));
            }
        }
    }

    public String getId() {
        return _id;
    }

    public String getName() {
        return _name;
    }

    public String getDescription() {
        return _description;
    }

    public String getHtmlDescription() {
        return _htmlDescription;
    }

    public Date getPublicationDate() {
        return _publicationDate;
    }

    public Date getEndPublicationDate() {
        return _endPublicationDate;
    }

    public int getVersion() {
        return _version;
    }

    public String getType() {
        return _type;
    }

    public String getSku() {
        return _sku;
    }

    public String getTitleBundleId() {
        return _titleBundleId;
    }

    /**
     * The title setters change only the stored strings; nothing else is re-derived.
     */
    public void setTitleBundleId(String titleBundleId) {
        this._titleBundleId = titleBundleId;
    }

    public String getTitleId() {
        return _titleId;
    }

    public void setTitleId(String titleId) {
        this._titleId = titleId;
    }

    public String getTitleName() {
        return _titleName;
    }

    public void setTitleName(String titleName) {
        this._titleName = titleName;
    }

    public TitleInfo getTitleInfo() {
        return _titleInfo;
    }

    public boolean isTest() {
        return _test;
    }

    public boolean isAcquired() {
        return _acquired;
    }

    public boolean isInLibrary() {
        return _inLibrary;
    }

    public boolean isAcquirableViaSubscription() {
        return _acquirableViaSubscription;
    }

    public boolean isRestrictedAccess() {
        return _restrictedAccess;
    }

    public List<String> getHeadlines() {
        return _headlines;
    }

    public String getNumber() {
        return _number;
    }

    public Map<String, Object> getMetadata() {
        return _metadata;
    }

    public ConnectionGlobals.IssueAvailability getAvailability() {
        return _availability;
    }

    /**
     * Replaces the availability resolved in the constructor; the original availability text is not
     * kept.
     */
    public void setAvailability(ConnectionGlobals.IssueAvailability issueAvailability) {
        this._availability = issueAvailability;
    }

    public String getCoverId() {
        return _coverId;
    }

    /**
     * The list getters return the stored lists themselves, so a caller that changes one changes
     * this object.
     */
    public List<String> getCoverIds() {
        return _coverIds;
    }

    public String getThumbnailId() {
        return _thumbnailId;
    }

    public List<String> getThumbnailIds() {
        return _thumbnailIds;
    }

    public String getSummaryId() {
        return _summaryId;
    }

    public List<String> getSummaryIds() {
        return _summaryIds;
    }

    public String getPreviewId() {
        return _previewId;
    }

    public List<String> getPreviewIds() {
        return _previewIds;
    }

    public List<SourceInfo> getSourceInfos() {
        return _sourceInfos;
    }

    public String getProductType() {
        return _productType;
    }

    @Override
    public String toString() {
        // The metadata flag is true both when metadata is null and when it is an empty map.
        return "[" + _name + ", type:" + _type + ", sku:" + _sku
                + ", titleInfoNull?" + (_titleInfo == null) + ", aquired:" + _acquired + ", inLibrary:" + _inLibrary
                + ", metadatasNull?" + (_metadata == null || _metadata.size() == 0) + "]";
    }
}

/*
 * Parses the JSON of an issue search into Java objects. The constructor reads the "issues"
 * object's total and its "hits" array and builds one Hit per element. Each Hit in turn builds an
 * optional MetadataMatch from "match_info" and one Content per "_contains" element. The nested
 * classes are inner classes, so each Hit keeps a reference to its response and each Content or
 * MetadataMatch keeps one to its Hit. The toString methods nest child output by prefixing each of
 * its lines with TAB, and equals and hashCode cover every parsed field.
 */
package com.ralvavan.dp.connection.model.search;

import com.ralvavan.dp.connection.exception.ParseException;
import com.ralvavan.utils.StringUtils;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Object representation of a search issue response.
 */
public class SearchIssuesResponse implements Serializable {
    /**
     * Indentation put before each line of a nested object's text in Hit.toString.
     */
    private static final String TAB = "\t\t";
    /**
     * Hit is not declared Serializable, so FindBugs would report this field of a Serializable
     * class. The annotation turns that check off.
     */
    @SuppressFBWarnings("SE_BAD_FIELD")
    private List<Hit> _hits = new ArrayList<>();
    private int _total;

    /**
     * The "issues" object must hold an integer "total" and a "hits" array of objects. Any
     * JSONException raised here or inside a Hit constructor is rethrown as ParseException with the
     * cause attached.
     */
    public SearchIssuesResponse(JSONObject response) throws ParseException {
        try {
            this._total = response.getJSONObject("issues").getInt("total");
            JSONArray hits = response.getJSONObject("issues").getJSONArray("hits");
            for (int i = 0; i < hits.length(); i++) {
                // Hits are appended in array order, so getHits keeps the server's order.
                this._hits.add(new Hit(hits.getJSONObject(i)));
            }
        } catch (JSONException e) {
            throw new ParseException("Malformed JSON", e);
        }
    }

    @Override
    public String toString() {
        // Each hit's text is appended straight after the total, in list order.
        String ret = "total: " + _total;

        for (Hit hit : _hits) {
            ret += hit.toString();
        }

        return ret;
    }

    /**
     * Total as reported by the server, which can differ from getHits().size(), since only the
     * returned hits are parsed.
     */
    public int getTotal() {
        return _total;
    }

    public List<Hit> getHits() {
        return _hits;
    }

    /**
     * Object representation of an issue search hit.
     */
    public class Hit {
        /**
         * Every field is filled once by the constructor and read back through getters.
         */
        private String _id;
        private List<String> _coverIdList = new ArrayList<>();
        private String _name;
        private String _description;
        private Map<String, String> _titleName;
        private Hit.MetadataMatch _metadataMatch;
        private String _publicationDate;
        private List<Content> _contentList = new ArrayList<>();

        /**
         * Most keys are optional: a missing "cover_id" or "_contains" leaves an empty list, and a
         * missing "match_info" leaves _metadataMatch null.
         */
        Hit(JSONObject hit) throws JSONException {
            this._id = StringUtils.optString(hit, "id");
            JSONArray coverIds = hit.optJSONArray("cover_id");
            if (coverIds != null) {
                for (int i = 0; i < coverIds.length(); i++) {
                    // Each element is turned into its text form, so a number such as 42 is stored
                    // as "42".
                    this._coverIdList.add(coverIds.get(i).toString());
                }
            }
            this._name = StringUtils.optString(hit, "name");
            this._description = StringUtils.optString(hit, "description");
            this._publicationDate = StringUtils.optString(hit, "publication_date");
            // Converts the per-language title names into a map from language code to string.
            this._titleName = SearchUtils.toMap(hit.optJSONObject("title_name"));
            JSONObject metadataMatch = hit.optJSONObject("match_info");
            if (metadataMatch != null) {
                this._metadataMatch = new MetadataMatch(metadataMatch);
            }
            JSONArray contentArray = hit.optJSONArray("_contains");
            if (contentArray != null) {
                for (int i = 0; i < contentArray.length(); i++) {
                    // optJSONObject gives the element at i when it is a JSON object; each one
                    // becomes a Content in array order.
                    this._contentList.add(new Content(contentArray.optJSONObject(i)));
                }
            }
        }

        public String getId() {
            return _id;
        }

        public List<String> getCoverIdList() {
            return _coverIdList;
        }

        public String getName() {
            return _name;
        }

        public String getDescription() {
            return _description;
        }

        /**
         * Parses the stored text on every call. Long.parseLong throws NumberFormatException when
         * the text is null or not a decimal long.
         */
        public long getPublicationDate() {
            return Long.parseLong(_publicationDate);
        }

        public Map<String, String> getTitleNameMap() {
            return _titleName;
        }

        /**
         * Looks up the exact language code first and otherwise falls back to the "default" entry.
         * It returns null when neither is present, because HashMap.get returns null for an absent
         * key.
         */
        public String getTitleName(String languageCode) {
            if (_titleName.containsKey(languageCode)) {
                return _titleName.get(languageCode);
            } else {
                return _titleName.get("default");
            }
        }

        public MetadataMatch getMetadataMatch() {
            return _metadataMatch;
        }

        public List<Content> getContentList() {
            return _contentList;
        }

        @Override
        public String toString() {
            String ret = "Hit => ";

            ret += "\nid: " + _id;
            ret += "\ncoverIdList: " + _coverIdList;
            ret += "\nname: " + _name;
            ret += "\ndescription: " + _description;
            ret += "\npublicationDate: " + _publicationDate;

            // Each line of the match's multi-line text gets its own newline plus TAB, so the block
            // appears indented under its heading.
            if (_metadataMatch != null) {
                ret += "\n\nMetadata match => ";
                for (String line : _metadataMatch.toString().split("\n")) {
                    ret += "\n" + TAB + line;
                }
            } else {
                ret += "\n" + TAB + "NO METADATA MATCH";
            }

            if (_contentList != null) {
                // Each content gets its own "Content =>" heading followed by its fields, indented
                // the same way as the metadata block.
                for (Content content : _contentList) {
                    ret += "\n\nContent => ";
                    for (String line : content.toString().split("\n")) {
                        ret += "\n" + TAB + line;
                    }
                }
            } else {
                ret += "\n" + TAB + "NO CONTENT RESULT";
            }

            return ret;
        }


        @Override
        public boolean equals(Object o) {
            // Two hits are equal only when they have the same runtime class and every field
            // matches, with null equal to null. Lists and the map are compared with their own
            // equals, which checks element by element.
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            Hit hit = (Hit) o;

            if (_id != null ? !_id.equals(hit._id) : hit._id != null) return false;
            if (_coverIdList != null ? !_coverIdList.equals(hit._coverIdList) : hit._coverIdList != null)
                return false;
            if (_name != null ? !_name.equals(hit._name) : hit._name != null) return false;
            if (_description != null ? !_description.equals(hit._description) : hit._description != null)
                return false;
            if (_publicationDate != null ? !_publicationDate.equals(hit._publicationDate) : hit._publicationDate != null)
                return false;
            if (_titleName != null ? !_titleName.equals(hit._titleName) : hit._titleName != null)
                return false;
            if (_metadataMatch != null ? !_metadataMatch.equals(hit._metadataMatch) : hit._metadataMatch != null)
                return false;
            return !(_contentList != null ? !_contentList.equals(hit._contentList) : hit._contentList != null);

        }

        @Override
        public int hashCode() {
            // Combines the same eight fields in the same order as equals, using the multiplier 31,
            // so equal hits always get equal hash codes. A null field counts as 0.
            int result = _id != null ? _id.hashCode() : 0;
            result = 31 * result + (_coverIdList != null ? _coverIdList.hashCode() : 0);
            result = 31 * result + (_name != null ? _name.hashCode() : 0);
            result = 31 * result + (_description != null ? _description.hashCode() : 0);
            result = 31 * result + (_publicationDate != null ? _publicationDate.hashCode() : 0);
            result = 31 * result + (_titleName != null ? _titleName.hashCode() : 0);
            result = 31 * result + (_metadataMatch != null ? _metadataMatch.hashCode() : 0);
            result = 31 * result + (_contentList != null ? _contentList.hashCode() : 0);
            return result;
        }

        /**
         * One format of the issue's content. The top-level keys are read directly, and the display
         * details come from an optional nested "_info" object.
         */
        public class Content {
            String _zaveId;
            String _readerId;
            int _pageCount;
            boolean _isDefault;
            String _format;
            String _screenDensity;
            String _screenSize;
            String _type;
            String _kind;
            String _resolution;
            String _diagonal;

            Content(JSONObject content) throws JSONException {
                this._zaveId = StringUtils.optString(content, "zave_id");
                this._readerId = StringUtils.optString(content, "reader_id");
                // optInt gives 0 when "num_pages" is missing or not a number, and optBoolean gives
                // false for a missing "is_default".
                this._pageCount = content.optInt("num_pages");
                this._isDefault = content.optBoolean("is_default");

                JSONObject info = content.optJSONObject("_info");
                // Without "_info", all seven display fields stay null.
                if (info != null) {
                    this._format = StringUtils.optString(info, "format");
                    this._screenDensity = StringUtils.optString(info, "screenDensity");
                    this._screenSize = StringUtils.optString(info, "screenSize");
                    this._type = StringUtils.optString(info, "type");
                    this._kind = StringUtils.optString(info, "kind");
                    this._resolution = StringUtils.optString(info, "resolution");
                    this._diagonal = StringUtils.optString(info, "diagonal");
                }
            }

            public String getZaveId() {
                return _zaveId;
            }

            public String getReaderId() {
                return _readerId;
            }

            /**
             * Returns the "format" value read from "_info".
             */
            public String getReaderFormat() {
                return _format;
            }

            public String getScreenDensity() {
                return _screenDensity;
            }

            public String getScreenSize() {
                return _screenSize;
            }

            public String getType() {
                return _type;
            }

            public String getKind() {
                return _kind;
            }

            public String getResolution() {
                return _resolution;
            }

            public String getDiagonal() {
                return _diagonal;
            }

            public int getPageCount() {
                return _pageCount;
            }

            public boolean isDefault() {
                return _isDefault;
            }

            @Override
            public String toString() {
                String ret = "";

                ret += "zaveId: " + _zaveId;
                ret += "\npageCount: " + _pageCount;
                ret += "\nreaderId: " + _readerId;
                ret += "\nisDefault: " + _isDefault;
                ret += "\nformat: " + _format;
                ret += "\nscreenDensity: " + _screenDensity;
                ret += "\nscreenSize: " + _screenSize;
                ret += "\ntype: " + _type;
                ret += "\nkind: " + _kind;
                ret += "\nresolution: " + _resolution;
                ret += "\ndiagonal: " + _diagonal;

                return ret;
            }

            @Override
            public boolean equals(Object o) {
                if (this == o) return true;
                // Compares every one of the eleven fields. The primitive fields are checked first
                // with !=, and the strings are compared null-safely.
                if (o == null || getClass() != o.getClass()) {
                    return false;
                }

                Content content = (Content) o;

                if (_isDefault != content._isDefault) {
                    return false;
                }
                if (_pageCount != content._pageCount) return false;
                if (_zaveId != null ? !_zaveId.equals(content._zaveId) : content._zaveId != null) {
                    return false;
                }
                if (_readerId != null ? !_readerId.equals(content._readerId) : content._readerId != null) {
                    return false;
                }
                if (_format != null ? !_format.equals(content._format) : content._format != null)
                    return false;
                if (_screenDensity != null ? !_screenDensity.equals(content._screenDensity) : content._screenDensity != null) {
                    return false;
                }
                if (_screenSize != null ? !_screenSize.equals(content._screenSize) : content._screenSize != null) {
                    return false;
                }
                if (_type != null ? !_type.equals(content._type) : content._type != null)
                    return false;
                if (_kind != null ? !_kind.equals(content._kind) : content._kind != null)
                    return false;
                if (_resolution != null ? !_resolution.equals(content._resolution) : content._resolution != null) {
                    return false;
                }
                return !(_diagonal != null ? !_diagonal.equals(content._diagonal) : content._diagonal != null);

            }

            @Override
            public int hashCode() {
                int result = _zaveId != null ? _zaveId.hashCode() : 0;
                result = 31 * result + (_readerId != null ? _readerId.hashCode() : 0);
                result = 31 * result + (_format != null ? _format.hashCode() : 0);
                result = 31 * result + (_screenDensity != null ? _screenDensity.hashCode() : 0);
                result = 31 * result + (_screenSize != null ? _screenSize.hashCode() : 0);
                result = 31 * result + (_type != null ? _type.hashCode() : 0);
                result = 31 * result + (_kind != null ? _kind.hashCode() : 0);
                result = 31 * result + (_resolution != null ? _resolution.hashCode() : 0);
                result = 31 * result + (_diagonal != null ? _diagonal.hashCode() : 0);
                // The flag adds 1 or 0 and the page count is added as is, after the nine string
                // hashes, matching the fields that equals checks.
                result = 31 * result + (_isDefault ? 1 : 0);
                result = 31 * result + _pageCount;
                return result;
            }
        }

        /**
         * Matched metadata of a hit, read from "match_info": its name, description and keyword
         * list.
         */
        public class MetadataMatch {
            List<String> _keywords = new ArrayList<>();
            String _name;
            String _description;

            MetadataMatch(JSONObject metadataJson) throws JSONException {
                this._name = StringUtils.optString(metadataJson, "name");
                this._description = StringUtils.optString(metadataJson, "description");
                // A missing "_keywords" array leaves the list empty. Each present element is
                // stored as its text form.
                JSONArray keywords = metadataJson.optJSONArray("_keywords");
                if (keywords != null) {
                    for (int i = 0; i < keywords.length(); i++) {
                        _keywords.add(keywords.get(i).toString());
                    }
                }
            }

            public String getName() {
                return _name;
            }

            public String getDescription() {
                return _description;
            }

            public List<String> getKeywords() {
                return _keywords;
            }

            @Override
            public String toString() {
                String ret = "";

                ret += "name: " + _name;
                ret += "\ndescription: " + _description;
                ret += "\nkeywords: " + _keywords;

                return ret;
            }

            @Override
            public boolean equals(Object o) {
                if (this == o) return true;
                if (o == null || getClass() != o.getClass()) return false;

                MetadataMatch that = (MetadataMatch) o;

                // Equal when name, description and keyword list all match, with null equal to
                // null. The keyword lists must match in order as well as in content.
                if (_name != null ? !_name.equals(that._name) : that._name != null) return false;
                if (_description != null ? !_description.equals(that._description) : that._description != null)
                    return false;
                return !(_keywords != null ? !_keywords.equals(that._keywords) : that._keywords != null);

            }

            @Override
            public int hashCode() {
                int result = _name != null ? _name.hashCode() : 0;
                result = 31 * result + (_description != null ? _description.hashCode() : 0);
                result = 31 * result + (_keywords != null ? _keywords.hashCode() : 0);
                return result;
            }
        }
    }
}

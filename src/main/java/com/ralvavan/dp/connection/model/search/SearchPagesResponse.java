/*
 * Parses the JSON of a page search. The constructor reads the "pages" object's total and its
 * "hits" array and builds one Hit per element, each with thumbnail ids, text lines and a deeplink.
 * Unlike the issue response, a JSONException from a missing or mistyped key reaches the caller
 * unwrapped.
 */
package com.ralvavan.dp.connection.model.search;

import com.ralvavan.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Object representation of a search page response.
 */
public class SearchPagesResponse {
    private static final String TAB = "\t\t";
    private List<Hit> _hits = new ArrayList<>();
    private int _total;

    public SearchPagesResponse(JSONObject response) throws JSONException {
        // "pages" must be present with an integer "total" and a "hits" array of objects, or
        // getJSONObject, getInt and getJSONArray throw.
        this._total = response.getJSONObject("pages").getInt("total");
        JSONArray hits = response.getJSONObject("pages").getJSONArray("hits");
        for (int i = 0; i < hits.length(); i++) {
            this._hits.add(new Hit(hits.getJSONObject(i)));
        }
    }

    public List<Hit> getHits() {
        return _hits;
    }

    public int getTotal() {
        return _total;
    }

    @Override
    public String toString() {
        String ret = "total: " + _total;
        for (Hit hit : _hits) {
            ret += hit.toString();
        }
        return ret;
    }

    public class Hit {
        private List<String> _thumbnailIdList = new ArrayList<>();
        private List<String> _lines = new ArrayList<>();
        private String _deeplink;

        /**
         * Missing "thumbnail_id" or "_lines" arrays leave empty lists. Each present element is
         * stored as its text form.
         */
        public Hit(JSONObject hit) throws JSONException {
            JSONArray thumbnailIds = hit.optJSONArray("thumbnail_id");
            if (thumbnailIds != null) {
                for (int i = 0; i < thumbnailIds.length(); i++) {
                    this._thumbnailIdList.add(thumbnailIds.get(i).toString());
                }
            }
            JSONArray contents = hit.optJSONArray("_lines");
            if (contents != null) {
                for (int i = 0; i < contents.length(); i++) {
                    this._lines.add(contents.get(i).toString());
                }
            }
            this._deeplink = StringUtils.optString(hit, "_deeplink");
        }

        public List<String> getThumbnailIdList() {
            return _thumbnailIdList;
        }

        public List<String> getLines() {
            return _lines;
        }

        public String getDeeplink() {
            return _deeplink;
        }

        @Override
        public String toString() {
            String ret = "";
            if (_thumbnailIdList != null) {
                ret += "Hit => ";
                ret += "\n\nThumbnail ids => ";
                // List.toString renders the ids on one line, such as "[a, b]", so the loop
                // normally adds a single indented line.
                for (String line : _thumbnailIdList.toString().split("\n")) {
                    ret += "\n" + TAB + line;
                }
            } else {
                ret += "Hit => ";
                ret += "\n" + TAB + "NO THUMBNAIL";
            }
            if (_lines != null) {
                ret += "\n\nLines => ";
                for (int i = 0; i < _lines.size(); i++) {
                    // Each line is printed with its index, so the first line shows as TAB, then
                    // "0=>", then the text.
                    ret += "\n" + TAB + i + "=>\t\t" + _lines.get(i);
                }
            } else {
                ret += "\n" + TAB + "NO LINES RESULT";
            }
            ret += "\n_deeplink: " + _deeplink;
            return ret;
        }
    }
}

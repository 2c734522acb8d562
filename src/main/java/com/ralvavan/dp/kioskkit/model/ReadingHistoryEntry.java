/*
 * Parses the JSON metadata of a RemoteUserData record into a read-only reading-history entry, with
 * one Source per element of the metadata's "sources" array. The constructor does all the parsing
 * and the getters only return what it stored. Root and source dates are read as seconds and turned
 * into millisecond Date values.
 */
package com.ralvavan.dp.kioskkit.model;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ReadingHistoryEntry {

    private String _issueID;
    private Date _startDate;
    private Date _endDate;
    private long _timeSpent;
    private float _progress;
    private String _crossLocation;
    private List<Source> _sources;

    /**
     * The record's key becomes the issue ID. The metadata must be a JSON object with start_date,
     * end_date, time_spent, progress and sources. If any of these is absent, get returns null and
     * the chained getAs call throws a NullPointerException.
     */
    public ReadingHistoryEntry(RemoteUserData data) {
        _issueID = data.getKey();
        JsonParser parser = new JsonParser();
        JsonObject object = parser.parse(data.getMetadata()).getAsJsonObject();
        // Date expects milliseconds, so the stored seconds are multiplied by 1000. For example, a
        // start_date of 1500 becomes Date(1500000).
        _startDate = new Date(object.get("start_date").getAsLong() * 1000);
        _endDate = new Date(object.get("end_date").getAsLong() * 1000);
        // time_spent is kept as stored, with no unit conversion, unlike the two dates.
        _timeSpent = object.get("time_spent").getAsLong();
        _progress = object.get("progress").getAsFloat();
        // cross_location is the only optional root key. When it is absent, _crossLocation stays
        // null.
        if (object.has("cross_location")) {
            _crossLocation = object.get("cross_location").getAsString();
        }

        JsonArray sources = object.get("sources").getAsJsonArray();
        // The list is presized to the array length and keeps the array's order.
        _sources = new ArrayList<>(sources.size());
        for (JsonElement source : sources) {
            _sources.add(new Source(source.getAsJsonObject()));
        }
    }

    public String getIssueID() {
        return _issueID;
    }

    public Date getStartDate() {
        return _startDate;
    }

    public Date getEndDate() {
        return _endDate;
    }

    public long getTimeSpent() {
        return _timeSpent;
    }

    public float getProgress() {
        return _progress;
    }

    public String getCrossLocation() {
        return _crossLocation;
    }

    public List<Source> getSources() {
        return _sources;
    }

	public static class Source {
        private String _sourceID;
        private Date _startDate;
        private Date _endDate;
        private long _timeSpent;
        private float _progress;
        private String _location;

        /**
         * Every key read here is required, location included, unlike the root's optional
         * cross_location. Other keys in a source, such as location_type and reader_id, are
         * ignored.
         */
        public Source(JsonObject source) {
            _sourceID = source.get("source_id").getAsString();
            _startDate = new Date(source.get("start_date").getAsLong() * 1000);
            _endDate = new Date(source.get("end_date").getAsLong() * 1000);
            _timeSpent = source.get("time_spent").getAsLong();
            _progress = source.get("progress").getAsFloat();
            _location = source.get("location").getAsString();
        }

        public String getSourceID() {
            return _sourceID;
        }

        public Date getStartDate() {
            return _startDate;
        }

        public Date getEndDate() {
            return _endDate;
        }

        public long getTimeSpent() {
            return _timeSpent;
        }

        public float getProgress() {
            return _progress;
        }

        public String getLocation() {
            return _location;
        }
    }
}

/*
 * Stores one per-user data record in the OrmLite "UserData" table: a key, a type, a timestamp and
 * a free-form metadata string. The static helpers build, merge and read reading-history metadata.
 * This is a JSON root holding issue-level totals plus a "sources" array of per-source entries.
 * mergeReadingHistoryMetaData builds a source entry from new data. It merges that entry into the
 * matching source of the previous metadata, or appends it if there is no match. It then recomputes
 * the root totals from every source. The two getters extract a source's last location or the root
 * cross location from stored metadata.
 */
package com.ralvavan.dp.kioskkit.model;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.dp.connection.model.RemoteUserDataInfo;
import com.ralvavan.dp.connection.model.RemoteUserDataInfo.Types;
import com.ralvavan.framework.model.ReadingHistoryData;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Iterator;

@DatabaseTable(tableName = "UserData")
public class RemoteUserData implements Serializable
{
    public static final String DB_TABLE_NAME = "UserData";
    public static final String DATA_TYPE_FIELD_NAME = "type";
    public static final String DATA_TIMESTAMP_FIELD_NAME = "timestamp";
    public static final String DATA_KEY_FIELD_NAME = "key";
    public static final String DATA_METADATA_FIELD_NAME = "metadata";
    private static final long serialVersionUID = 1L;

    /**
     * The key is the table's id column. ReadingHistoryEntry also uses it as the issue ID.
     */
    @DatabaseField(columnName = DATA_KEY_FIELD_NAME, id = true)
    private String _key;

    @DatabaseField(columnName = DATA_TYPE_FIELD_NAME)
    private Types _type;
    @DatabaseField(columnName = DATA_TIMESTAMP_FIELD_NAME)
    private long _timestamp;
    @DatabaseField(columnName = DATA_METADATA_FIELD_NAME)
    private String _metadata;

    /**
     * For OrmLite only
     */
    public RemoteUserData()
    {
    }

    /**
     * The type is passed separately; only the key, timestamp and metadata are copied from the info
     * object.
     */
    public RemoteUserData(Types type, RemoteUserDataInfo remoteUserDataInfo)
    {
        this._type = type;
        this._key = remoteUserDataInfo.getKey();
        this._timestamp = remoteUserDataInfo.getTimestamp();
        this._metadata = remoteUserDataInfo.getMetaData();
    }

    public String getKey()
    {
        return _key;
    }

    public void setKey(String key)
    {
        this._key = key;
    }

    public Types getType()
    {
        return _type;
    }

    public void setType(Types type)
    {
        this._type = type;
    }

    public long getTimestamp()
    {
        return _timestamp;
    }

    public void setTimestamp(long timestamp)
    {
        this._timestamp = timestamp;
    }

    public String getMetadata()
    {
        return _metadata;
    }

    public void setMetadata(String metadata)
    {
        this._metadata = metadata;
    }

    /**
     * Returns the updated metadata as a JSON string. A null previousMetaData starts a fresh root;
     * otherwise the previous JSON must be an object with a "sources" array. The new reading spans
     * getReadStart() to timestamp.
     */
    public static String mergeReadingHistoryMetaData(@Nullable String previousMetaData, @NonNull ReadingHistoryData newReadingHistoryData, long timestamp)
    {
        // The new source entry covers readStart to timestamp, so its time_spent is their
        // difference. For example, readStart 100 and timestamp 160 give 60.
        JsonObject object = createReadingHistoryMetaDataForSource(newReadingHistoryData.getSourceID(),
                newReadingHistoryData.getProgress(),
                newReadingHistoryData.getReadStart(),
                timestamp,
                newReadingHistoryData.getLocation());
        
        JsonObject rootObject;
        if (previousMetaData != null)
        {
            JsonParser parser = new JsonParser();
            rootObject = parser.parse(previousMetaData).getAsJsonObject();

            JsonArray sourceAsArray = rootObject.getAsJsonArray("sources");
            Iterator<JsonElement> iterator = sourceAsArray.iterator();
            while (iterator.hasNext())
            {
                JsonElement element = iterator.next();
                JsonObject sourceObject = element.getAsJsonObject();
                JsonElement idSourceElement = sourceObject.get("source_id");
                // Sources are matched by exact source_id string. Every previous source must carry
                // a source_id, or getAsString is called on null.
                if (idSourceElement.getAsString().equals(newReadingHistoryData.getSourceID()))
                {
                    // The previous entry's values are folded into the new object, and then the old
                    // element is removed. Only the first match is handled because of the break.
                    // The merged object is appended after the loop, so the updated source always
                    // ends up last in the array.
                    mergeReadingHistoryMetaDataForSource(object, sourceObject);
                    iterator.remove();
                    break;
                }
            }
            // Here either the source was a new one, or it was merged with the more recent data; so we add it to the list of sources
            sourceAsArray.add(object);
        }
        else
        {
            // A fresh root is seeded with the same dates, time and progress as its single source.
            // This gives the recompute pass below existing values to compare against. issue_id is
            // written only on this path.
            rootObject = new JsonObject();
            JsonArray array = new JsonArray();
            array.add(object);

            rootObject.addProperty("issue_id", newReadingHistoryData.getIssueID());
            rootObject.addProperty("start_date", newReadingHistoryData.getReadStart());
            rootObject.addProperty("end_date", timestamp);
            rootObject.addProperty("time_spent", timestamp - newReadingHistoryData.getReadStart());
            rootObject.addProperty("progress", newReadingHistoryData.getProgress());
            rootObject.addProperty("cross_location", newReadingHistoryData.getCrossLocation());
            rootObject.add("sources", array);
        }

        // The recompute must run after the sources array is final. Its min and max steps include
        // the root's current values, so the root start_date can only move earlier and end_date
        // only later.
        updateReadingHistoryRootMetaDataFromSources(rootObject);
        // cross_location is always overwritten with the newest value, on the merge path as well as
        // the fresh path.
        rootObject.addProperty("cross_location", newReadingHistoryData.getCrossLocation());
        return new Gson().toJson(rootObject);
    }

    /**
     * time_spent is derived as endDate minus startDate. The three location fields are copied from
     * LocationInfos as they are.
     */
    public static JsonObject createReadingHistoryMetaDataForSource(@NonNull String sourceID, float progress, long startDate, long endDate, @NonNull ReadingHistoryData.LocationInfos location)
    {
        JsonObject sourceObject = new JsonObject();
        sourceObject.addProperty("source_id", sourceID);
        sourceObject.addProperty("start_date", startDate);
        sourceObject.addProperty("end_date", endDate);
        sourceObject.addProperty("time_spent", endDate - startDate);
        sourceObject.addProperty("progress", progress);
        sourceObject.addProperty("location", location._location);
        sourceObject.addProperty("location_type", location._type);
        sourceObject.addProperty("reader_id", location._reader);
        return sourceObject;
    }

    /**
     * Keeps the older start_date, takes the higher progress and adds the time spent; end_date
     * stays the new one. For example, prev start 100, time 30, progress 0.4 and new start 200, end
     * 260, time 60, progress 0.3 give start 100, end 260, time 90, progress 0.4.
     */
    public static void mergeReadingHistoryMetaDataForSource(JsonObject newSourceObject, JsonObject prevSourceObject)
    {
        newSourceObject.add("start_date", prevSourceObject.get("start_date"));
        newSourceObject.addProperty("progress", Math.max(prevSourceObject.get("progress").getAsFloat(), newSourceObject.get("progress").getAsFloat()));
        newSourceObject.addProperty("time_spent", prevSourceObject.get("time_spent").getAsLong() + newSourceObject.get("time_spent").getAsLong());
    }

    /**
     * start_date becomes the minimum and end_date the maximum of the root and all sources, and
     * progress becomes the maximum. time_spent is replaced by the plain sum over sources, so any
     * root value is discarded. For example, sources with times 90 and 40 give 130.
     */
    public static void updateReadingHistoryRootMetaDataFromSources(JsonObject rootObject)
    {
        long timeSpent = 0;

        JsonArray sources = rootObject.getAsJsonArray("sources");
        for (JsonElement sourceElement : sources)
        {
            JsonObject sourceObject = sourceElement.getAsJsonObject();
            rootObject.addProperty("start_date", Math.min(rootObject.get("start_date").getAsLong(), sourceObject.get("start_date").getAsLong()));
            rootObject.addProperty("end_date", Math.max(rootObject.get("end_date").getAsLong(), sourceObject.get("end_date").getAsLong()));
            rootObject.addProperty("progress", Math.max(rootObject.get("progress").getAsFloat(), sourceObject.get("progress").getAsFloat()));
            timeSpent += sourceObject.get("time_spent").getAsLong();
        }

        rootObject.addProperty("time_spent", timeSpent);
    }

    /**
     *
     * @param rootMetaData Json metaData
     * @param sourceID source id
     * @return LocationInfo of the matching source if it exists, null otherwise
     */
    @Nullable
    public static ReadingHistoryData.LocationInfos getLastSourceLocationFromMetadata(@NonNull String rootMetaData, @NonNull String sourceID)
    {
        // Malformed JSON or a non-object root makes the parser or getAsJsonObject throw rather
        // than return null.
        JsonObject rootObject = new JsonParser().parse(rootMetaData).getAsJsonObject();
        if(rootObject != null)
        {
            // getAsJsonArray returns null when "sources" is missing, and the method then returns
            // null.
            JsonArray sources = rootObject.getAsJsonArray("sources");
            if(sources != null) {
                for (JsonElement sourceElement : sources)
                {
                    JsonObject sourceObject = sourceElement.getAsJsonObject();
                    JsonElement idJSON = sourceObject.get("source_id");

                    // The first source whose source_id equals sourceID wins. Sources without an id
                    // are skipped.
                    if (idJSON != null && sourceID.equals(idJSON.getAsString())) {
                        // Each of location, location_type and reader_id is optional. An absent one
                        // leaves that LocationInfos field at its default.
                        ReadingHistoryData.LocationInfos locationInfos = new ReadingHistoryData.LocationInfos();
                        JsonElement locationJSON = sourceObject.get("location");
                        if (locationJSON != null) {
                            locationInfos._location = locationJSON.getAsString();
                        }

                        JsonElement locationTypeJSON = sourceObject.get("location_type");
                        if (locationTypeJSON != null) {
                            locationInfos._type = locationTypeJSON.getAsString();
                        }

                        JsonElement readerJSON = sourceObject.get("reader_id");
                        if (readerJSON != null) {
                            locationInfos._reader = readerJSON.getAsString();
                        }

                        return locationInfos;
                    }
                }
            }
        }
        return null;
    }

    @Nullable
    public static String getLastCrossLocationFromMetadata(@NonNull String rootMetaData)
    {
        JsonObject rootObject = new JsonParser().parse(rootMetaData).getAsJsonObject();
        if(rootObject != null)
        {
            // Returns null when the root has no cross_location key.
            JsonElement crossHistoryJSON = rootObject.get("cross_location");
            if(crossHistoryJSON != null)
            {
                return crossHistoryJSON.getAsString();
            }
        }
        return null;
    }

}

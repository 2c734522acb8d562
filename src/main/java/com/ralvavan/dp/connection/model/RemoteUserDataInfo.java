/*
 * Represents one remote user-data record (a key, a timestamp and a metadata JSON text) and
 * converts it to and from JSON. Records are read either from a JSON string through Gson or from an
 * already-decoded map, and fromJSONCollection applies the map form to each item of a list. In the
 * other direction, toJSON writes one record into a caller-supplied StringBuilder, and
 * toJSONCollection wraps several records in one object keyed by each record's key.
 */
package com.ralvavan.dp.connection.model;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 *
 * Single representation of User data.
 *
 */
public class RemoteUserDataInfo
{
    public RemoteUserDataInfo()
    {

    }

    public RemoteUserDataInfo(String key, String metaData, long timestamp)
    {
        _key = key;
        _metaData = metaData;
        _timestamp = timestamp;
    }

    @NonNull
    public static RemoteUserDataInfo fromJSON(@NonNull String jsonString)
            throws ParseException
    {
        // A missing "key" or "timestamp" member makes get return null and the chained call throw
        // NullPointerException, and "metadata" must be a JSON object or getAsJsonObject throws, so
        // every record needs all three members.
        final JsonObject parsed = new JsonParser().parse(jsonString).getAsJsonObject();
        // The fields are set in the instance initializer of an anonymous subclass, so the returned
        // object's runtime class is that subclass, not RemoteUserDataInfo itself; the map form
        // below does the same.
        RemoteUserDataInfo info = new RemoteUserDataInfo()
        {
            {
                setKey(parsed.get("key")
                        .getAsString());
                setTimestamp(parsed.get("timestamp")
                        .getAsLong());

                // The metadata object is stored re-serialized as compact text, which toJSON later
                // writes back as a raw JSON value.
                setMetaData(parsed.get("metadata")
                        .getAsJsonObject()
                        .toString());
            }
        };
        return info;

    }

    // Protected Data:
    protected String _key;
    protected long _timestamp;
    protected String _metaData;

    @NonNull
    public static RemoteUserDataInfo fromJSON(@NonNull final Map<String, Object> jsonData)
            throws ParseException
    {
        RemoteUserDataInfo info = new RemoteUserDataInfo()
        {
            {
                // Values are cast directly, so a non-String value throws ClassCastException; a
                // missing "timestamp" hands null to Long.parseLong, which throws
                // NumberFormatException.
                setKey((String) jsonData.get("key"));
                // The map form expects the timestamp as a decimal string and parses it with
                // Long.parseLong. A value outside the long range throws NumberFormatException,
                // matching the field's type.
                setTimestamp(Long.parseLong((String) jsonData.get("timestamp")));
                // Unlike the string form, metadata is expected here already as text and is stored
                // unchanged.
                setMetaData((String) jsonData.get("metadata"));
            }
        };
        return info;

    }

    public static void fromJSONCollection(@NonNull Collection<RemoteUserDataInfo> out,
            @NonNull List<Map<String, Object>> inMap)
            throws ParseException
    {
        // Items are converted in list order; if one throws, the records added before it stay in
        // out.
        for (Map<String, Object> mapItem : inMap)
        {
            RemoteUserDataInfo info = RemoteUserDataInfo.fromJSON(mapItem);
            out.add(info);
        }
    }

    public static void toJSON(@NonNull StringBuilder builder,
            @NonNull RemoteUserDataInfo obj)
            throws UnsupportedEncodingException
    {
        // manual marshalling into the supplied builder

        builder.append("{\"key\":\"");
        builder.append(obj._key);
        builder.append("\",\"timestamp\":");
        builder.append(obj._timestamp);
        builder.append(",\"metadata\":");
        // Metadata is inserted unquoted, so it must already be valid JSON; null or empty becomes
        // {}. Example: key "a", timestamp 5 and empty metadata give
        // {"key":"a","timestamp":5,"metadata":{}}.
        if (!TextUtils.isEmpty(obj._metaData))
            builder.append(obj._metaData);
        else
            builder.append("{}");
        builder.append("}");
    }

    public static String toJSONCollection(Collection<RemoteUserDataInfo> set)
            throws UnsupportedEncodingException
    {
        // use a string builder as a JSON marshalling provider

        StringBuilder sb = new StringBuilder();

        sb.append('{');
        Iterator<RemoteUserDataInfo> it = set.iterator();
        while (it.hasNext())
        {
            RemoteUserDataInfo obj = it.next();
            // Each record is nested under its own key, so two records with the same key produce a
            // repeated member name in the output.
            sb.append('"')
                    .append(obj._key)
                    .append("\":");
            toJSON(sb, obj);
            sb.append(',');
        }
        // remove tailing comma, if any
        if (sb.charAt(sb.length() - 1) == ',')
            sb.setLength(sb.length() - 1);
        // With an empty collection the last character is the opening brace, so nothing is trimmed
        // and the result is {}.
        sb.append('}');

        return sb.toString();
    }

    public String getKey()
    {
        return _key;
    }

    public void setKey(String key)
    {
        _key = key;
    }

    public long getTimestamp()
    {
        return _timestamp;
    }

    public void setTimestamp(long timestamp)
    {
        _timestamp = timestamp;
    }

    public String getMetaData()
    {
        return _metaData;
    }

    public void setMetaData(String metaData)
    {
        _metaData = metaData;
    }

    @Override
    public String toString()
    {
        // Metadata is left out of this text.
        return "RemoteUserDataInfo[key=" + _key + ", timestamp=" + _timestamp +"]";
    }

    @SuppressFBWarnings("RI_REDUNDANT_INTERFACES")
    public enum Types implements Serializable
    {
        READING_HISTORY("ReadingHistory"),
        FAVORITE_TITLE("FavoriteTitle");

        private String _key;

        static final long serialVersionUID = 1L;

        Types(String key)
        {
            _key = key;
        }

        /**
         * Get the Types key
         *
         * @return
         */
        public String getCCKey()
        {
            return _key;
        }
    }
}

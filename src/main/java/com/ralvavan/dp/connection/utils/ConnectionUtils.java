/*
 * Turns server JSON text into a String-keyed map and builds URL query strings from such maps.
 * dictionaryWithJSONString picks a shape from the parsed root: an object gives its own entries, an
 * array is stored under the key "issues", and any other root keeps the raw text under "data".
 * queryStringFromDataDictionary walks the map once, writing each value URL-encoded as UTF-8 and
 * expanding lists into repeated bracketed keys.
 */
package com.ralvavan.dp.connection.utils;

import android.support.annotation.NonNull;

import com.ralvavan.utils.JsonUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

/**
 * Utilities class used for the connection.
 */
public final class ConnectionUtils
{

    private ConnectionUtils()
    {
    }

    /**
     * Create a map from the json param.
     * 
     * @param json
     *            The json to translate in map.
     * @return The map parsed.
     */
    public static Map<String, Object> dictionaryWithJSONString(String json)
    {
        JsonParser parser = new JsonParser();
        // Malformed text makes Gson throw here rather than reaching the "data" fallback.
        JsonElement element = parser.parse(json);

        if (element.isJsonObject())
        {
            return createMapFromJsonObject(element.getAsJsonObject());
        }
        else if (element.isJsonArray())
        {
            return createMapFromJsonArray(element.getAsJsonArray());
        }
        else
        {
            // Primitive or JSON null roots keep the original string, e.g. "42" gives a map with
            // data mapped to "42".
            return createMapFromNotJsonObject(json);
        }

    }

    /**
     * Create a map when the json object is a JsonObject.
     * 
     * @param jsonObject
     *            The JsonObject.
     * @return The map parsed.
     */
    private static Map<String, Object> createMapFromJsonObject(
            JsonObject jsonObject)
    {
        Map<String, Object> dictionnary = new HashMap<String, Object>();

        Iterator<Entry<String, JsonElement>> keysIterator = jsonObject
                .entrySet().iterator();
        while (keysIterator.hasNext())
        {
            Entry<String, JsonElement> entry = keysIterator.next();

            // Each value is converted by JsonUtils; key order is not kept, since the result is a
            // HashMap.
            dictionnary.put(entry.getKey(),
                    JsonUtils.getValueFromJsonElement(entry.getValue()));
        }

        return dictionnary;
    }

    /**
     * Create a map when the json object is a JsonArray.
     * 
     * @param jsonArray
     *            The JsonArray.
     * @return The map parsed.
     */
    private static Map<String, Object> createMapFromJsonArray(JsonArray jsonArray)
    {
        Map<String, Object> dictionnary = new HashMap<String, Object>();
        // The whole converted array sits under the single key "issues", e.g. [1,2] gives a
        // one-entry map.
        dictionnary.put("issues",
                JsonUtils.getValueFromJsonElement(jsonArray));

        return dictionnary;
    }

    /**
     * Create a map when the json is not a valid JsonObject.
     * 
     * @param data
     *            The json.
     * @return The map parsed.
     */
    private static Map<String, Object> createMapFromNotJsonObject(
            String data)
    {
        Map<String, Object> dictionnary = new HashMap<String, Object>();
        dictionnary.put("data", data);

        return dictionnary;
    }

    /**
     * Return a querystring from the map.
     * 
     * @param params
     *            The parameters map.
     * @param concatLastParameters
     *            True if we are in a querysting that continue, false if it's a
     *            new query.
     * @return The querystring created.
     */
    public static String queryStringFromDataDictionary(@NonNull Map<String, Object> params, boolean concatLastParameters)
    {
        StringBuilder builder = new StringBuilder();

        String ampersand = "&"; // & character

        Set<String> keys = params.keySet();
        for (String key : keys)
        {
            Object value = params.get(key);
            // A null value is skipped, so its key does not appear at all.
            if (value == null)
            {
                continue;
            }

            // List elements must be Strings, otherwise the loop throws ClassCastException; each
            // becomes key%5B%5D=value, the encoded form of key[], and an empty list adds nothing.
            if (value instanceof List)
            {
                // Append []
                @SuppressWarnings("unchecked")
                List<String> valueList = (List<String>) value;
                for (String intem : valueList)
                {
                    builder.append(ampersand).append(key).append("%5B%5D").append("=").append(encodeValue(intem));
                }
            }
            else
            {
                // Non-list values pass through String.valueOf, so numbers and booleans become
                // their text.
                builder.append(ampersand).append(key).append("=").append(encodeValue(value));
            }
        }

        // Every pair starts with an ampersand; for a new query the first becomes '?'. Example: a=1
        // and b=[x,y] give ?a=1&b%5B%5D=x&b%5B%5D=y, in map order. An empty result stays empty,
        // never a lone '?'.
        if (!concatLastParameters && builder.length() > 0)
        {
            builder.replace(0, 1, "?");
        }

        return builder.toString();
    }

    /**
     * URL-encode a querystring value using UTF-8.
     * 
     * @param value
     *            The value to encode.
     * @return The encoded value.
     */
    private static String encodeValue(Object value)
    {
        try
        {
            // URLEncoder encodes spaces as '+'; UTF-8 is always supported, so the catch only
            // rewraps a checked exception.
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            throw new IllegalStateException(e);
        }
    }
}

package com.ralvavan.utils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;

/**
 * {@link JsonUtils} is a utility class for working with Json files and get Java objects from Json files or Json
 * strings.
 * 
 * <ul>
 * <li>1. You can convert a Json string to a HashMap with {@link #dictionaryWithJsonString(String)}</li>
 * <li>2. You can convert a Json array string to a list of String with {@link #createListFromJsonArray(String)}.</li>
 * <li>3. You can convert a Json array string to a list of HashMap with {@link #createHashMapListFromJsonArray(String)}.</li>
 * <li>4. You can convert a Json file to a HashMap with {@link #createMapFromJsonFile(String)} and one parameter
 * which is path to the Json file.</li>
 * </ul>
 * */
public final class JsonUtils {

    /**
     * Log tag.
     */
    private static final String LOG_TAG = "JsonUtils";

    private JsonUtils() {
        // Private constructor for utility class
    }

    /**
     * Reads a UTF-8 Json file and converts its root object to a HashMap.
     * 
     * @param jsonFilePath
     *            the path to the Json file
     * @return the hash map, or an empty map if the file could not be read or parsed
     */
    @SuppressFBWarnings("SECPTI")
    public static HashMap<String, Object> createMapFromJsonFile(final String jsonFilePath) {
        JsonParser parser = new JsonParser();

        JsonElement rootElement = null;

        InputStreamReader reader = null;

        try {
            File file = new File(jsonFilePath);

            // UTF-8 is named explicitly so the result does not depend on the platform default
            // charset.
            reader = new InputStreamReader(new FileInputStream(file), "UTF-8");

            rootElement = parser.parse(reader);

        } catch (FileNotFoundException ex) {
            Logger.getInstance().log(LoggerInterface.Priority.ERROR, LOG_TAG, "createMapFromJsonFile", ex);
        } catch (UnsupportedEncodingException ex) {
            Logger.getInstance().log(LoggerInterface.Priority.ERROR, LOG_TAG, "createMapFromJsonFile", ex);
        } catch (RuntimeException ex) {
            // Catches parse failures, which the parser raises as runtime exceptions, so a
            // malformed file gives an empty map instead of throwing.
            Logger.getInstance().log(LoggerInterface.Priority.ERROR, LOG_TAG, "createMapFromJsonFile", ex);
        } finally {
            // Runs on every path, including when the reader was never created.
            IOUtils.closeQuietly(reader);
        }
        HashMap<String, Object> map = new HashMap<String, Object>();
        if (rootElement != null) {
            // Outside the try: a valid file whose root is not an object throws here instead of
            // returning an empty map.
            map = createMapFromJsonObject(rootElement.getAsJsonObject());
        }
        return map;
    }

    /**
     * Convert a jsonString to a HashMap<String,Object> object. Object can represent different types:
     * <ul>
     * <li>HashMap<String,Object>: {...}</li>
     * <li>List<Object>: [...]</li>
     * <li>BigDecimal: 0.1</li>
     * <li>BigInteger: 1</li>
     * <li>Boolean: true,false</li>
     * <li>String: "..."</li>
     * </ul>.
     * 
     * @param jsonString
     *            the json string
     * @return the hash map
     */
    public static HashMap<String, Object> dictionaryWithJsonString(final String jsonString) {
        JsonParser parser = new JsonParser();
        // Unlike the file variant, parse errors are not caught and reach the caller; a root that
        // is not an object gives an empty map.
        JsonElement rootElement = parser.parse(jsonString);
        HashMap<String, Object> map = new HashMap<String, Object>();
        if (rootElement.isJsonObject()) {
            map = createMapFromJsonObject(rootElement.getAsJsonObject());
        }
        return map;
    }

    /**
     * Takes a JSON string with an array and converts it to a {@link List<String>}.
     * 
     * @param jsonString
     *            the JSON string
     * @return List with the json content, or an empty list if the root is not an array
     */
    public static List<String> createListFromJsonArray(final String jsonString) {
        List<String> arr = new ArrayList<String>();
        JsonParser parser = new JsonParser();
        JsonElement rootElement = parser.parse(jsonString);
        if (rootElement.isJsonArray()) {
            arr = createListFromJsonArray(rootElement.getAsJsonArray());
        }
        return arr;
    }

    /**
     * Collects the primitive values of the array as strings, skipping nulls and non-primitives.
     * 
     * @param jsonArray
     *            the json array
     * @return the list of strings
     */
    private static List<String> createListFromJsonArray(final JsonArray jsonArray) {
        List<String> list = new ArrayList<String>();
        for (JsonElement jsonElement : jsonArray) {
            // Null elements, objects and nested arrays are skipped, so the list may be shorter
            // than the array. Numbers and booleans become their string forms.
            if (!jsonElement.isJsonNull()) {
                if (jsonElement.isJsonPrimitive()) {
                    list.add(jsonElement.getAsString());
                }
            }
        }
        return list;
    }

    /**
     * Takes a JSON string with an array and converts it to a {@link List<HashMap<String, Object>>}.
     * 
     * @param jsonFile
     *            the JSON string
     * @return List with the json content, or an empty list if the root is not an array
     */
    public static List<HashMap<String, Object>> createHashMapListFromJsonArray(final String jsonFile) {
        List<HashMap<String, Object>> arr = new ArrayList<HashMap<String, Object>>();

        JsonParser parser = new JsonParser();
        JsonElement rootElement = parser.parse(jsonFile);

        if (rootElement.isJsonArray()) {
            arr = createHashMapListFromJsonArray(rootElement.getAsJsonArray());
        }

        return arr;
    }

    /**
     * Converts each object of the array to a HashMap.
     * 
     * @param jsonArray
     *            the json array
     * @return the list of hash maps
     */
    private static List<HashMap<String, Object>> createHashMapListFromJsonArray(final JsonArray jsonArray) {
        List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
        for (JsonElement jsonElement : jsonArray) {
            // Every element must be an object; any other element makes getAsJsonObject throw and
            // fails the whole call.
            HashMap<String, Object> map = createMapFromJsonObject(jsonElement.getAsJsonObject());
            list.add(map);
        }
        return list;
    }

    /**
     * Converts a json object to a HashMap, converting each value with {@link #getValueFromJsonElement(JsonElement)}.
     * 
     * @param jsonObject
     *            the json object
     * @return the hash map
     */
    public static HashMap<String, Object> createMapFromJsonObject(final JsonObject jsonObject) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        for (Map.Entry<String, JsonElement> jsonObjectField : jsonObject.entrySet()) {
            String key = jsonObjectField.getKey();

            Object value = getValueFromJsonElement(jsonObjectField.getValue());
            // Json null values are stored as a null entry, so containsKey is true while get
            // returns null.
            map.put(key, value);
        }
        return map;
    }

    /**
     * Get the object from json element.
     * 
     * @param jsonElement
     *            the json element
     * @return the value from json element
     */
    public static Object getValueFromJsonElement(final JsonElement jsonElement) {
        if (jsonElement.isJsonObject()) {
            return createMapFromJsonObject(jsonElement.getAsJsonObject());
        } else if (jsonElement.isJsonArray()) {
            JsonArray jsonArray = jsonElement.getAsJsonArray();
            List<Object> arr = new ArrayList<Object>(jsonArray.size());
            for (JsonElement element : jsonArray) {
                arr.add(getValueFromJsonElement(element));
            }
            return arr;
        } else if (jsonElement.isJsonNull()) {
            return null;
        } else {
            JsonPrimitive json = jsonElement.getAsJsonPrimitive();
            if (json.isBoolean()) {
                return json.getAsBoolean();
            }

            if (json.isString()) {
                return json.getAsString();
            }

            // Numbers go through their text form so no precision is lost as it would be through
            // double.
            String number = json.getAsString();

            try {
                // Integral text becomes BigInteger; anything else, such as "0.1" or "1e3", fails
                // this parse and falls back to BigDecimal.
                return new BigInteger(number);
            } catch (NumberFormatException nfe) {
                // Its a double value
                return new BigDecimal(number);
            }

        }
    }
}

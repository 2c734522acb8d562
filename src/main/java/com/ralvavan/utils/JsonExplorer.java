/*
 * Wraps an org.json object, parsed once in the constructor, and answers typed lookups with a
 * fallback. Text that fails to parse is logged and leaves the object null, after which every
 * lookup returns its default.
 */
package com.ralvavan.utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads values of a JSON object given as text, with defaults for text that does not parse and for
 * missing keys.
 */
public class JsonExplorer {

    /**
     * Null when the input was null or not valid JSON.
     */
    private JSONObject _json;

    public JsonExplorer(String json) {
        if (json != null) {
            try {
                _json = new JSONObject(json);
            } catch (JSONException e) {
                Logger.getInstance().log(LoggerInterface.Priority.WARN, "JsonExplorer", "Invalid JSON", e);
            }
        }
    }

    public JsonExplorer(com.google.gson.JsonElement json) {
        // Gson elements are turned back into text and parsed again with org.json.
        this(json == null ? null : json.toString());
    }

    public String optString(String key, String defaultValue) {
        // A missing key and an explicit JSON null both give the default.
        if (_json == null || !_json.has(key) || _json.isNull(key)) {
            return defaultValue;
        }
        return _json.optString(key, defaultValue);
    }

    /**
     * Also reads 1/0 and "true"/"false" values.
     */
    public boolean optBoolean(String key, boolean defaultValue) {
        if (_json == null || !_json.has(key) || _json.isNull(key)) {
            return defaultValue;
        }
        Object value = _json.opt(key);
        // Any number counts as true unless its int value is 0, so 0.5 truncates to 0 and reads as
        // false.
        if (value instanceof Number) {
            return ((Number) value).intValue() != 0;
        }
        if (value instanceof String && "1".equals(value)) {
            return true;
        }
        if (value instanceof String && "0".equals(value)) {
            return false;
        }
        // Real booleans and other text go to org.json's optBoolean, which gives the default for
        // anything it cannot read as a boolean.
        return _json.optBoolean(key, defaultValue);
    }
}

/*
 * Helper for the search response classes that flattens one JSON object into a string map.
 */
package com.ralvavan.dp.connection.model.search;

import android.text.TextUtils;

import com.ralvavan.utils.Logger;
import com.ralvavan.utils.LoggerInterface;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class SearchUtils {
    /**
     * Copies each non-empty key with its value's toString, so a nested object or number becomes
     * its text. A key whose read fails is logged and left out. Keys that are empty strings are
     * never included.
     */
    static Map<String, String> toMap(JSONObject jsonObject) {
        Map<String, String> ret = new HashMap<>();
        Iterator iterator = jsonObject.keys();
        while (iterator.hasNext()) {
            String key = (String) iterator.next();
            if (!TextUtils.isEmpty(key)) {
                try {
                    Object value = jsonObject.get(key);
                    ret.put(key, value != null ? value.toString() : null);
                } catch (JSONException e) {
                    Logger.getInstance().log(LoggerInterface.Priority.ERROR, "SearchUtils", "Error : ", e);
                }
            }
        }
        return ret;
    }
}

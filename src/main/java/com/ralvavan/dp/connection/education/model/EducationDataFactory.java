package com.ralvavan.dp.connection.education.model;

import android.text.TextUtils;

import com.ralvavan.utils.JsonUtils;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Map;

public class EducationDataFactory {

    /**
     * Create educationData data for this education json
     * @param jsonData the education json
     * @return the education data, or null if the json holds none
     */
    public static EducationData createEducationData(String jsonData) {
        // Empty input or the literal "null" returns null without parsing.
        if (!TextUtils.isEmpty(jsonData) && !jsonData.equals("null")) {
            JsonObject loginData = new JsonParser().parse(jsonData).getAsJsonObject();
            Map<String, Object> map = JsonUtils.createMapFromJsonObject(loginData);

            if (map != null) {
                if (map.get("tincan-lrs") != null) {
                    // Only tincan-lrs is recognized; other content returns null. The value must be
                    // a Map or the cast fails.
                    return new TincanData((Map<String, Object>) map.get("tincan-lrs"));
                }
            }
        }

        return null;
    }
}

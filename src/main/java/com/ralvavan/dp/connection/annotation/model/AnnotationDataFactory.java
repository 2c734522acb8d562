package com.ralvavan.dp.connection.annotation.model;

import android.text.TextUtils;

import com.ralvavan.utils.JsonUtils;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.HashMap;
import java.util.Map;

public class AnnotationDataFactory {

    /**
     * Create annotation data for this annotation json
     * @param jsonData the annotation json
     * @return the annotation data, or null if the json holds none
     */
    public static AnnotationData createAnnotationData(String jsonData) {
        AnnotationData annotationData = null;
        // The literal text "null" is treated like an empty input and yields null instead of a
        // parse error.
        if (!TextUtils.isEmpty(jsonData) && !jsonData.equals("null")) {
            JsonObject loginData = new JsonParser().parse(jsonData).getAsJsonObject();
            Map<String, Object> map = JsonUtils.createMapFromJsonObject(loginData);

            if (map != null) {
                if (map.get("amazon-dynamo") != null) {
                    // Only the amazon-dynamo key is recognized; any other content returns null.
                    // The cast fails if that value is not a HashMap.
                    annotationData = new AmazonData((HashMap<String, Object>) map.get("amazon-dynamo"));
                }
            }
        }

        return annotationData;
    }
}

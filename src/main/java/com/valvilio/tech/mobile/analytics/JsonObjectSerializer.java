/*
 * Lets Gson serialize org.json JSONObject values by printing each one as JSON text and re-parsing
 * it into a Gson JsonElement tree, so its contents appear as nested JSON.
 */
package com.valvilio.tech.mobile.analytics;

import android.support.annotation.RestrictTo;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

import org.json.JSONObject;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
final class JsonObjectSerializer implements JsonSerializer<JSONObject> {

    private static final JsonParser parser = new JsonParser();

    @Override
    public JsonElement serialize(JSONObject src, Type typeOfSrc, JsonSerializationContext context) {
        return parser.parse(src.toString());
    }
}

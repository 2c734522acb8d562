/*
 * Gson deserializer that reads a JSON object of named table-of-contents entries. It decodes that
 * object as a map from each key to a JsonTocNextgenData and wraps the map in a
 * JsonTocNextgenNavigation.
 */
package com.ralvavan.dp.reader.parser.util;

import com.ralvavan.dp.reader.model.json.tocnextgen.JsonTocNextgenData;
import com.ralvavan.dp.reader.model.json.tocnextgen.JsonTocNextgenNavigation;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Map;

public class JsonTocNextgenNavigationDeserializer implements JsonDeserializer<JsonTocNextgenNavigation> {

    /**
     * The anonymous TypeToken subclass keeps the generic map type at runtime, which a plain
     * Map.class could not do.
     */
    private static final Type JSON_TOC_NEXTGEN_DATA_TYPE = new TypeToken<Map<String, JsonTocNextgenData>>() {
    }.getType();

    @Override
    public JsonTocNextgenNavigation deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // The decoding is handed back to the context, so any other adapters registered with Gson
        // are used for each JsonTocNextgenData value.
        Map<String, JsonTocNextgenData> tocs = (Map<String, JsonTocNextgenData>) context.deserialize(json, JSON_TOC_NEXTGEN_DATA_TYPE);

        JsonTocNextgenNavigation tocNextnav = new JsonTocNextgenNavigation();
        tocNextnav.setTocs(tocs);
        return tocNextnav;
    }
}

package com.ralvavan.dp.reader.model.json.translation;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * <p>
 *      JSONTranslationSpreadDeserializer for GSON lib to deserialize the spread tag
 * </p>
 *
 */
public class JSONTranslationSpreadDeserializer implements JsonDeserializer<TranslationSpread>
{
    /**
     * LOG_TAG TAG
     */
    private static final String LOG_TAG = "JSONTranslationSpreadDeserializer";

    /**
     * Deserialize json spread node into TranslationSpread object
     *
     * @param json the JSON element object
     * @param typeOfT the type of T
     * @param context the JSONDeserializer context
     * @return TranslationSpread a tranlsationSpread object
     * @throws JsonParseException JSON mapping errors
     */
    @Override
    public TranslationSpread deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException
    {
        // doc node
        JsonObject spreadObject = json.getAsJsonObject();

        // Both stay null for an empty spread object, so a spread with no bubbles ends up with a
        // null map, not an empty one.
        Set<Map.Entry<String,JsonElement>> jsonSpreadNodeSet = null;
        Map<String, TranslationBubble> translationBubblesMap = null;
        if(spreadObject.entrySet().size() > 0) {
            jsonSpreadNodeSet = spreadObject.entrySet();

            // parse children
            translationBubblesMap = new HashMap<>();
            TranslationBubble translationBubble;
            String translationId;
            // Each entry's key is ignored, and the bubble's own "id" field becomes the map key
            // instead.
            for (Map.Entry<String, JsonElement> entry : jsonSpreadNodeSet) {

                translationBubble = (new TranslationBubble(entry.getValue()));
                translationId = translationBubble.getId();

                // Bubbles with the same id overwrite each other, last one wins. A bubble without
                // an id is stored under the null key, which HashMap accepts.
                translationBubblesMap.put(translationId, translationBubble);
            }

        }

        return new TranslationSpread(translationBubblesMap);
    }
}

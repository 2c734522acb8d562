/*
 * Builds a frame from a Gson JsonElement by reading four optional numeric keys into public
 * doubles.
 */
package com.ralvavan.dp.reader.model.json.translation;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * The frame of a translated bubble, read from its "frame" object: x, y, width and height, each
 * 0 when absent.
 */
public class TranslationFrame
{
    public double x;

    public double y;

    public double width;

    public double height;

    /**
     * The element must be a JSON object; a key holding something other than a number throws.
     */
    public TranslationFrame(JsonElement frameElt)
    {
        JsonObject frameObject = frameElt.getAsJsonObject();
        // has() guards each key, so an object holding only "x": 5 gives x 5, with y, width and
        // height left at 0.
        x = frameObject.has("x") ? frameObject.get("x").getAsDouble() : 0;
        y = frameObject.has("y") ? frameObject.get("y").getAsDouble() : 0;
        width = frameObject.has("width") ? frameObject.get("width").getAsDouble() : 0;
        height = frameObject.has("height") ? frameObject.get("height").getAsDouble() : 0;
    }
}

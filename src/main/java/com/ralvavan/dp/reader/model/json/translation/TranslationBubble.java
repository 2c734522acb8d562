/*
 * Holds one translated bubble: an id, its text, a text style and a frame.
 * JSONTranslationSpreadDeserializer calls the JsonElement constructor for each entry of a spread
 * object. It then keys the spread's HashMap by getId(), so a bubble without "id" is stored under
 * the null key, and two bubbles with the same id leave only the later one. The no-argument
 * constructor leaves every field null, the same state as a JSON object with none of the four keys.
 */
package com.ralvavan.dp.reader.model.json.translation;

import com.ralvavan.dp.reader.model.json.global.JSONTextStyle;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class TranslationBubble {

    /**
     * LOG_TAG TAG
     */
    private static final String LOG_TAG = "TranslationBubble";

    /**
     *  TranslationBubble  attributes
     */
    private String                  id;
    private String                  text;
    private JSONTextStyle           textStyle;
    private TranslationFrame        frame;

    /**
     * Default constructor
     */
    public TranslationBubble() {
        id = null;
        text = null;
        textStyle = null;
        frame = null;
    }

    /**
     * Constructor with jsonElement
     * @param bubbleElt bubble JSON node
     */
    public TranslationBubble( JsonElement bubbleElt ) {

        // getAsJsonObject throws IllegalStateException when the node is not a JSON object, for
        // example when a spread entry holds an array or a bare string.
        JsonObject bubbleObject = bubbleElt.getAsJsonObject();

        // Each key is optional and is checked with has(); a missing key leaves its field null.
        if( bubbleObject.has("id") ) {
            id = bubbleObject.get("id").getAsString();
        }

        if( bubbleObject.has("text") ) {
            text = bubbleObject.get("text").getAsString();
        }

        if( bubbleObject.has("textStyle") ) {
            textStyle = new JSONTextStyle(bubbleObject.get("textStyle"));
        }

        if( bubbleObject.has("frame") ) {
            frame = new TranslationFrame(bubbleObject.get("frame"));
        }

    }

    /**
     * getters and setters
     */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public JSONTextStyle getTextStyle() {
        return textStyle;
    }

    public void setTextStyle(JSONTextStyle textStyle) {
        this.textStyle = textStyle;
    }

    public TranslationFrame getFrame() {
        return frame;
    }

    public void setFrame(TranslationFrame frame) {
        this.frame = frame;
    }

}

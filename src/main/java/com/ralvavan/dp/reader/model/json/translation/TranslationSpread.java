/*
 * Groups the bubbles of one spread in a map from bubble id to TranslationBubble.
 * JSONTranslationSpreadDeserializer builds it and passes null, not an empty map, when the spread
 * object has no entries, so callers of getBubbles must handle null.
 */
package com.ralvavan.dp.reader.model.json.translation;

import java.util.Map;

public class TranslationSpread {

    /**
     * LOG_TAG TAG
     */
    private static final String LOG_TAG = "TranslationSpread";

    /**
     *  TranslationBubble objects by id
     */
    private Map<String,TranslationBubble> bubbles;

    /**
     * Constructor
     */
    public TranslationSpread(Map<String,TranslationBubble> bubbles) { this.bubbles = bubbles; }

    /**
     * getters and setters
     */
    public Map<String,TranslationBubble> getBubbles() { return bubbles; }
    public void setBubbles(Map<String,TranslationBubble> bubbles) { this.bubbles = bubbles; }


    /**
     * Reports a null map as a count of 0, so a spread with no bubbles prints as
     * TranslationSpread<hash>:: bubblesCount(0) whether its map is null or empty.
     */
    @Override
    public String toString()
    {
        String toStr = LOG_TAG + hashCode();
        if (bubbles != null) {
            toStr += ":: bubblesCount(" + bubbles.size() + ")";
        }
        else {
            toStr += ":: bubblesCount(" + 0 + ")";
        }

        return toStr;
    }
}

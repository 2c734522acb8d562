/*
 * Data holder: the id and the bubble map are read through getters, and the frame is four public
 * doubles.
 */
package com.ralvavan.dp.reader.model.json.paneling;

import java.util.Map;

/**
 * One panel of a spread in a paneling model: its frame, relative to the spread, and its bubbles
 * by id. Field names are the JSON keys.
 */
public class PanelingPanel
{
    private String id;

    public double x;

    public double y;

    public double width;

    public double height;

    /**
     * Keyed by bubble id and never initialized here, so it stays null unless filled from JSON.
     */
    private Map<String, PanelingBubble> bubbles;

    public String getId()
    {
        return id;
    }

    public Map<String, PanelingBubble> getBubbles()
    {
        return bubbles;
    }
}

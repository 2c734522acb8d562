/*
 * Data holder whose id and kind are read through getters, while the four frame values are public
 * doubles read directly.
 */
package com.ralvavan.dp.reader.model.json.paneling;

/**
 * A bubble of a panel: a shot rectangle, or an annotation point when its kind is "point". Field
 * names are the JSON keys.
 */
public class PanelingBubble
{
    private String id;

    private String kind;

    public double x;

    public double y;

    public double width;

    public double height;

    public String getId()
    {
        return id;
    }

    public String getKind()
    {
        return kind;
    }
}

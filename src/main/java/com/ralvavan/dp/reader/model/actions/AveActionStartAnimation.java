/*
 * Marker action with no data of its own; only its type constant sets it apart.
 */
package com.ralvavan.dp.reader.model.actions;

/**
 * An Action to start the animation of an element.
 */
public class AveActionStartAnimation extends AveActionDescription
{
    private static final long serialVersionUID = 1L;

    public AveActionStartAnimation()
    {
	super(ACTION_TYPE_STARTANIMATION);
    }
}

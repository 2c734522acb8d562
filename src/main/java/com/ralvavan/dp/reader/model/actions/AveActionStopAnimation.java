/*
 * Marker action with no fields; the stop-animation type constant alone identifies it.
 */
package com.ralvavan.dp.reader.model.actions;

/**
 * An Action to stop the animation of an element.
 */
public class AveActionStopAnimation extends AveActionDescription
{
    private static final long serialVersionUID = 1L;

    public AveActionStopAnimation()
    {
	super(ACTION_TYPE_STOPANIMATION);
    }
}

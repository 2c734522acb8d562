/*
 * Describes an action that carries either an absolute content index or a relative direction; the
 * default direction NONE means the index is the target.
 */
package com.ralvavan.dp.reader.model.actions;

/**
 * An Action to show another content of an element: the content at an index, or the previous or
 * next one.
 */
public class AveActionChangeContentIndex extends AveActionDescription
{
    private static final long serialVersionUID = 1L;

    /**
     * Which way to move; NONE goes to the action's index.
     */
    public enum Direction
    {
	NONE, PREVIOUS, NEXT;

	/**
	 * 1 is previous, 2 is next, any other value none.
	 */
	public static Direction fromInt(int value)
	{
	    // Example: fromInt(2) gives NEXT, while fromInt(0) and fromInt(3) both give NONE, so an
	    // unknown code falls back to the action's index.
	    switch (value)
	    {
		case 1:
		    return PREVIOUS;
		case 2:
		    return NEXT;
		default:
		    return NONE;
	    }
	}
    }

    /**
     * Stays 0 until setIndex runs.
     */
    private int _index;
    /**
     * Starts at NONE, so an action built without a direction goes to its index.
     */
    private Direction _direction = Direction.NONE;

    public AveActionChangeContentIndex()
    {
	// Tags this description with the change-content-index action type.
	super(ACTION_TYPE_CHANGECONTENTINDEX);
    }

    public int getIndex()
    {
	return _index;
    }

    public void setIndex(int index)
    {
	_index = index;
    }

    public Direction getDirection()
    {
	return _direction;
    }

    public void setDirection(Direction direction)
    {
	_direction = direction;
    }
}

package com.ralvavan.tasks;

/**
 * Kind of change, with an integer code of -1, 0 or 1.
 */
public enum ChangeType
{
    NONE(-1),
    ADDED(0),
    REMOVED(1);

    private int _change;

    ChangeType(int change)
    {
        _change = change;
    }

    /**
     * Gets the type of change
     * -1 : none
     * 0 : added
     * 1 : removed
     */
    public int getChange()
    {
        return _change;
    }
}

/*
 * Pairs a comparator with a sort direction so that a list of criteria can describe a multi-key
 * sort. ComparatorUtil reverses the arguments for descending criteria. Both setters return this
 * same instance, so calls can be chained.
 */
package com.ralvavan.dp.kioskkit.model.comparator;

import java.util.Comparator;

public class ComparatorCriteria<T>
{

    private Comparator<T> _comparator;
    private boolean _isAscending;

    public ComparatorCriteria(Comparator<T> comparator)
    {
        this._comparator = comparator;
        // With no direction given, the sort is ascending.
        this._isAscending = true;
    }

    public ComparatorCriteria(Comparator<T> comparator, boolean isAscending)
    {
        this._comparator = comparator;
        this._isAscending = isAscending;
    }

    public boolean isAscending()
    {
        return _isAscending;
    }

    public ComparatorCriteria<T> setIsAscending(boolean isAscending)
    {
        this._isAscending = isAscending;
        return this;
    }

    public Comparator<T> getComparator()
    {
        return _comparator;
    }

    public ComparatorCriteria<T> setComparator(Comparator<T> comparator)
    {
        this._comparator = comparator;
        return this;
    }

}

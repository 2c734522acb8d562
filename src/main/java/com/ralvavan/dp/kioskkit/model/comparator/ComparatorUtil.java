package com.ralvavan.dp.kioskkit.model.comparator;

import java.text.Collator;
import java.util.Comparator;

/**
 * Helpers to reverse comparators and chain them into one sort with tie-breaks.
 */
public class ComparatorUtil
{

    /**
     * Shared collator that ignores case and accents; because it is public and mutable, changing
     * its strength anywhere affects every caller.
     */
    public static final Collator collator = Collator.getInstance();

    static
    {
        collator.setStrength(Collator.PRIMARY);
    }

    /**
     * Return a descending order version of the comparator.
     *
     * @param comparator comparator to use
     * @param <T>        item type
     * @return descending order comparator
     */
    public static <T> Comparator<T> descendingOrder(final Comparator<T> comparator)
    {
        return new Comparator<T>()
        {
            @Override
            public int compare(T lhs, T rhs)
            {
                // Multiplying by -1 flips the sign; a comparator returning Integer.MIN_VALUE would
                // stay negative, so swapping the arguments is the safer way to reverse.
                return comparator.compare(lhs, rhs) * (-1);
            }
        };
    }

    /**
     * Merge different comparator. Each comparator will be invoke in order. The first one returning a non-0 result will be used.
     *
     * @param comparators list of comparator (in order)
     * @param <T>         item type
     * @return merged comparator
     */
    public static <T> Comparator<T> getComparator(final Comparator<T>... comparators)
    {
        // With no comparators given, every pair compares equal.
        return new Comparator<T>()
        {
            @Override
            public int compare(T lhs, T rhs)
            {
                for (Comparator<T> comparator : comparators)
                {
                    int result = comparator.compare(lhs, rhs);
                    if (result != 0)
                    {
                        return result;
                    }
                }
                return 0;
            }
        };
    }

    /**
     * Like the comparator chain above, but each step may be descending; descending is done by
     * swapping the arguments rather than negating the result.
     */
    public static <T> Comparator<T> getComparator(final ComparatorCriteria<T>... criterias)
    {
        return new Comparator<T>()
        {
            @Override
            public int compare(T lhs, T rhs)
            {
                for (ComparatorCriteria<T> criteria : criterias)
                {
                    int result;
                    if (criteria.isAscending())
                    {
                        result = criteria.getComparator().compare(lhs, rhs);
                    } else
                    {
                        result = criteria.getComparator().compare(rhs, lhs);
                    }

                    if (result != 0)
                    {
                        return result;
                    }
                }
                return 0;
            }
        };
    }

}

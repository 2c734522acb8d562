package com.ralvavan.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Class used to Filter List<T> with support of multiple custom strategies and custom condition only.<br/>
 * <p/>
 * Features are avec custom<br/>
 * <ul>
 * <li> Custom Filtering strategies
 *  <ul>
 *      <li> NONE: return false as soon as one Filter returns true
 *      <li> ANY: return true as soon as one Filter returns true
 *      <li> AT_LEAST: return true as soon as at least numberOfSatisfiedFilter Filters return true
 *      <li> ALL (Default Filter Strategy, recommended): return false when one Condition is not satisfied, return true if
 *           all condition from Filter list are satisfied
 *      </li>
 *  </ul>
 * </ul>
 * .
 *
 */
public class FilterUtils
{

    /** The Enum FilterStrategy which define how to filter data with a list of Filter.<br/> */
    public enum FilterStrategy
    {
        /** The ALL (Default Filter strategy) return false when one Condition is not satisfied from the filter list,
         * return true when all condition from the filter list are satisfied. */
        ALL,

        /** The ANY return true as soon as one Filter returns true. */
        ANY,

        /** The NONE return false as soon as one Filter returns true. */
        NONE,

        /** The AT_LEAST return true as soon as at least numberOfSatisfiedFilter Filters return true. */
        AT_LEAST
    }

    /**
     * The Class Filter represent the <T> object to be filtered from a list .<br/>
     * <p/>
     * Custom filtering strategy can be provide by adding sub filter in Filter Object. Sub Filter can be use to create a
     * mutli level Filter, and support different Filter Strategy : AT_LEAST, ALL, ANY, NONE.<br/>
     *
     * @param <T> the generic type
     */
    public static class Filter<T> implements CollectionsUtils.Predicate<T>
    {
        /**
         * Sub-filters evaluated in insertion order; null until the first addFilter call, and an
         * empty or null list makes apply return true.
         */
        private List<Filter<T>> _filters;

        private FilterStrategy _strategy;

        /**
         * Only read under AT_LEAST; defaults to 1, so AT_LEAST without a count behaves like ANY.
         */
        private int _atLeasNumbertOfSatisfiedFilter = 1;

        /**
         * Instantiates a new filter.
         */
        public Filter()
        {
            // ALL is the default, so a new Filter with no sub-filters accepts every input.
            this.strategy(FilterStrategy.ALL);
        }

        @Override
        public boolean apply(T input)
        {
            return processChainedFilters(input);
        }


        /**
         * Sub-filters are tried in order and evaluation stops at the first result that decides the
         * strategy. If the loop ends without an early return, ALL and NONE yield true, ANY yields
         * false, and AT_LEAST yields true only if enough matched. Example: AT_LEAST with count
         * 2 and two sub-filters where only one matches yields false.
         */
        private boolean processChainedFilters(T input)
        {
            // With no sub-filters the result is true whatever the strategy, including NONE.
            if (this._filters != null && this._filters.size() != 0)
            {
                int __numberOfSatisfiedFilter = 0;
                for (Filter<T> filter : this._filters)
                {
                    if (filter.apply(input))
                    {
                        __numberOfSatisfiedFilter++;

                        // AT_LEAST returns as soon as the running count reaches the threshold, so
                        // later sub-filters are not applied. Example: count 2, sub-filters true,
                        // true, false returns true after the second one.
                        if ((this._strategy == FilterStrategy.ANY) ||
                            (__numberOfSatisfiedFilter >= this._atLeasNumbertOfSatisfiedFilter && this._strategy == FilterStrategy.AT_LEAST))
                        {
                            return true;
                        }
                        // NONE rejects on the first match; a NONE filter where nothing matches
                        // falls through to true.
                        if (this._strategy == FilterStrategy.NONE)
                        {
                            return false;
                        }
                    }
                    else
                    {
                        // ALL rejects on the first failing sub-filter without applying the rest.
                        if (this._strategy == FilterStrategy.ALL)
                        {
                            return false;
                        }
                    }
                }
                if (this._strategy == FilterStrategy.ALL)
                {
                    return true;
                }
                return this._strategy == FilterStrategy.NONE ||
                    (this._strategy == FilterStrategy.AT_LEAST && __numberOfSatisfiedFilter >= this._atLeasNumbertOfSatisfiedFilter);
            }
            return true;
        }


        /**
         * Adds the filter.
         *
         * @param filter the filter
         * @return the filter
         */
        public Filter<T> addFilter(final Filter<T> filter)
        {
            if (this._filters == null)
            {
                this._filters = new ArrayList<Filter<T>>();
            }
            // Null and duplicate filters are stored as given; a null entry throws when apply
            // reaches it.
            this._filters.add(filter);
            // Returns this so calls can be chained.
            return this;
        }


        /**
         * Sets the strategy.
         *
         * @param strategy the strategy
         * @return the filter
         */
        public Filter<T> strategy(FilterStrategy strategy)
        {
            this._strategy = strategy;
            return this;
        }


        /**
         * Sets the strategy and define the number of satified filter.
         *
         * @param strategy     the strategy
         * @param atLeastCount the number of satisfied filter
         * @return the filter
         */
        public Filter<T> strategy(FilterStrategy strategy, int atLeastCount)
        {
            this._strategy = strategy;
            // The count is stored for any strategy but only compared under AT_LEAST; zero or
            // negative makes the first match enough.
            this._atLeasNumbertOfSatisfiedFilter = atLeastCount;
            return this;
        }
    }
}

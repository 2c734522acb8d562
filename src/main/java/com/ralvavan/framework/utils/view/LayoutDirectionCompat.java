package com.ralvavan.framework.utils.view;

import android.view.View;

/**
 * LayoutDirectionCompat is a compatibility utils for View that manages layout direction.
 *
 */

public class LayoutDirectionCompat {

    /// `Directions` is an enumeration of direction that a `View` can be drawn.
    public enum Directions{
        /// Left to right.
        LTR,

        /// Right to left.
        RTL,

        /// The layout direction is inherit from the parent.
        INHERIT,

        /// The layout direction is the current locale direction.
        /// Does not support locales using bi-di; it is resolved as left to right.
        LOCALE
    }

    /**
     * An interface that enables layout direction management for `View`.
     *
     */
    public interface  LayoutDirectionViewCompat{

        /**
         * Set the layout direction
         * @param layoutDirection the new layout direction
         */
        public void setLayoutDirectionCompat(Directions layoutDirection);

        /**
         * Get the layout direction
         * @return the direction
         */
        public Directions getLayoutDirectionCompat();
    }

    /**
     * Resolves to LTR or RTL. Views not implementing LayoutDirectionViewCompat always give LTR. A
     * null viewLayoutDirection means use the view's own getLayoutDirectionCompat value.
     */
    public static Directions resolveLayoutDirection(View view, Directions viewLayoutDirection){
        if (LayoutDirectionViewCompat.class.isInstance(view)) {
            LayoutDirectionViewCompat layoutDirectionView = (LayoutDirectionViewCompat) view;
            Directions layoutDirection = null == viewLayoutDirection ? layoutDirectionView.getLayoutDirectionCompat() : viewLayoutDirection;
            int index = layoutDirection.ordinal();
            int indexInherit = Directions.INHERIT.ordinal();
            // LOCALE is always treated as LTR.
            if (layoutDirection == Directions.LOCALE) {
                layoutDirection = Directions.LTR;
            } else if(layoutDirection == Directions.INHERIT && view.getParent() instanceof View) {
                // Passing null makes the parent use its own direction. The recursion climbs until
                // a parent gives a concrete direction or is not a View.
                layoutDirection = resolveLayoutDirection((View) view.getParent(), null);
            } else if (index == indexInherit) {
                layoutDirection = Directions.LTR;
            }

            return layoutDirection;
        }

        return Directions.LTR;

    }


}

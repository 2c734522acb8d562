package com.ralvavan.stitch.presentation.view.listener;

import android.view.View;

/**
 * Callback used to apply a parallax effect to a featured item while its pager scrolls.
 */
public interface FeaturedItemParallaxedListener {

    /**
     * Notified when featured item is scrolled in the {@link ViewPager}
     *
     * @param view     the view to parallaxe
     * @param position the position of the view
     */
    void parallaxeFeaturedItemInPager(View view, float position);
}

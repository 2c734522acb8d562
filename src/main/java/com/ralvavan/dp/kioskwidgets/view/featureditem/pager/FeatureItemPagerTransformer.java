package com.ralvavan.dp.kioskwidgets.view.featureditem.pager;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.ralvavan.stitch.presentation.view.listener.FeaturedItemParallaxedListener;

/**
 * Pages outside [-1, 1] are left as they are; only pages that are on screen or partly on screen
 * get the parallax call.
 */
public class FeatureItemPagerTransformer implements ViewPager.PageTransformer {
    private static final float MIN_SCALE = 0.75f;
    private static final float MIN_ALPHA = 0.5f;

    private static final float MAX_ALPHA = 1f;

    @Override
    public void transformPage(View view, float position) {

        int pageWidth = view.getWidth();
        int pageHeight = view.getHeight();

        // Position is relative to the current page: 0 is centred, -1 is one page width to the left
        // and 1 is one page width to the right.
        if (position < -1) { // [-Infinity,-1)
            // This page is way off-screen to the left.

        } else if (position <= 1) { // [-1,1]
            // Let the page apply its own parallax effect
            ((FeaturedItemParallaxedListener) view).parallaxeFeaturedItemInPager(view, position);

        } else { // (1,+Infinity]
            // This page is way off-screen to the right.


        }
    }
}

/*
 * One callback that gives the selected view, the featured item, and whether the selection came
 * from its video.
 */
package com.ralvavan.dp.kioskwidgets.view.featureditemcarousel;

import android.view.View;

import com.ralvavan.dp.connection.model.FeaturedItem;

/**
 * Told when a featured item of the carousel is selected.
 */
public interface FeaturedItemsCarouselListener {

    void onFeaturedItemsSelected(View view, FeaturedItem featuredItem, boolean fromVideo);
}

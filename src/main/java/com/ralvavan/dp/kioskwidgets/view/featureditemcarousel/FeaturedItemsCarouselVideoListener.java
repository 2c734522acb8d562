/*
 * A start callback and an end callback, each given the carousel view and the video whose playback
 * changed.
 */
package com.ralvavan.dp.kioskwidgets.view.featureditemcarousel;

import android.view.View;

import com.ralvavan.utils.widgets.video.InterfaceVideo;

/**
 * Told when a video of the carousel starts and ends playing.
 */
public interface FeaturedItemsCarouselVideoListener {

    void videoStartPlaying(View v, InterfaceVideo basicVideo);

    void videoEndPlaying(View v, InterfaceVideo basicVideo);
}

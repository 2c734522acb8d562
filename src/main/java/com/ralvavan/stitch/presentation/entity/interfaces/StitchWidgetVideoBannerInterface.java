/*
 * Adds flags for autoplay, looping, resizing and a public provider to the media banner contract.
 */
package com.ralvavan.stitch.presentation.entity.interfaces;

/**
 * Video Banner Stitch Widget interface
 */
public interface StitchWidgetVideoBannerInterface extends StitchWidgetMediaBannerInterface {

    boolean isAutoPlay();

    boolean isLoop();

    boolean isResizable();

    boolean isProviderPublic();
}

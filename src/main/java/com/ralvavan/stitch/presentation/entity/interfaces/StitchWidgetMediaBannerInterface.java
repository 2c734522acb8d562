package com.ralvavan.stitch.presentation.entity.interfaces;

/**
 * Media Banner Stitch Widget interface
 */
public interface StitchWidgetMediaBannerInterface extends StitchWidgetBannerInterface {

    /**
     * Flags that the media banner view reads to configure interaction and caching.
     */
    boolean isUserInteractionEnable();

    boolean isCacheEnable();
}

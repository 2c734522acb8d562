/*
 * Adds parallax data to the base widget contract: a flag, optional HTML and an optional list of
 * element ids.
 */
package com.ralvavan.stitch.presentation.entity.interfaces;

import android.support.annotation.Nullable;

import java.util.List;

/**
 * Banner Stitch Widget interface
 */
public interface StitchWidgetBannerInterface extends StitchWidgetInterface {

    boolean hasParallax();

    @Nullable
    String getParallaxElementHtml();

    @Nullable
    List<String> getParallaxElementIdList();
}

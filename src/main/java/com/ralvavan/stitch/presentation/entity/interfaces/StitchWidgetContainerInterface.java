/*
 * Adds a nullable list of child widgets on top of the banner contract, so a container also carries
 * parallax data.
 */
package com.ralvavan.stitch.presentation.entity.interfaces;

import android.support.annotation.Nullable;

import com.ralvavan.stitch.presentation.entity.StitchWidget;

import java.util.List;

/**
 * Container Stitch Widget interface
 */
public interface StitchWidgetContainerInterface extends StitchWidgetBannerInterface {

    @Nullable
    List<StitchWidget> getWidgets();
}

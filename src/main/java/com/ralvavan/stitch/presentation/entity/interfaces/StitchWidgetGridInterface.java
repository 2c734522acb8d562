/*
 * Adds grid settings to a widget: an optional label, a see-all flag, an auto-fill flag and a
 * minimum element count.
 */
package com.ralvavan.stitch.presentation.entity.interfaces;

import android.support.annotation.Nullable;

/**
 * Grid Stitch Widget interface
 */
public interface StitchWidgetGridInterface extends StitchWidgetInterface {

    @Nullable
    String getLabel();

    boolean hasSeeAllButton();

    boolean isAutoFill();

    int getMinNumberOfElements();
}

/*
 * Adds list settings: an optional label, a see-all flag, and a limit flag paired with the limit
 * value itself.
 */
package com.ralvavan.stitch.presentation.entity.interfaces;

import android.support.annotation.Nullable;

/**
 * List Stitch Widget interface
 */
public interface StitchWidgetListInterface extends StitchWidgetInterface {

    @Nullable
    String getLabel();

    boolean hasSeeAllButton();

    boolean hasLimit();

    int getLimit();
}

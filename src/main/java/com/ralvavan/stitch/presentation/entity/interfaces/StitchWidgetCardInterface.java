/*
 * Extends the base widget contract with one optional text label.
 */
package com.ralvavan.stitch.presentation.entity.interfaces;

import android.support.annotation.Nullable;

/**
 * Card Stitch Widget interface
 */
public interface StitchWidgetCardInterface extends StitchWidgetInterface {

    @Nullable
    String getLabel();
}

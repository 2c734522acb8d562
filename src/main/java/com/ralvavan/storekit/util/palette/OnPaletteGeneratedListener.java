/*
 * Single callback delivering a generated support-library Palette to whoever registered for it.
 */
package com.ralvavan.storekit.util.palette;

import android.support.v7.graphics.Palette;

/**
 * Notified by {@link StoreKitPalette} when the palette of the current item is generated.
 */
public interface OnPaletteGeneratedListener {

    void onPaletteGenerated(Palette palette);
}

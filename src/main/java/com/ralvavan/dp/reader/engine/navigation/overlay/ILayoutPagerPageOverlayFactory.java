/*
 * Takes an Android context and the page model, and returns the overlay built for that page.
 */
package com.ralvavan.dp.reader.engine.navigation.overlay;

import android.content.Context;

import com.ralvavan.dp.reader.model.Page;

/**
 * Builds the overlay shown over a page.
 */
public interface ILayoutPagerPageOverlayFactory {
    public AbsLayoutPagerPageOverlay createLayoutPagerPageOverlay(Context ctx, Page model);
}

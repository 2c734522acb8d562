/*
 * Creates a DefaultLayoutPagerPageOverlay for a page, passing the context and model straight to
 * its constructor so it starts filled from that page.
 */
package com.ralvavan.dp.reader.engine.navigation.overlay;

import android.content.Context;

import com.ralvavan.dp.reader.model.Page;

public class DefaultLayoutPagerPageOverlayFactory implements ILayoutPagerPageOverlayFactory
{

    public DefaultLayoutPagerPageOverlayFactory()
    {
    }

    @Override
    public AbsLayoutPagerPageOverlay createLayoutPagerPageOverlay(Context ctx, Page model)
    {
        return new DefaultLayoutPagerPageOverlay(ctx, model);
    }

}

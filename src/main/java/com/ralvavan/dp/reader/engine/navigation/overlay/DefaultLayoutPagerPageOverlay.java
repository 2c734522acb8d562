/*
 * Overlay for a pager page that holds one full-size PageProgressionOverlayView and passes model
 * changes and teardown on to it. The constructor builds the child, adds it, and then fills it from
 * the page, so the loading state shows as soon as the overlay exists.
 */
package com.ralvavan.dp.reader.engine.navigation.overlay;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;

import com.ralvavan.dp.reader.model.Page;

@SuppressLint("ViewConstructor")
public class DefaultLayoutPagerPageOverlay extends AbsLayoutPagerPageOverlay
{
    private PageProgressionOverlayView _progressionOverlay;

    public DefaultLayoutPagerPageOverlay(Context context, Page page)
    {
        super(context, page);

        _progressionOverlay = new PageProgressionOverlayView(context);

        // Must run after the child is created, because buildUI dereferences _progressionOverlay.
        buildUI();

        //fill ui
        _progressionOverlay.updateUI(page);
    }

    private void buildUI()
    {
        // Clears the dim background set by the child's own buildUI; the later updateUI call sets
        // the background again through showView or hideView.
        _progressionOverlay.setBackgroundColor(Color.TRANSPARENT);
        addView(_progressionOverlay, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

    }

    @Override
    public void destroy()
    {
        // Puts the bar back into indeterminate mode and detaches the child's listeners from the
        // page status, so the page's status stops calling into this overlay.
        _progressionOverlay.resetProgressBar();
        _progressionOverlay.unbindPagePropertiesListener();
    }

    @Override
    public void setModel(Page pageModel)
    {
        // The base _model field is updated here, so getModel returns the new page.
        _model = pageModel;
        _progressionOverlay.setModel(pageModel);
    }

}

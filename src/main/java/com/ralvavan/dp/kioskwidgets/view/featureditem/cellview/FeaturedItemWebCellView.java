/*
 * Web cell for a featured-item pager that shows or hides its web view as pager events arrive and
 * reports activity to an optional listener. Dragging, idle and preload make the web view visible,
 * while going off screen or being about to be removed hides it. The first touch intercepted with a
 * listener present sets _isRunningThrough, and after that idle no longer reports display-finished,
 * though refreshHierarchy still does.
 */
package com.ralvavan.dp.kioskwidgets.view.featureditem.cellview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

import com.ralvavan.dp.kioskwidgets.view.cellview.listener.CellViewStateListener;
import com.ralvavan.dp.kioskwidgets.view.featureditem.listener.FeaturedItemCellViewStateListener;
import com.ralvavan.stitch.presentation.view.cellview.WebCellView;
import com.ralvavan.stitch.presentation.view.listener.FeaturedItemParallaxedListener;

/**
 * Implementation of {@link WebCellView} for featured items.
 * 
 */
public class FeaturedItemWebCellView extends WebCellView implements FeaturedItemParallaxedListener, FeaturedItemCellViewStateListener
{

    /**
     * {@link CellViewStateListener} for this type of {@link CellView}.
     */
    protected CellViewStateListener _bannerStateListener;
    /**
     * Set by the first intercepted touch when a listener exists; nothing shown here clears it.
     */
    protected boolean _isRunningThrough = false;

    public FeaturedItemWebCellView(final Context context)
    {
        this(context, (Drawable) null, null);
    }

    public FeaturedItemWebCellView(final Context context, final Drawable placeholder, final CellViewStateListener bannerStateListener)
    {
        super(context, placeholder);
        _bannerStateListener = bannerStateListener;
    }

    public FeaturedItemWebCellView(final Context context, final CellViewStateListener bannerStateListener)
    {
        this(context, (Drawable) null, bannerStateListener);
    }

    public FeaturedItemWebCellView(final Context context, final Drawable placeholder)
    {
        this(context, placeholder, null);
    }

    @Override
    public void parallaxeFeaturedItemInPager(final View pagerView, final float positionOffset)
    {
        // Not used.
    }

    @Override
    public void cellViewDragging()
    {
        // Keeps the web view visible while the pager is dragged.
        setWebViewIsVisible(true);

        if (_bannerStateListener != null)
        {
            _bannerStateListener.cellViewActionInProgress();
        }
    }

    @Override
    public void cellViewIdle()
    {
        setWebViewIsVisible(true);

        // Skipped once a touch has passed through, so user interaction is not followed by a
        // display-finished from idle.
        if (_bannerStateListener != null && !_isRunningThrough)
        {
            _bannerStateListener.cellViewDisplayFinished();
        }
    }

    @Override
    public void cellViewOutOfScreen()
    {
        // Hides the web view once the cell leaves the screen; cellViewPreRemovedFromContainer does
        // the same before removal.
        setWebViewIsVisible(false);
    }

    @Override
    public void cellViewPostRemovedFromContainer()
    {
        // Not used.
    }

    @Override
    public void cellViewPreRemovedFromContainer()
    {
        setWebViewIsVisible(false);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event)
    {
        // Reports action-in-progress only on the first intercepted touch; later touches send
        // nothing more.
        if (_bannerStateListener != null && !_isRunningThrough)
        {
            _bannerStateListener.cellViewActionInProgress();
            _isRunningThrough = true;
        }
        // Touch interception itself is left to the base class.
        return super.onInterceptTouchEvent(event);
    }

    @Override
    protected void refreshHierarchy()
    {
        super.refreshHierarchy();

        // Reported after every refresh, whatever _isRunningThrough holds.
        if (_bannerStateListener != null)
        {
            _bannerStateListener.cellViewDisplayFinished();
        }
    }

    @Override
    public void preloadCellView()
    {
        // Makes the web view visible ahead of display.
        setWebViewIsVisible(true);
    }
}

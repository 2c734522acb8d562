/*
 * Image cell for a featured-item pager that shifts its layers horizontally as the pager scrolls
 * and reports drag and idle states to an optional listener. The pager passes a position offset to
 * parallaxeFeaturedItemInPager, which moves the cover view one way and any fixed image and fixed
 * text the other way by the same amount. cellViewDragging maps to the listener's
 * action-in-progress call and cellViewIdle to display-finished. The other state callbacks do
 * nothing.
 */
package com.ralvavan.dp.kioskwidgets.view.featureditem.cellview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.ralvavan.dp.kioskwidgets.view.cellview.ImageCellView;
import com.ralvavan.dp.kioskwidgets.view.cellview.listener.CellViewStateListener;
import com.ralvavan.dp.kioskwidgets.view.featureditem.listener.FeaturedItemCellViewStateListener;
import com.ralvavan.stitch.presentation.view.listener.FeaturedItemParallaxedListener;

/**
 * Implementation of {@link ImageCellView} for featured items.
 * 
 */
public class FeaturedItemImageCellView extends ImageCellView implements FeaturedItemParallaxedListener, FeaturedItemCellViewStateListener
{

    /**
     * Speed coefficient for parallax effect.
     */
    private static final float SCROLL_SPEED_COEFF_FOR_PARALLAX = 0.5F;
    /**
     * {@link CellViewStateListener} for this type of {@link CellView}.
     */
    protected CellViewStateListener _bannerStateListener;

    public FeaturedItemImageCellView(final Context context)
    {
        this(context, (Drawable) null, null);
    }

    /**
     * The listener may be null; both callbacks that use it check for null first.
     */
    public FeaturedItemImageCellView(final Context context, final Drawable placeholder, final CellViewStateListener bannerStateListener)
    {
        super(context, placeholder);
        _bannerStateListener = bannerStateListener;
    }

    public FeaturedItemImageCellView(final Context context, final CellViewStateListener bannerStateListener)
    {
        this(context, (Drawable) null, bannerStateListener);
    }

    public FeaturedItemImageCellView(final Context context, final Drawable placeholder)
    {
        this(context, placeholder, null);
    }

    @Override
    public void parallaxeFeaturedItemInPager(final View pagerView, final float positionOffset)
    {
        // With no pager view, all translations are left as they were.
        if (pagerView != null)
        {
            float parallaxWidth = (float) pagerView.getWidth();
            // (w + w) / 2 equals w, so the offset below reduces to positionOffset * w.
            float scrollWidthOffset = (parallaxWidth + parallaxWidth) / 2;
            float scrollPositionOffset = ((1.0F + positionOffset) * scrollWidthOffset) - parallaxWidth;

            // Example: width 1000 and positionOffset 0.4 give scrollPositionOffset 400 and
            // scrollValue 200; an offset of 0 gives no shift at all.
            float scrollValue = SCROLL_SPEED_COEFF_FOR_PARALLAX * scrollPositionOffset;

            // The cover moves by the negative value while the fixed layers move by the positive
            // one, so at offset 0.4 they end up 400 px apart.
            _coverView.setTranslationX(-scrollValue);
            if (_fixedImage != null)
            {
                _fixedImage.setTranslationX(scrollValue);
            }
            if (_fixedText != null)
            {
                _fixedText.setTranslationX(scrollValue);
            }
        }
    }

    @Override
    public void cellViewDragging()
    {
        if (_bannerStateListener != null)
        {
            _bannerStateListener.cellViewActionInProgress();
        }
    }

    @Override
    public void cellViewIdle()
    {
        if (_bannerStateListener != null)
        {
            _bannerStateListener.cellViewDisplayFinished();
        }

    }

    @Override
    public void cellViewOutOfScreen()
    {
        // Not used.
    }

    @Override
    public void cellViewPostRemovedFromContainer()
    {
        // Not used.
    }

    @Override
    public void cellViewPreRemovedFromContainer()
    {
        // Not used.
    }

    @Override
    public void preloadCellView()
    {
        // Not used.
    }
}

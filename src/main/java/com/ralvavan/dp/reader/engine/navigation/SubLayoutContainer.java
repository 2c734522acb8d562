/*
 * Adapts LayoutContainer for a page nested inside a sub-layout. The constructor sets a transparent
 * background, allows scaling and turns parallax off; the maximum zoom is 5. It replaces page and
 * pager listener registration, glass pane building and page background setting with empty bodies.
 * Touch handling goes through its own listener, which is created with this container. The parent
 * event well is only stored and returned. Whenever the bounds update and a parent is attached, the
 * new bounds are passed to that parent's scroll bars. Padding is chosen from the page's content
 * mode.
 */
package com.ralvavan.dp.reader.engine.navigation;

import android.content.Context;
import android.graphics.Color;

import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.layoutelements.LESubLayoutPageDescription;

import java.util.List;

public class SubLayoutContainer extends LayoutContainer {

    private static String LOG_TAG = "SubLayoutContainer";
    protected ITouchEventWell _parentEventWell;
    protected SubLayoutContainerEventWellListener _eventWellListener;

    /**
     * Creates a new Sub-Layout container instance.
     *
     * @param context The android context
     * @param well    The parent event well
     */
    public SubLayoutContainer(Context context, ITouchEventWell well) {
        super(context);
        _parentEventWell = well;
        _isAutorizedScale = true;
        // The listener is given this container so the overridden getEventWellListener can hand it
        // to callers.
        _eventWellListener = new SubLayoutContainerEventWellListener(this);
        _backgroundColor = Color.TRANSPARENT;

        setActivatedParallaxAnimation(false);
    }

    @Override
    public void onPageTransitionStart() {
        super.onPageTransitionStart();
    }

    @Override
    public LayoutContainerEventWellListener getEventWellListener() {

        return _eventWellListener;
    }

    @Override
    public void updateBounds() {
        super.updateBounds();

        // Requires the parent view to be a SubLayoutPagerPage; any other parent makes the cast
        // throw.
        if (getParent() != null) {
            ((SubLayoutPagerPage) getParent()).updateScrollBars(_bounds);
        }
    }

    @Override
    protected void performFinishedLELoading(List<LayoutElement<?>> loadedLayoutElements) {
        // With no current page the element loading step is skipped entirely, and the bounds are
        // not refreshed.
        if (_currentPage != null) {
            super.performFinishedLELoading(loadedLayoutElements);
            updateBounds();
        }
    }

    @Override
    public void computePadding() {

        Constants.Rect imageVieweBounds = _bounds;

        _pageVerticalPadding = 0;
        _pageHorizontalPadding = 0;

        // Content mode 1 fills with the scroll direction flag set to false, modes 2 and 4 fit, and
        // every other mode fills with the flag set to true.
        switch (_currentPage.getPageContentMode()) {
            case 1:
                computePaddingDisplayFillInTermsOfScrollDirection(new Constants.Rect(0, 0, _currentPage.getSize().width,
                        _currentPage.getSize().height), imageVieweBounds, false);
                break;
            case 2:
            case 4:
                computePaddingDisplayFit(new Constants.Rect(0, 0, _currentPage.getSize().width,
                        _currentPage.getSize().height), imageVieweBounds);
                break;

            default:
                computePaddingDisplayFillInTermsOfScrollDirection(new Constants.Rect(0, 0, _currentPage.getSize().width,
                        _currentPage.getSize().height), imageVieweBounds, true);
                break;
        }

        // Applied after the padding fields were reset to 0 and recomputed above.
        applyPadding();
    }

    public void computePaddingDisplayFillInTermsOfScrollDirection(Constants.Rect pageBounds, Constants.Rect screenBounds,
                                                                 boolean scrollDirectionIsHorizontal) {
        // Despite their names, these hold the page's width and height; their quotient is the page
        // aspect ratio compared below.
        double pageAspectRatio = pageBounds.size.width;
        double screenAspectRatio = pageBounds.size.height;

        // Reset to 1 so that each helper starts from a neutral fit scale.
        _screenFitScale = 1;

        // Ratios are rounded to two decimals before comparing. For example, a screen of 1200 by
        // 800 gives 1.50 and a square page gives 1.00, so a horizontal sub-layout is fitted. A
        // vertical one is fitted only when the screen ratio is the smaller; every other case
        // fills.
        if (_currentPage instanceof LESubLayoutPageDescription &&
                Math.round((screenBounds.size.width / screenBounds.size.height) * 100) / 100f >
                        Math.round((pageAspectRatio / screenAspectRatio) * 100) / 100f &&
                !((LESubLayoutPageDescription) _currentPage).isVertical()) {
            // si sublayout est horizontal
            computePaddingDisplayFit(pageBounds, screenBounds);
        } else if (_currentPage instanceof LESubLayoutPageDescription &&
                Math.round((screenBounds.size.width / screenBounds.size.height) * 100) / 100f <
                        Math.round((pageAspectRatio / screenAspectRatio) * 100) / 100f &&
                ((LESubLayoutPageDescription) _currentPage).isVertical()) {
            // si sublayout est vertical
            computePaddingDisplayFit(pageBounds, screenBounds);
        } else {
            computePaddingDisplayFill(pageBounds, screenBounds, scrollDirectionIsHorizontal);
        }
    }

    @Override
    public void initPreview(boolean isPreview) {
        // The preview flag is ignored; only the thumbnail background is cleared.
        _backGroundThumbView.setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    public void updateModel(Page p) {
        super.updateModel(p);
    }

    @Override
    public double getMaxScale() {
        return 5.0;
    }

    @Override
    protected void registerPageListeners() {

    }

    public void registerPagerScrollListeners() {

    }

    @Override
    protected int getCurrentIndexInPager(Pager pager, ScrollOrientation scrollOrientation) {
        // Uses the page's index in its article, whatever pager or orientation is passed.
        return _currentPage.getIndexInArticle();
    }

    protected void unregisterPagerScrollListener() {

    }

    @Override
    protected void unregisterPageListener() {

    }

    @Override
    protected void buildGlassPan() {
    }

    @Override
    protected void setLayoutContainerBackground(Page page) {
    }

    public ITouchEventWell getParentEventWell() {
        return _parentEventWell;
    }

}

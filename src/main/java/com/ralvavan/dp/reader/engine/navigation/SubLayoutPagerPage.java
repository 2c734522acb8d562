/*
 * Hosts a SubLayoutContainer in a pager page and paints horizontal and vertical scroll bars over
 * it. It also maps the container's markers onto scroll positions. The constructor builds the bars
 * and the container. onSizeChanged sets the bar limits and, on the first real size or after an
 * unload, initializes the container bounds. updateScrollBars sizes and positions the bars from the
 * given content bounds, then checks markers once the container is loaded or started.
 * resetAnchorsPositions maps each marker's content extent into scroll-range units, and
 * computeMainMarker compares those units against the current scroll offset.
 */
package com.ralvavan.dp.reader.engine.navigation;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.layoutelements.marker.LEMarker;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.layoutelements.LESubLayoutPageDescription;
import com.ralvavan.utils.adapter.IGenItemObserver;
import com.ralvavan.utils.drawable.ScrollBarDrawable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;

public class SubLayoutPagerPage extends LayoutPagerPage implements IGenItemObserver<Page>, ILayoutPager,
        LayoutContainer.OnLoadingListener {

    private ScrollBarDrawable _horizontalScrollBar;

    private ScrollBarDrawable _verticalScrollBar;

    private boolean _firstInit = true;

    private boolean _initScrollBarSize = false;

    private boolean _isScrollBarShowed = true;

    private boolean _isScrollBarAlwaysShowed = false;

    private boolean _isUnload = false;

    private Drawable.Callback _scrollbarCallback;

    private ITouchEventWell _parentEventWell;

    public SubLayoutPagerPage(Context context, ITouchEventWell parentEventWell) {
        super(context);
        _overlayFactory = null;

        _parentEventWell = parentEventWell;

        // ViewGroups skip draw() by default, so this is needed for the draw override to paint the
        // scroll bars.
        setWillNotDraw(false);

        // A bar repaints the page only while bars are shown. Scheduling requests are ignored, so
        // bars redraw through invalidate alone.
        _scrollbarCallback = new Drawable.Callback() {

            @Override
            public void invalidateDrawable(Drawable who) {
                if (_isScrollBarShowed) {
                    invalidate();
                }
            }

            @Override
            public void scheduleDrawable(Drawable who, Runnable what, long when) {
            }

            @Override
            public void unscheduleDrawable(Drawable who, Runnable what) {
            }
        };
        _horizontalScrollBar = new ScrollBarDrawable(getContext(), false);
        _horizontalScrollBar.shownAtStart(false);
        _horizontalScrollBar.setCallback(_scrollbarCallback);

        _verticalScrollBar = new ScrollBarDrawable(getContext(), true);
        _verticalScrollBar.shownAtStart(false);
        _verticalScrollBar.setCallback(_scrollbarCallback);
        _elligibleMarkersTmp = new ArrayList<LEMarker>();

        // setAlwaysShowScrollBar dereferences both bars, so they must exist before this call.
        buildUI();
        setAlwaysShowScrollBar(_isScrollBarAlwaysShowed);
    }

    @Override
    protected LEMarker computeMainMarker(String markerChannelKey) {
        // The container origin goes negative as content scrolls, so negating it gives a positive
        // offset. For example, origin.y -350.7 becomes 350.7, is truncated to 350, and at scale 2
        // gives an offset of 175.
        double xAbsolute = -_layoutContainer.getBounds().origin.x;
        double yAbsolute = -_layoutContainer.getBounds().origin.y;

        // scroll offset of the container, truncated to whole pixels
        double offsetY = (int) yAbsolute;
        double offsetX = (int) xAbsolute;

        double offset = ((LESubLayoutPageDescription) _model).isVertical() ? offsetY : offsetX;

        offset /= _layoutContainer.getScale();

        LEMarker matchingMarker = null;
        ArrayList<LEMarker> arrayListMarker = getVisibleMarkers(markerChannelKey);

        // A single visible marker is chosen whatever the offset.
        if (arrayListMarker.size() == 1) {
            matchingMarker = arrayListMarker.get(0);
        }

        // The loop stops at the first visible marker whose start..end range contains the offset.
        // The result stays null if none does.
        for (int i = 0; matchingMarker == null && i < arrayListMarker.size(); i++) {
            if (arrayListMarker.get(i).getStartPosition() <= offset && arrayListMarker.get(i).getEndPosition() >= offset) {
                matchingMarker = arrayListMarker.get(i);
            }
        }

        return matchingMarker;
    }

    private ArrayList<LEMarker> _elligibleMarkersTmp;

    /**
     * Returns one shared list that is cleared on every call, so a caller must finish with it
     * before the next call. Null entries and markers not visible from the parent rect are dropped.
     */
    private ArrayList<LEMarker> getVisibleMarkers(final String markerChannelKey) {

        ArrayList<LEMarker> markers = _markerByChannels.get(markerChannelKey);

        _elligibleMarkersTmp.clear();

        for (LEMarker layoutElementMarker : markers) {
            if (layoutElementMarker != null && layoutElementMarker.isVisibleFromParentRect()) {
                _elligibleMarkersTmp.add(layoutElementMarker);
            }
        }

        return _elligibleMarkersTmp;
    }

    @Override
    public void preload(SnapDirectionType direction) {
        _layoutContainer.preload(direction);
    }

    @Override
    public void load() {
        _isUnload = false;
        _layoutContainer.load(true);
    }

    @Override
    public void resetAnchorsPositions() {

        // heightPage is the viewport length along the scroll axis. layonContainerWidth is the
        // scroll range, the content length minus that viewport. For content 3000 and viewport
        // 1000, the range is 2000 and scale is 1.5.
        int heightPage = 0, layonContainerWidth = 0;
        double scale = 0;
        if (((LESubLayoutPageDescription) _model).isVertical()) {
            heightPage = getMeasuredHeight();
            layonContainerWidth = (int) _layoutContainer.getBounds().size.height - heightPage;
        }
        else {
            heightPage = getMeasuredWidth();
            layonContainerWidth = (int) _layoutContainer.getBounds().size.width - heightPage;
        }
        // Divides the content length along the scroll axis by the range; a zero range gives an
        // infinite or NaN scale.
        scale = (((LESubLayoutPageDescription) _model).isVertical() ? _layoutContainer.getBounds().size.height
                : _layoutContainer.getBounds().size.width) / layonContainerWidth;

        Enumeration<String> keys = _markerByChannels.keys();
        while (keys.hasMoreElements()) {
            String key = keys.nextElement();
            ArrayList<LEMarker> currentMarkerList = _markerByChannels.get(key);

            for (LEMarker marker : currentMarkerList) {
                // A description whose ID matches no layout element leaves a null marker in the
                // channel; it has no position to map.
                if (marker == null) {
                    continue;
                }
                if (((LESubLayoutPageDescription) _model).isVertical()) {
                    // The order position keeps the raw content coordinate. Start and end are
                    // rescaled into the scroll range, so origin.y 1500 in content 3000 with range
                    // 2000 gives start 1000.
                    marker.setOrderPosition((int) marker.getBounds().origin.y);
                    marker.setStartPosition((int) (marker.getBounds().origin.y
                            / _layoutContainer.getBounds().size.height * layonContainerWidth));
                    marker.setEndPosition((int) ((marker.getBounds().origin.y + marker.getBounds().size.height)
                            / _layoutContainer.getBounds().size.height * layonContainerWidth));
                }
                else {
                    marker.setOrderPosition((int) marker.getBounds().origin.x);
                    marker.setStartPosition((int) (marker.getBounds().origin.x / _layoutContainer.getBounds().size.width
                            * layonContainerWidth));
                    marker.setEndPosition((int) ((marker.getBounds().origin.x + marker.getBounds().size.width)
                            / _layoutContainer.getBounds().size.width * layonContainerWidth));
                }
            }

            // Sort the markers of this channel
            Collections.sort(currentMarkerList);

            // Walks adjacent pairs after sorting; a channel with fewer than two markers is left
            // unadjusted here.
            for (int i = 0; i + 1 < currentMarkerList.size(); i++) {
                LEMarker currentMarkerList_i = currentMarkerList.get(i);
                LEMarker currentMarkerList_iPlus1 = currentMarkerList.get(i + 1);

                if (i == 0) {
                    // the first marker starts at 0 if it starts within one page
                    if (currentMarkerList_i.getStartPosition() * scale < heightPage) {
                        currentMarkerList_i.setStartPosition(0);
                    }

                }
                // check overlap with the next marker
                if (currentMarkerList_i.getEndPosition() + heightPage > currentMarkerList_iPlus1.getStartPosition()) {
                    // split at the rounded middle of the two markers
                    int posit = (int) (((currentMarkerList_i.getEndPosition() + currentMarkerList_iPlus1.getStartPosition())
                            / 2.0f) + 0.5f);
                    currentMarkerList_i.setEndPosition(posit);
                    currentMarkerList_iPlus1.setStartPosition(posit);
                }

                // Runs only on the last pair. With range 2000, end 1800 and scale 1.5, 2000 − 2700
                // is under 1000, so the last marker's end becomes 2000.
                if (i + 2 == currentMarkerList.size()) {
                    // the last marker ends at the end if it ends within one page of it
                    if (layonContainerWidth - currentMarkerList_iPlus1.getEndPosition() * scale < heightPage) {
                        currentMarkerList_iPlus1.setEndPosition(layonContainerWidth);
                    }
                }

            }

        }
    }

    private void initScrollBars(Constants.Rect bounds) {
        if (bounds.size.width > 0 && bounds.size.height > 0) {
            if (_horizontalScrollBar != null) {
                // The thumb is viewport/content × viewport, rounded. For example, width 1000 over
                // content 4000 gives 250. Zero-sized content skips the update.
                _horizontalScrollBar.setSize((int) (getWidth() * 1.0f / bounds.size.width * getWidth() + 0.5));
            }
            if (_verticalScrollBar != null) {
                _verticalScrollBar.setSize((int) (getHeight() * 1.0f / bounds.size.height * getHeight() + 0.5));
            }
        }
    }

    public void setShowScrollBar(boolean isShowed) {
        _isScrollBarShowed = isShowed;
    }

    public boolean isScrollBarShowed() {
        return _isScrollBarShowed;
    }

    public boolean isAlwaysShowScrollBar() {
        return _isScrollBarAlwaysShowed;
    }

    public void setAlwaysShowScrollBar(boolean isAlwaysShow) {
        _isScrollBarAlwaysShowed = isAlwaysShow;
        _horizontalScrollBar.setAlwaysVisible(_isScrollBarAlwaysShowed);
        _verticalScrollBar.setAlwaysVisible(_isScrollBarAlwaysShowed);
    }

    @Override
    public ILayoutPager.ComponentStateType getComponentStateType() {
        return _layoutContainer.getComponentStateType();
    }

    @Override
    public void buildUI() {
        _layoutContainer = new SubLayoutContainer(getContext(), _parentEventWell);
        _layoutContainer.addOnLoadingListener(this);

        addView(_layoutContainer);
    }

    @Override
    public void updateModel(Page page) {

        super.updateModel(page);
        setAlwaysShowScrollBar(page.getReaderSettings().isSubLayoutScrollBarsAlwaysVisible());

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Setting _initScrollBarSize makes the next updateScrollBars recompute thumb sizes for the
        // new dimensions.
        _horizontalScrollBar.setMaxRight(getWidth());
        _horizontalScrollBar.setMaxBottom(getHeight());

        _verticalScrollBar.setMaxRight(getWidth());
        _verticalScrollBar.setMaxBottom(getHeight());
        _initScrollBarSize = true;

        _layoutContainer.setParentBounds(new Constants.Rect(0, 0, w, h));

        // A zero dimension skips initialization. It runs only on the first real size or after
        // unload has set _isUnload.
        if (w != 0 && h != 0) {
            if (_firstInit || _isUnload) {
                _firstInit = false;

                _layoutContainer.initBounds(new Constants.Rect(0, 0, w, h));
                _layoutContainer.initPreview(true);

                // Posted to the handler so the layout request and the reveal run after the current
                // size-change pass.
                _handler.post(new Runnable() {

                    @Override
                    public void run() {
                        _layoutContainer.requestLayout();
                        _layoutContainer.setVisibility(View.VISIBLE);
                    }
                });
            }

        }

    }

    public void updateScrollBars(Constants.Rect bounds) {
        // Thumb sizes are recomputed when the bar is not sized yet or the view size has changed
        // since.
        if (!_horizontalScrollBar.isSizeReady() || _initScrollBarSize) {
            initScrollBars(bounds);
            _initScrollBarSize = false;
        }

        // A bar moves only when its thumb is shorter than the view, that is when the content is
        // larger. The value is the scroll fraction: origin.x −1500, content 4000 and width 1000
        // give 1500/3000 = 0.5. The denominator is truncated to int.
        if (_horizontalScrollBar.getSize() < getWidth()) {
            _horizontalScrollBar.setCurrentValue(-(float) bounds.origin.x * 1.0f
                    / (int) (bounds.size.width - getWidth()), true);
        }
        else {
            _horizontalScrollBar.hide();
        }

        if (_verticalScrollBar.getSize() < getHeight()) {
            _verticalScrollBar.setCurrentValue(-(float) bounds.origin.y * 1.0f
                    / (int) (bounds.size.height - getHeight()), true);
        }
        else {
            _verticalScrollBar.hide();
        }

        onScrollBarsUpdapted();
    }

    protected void onScrollBarsUpdapted() {
        // Marker channels are built lazily the first time the container is loaded or started.
        // Markers are checked only when the container has layout elements.
        if (_layoutContainer.getComponentStateType() == ILayoutPager.ComponentStateType.Loaded
                || _layoutContainer.getComponentStateType() == ILayoutPager.ComponentStateType.Started) {
            if (_markerByChannels == null) {
                initMarkerChannels();
            }

            if (!getLayoutContainer().getLayoutElements().isEmpty() && (_markerByChannels != null)) {
                checkMarkers();
            }
        }
    }

    @Override
    public void draw(Canvas canvas) {
        // The save/restore around the content draw keeps canvas changes made there from shifting
        // or clipping the bars drawn afterwards.
        if (_isScrollBarShowed) {
            canvas.save();
            super.draw(canvas);
            canvas.restore();

            drawScrollBars(canvas);
        }
        else {
            super.draw(canvas);
        }

    }

    protected void drawScrollBars(Canvas canvas) {
        // The horizontal bar is drawn last, so it covers the vertical one where they overlap.
        _verticalScrollBar.draw(canvas);
        _horizontalScrollBar.draw(canvas);
    }

    @Override
    public void onPagerScroll(Pager pager, int scrollX, int scrollY, int dx, int dy, int oldScrollX, int oldScrollY,
            int maxX) {
        super.onPagerScroll(pager, scrollX, scrollY, dx, dy, oldScrollX, oldScrollY, maxX);
    }

    @Override
    public void setFactorScale(double scale) {
        // Scale limits are lifted so the factor applies unclamped. The finally block restores them
        // even if the base call throws.
        try {
            _layoutContainer.applyLimitScale(false);
            _layoutContainer.disableLimit();

            super.setFactorScale(scale);
        }
        finally {
            _layoutContainer.applyLimitScale(true);
            _layoutContainer.enableLimit();
        }
    }

    @Override
    public void unload(SnapDirectionType type) {
        super.unload(type);
        // Marks the page so the next non-zero size change initializes the container bounds again.
        // load and start clear the mark.
        _isUnload = true;
    }

    @Override
    public void start() {
        super.start();
        _isUnload = false;
    }

    public LayoutContainer.OnLayoutContainerScrollPermit getOnLayoutContainerScrollPermit() {
        return _layoutContainer.getOnLayoutContainerScrollPermit();
    }

    public void setOnLayoutContainerScrollPermit(
            LayoutContainer.OnLayoutContainerScrollPermit onLayoutContainerScrollPermit) {
        _layoutContainer.setOnLayoutContainerScrollPermit(onLayoutContainerScrollPermit);
    }
}

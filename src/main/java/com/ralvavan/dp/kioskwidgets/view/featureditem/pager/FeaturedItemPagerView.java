/*
 * Shows a paging carousel of featured cells with an optional dot indicator and optional timed
 * auto-advance. loadBannerItems hands the items to FeaturedItemPagerAdapter, which pads lists of
 * two or more with a copy at each end. When a scroll settles on a copy, onPageScrollStateChanged
 * jumps without animation to the matching real slot, so scrolling never reaches an end. This view
 * is the adapter's CellViewStateListener: a cell that finishes displaying starts a one-shot timer,
 * and an action in progress stops it. By reflection, the pager's scroller is swapped between a
 * custom animation scroller for programmatic moves and the pager's original one for drags and
 * flings.
 */
package com.ralvavan.dp.kioskwidgets.view.featureditem.pager;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import com.ralvavan.dp.kioskwidgets.view.cellview.listener.CellViewStateListener;
import com.ralvavan.dp.kioskwidgets.view.featureditem.FeaturedItemPagerScroller;
import com.ralvavan.dp.kioskwidgets.view.featureditem.listener.FeaturedItemCellViewStateListener;
import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.kiosk.R;
import com.ralvavan.stitch.domain.model.info.FeaturedItemInfo;
import com.ralvavan.stitch.presentation.model.cellview.CellViewItem;
import com.ralvavan.stitch.presentation.view.fresco.draweeview.CustomSimpleDraweeView;
import com.ralvavan.utils.DeviceUtils;
import com.ralvavan.utils.widgets.pagedview.PageIndicator;
import com.facebook.drawee.drawable.ScaleTypeDrawable;
import com.facebook.drawee.drawable.ScalingUtils;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class FeaturedItemPagerView extends RelativeLayout implements CellViewStateListener,
        ViewPager.OnPageChangeListener, GestureDetector.OnGestureListener {

    private static final String POSITION_STATE_BUNDLE = "POSITION_STATE_BUNDLE";
    private static final String INSTANCE_STATE_BUNDLE = "INSTANCE_STATE_BUNDLE";
    private static final int AUTOSCROLL_DEFAULT_DELAY_IN_MS = 5000;
    private static Map<String, Integer> _cellViewPositionMap;
    /**
     * int fields to change to the desired autoscroll delay in millis
     */
    private int _autoscrollDelay;
    /**
     * Created only when an indicator drawable is given, so every use checks it for null.
     */
    private PageIndicator _pagerIndicator;
    private Drawable _pagerIndicatorDrawable, _defaultImageDrawable;
    private ViewPager _viewPager;
    private FeaturedItemPagerAdapter _featuredItemsPagerAdapter;
    private boolean _isPagerAnimated;
    /**
     * Installed into the pager for programmatic and auto-scroll moves and reinstalled each time a
     * scroll settles.
     */
    private FeaturedItemPagerScroller _scrollerAnimation;
    /**
     * The pager's private mScroller field; it stays null if the reflective lookup in buildUI
     * fails.
     */
    private Field _scrollerFieldOfPager;
    /**
     * The scroller the pager created itself, saved so drags and flings can switch back to it.
     */
    private Scroller _scrollerFling;
    private String _pagerId;
    /**
     * Placeholder covering the carousel until loadBannerItems removes it.
     */
    private CustomSimpleDraweeView _sdvTemp;
    private Timer _timer;
    // Previous position, used to notify the view leaving the screen
    private int _previousPosition;
    private GestureDetector _gestureDetector;

    private Context _context;

    /**
     * Static init block
     */
    static {
        _cellViewPositionMap = new HashMap<String, Integer>();
    }

    /**
     * Constructor building the view with autoscroll disabled and the default autoscroll delay.
     *
     * @param context The Context of the application.
     */
    public FeaturedItemPagerView(Context context) {
        super(context);
        _context = context;

        initialize(false, AUTOSCROLL_DEFAULT_DELAY_IN_MS, null, null);
    }

    public FeaturedItemPagerView(Context context, boolean autoscroll, int autoscrollDelay, Drawable page,
                                 Drawable defaultImageViewContent) {
        super(context);
        _context = context;

        initialize(autoscroll, autoscrollDelay, page, defaultImageViewContent);
    }

    private void initialize(boolean autoscroll, int autoscrollDelay, Drawable page,
                            Drawable defaultImageViewContent) {
        // A zero or negative delay falls back to 5000 ms.
        if (autoscrollDelay > 0) {
            _autoscrollDelay = autoscrollDelay;
        } else {
            _autoscrollDelay = AUTOSCROLL_DEFAULT_DELAY_IN_MS;
        }
        _pagerIndicatorDrawable = page;
        _isPagerAnimated = autoscroll;
        _defaultImageDrawable = defaultImageViewContent;

        _gestureDetector = new GestureDetector(_context, this);

        buildUI();
    }

    private void buildUI() {
        // This view is passed as the listener, so cell display events drive the timer.
        _featuredItemsPagerAdapter = new FeaturedItemPagerAdapter(getContext(), _defaultImageDrawable, this);

        setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        _viewPager = new ViewPager(getContext()) {
            @Override
            public boolean onInterceptTouchEvent(MotionEvent event) {
                int position = _viewPager.getCurrentItem();
                CellViewItem item = _featuredItemsPagerAdapter.getItem(position);
                if (item != null) {
                    // For an item with link type none that is not a video, the pager takes every
                    // touch, so its cell gets no touch events of its own.
                    if (FeaturedItemInfo.FeaturedItemLinkType.none.equals(item.getData().getMediaLinkType()) && !FeaturedItemInfo.FeaturedItemMediaType.video.equals(item.getMediaType())) {
                        return true;
                    } else {
                        return super.onInterceptTouchEvent(event);
                    }
                } else {
                    return super.onInterceptTouchEvent(event);
                }
            }

            @Override
            public boolean onTouchEvent(MotionEvent event) {
                int position = _viewPager.getCurrentItem();
                CellViewItem item = _featuredItemsPagerAdapter.getItem(position);
                if (item != null) {
                    if (FeaturedItemInfo.FeaturedItemLinkType.none.equals(item.getData().getMediaLinkType()) && !FeaturedItemInfo.FeaturedItemMediaType.video.equals(item.getMediaType())) {
                            // The event still drives paging through the pager, but the result
                            // comes from the gesture detector so that onDown's true keeps the
                            // pager receiving the rest of the gesture.
                            super.onTouchEvent(event);
                            return _gestureDetector.onTouchEvent(event);
                    } else {
                        return super.onTouchEvent(event);
                    }
                } else {
                    return super.onTouchEvent(event);
                }
            }
        };

        // Access the Scroller field of the ViewPager to replace it
        final Interpolator sCustomInterpolator = new AccelerateDecelerateInterpolator();
        _scrollerAnimation = new FeaturedItemPagerScroller(_context, sCustomInterpolator);
        _scrollerAnimation.setDurationForAnimation();

        try {
            _scrollerFieldOfPager = ViewPager.class.getDeclaredField("mScroller");
            _scrollerFieldOfPager.setAccessible(true);
            // The original scroller is read before the custom one is set, otherwise it could not
            // be restored later.
            _scrollerFling = (Scroller) _scrollerFieldOfPager.get(_viewPager);
            _scrollerFieldOfPager.set(_viewPager, _scrollerAnimation);

        } catch (Exception e) {
            e.printStackTrace();
        }

        _viewPager.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        _viewPager.setAdapter(_featuredItemsPagerAdapter);

        _viewPager.addOnPageChangeListener(this);

        // The transformer casts every page to FeaturedItemParallaxedListener, so each cell the
        // adapter builds must implement it.
        _viewPager.setPageTransformer(true, new FeatureItemPagerTransformer());

        addView(_viewPager);

        // Layout created while the state of the featuredItem is on
        // loading.
        _sdvTemp = new CustomSimpleDraweeView(_context);

        _sdvTemp.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // The placeholder image is set only when the resource flag is enabled; otherwise the
        // temporary view stays blank.
        if (getResources().getBoolean(R.bool.placeholder_background_enable)) {

            _sdvTemp.getHierarchy()
                    .setPlaceholderImage(new ScaleTypeDrawable(_defaultImageDrawable,
                            ScalingUtils.ScaleType.CENTER_CROP));
        }

        addView(_sdvTemp);

        if (_pagerIndicatorDrawable != null) {
            // Bottom distance in function of the device
            int bottomSpace = Pixels.convertDipsToPixels(3);
            // Screens whose smallest width is at least 650 dp get 10 dp of bottom padding instead
            // of 3 dp.
            if (DeviceUtils.getSmallestScreenWithDP(getContext()) >= 650) {
                bottomSpace = Pixels.convertDipsToPixels(10);
            }

            _pagerIndicator = new PageIndicator(getContext());
            final LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(ALIGN_PARENT_BOTTOM);

            _pagerIndicator.setPadding(0, 0, 0, bottomSpace);
            _pagerIndicator.setLayoutParams(layoutParams);
            _pagerIndicator.setDotDrawable(_pagerIndicatorDrawable);
            _pagerIndicator.setDotSpacing(Pixels.convertDipsToPixels(5));
            // Stays invisible until loadBannerItems loads more than one item.
            _pagerIndicator.setVisibility(View.INVISIBLE);

            addView(_pagerIndicator);
        }
    }

    /**
     * Load the mediaurlarray and display the first image. Clear previous {@link CellViewItem} and notify dataset
     * change
     */
    public void loadBannerItems(List<CellViewItem> dataItems) {
        // The placeholder is removed before loading, so it disappears even if dataItems is empty.
        removeView(_sdvTemp);

        _featuredItemsPagerAdapter.loadData(dataItems);

        if (_featuredItemsPagerAdapter.getCount() > 1) {
            if (_pagerIndicator != null) {
                _pagerIndicator.setVisibility(View.VISIBLE);
                // The two padded copies get no dot: three items give a count of 5 and 3 dots.
                _pagerIndicator.setDotCount(_featuredItemsPagerAdapter.getCount() - 2);
                _pagerIndicator.setActiveDot(0);
            }

            // Jumps without animation to slot 1, the natural first item, whether or not an
            // indicator exists.
            _viewPager.setCurrentItem(1, false);

            // This jump is made in code, so the first real cell is told it is idle here directly
            // rather than through the scroll-state callback.
            View view = _viewPager.findViewWithTag(_featuredItemsPagerAdapter.getTag(1));
            if (view != null) {
                ((FeaturedItemCellViewStateListener) view).cellViewIdle();
            }

            // Matches the slot now shown, so the next settle notifies this cell when it leaves.
            _previousPosition = 1;
        } else if (_pagerIndicator != null) {
            // With one item or none there is no padding, and the indicator is hidden.
            _pagerIndicator.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The timer fires once; the next advance is scheduled only when the next cell calls
     * cellViewDisplayFinished. Any pending timer is cancelled first, so at most one is pending.
     */
    private void startTimer() {
        if (_isPagerAnimated) {
            stopTimer();
            _timer = new Timer();
            _timer.schedule(new AutoScrollTimerTask(), _autoscrollDelay);
        }
    }

    private void stopTimer() {
        if (_isPagerAnimated && _timer != null) {
            _timer.cancel();
            _timer = null;
        }
    }

    /**
     * Immitate a swipe to the left side
     */
    private void changeCarouselIndex() {
        // Animates forward one slot. Only on the last padded slot (count-1) does it animate back
        // to 0.
        if (_featuredItemsPagerAdapter.getCount() > 1) {
            if (_viewPager.getCurrentItem() < _featuredItemsPagerAdapter.getCount() - 1) {
                // let us try to get the next while the view is still there
                _viewPager.setCurrentItem(_viewPager.getCurrentItem() + 1, true);
            } else {
                // if we got last element, reset to first one
                _viewPager.setCurrentItem(0, true);
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        //Nothing to do
    }

    @Override
    public void onPageScrollStateChanged(final int state) {
        // With a single item, no padding exists, and neither cell notifications nor scroller swaps
        // happen.
        final int count = _featuredItemsPagerAdapter.getCount();

        if (count > 1) {
            int position = _viewPager.getCurrentItem();

            Object tag = _featuredItemsPagerAdapter.getTag(position);

            if (state == ViewPager.SCROLL_STATE_DRAGGING) {

                View view = _viewPager.findViewWithTag(tag);
                if (view != null) {

                    ((FeaturedItemCellViewStateListener) view).cellViewDragging();
                }

                // Replace the final scroller value
                try {
                    // A user drag should use the pager's own scrolling, so its original scroller
                    // is restored.
                    _scrollerFieldOfPager.set(_viewPager, _scrollerFling);

                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            } else if (state == ViewPager.SCROLL_STATE_IDLE) {
                // Example with three items (count 5): settling on 0, the copy of the last, jumps
                // to 3; settling on 4, the copy of the first, jumps to 1. The tag is switched to
                // the real slot so that cell gets the idle call.
                if (position == 0) {
                    // At first position start at the lastPosition - 1, cause we
                    // don't want to see the last element
                    _viewPager.setCurrentItem(count - 2, false);

                    tag = _featuredItemsPagerAdapter.getTag(count - 2);

                } else if (position == count - 1) {
                    // Start at the second element
                    _viewPager.setCurrentItem(1, false);

                    tag = _featuredItemsPagerAdapter.getTag(1);
                }


                // The raw settled position is compared before remapping, so landing on a copy
                // still counts as leaving the previous slot.
                if (_previousPosition != position) {
                    View view = _viewPager.findViewWithTag(_featuredItemsPagerAdapter.getTag(_previousPosition));

                    if (view != null) {

                        ((FeaturedItemCellViewStateListener) view).cellViewOutOfScreen();
                    }
                }

                View view = _viewPager.findViewWithTag(tag);
                if (view != null) {
                    ((FeaturedItemCellViewStateListener) view).cellViewIdle();

                }


                // Replace the default value
                try {
                    // The custom scroller is reinstalled for the next programmatic move, such as
                    // an auto-advance.
                    _scrollerFieldOfPager.set(_viewPager, _scrollerAnimation);

                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }

                // Stores the real slot that is now shown, so _previousPosition never names a
                // padded copy.
                if (position == 0) {
                    _previousPosition = count - 2;
                } else if (position == count - 1) {
                    _previousPosition = 1;
                } else {
                    _previousPosition = position;
                }
            }
        }
    }

    /**
     * Because page indicator's position start to 0, current position of indicator cell has been incremented
     */
    @Override
    public void onPageSelected(final int position) {
        final int count = _featuredItemsPagerAdapter.getCount();

        // Example with count 5: position 0 selects dot 2, position 4 selects dot 0, and position 2
        // selects dot 1.
        if (_pagerIndicator != null && count > 1) {
            if (position == 0) {
                _pagerIndicator.setActiveDot(count - 3);
            } else if (position == count - 1) {
                _pagerIndicator.setActiveDot(0);
            } else {
                _pagerIndicator.setActiveDot(position - 1);
            }
        }
    }

    @Override
    public void cellViewDisplayFinished() {
        // Each finished cell schedules the next auto-advance; this does nothing when autoscroll is
        // off.
        startTimer();
    }

    @Override
    public void cellViewActionInProgress() {
        stopTimer();
    }

    @Override
    protected void onAttachedToWindow() {
        // Removing before adding keeps a single registration after the listener was dropped in
        // onDetachedFromWindow.
        if (_viewPager != null) {
            _viewPager.removeOnPageChangeListener(this);
            _viewPager.addOnPageChangeListener(this);
        }

        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancels any pending auto-advance so it is not posted after the view leaves the window.
        stopTimer();

        if (_viewPager != null) {
            _viewPager.removeOnPageChangeListener(this);
        }

        super.onDetachedFromWindow();
    }

    /**
     * @param uniqueId the unique id of this {@link FeaturedItemPagerView} instance
     */
    public void setUniqueId(String uniqueId) {
        this._pagerId = uniqueId;
    }

    @Override
    public void removeAllViews() {
        super.removeAllViews();
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

        // Replace the final scroller value
        try {
            // A fling detected on a pager that takes all touches switches back to the original
            // scroller. Returning false leaves the event unconsumed.
            _scrollerFieldOfPager.set(_viewPager, _scrollerFling);

        } catch (IllegalAccessException exc) {
            exc.printStackTrace();
        }

        return false;
    }

    @Override
    public boolean onDown(MotionEvent e) {

        // Returning true for the down event makes the pager's onTouchEvent report the touch as
        // handled, so the pager receives the rest of the gesture.
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {


    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {

        // Gaining focus sends the shown cell cellViewIdle, and losing it sends cellViewDragging,
        // the same call used at the start of a drag.
        int position = _viewPager.getCurrentItem();
        CellViewItem info = _featuredItemsPagerAdapter.getItem(position);

        if (info != null) {
            View view = _viewPager.findViewWithTag(_featuredItemsPagerAdapter.getTag(position));
            if (view != null) {
                if (hasWindowFocus) {
                    ((FeaturedItemCellViewStateListener) view).cellViewIdle();
                } else {
                    ((FeaturedItemCellViewStateListener) view).cellViewDragging();
                }

            }
        }

        super.onWindowFocusChanged(hasWindowFocus);
    }

    private class AutoScrollTimerTask extends TimerTask {
        /**
         * The Handler is bound to the looper of the thread that creates the task, so
         * changeCarouselIndex runs there instead of on the Timer's background thread.
         */
        private Handler mHandler = new Handler();

        @Override
        public void run() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    changeCarouselIndex();
                }
            });
        }
    }
}

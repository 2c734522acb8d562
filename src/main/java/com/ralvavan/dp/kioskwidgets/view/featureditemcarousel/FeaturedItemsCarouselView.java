package com.ralvavan.dp.kioskwidgets.view.featureditemcarousel;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.ralvavan.dp.connection.model.FeaturedItem;
import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.kiosk.R;
import com.ralvavan.utils.DeviceUtils;
import com.ralvavan.utils.widgets.pagedview.PageIndicator;
import com.ralvavan.utils.widgets.video.InterfaceVideo;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

@Deprecated
public class FeaturedItemsCarouselView extends LinearLayout implements ViewPager.OnPageChangeListener, FeaturedItemsCarouselVideoListener {

    private final static int AUTOSCROLL_DEFAULT_DELAY_IN_MS = 5000;
    private boolean _isCarouselAnimated;
    private Drawable _pagerIndicatorDrawable;
    private int _autoscrollDelay;
    private Drawable _defaultImageDrawable;

    private Timer _timer;

    private ViewPager _carouselViewPager;
    private FeaturedItemsCarouselAdapter<FeaturedItem> _carouselAdapter;
    private CopyOnWriteArrayList<FeaturedItemsCarouselListener> _carouselListeners;
    private List<FeaturedItem> _featuredItems;

    private LinearLayout _layoutPagerIndicator;
    private PageIndicator _pagerIndicator;

    // /////////////////////////////////////////////
    // ----Constructors-----
    // ///////////////////////////////////////////
    public FeaturedItemsCarouselView(final Context context) {
        super(context);
        // Animation is on by default, with the default delay, and there is no indicator drawable,
        // so no indicator row is added.
        initialize(true, AUTOSCROLL_DEFAULT_DELAY_IN_MS, null, null);
    }

    public FeaturedItemsCarouselView(final Context context, final boolean isCarouselAnimated, final int autoscrollDelay, final int pagerIndicatorResId, final Drawable defaultImageDrawable) {
        super(context);
        initialize(isCarouselAnimated, autoscrollDelay, context.getResources().getDrawable(pagerIndicatorResId),
                defaultImageDrawable);
    }

    public FeaturedItemsCarouselView(final Context context, final boolean isCarouselAnimated, final int autoscrollDelay, final Drawable pagerIndicatorResId, final Drawable defaultImageResId) {
        super(context);
        initialize(isCarouselAnimated, autoscrollDelay, pagerIndicatorResId, defaultImageResId);
    }

    public FeaturedItemsCarouselView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        parseAttributes(context, attrs, 0);
    }

    public FeaturedItemsCarouselView(final Context context, final AttributeSet attrs, final int style) {
        super(context, attrs, style);
        // The style argument is not passed on to the attribute lookup; 0 is used as the default
        // style.
        parseAttributes(context, attrs, 0);
    }

    /**
     * Initializes the attributes given to this View
     * @param context Context of current activity. This is needed for the get
     * values
     * @param attrs AttributeSet of the supplied View
     * @param defStyle Style of this View when it is a root View in the current
     * layout
     */
    private void parseAttributes(final Context context, final AttributeSet attrs, final int defStyle) {
        final TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.carousel_layout, defStyle, 0);

        final boolean isAnimated = a.getBoolean(R.styleable.carousel_layout_is_animated, true);
        final int autoscrollDelay = a.getInt(R.styleable.carousel_layout_autoscroll_delay, AUTOSCROLL_DEFAULT_DELAY_IN_MS);
        final Drawable pagerIndicatorDrawable = a.getDrawable(R.styleable.carousel_layout_pager_indicator_resource);
        final Drawable defaultDrawable = a.getDrawable(R.styleable.carousel_layout_default_image_resource);
        a.recycle();

        initialize(isAnimated, autoscrollDelay, pagerIndicatorDrawable, defaultDrawable);
    }

    private void initialize(final boolean isCarouselAnimated, final int autoscrollDelay, final Drawable pagerIndicatorDrawable, final Drawable defaultImageDrawable) {
        this._carouselListeners = new CopyOnWriteArrayList<FeaturedItemsCarouselListener>();
        this._featuredItems = new ArrayList<FeaturedItem>();
        // A zero or negative delay falls back to 5000 ms, so the timer and posted runnables never
        // fire immediately or throw.
        if (autoscrollDelay > 0) {
            this._autoscrollDelay = autoscrollDelay;
        } else {
            this._autoscrollDelay = AUTOSCROLL_DEFAULT_DELAY_IN_MS;
        }
        this._pagerIndicatorDrawable = pagerIndicatorDrawable;
        this._isCarouselAnimated = isCarouselAnimated;
        this._defaultImageDrawable = defaultImageDrawable;
        buildUI();
    }

    private void buildUI() {
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER);

        this._carouselAdapter = new FeaturedItemsCarouselAdapter<FeaturedItem>(getContext(), this._featuredItems, FeaturedItemsCarouselCellView.class, _defaultImageDrawable);
        this._carouselAdapter.setVideoListener(FeaturedItemsCarouselView.this);

        this._carouselViewPager = new ViewPager(getContext());
        // With height 0 and weight 1, the pager takes all vertical space left after the indicator
        // row.
        this._carouselViewPager.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
        this._carouselViewPager.setFadingEdgeLength(Pixels.convertDipsToPixels(4));
        if (Build.VERSION.SDK_INT >= 9) {
            this._carouselViewPager.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
        this._carouselViewPager.setAdapter(this._carouselAdapter);
        this._carouselViewPager.setVisibility(View.VISIBLE);
        this._carouselViewPager.setOnPageChangeListener(this);

        this._layoutPagerIndicator = new LinearLayout(getContext());
        this._layoutPagerIndicator.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        this._pagerIndicator = new PageIndicator(getContext());
        this._pagerIndicator.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        this._pagerIndicator.setDotDrawable(_pagerIndicatorDrawable);

        this._layoutPagerIndicator.addView(_pagerIndicator);

        this.addView(_carouselViewPager);

        // Bottom padding under the pager that leaves room for the dots: 3dp normally, 10dp when
        // the smallest screen width is at least 650dp.
        int pagerBottomPadding = Pixels.convertDipsToPixels(3);
        if (DeviceUtils.getSmallestScreenWithDP(getContext()) >= 650) {
            pagerBottomPadding = Pixels.convertDipsToPixels(10);
        }

        // The indicator row is only added to the layout when a dot drawable exists. It is still
        // created, because setFeaturedItems always updates it.
        if (_pagerIndicatorDrawable != null) {
            this._carouselViewPager.setPadding(0, 0, 0, pagerBottomPadding);
            this.addView(this._layoutPagerIndicator);
        }
        this._layoutPagerIndicator.setVisibility(View.INVISIBLE);

        // Seeds the list with a single null entry, so the adapter has one page to show before any
        // data arrives.
        this.setFeaturedItems(null);
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.view.ViewGroup#onDetachedFromWindow()
     */
    @Override
    protected void onDetachedFromWindow() {
        // Cancels the pending Timer so its task does not keep posting page changes after the view
        // has left the window.
        stopTimer();
        super.onDetachedFromWindow();
    }

    // ////////////////////////////////////////////
    // ----------------Methods-------------------
    // ///////////////////////////////////////////
    public void setFeaturedItems(final List<FeaturedItem> featuredItems) {
        this._featuredItems.clear();
        // An empty or null list becomes one null placeholder. The list is therefore never empty
        // after this call, and null items must be tolerated wherever it is read.
        if (featuredItems == null || featuredItems.size() == 0) {
            this._featuredItems.add(null);
        } else {
            this._featuredItems.addAll(featuredItems);
        }
        // Dots only make sense with two or more pages. The single placeholder hides the indicator.
        if (this._featuredItems.size() > 1) {
            this._layoutPagerIndicator.setVisibility(View.VISIBLE);
            this._pagerIndicator.setDotCount(this._featuredItems.size());
            this._pagerIndicator.setActiveDot(this._carouselViewPager.getCurrentItem());
        } else {
            this._layoutPagerIndicator.setVisibility(View.INVISIBLE);
        }
        notifyDataSetChanged();
    }

    /**
     * Reload the Adapter of the Carousel and refresh the current Cell after
     * the autoscroll delay
     */
    public void notifyDataSetChanged() {
        this._carouselAdapter.notifyDataSetChanged();
        // Each call posts another delayed refresh. Repeated calls stack up several setInitCell
        // runs after the delay.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                setInitCell(_carouselViewPager.getCurrentItem());
            }
        }, _autoscrollDelay);
    }

    /**
     * Register a listener on the Carousel
     * @param listener
     */
    public void addCarouselListener(final FeaturedItemsCarouselListener listener) {
        // Duplicates are ignored. The adapter receives the same list instance again after each
        // change.
        if (!this._carouselListeners.contains(listener)) {
            this._carouselListeners.add(listener);
            this._carouselAdapter.setCarouselListeners(_carouselListeners);
        }
    }

    public void removeCarouselListener(final FeaturedItemsCarouselListener listener) {
        if (this._carouselListeners.contains(listener)) {
            this._carouselListeners.remove(listener);
            this._carouselAdapter.setCarouselListeners(_carouselListeners);
        }
    }

    public void startFeaturedItem() {
        if (this._featuredItems.size() > 0) {
            setInitCell(this._carouselViewPager.getCurrentItem());
        }
    }

    public void stopFeaturedItem() {
        if (this._featuredItems.size() > 0) {
            stopTimer();

            // Clears the visible flag on every real item, so no cell treats itself as shown while
            // the carousel is stopped.
            for (final FeaturedItem item : this._featuredItems) {
                if (item != null && item.isVisible()) {
                    item.setIsVisible(false);
                }
            }
        }
    }

    /**
     * Advances one page after the autoscroll delay, whether or not animation is enabled.
     */
    public void changeFeaturedItem() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                changeCarouselIndex();
            }
        }, _autoscrollDelay);
    }

    // -----Manage timer------
    /**
     * Called when moved. Launch a Timer for automatic moving, unless the
     * current item is a video.
     */
    private void setInitCell(final int initCellIndex) {
        // Starts or stops the timer for the page at initCellIndex, then marks only that item
        // visible. An out-of-range index or the null placeholder does nothing, so the timer is
        // left as it was.
        if (this._featuredItems.size() > 0) {

            FeaturedItem item = null;
            if (this._featuredItems.size() > initCellIndex) {
                item = this._featuredItems.get(initCellIndex);
            }
            if (item != null) {
                // Video pages get no timer. Advancing past them relies on videoEndPlaying.
                if (item.getMediaType() == FeaturedItem.FeaturedItemMediaType.video) {
                    stopTimer();
                } else {
                    startTimer();
                }

                for (int i = 0; i < this._featuredItems.size(); i++) {
                    FeaturedItem item1 = this._featuredItems.get(i);
                    if (item1 != null) {
                        // Only flips flags that actually change, so items see no redundant
                        // setIsVisible calls.
                        if (i == initCellIndex && !item1.isVisible()) {
                            item1.setIsVisible(true);
                        } else if (i != initCellIndex && item1.isVisible()) {
                            item1.setIsVisible(false);
                        }
                    }
                }
            }
        }
    }

    /**
     * Start the Timer
     */
    private void startTimer() {
        // A single-shot task, not a repeating one. The next cycle is scheduled by
        // onPageScrollStateChanged reaching IDLE after the page change, which calls setInitCell
        // again.
        if (this._isCarouselAnimated) {
            // Cancels any earlier timer first, so at most one pending advance exists.
            stopTimer();
            this._timer = new Timer();
            CustomTimerTask customTimerTask = new CustomTimerTask();

            this._timer.schedule(customTimerTask, _autoscrollDelay);
        }
    }

    /**
     * Stop the Timer
     */
    private void stopTimer() {
        // When animation is off, no timer is ever created, so there is nothing to cancel.
        if (this._isCarouselAnimated && this._timer != null) {
            this._timer.cancel();
            this._timer = null;
        }
    }

    /**
     * Change the index of the Cell.
     */

    private void changeCarouselIndex() {

        // Wraps from the last page back to 0. For example, with 4 items the order is 0, 1, 2, 3,
        // 0. With one item or the placeholder, nothing moves.
        if (this._featuredItems != null && this._featuredItems.size() > 1) {
            if (this._carouselViewPager.getCurrentItem() < this._featuredItems.size() - 1) {

                this._carouselViewPager.setCurrentItem(this._carouselViewPager.getCurrentItem() + 1, true);

            } else {
                this._carouselViewPager.setCurrentItem(0, true);
            }

        }
    }

    /**
     * Called when the state of the page is changed.
     * @param state The new state of the scrolling pager.
     */
    @Override
    public void onPageScrollStateChanged(final int state) {

        // Dragging cancels the auto-advance so it cannot fight the user's swipe. Once the pager
        // settles at IDLE, the timer is restarted for the page now shown.
        if (state == ViewPager.SCROLL_STATE_DRAGGING) {
            stopTimer();
        }
        // Si on arrete le dragging, on re lance un timer
        else if (state == ViewPager.SCROLL_STATE_IDLE) {
            setInitCell(this._carouselViewPager.getCurrentItem());
        }
    }

    /**
     * This method will be invoked when the current page is scrolled, either as
     * part of a programmatically initiated smooth scroll or a user initiated
     * touch scroll.
     * @param position Position index of the first page currently being
     * displayed. Page position+1 will be visible if positionOffset is nonzero.
     * @param positionOffset Value from [0, 1) indicating the offset from the
     * page at position.
     * @param positionOffsetPixels Value in pixels indicating the offset from
     * position.
     */
    @Override
    public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
    }

    /**
     * This method will be invoked when a new page becomes selected.
     * @param pagePosition Position index of the new selected page.
     */
    @Override
    public void onPageSelected(final int pagePosition) {
        this._pagerIndicator.setActiveDot(pagePosition);
    }

    /**
     * Called when the user press on the play button of a video
     * @param v The view which call this method
     * @param basicVideo The video which is playing
     */
    @Override
    public void videoStartPlaying(final View v, final InterfaceVideo basicVideo) {
    }

    /**
     * Called when the video is finished
     * @param v The view which call this method
     * @param basicVideo The video which is playing
     */
    @Override
    public void videoEndPlaying(final View v, final InterfaceVideo basicVideo) {
        if (this._isCarouselAnimated) {
            changeCarouselIndex();
        }
    }

    // /////////////////////////////////////////////
    // ----------Private classes------------------
    // ///////////////////////////////////////////
    private class CustomTimerTask extends TimerTask {

        private Handler mHandler = new Handler();

        public CustomTimerTask() {

        }

        @Override
        public void run() {
            // TimerTask runs on the Timer's background thread. Posting to the Handler created with
            // the task moves the page change onto the thread that built it, normally the UI
            // thread.
            mHandler.post(new Runnable() {
                @Override
                public void run() {

                    changeCarouselIndex();
                }
            });
        }
    }
}

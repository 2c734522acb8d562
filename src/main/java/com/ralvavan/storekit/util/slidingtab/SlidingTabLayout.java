/*
 * Horizontal scroll view holding one TabStrip, a LinearLayout of TextView tabs built from a
 * ViewPager adapter's page titles. setViewPager rebuilds the tabs and registers a page-change
 * listener that forwards each scroll position to the strip, which redraws the underline between
 * tabs, and scrolls this view so the selected tab is centred. Colours come from an optional
 * TabColorizer; without one the underline uses the tab text colour and dividers are transparent.
 * Tabs are built once per setViewPager call, so later adapter changes need another call.
 */
package com.ralvavan.storekit.util.slidingtab;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of tabs, one per page of a {@link ViewPager} (its page titles), that scrolls horizontally,
 * underlines the selected tab and selects the page of a tapped tab.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    /**
     * Gives the colours of the underline of the selected tab and of the dividers between tabs.
     */
    public interface TabColorizer {

        int getIndicatorColor(int position);

        int getDividerColor(int position);
    }

    /**
     * Sizes in dp (sp for the text), turned into pixels by dipsToPixels when tabs are built or
     * drawn.
     */
    private static final int INDICATOR_HEIGHT_DIPS = 3;
    private static final int DIVIDER_WIDTH_DIPS = 1;
    private static final int TAB_PADDING_DIPS = 16;
    private static final int TAB_TEXT_SIZE_SP = 14;

    private final TabStrip _tabStrip;
    private ViewPager _viewPager;
    private TabColorizer _tabColorizer;
    /**
     * Applied to tabs as they are built and, when no colorizer is set, to the underline.
     */
    private int _tabTextColor = Color.WHITE;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setHorizontalScrollBarEnabled(false);
        // Stretches the strip to the full width when the tabs together are narrower than this
        // view.
        setFillViewport(true);
        _tabStrip = new TabStrip(context);
        addView(_tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    public void setCustomTabColorizer(TabColorizer tabColorizer) {
        _tabColorizer = tabColorizer;
        // Only the strip is redrawn, since the colorizer is read in onDraw; tab text colours are
        // untouched.
        _tabStrip.invalidate();
    }

    public void setCustomTabTextColor(int color) {
        _tabTextColor = color;
        // Recolours tabs that already exist; tabs built later take the colour from _tabTextColor.
        for (int i = 0; i < _tabStrip.getChildCount(); i++) {
            View child = _tabStrip.getChildAt(i);
            if (child instanceof TextView) {
                ((TextView) child).setTextColor(color);
            }
        }
    }

    /**
     * Builds the tabs from the pages of the pager and follows its page changes.
     */
    public void setViewPager(ViewPager viewPager) {
        // Clears the old tabs and detaches from the previous pager first, so switching pagers
        // leaves no stale listener; a null pager leaves an empty strip.
        _tabStrip.removeAllViews();
        if (_viewPager != null) {
            _viewPager.removeOnPageChangeListener(_pageChangeListener);
        }
        _viewPager = viewPager;
        if (viewPager == null) {
            return;
        }
        viewPager.addOnPageChangeListener(_pageChangeListener);
        populateTabStrip();
    }

    /**
     * A field initializer runs after super() and before the constructor body, so this listener
     * exists before setViewPager can use it.
     */
    private final ViewPager.OnPageChangeListener _pageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Moves the underline with the drag, e.g. position 1 with offset 0.5 puts it
                // halfway between tabs 1 and 2.
                _tabStrip.onPageScrolled(position, positionOffset);
                scrollToTab(position, positionOffset);
            }

            @Override
            public void onPageSelected(int position) {
                // Snaps to the chosen page with no offset, which also covers selections made
                // without a drag, such as a tab tap.
                _tabStrip.onPageScrolled(position, 0f);
                scrollToTab(position, 0f);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        };

    private void populateTabStrip() {
        PagerAdapter adapter = _viewPager.getAdapter();
        // Without an adapter no tabs are built and the strip stays empty.
        if (adapter == null) {
            return;
        }
        int padding = dipsToPixels(TAB_PADDING_DIPS);
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tab = new TextView(getContext());
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, TAB_TEXT_SIZE_SP);
            tab.setTypeface(Typeface.DEFAULT_BOLD);
            tab.setAllCaps(true);
            tab.setPadding(padding, padding, padding, padding);
            tab.setTextColor(_tabTextColor);
            CharSequence title = adapter.getPageTitle(i);
            // A null page title becomes empty tab text.
            tab.setText(title == null ? "" : title);
            // Copied to a final local so each click listener keeps its own index.
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    _viewPager.setCurrentItem(position);
                }
            });
            _tabStrip.addView(tab, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        }
        // Places the underline on the pager's current page right away, before any scroll event
        // arrives.
        _tabStrip.onPageScrolled(_viewPager.getCurrentItem(), 0f);
    }

    private void scrollToTab(int position, float positionOffset) {
        // getChildAt gives null for an index out of range, e.g. before tabs exist, and then
        // nothing scrolls.
        View selected = _tabStrip.getChildAt(position);
        if (selected == null) {
            return;
        }
        int offset = (int) (positionOffset * selected.getWidth());
        // Centres the tab: a 400 px wide view and a 100 px tab at left 500 with offset 0 give 500
        // - 150 = 350; HorizontalScrollView clamps the value to its scroll range.
        scrollTo(selected.getLeft() + offset - (getWidth() - selected.getWidth()) / 2, 0);
    }

    private int dipsToPixels(int dips) {
        // Rounds to nearest by adding 0.5 before truncating, e.g. 3 dp at density 1.5 gives 4.5 +
        // 0.5 = 5 px.
        return (int) (dips * getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * The row of tab views; draws the underline of the selected tab and the dividers.
     */
    private class TabStrip extends LinearLayout {

        private final Paint _paint = new Paint();
        private int _selectedPosition;
        private float _selectionOffset;

        TabStrip(Context context) {
            super(context);
            // LinearLayout skips onDraw by default; this turns drawing on so the underline and
            // dividers appear.
            setWillNotDraw(false);
            setOrientation(HORIZONTAL);
        }

        void onPageScrolled(int position, float offset) {
            _selectedPosition = position;
            _selectionOffset = offset;
            // Only stores the values; the underline is recomputed in the next onDraw.
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            int height = getHeight();
            int count = getChildCount();
            if (count == 0) {
                return;
            }
            // Clamped in case the stored position outlives a rebuild with fewer tabs.
            int position = Math.min(_selectedPosition, count - 1);
            View selected = getChildAt(position);
            int left = selected.getLeft();
            int right = selected.getRight();
            // The last tab has no neighbour to blend toward, so its own edges are used.
            if (_selectionOffset > 0f && position < count - 1) {
                View next = getChildAt(position + 1);
                // Linear blend toward the next tab: offset 0.25, left 0 and next left 200 give
                // 0.25*200 + 0.75*0 = 50.
                left = (int) (_selectionOffset * next.getLeft() + (1f - _selectionOffset) * left);
                right = (int) (_selectionOffset * next.getRight() + (1f - _selectionOffset) * right);
            }
            _paint.setColor(_tabColorizer != null ? _tabColorizer.getIndicatorColor(position) : _tabTextColor);
            // Drawn as a band INDICATOR_HEIGHT_DIPS tall along the bottom edge.
            canvas.drawRect(left, height - dipsToPixels(INDICATOR_HEIGHT_DIPS), right, height, _paint);

            // Dividers leave a quarter of the height free at top and bottom, e.g. a 48 px strip
            // gives dividers from 12 to 36.
            int dividerInset = height / 4;
            // One divider just right of each tab except the last.
            for (int i = 0; i < count - 1; i++) {
                View child = getChildAt(i);
                _paint.setColor(_tabColorizer != null ? _tabColorizer.getDividerColor(i) : Color.TRANSPARENT);
                canvas.drawRect(child.getRight(), dividerInset, child.getRight() + dipsToPixels(DIVIDER_WIDTH_DIPS), height - dividerInset, _paint);
            }
        }
    }
}

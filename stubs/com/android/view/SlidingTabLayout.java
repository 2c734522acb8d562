// Stand-in for com.android.view.SlidingTabLayout (the sliding tabs sample widget, not served): a
// row of tabs, one per page of a ViewPager, showing the page titles with an indicator under the
// selected one; tapping a tab shows its page.
package com.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SlidingTabLayout extends HorizontalScrollView {

    /**
     * Colors of the tab strip.
     */
    public interface TabColorizer {

        int getIndicatorColor(int position);

        int getDividerColor(int position);

        int getTextColor();

        int getBottomBorderColor();
    }

    private final TabStrip _tabStrip;
    private ViewPager _viewPager;
    private TabColorizer _colorizer;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        _tabStrip = new TabStrip(context);
        addView(_tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    public void setCustomTabColorizer(TabColorizer colorizer) {
        _colorizer = colorizer;
        applyTextColor();
        _tabStrip.invalidate();
    }

    public void setViewPager(ViewPager viewPager) {
        _tabStrip.removeAllViews();
        _viewPager = viewPager;
        if (viewPager == null) {
            return;
        }
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                _tabStrip.onPageScrolled(position, positionOffset);
                View tab = _tabStrip.getChildAt(position);
                if (tab != null) {
                    smoothScrollTo(tab.getLeft() + (int) (positionOffset * tab.getWidth()), 0);
                }
            }
        });
        PagerAdapter adapter = viewPager.getAdapter();
        if (adapter == null) {
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tab = new TextView(getContext());
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            tab.setAllCaps(true);
            int padding = (int) (16 * density);
            tab.setPadding(padding, padding, padding, padding);
            CharSequence title = adapter.getPageTitle(i);
            tab.setText(title == null ? "" : title);
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    _viewPager.setCurrentItem(position);
                }
            });
            _tabStrip.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
        applyTextColor();
        _tabStrip.onPageScrolled(viewPager.getCurrentItem(), 0f);
    }

    private void applyTextColor() {
        if (_colorizer == null) {
            return;
        }
        for (int i = 0; i < _tabStrip.getChildCount(); i++) {
            View child = _tabStrip.getChildAt(i);
            if (child instanceof TextView) {
                ((TextView) child).setTextColor(_colorizer.getTextColor());
            }
        }
    }

    private class TabStrip extends LinearLayout {

        private final Paint _paint = new Paint();
        private final float _density;
        private int _selectedPosition;
        private float _selectionOffset;

        TabStrip(Context context) {
            super(context);
            setWillNotDraw(false);
            _density = getResources().getDisplayMetrics().density;
        }

        void onPageScrolled(int position, float offset) {
            _selectedPosition = position;
            _selectionOffset = offset;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            int height = getHeight();
            int count = getChildCount();
            _paint.setColor(_colorizer != null ? _colorizer.getBottomBorderColor() : Color.argb(38, 0, 0, 0));
            canvas.drawRect(0, height - 2 * _density, getWidth(), height, _paint);
            if (count == 0) {
                return;
            }
            View selected = getChildAt(Math.min(_selectedPosition, count - 1));
            float left = selected.getLeft();
            float right = selected.getRight();
            if (_selectionOffset > 0f && _selectedPosition < count - 1) {
                View next = getChildAt(_selectedPosition + 1);
                left = _selectionOffset * next.getLeft() + (1f - _selectionOffset) * left;
                right = _selectionOffset * next.getRight() + (1f - _selectionOffset) * right;
            }
            _paint.setColor(_colorizer != null ? _colorizer.getIndicatorColor(_selectedPosition) : Color.DKGRAY);
            canvas.drawRect(left, height - 3 * _density, right, height, _paint);
            for (int i = 0; i < count - 1; i++) {
                View child = getChildAt(i);
                _paint.setColor(_colorizer != null ? _colorizer.getDividerColor(i) : Color.argb(32, 0, 0, 0));
                canvas.drawRect(child.getRight(), height / 4f, child.getRight() + _density, height * 3 / 4f, _paint);
            }
        }
    }
}

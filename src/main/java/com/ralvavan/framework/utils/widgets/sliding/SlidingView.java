package com.ralvavan.framework.utils.widgets.sliding;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * View which is a ViewGroup and can hold only one contentView which is
 * slidable.<br>
 * Call {@link #setSlidingSide(int)} with Gravity.LEFT | START | RIGHT | END |
 * BOTTOM | TOP to set the anchor point of the slider, which also defines in
 * which direction the view will show / hide. To determine the size of the
 * content view as a ratio of the view width and height use method
 * {@link #setContentSizeRatio(float, float)}. Call method {@link #show()} to
 * show the content view, {@link #hide()} to hide it and {@link #toggle()} to
 * switch between hidden and shown state.
 *
 * @see DecoratedSlidingView
 */
public class SlidingView extends ViewGroup {

    /// CONSTANTS /////////////////////////////////////////

    /**
     * Flag to activate debug log.
     */
    public static final boolean DEBUG = false;

    /**
     * Animation duration, in ms
     */
    public static final int ANIM_TIME = 250;

    /// FIELDS ////////////////////////////////////////////

    /**
     * Sliding side of slider
     */
    protected int _side = Gravity.RIGHT;

    /**
     * Is content is visible or not
     */
    protected boolean _visible = false;

    /**
     * Should we set gone when scrolling ends
     */
    protected boolean _needsGone = false;

    /**
     * Should we scroll when laying out
     */
    protected boolean _needsFirstScroll = true;

    /**
     * OnTouchListener listener
     */
    protected OnTouchListener _toucheListener;

    /**
     * Scroller used for scrolling
     */
    protected Scroller _scroller;

    /**
     * Content view
     */
    protected View _contentView;

    /**
     * Ratio of view size
     */
    protected float _sizeX = 0.5f, _sizeY = 1f;

    /**
     * Minimum size of the content view
     */
    protected int _minimumHeight = 0, _minimumWidth = 0;

    /**
     * State listener
     */
    protected CopyOnWriteArrayList<Listener> _listener = new CopyOnWriteArrayList<Listener>();

    // Debug
    private Paint _debugPaint = new Paint() {
        {
            setColor(Color.RED);
        }
    };

    /// CONSTRUCTORS ///////////////////////////////////

    public SlidingView(Context context) {
        // Chains to the three-argument constructor, which sets up the scroller and the touch
        // handling.
        this(context, null);
    }

    public SlidingView(Context context, AttributeSet attrSet) {
        this(context, attrSet, 0);
    }

    public SlidingView(Context context, AttributeSet attrSet, int defStyle) {
        super(context, attrSet, defStyle);

        // init
        _scroller = new Scroller(context, null);
        // ViewGroups skip onDraw by default; this turns drawing back on so onDraw runs.
        setWillNotDraw(false);

        // Goes through super because this class overrides setOnTouchListener to store the caller's
        // listener, which is called only for events this handler does not consume.
        super.setOnTouchListener(new View.OnTouchListener() {

            boolean _down = false;

            // The free space is the area outside the content's share of the view. For example,
            // with side RIGHT, a width of 1000 and _sizeX 0.5, touches with x < 500 count as free
            // space. START and END are never treated as free space here.
            boolean isGestureOnFreeSpace(MotionEvent motionEvent) {
                float sizeX = contentRatio(getLayoutParams().width, _sizeX);
                float sizeY = contentRatio(getLayoutParams().height, _sizeY);
                switch (_side) {

                    case Gravity.RIGHT:
                        if (motionEvent.getX() < getMeasuredWidth() - getMeasuredWidth() * sizeX)
                            return true;
                        break;

                    case Gravity.LEFT:
                        if (motionEvent.getX() > getMeasuredWidth() * sizeX)
                            return true;
                        break;

                    case Gravity.TOP:
                        if (motionEvent.getY() > getMeasuredHeight() * sizeY)
                            return true;
                        break;

                    case Gravity.BOTTOM:
                        if (motionEvent.getY() < getMeasuredHeight() - getMeasuredHeight() * sizeY)
                            return true;
                        break;
                }

                return false;
            }

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean ret = false;

                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        // Tapping the free space hides the content only when both the down and the
                        // up events land there while the content is shown.
                        if (isGestureOnFreeSpace(event) && _visible) {
                            _down = true;
                            ret = true;
                        }
                        break;

                    case MotionEvent.ACTION_UP:

                        if (isGestureOnFreeSpace(event) && _visible && _down) {
                            _down = false;
                            hide();
                            ret = true;
                        }
                        break;
                }
                if (!ret && _toucheListener != null) {
                    ret = _toucheListener.onTouch(v, event);
                }
                return ret;
            }
        });
    }
    /// OVERRIDES ////////////////////////////////////////

    public void setInterpolator(Interpolator interpolator) {
        // A new Scroller is built because a Scroller's interpolator can only be given at
        // construction time. Any scroll still running on the old Scroller is dropped.
        _scroller = new Scroller(getContext(), interpolator);
    }

    /**
     * @return the contentView
     */
    public View getContentView() {
        return _contentView;
    }

    /**
     * @param contentView the contentView to set
     */
    public void setContentView(View contentView) {
        // unbound old child if any
        if (_contentView != null) {
            // Goes through super.removeView because the overridden removeView throws for anything
            // other than the bound child.
            super.removeView(_contentView);
        }
        // do bound
        _contentView = contentView;
        super.addView(_contentView);
        // Makes the next onMeasure place the new content at the offset for the current state
        // without animating.
        _needsFirstScroll = true;

        // Extract minimum size of view and use it if need be.
        if ((_minimumHeight == _minimumWidth) && _minimumWidth == 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            setContentViewMinimumHeight(_contentView.getMinimumHeight());
            setContentViewMinimumWidth(_contentView.getMinimumWidth());
        }

        requestLayout();

    }

    public void setContentSizeRatio(float ratioX, float ratioY) {
        _sizeX = ratioX;
        _sizeY = ratioY;
        requestLayout();
    }

    public void setSlidingSide(int gravity) {
        _side = gravity;
        setState(false, false, false);

        requestLayout();
    }

    /**
     * Nothing happens unless the state changes or force is true. With animation, the view stays
     * VISIBLE and computeScroll sets it GONE once a hide animation ends. Without animation, the
     * offset and visibility are applied at once.
     */
    public void setState(boolean show, boolean anim, boolean force) {

        // if state change
        if (show != _visible || force) {
            // changing state
            _visible = show;
            // move and change visibility
            if (anim) {
                super.setVisibility(View.VISIBLE);
                animateScrollTo(computeScrollOffsets());
            } else {
                scrollTo(computeScrollOffsets());
                // Calls super because the overridden setVisibility refuses to leave GONE unless
                // _visible is true.
                super.setVisibility(show ? VISIBLE : View.GONE);
            }
            // update clickable state of view
            setClickable(show);

            if (_listener != null) {
                for (Listener listener : _listener) {
                    listener.onSlidingViewStateChanged(_visible);
                }
            }

            boolean isInLayout = false;
            // it's dangerous to do requestLayout() while still in layout
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                isInLayout = isInLayout();
            }
            if (!isInLayout) {
                requestLayout();
            }
        }
    }

    public void setState(boolean show, boolean anim) {
        setState(show, anim, false);
    }

    public void setState(boolean show) {
        setState(show, true, false);
    }

    @Override
    public boolean isShown() {
        return super.isShown() && _visible;
    }

    public void toggle() {
        setState(!_visible);
    }

    public void hide() {
        setState(false);
    }

    public void show() {
        setState(true);
    }

    /**
     * Scroll offset that pushes the content off its side when hidden, and (0, 0) when shown. For
     * example, with side LEFT and a content width of 300, scrollX is 300, which moves the content
     * 300px to the left. START and END use the same offsets as LEFT and RIGHT.
     */
    protected Pair<Integer, Integer> computeScrollOffsets() {
        int scrollX = 0, scrollY = 0;
        // if view hidden (and it will soon be)
        if (!_visible) {
            switch (_side) {
                case Gravity.START:
                case Gravity.LEFT:
                    scrollX = _contentView.getMeasuredWidth();
                    break;
                case Gravity.END:
                case Gravity.RIGHT:
                    scrollX = -_contentView.getMeasuredWidth();
                    break;
                case Gravity.TOP:
                    scrollY = _contentView.getMeasuredHeight();
                    break;
                case Gravity.BOTTOM:
                    scrollY = -_contentView.getMeasuredHeight();
                    break;
            }
        }
        return new Pair<Integer, Integer>(scrollX, scrollY);
    }

    protected void scrollTo(Pair<Integer, Integer> pos) {
        scrollTo(pos.first, pos.second);
        invalidate();
    }

    protected void animateScrollTo(Pair<Integer, Integer> pos) {
        // Marks the scroll so that, if it ends in the hidden state, computeScroll sets the view
        // GONE.
        _needsGone = true;
        // Stops any running scroll so the new one starts from the current position.
        _scroller.forceFinished(true);
        _scroller.startScroll(getScrollX(),
                              getScrollY(),
                              pos.first - getScrollX(),
                              pos.second - getScrollY(),
                              ANIM_TIME);
        invalidate();
    }

    @Override
    public void computeScroll() {
        super.computeScroll();

        if (_scroller.computeScrollOffset()) {
            scrollTo(_scroller.getCurrX(), _scroller.getCurrY());

            invalidate();
        } else if (_needsGone && !_visible && getVisibility() == View.VISIBLE) {
            // invisible view, finished scrolling: set gone
            super.setVisibility(View.GONE);
            _needsGone = false;
            requestLayout();
        }
    }

    @Override
    public void setVisibility(int visibility) {
        // only make base setVisibility inside setState() OR internal show state
        if (getVisibility() != GONE || visibility == GONE || _visible) {
            super.setVisibility(visibility);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
        int parentHeight = MeasureSpec.getSize(heightMeasureSpec);
        int parentWidthMode = MeasureSpec.getMode(widthMeasureSpec);
        int parentHeightMode = MeasureSpec.getMode(heightMeasureSpec);

        // The content size is the parent size times the ratio, minus padding, but never less than
        // the minimum. For example, a 1000px width with _sizeX 0.5 and 20px of total padding gives
        // 480.
        int measureWidth = Math.max((int) (parentWidth * _sizeX) - getPaddingLeft() - getPaddingRight(), _minimumWidth);
        int measureHeight = Math.max((int) (parentHeight * _sizeY) - getPaddingTop() - getPaddingBottom(), _minimumHeight);

        // Measuring the content here requires that it is set; with no content, this call throws a
        // NullPointerException.
        _contentView.measure(MeasureSpec.makeMeasureSpec(measureWidth, parentWidthMode),
                             MeasureSpec.makeMeasureSpec(measureHeight, parentHeightMode));

        if (_needsFirstScroll) {
            _needsFirstScroll = false;
            // Forces the first offset once the content has a measured size, since
            // computeScrollOffsets depends on it.
            setState(_visible, false, true);
        }

        if (getLayoutParams().width == ViewGroup.LayoutParams.WRAP_CONTENT) {
            parentWidth = getPaddingRight() + (_contentView.getMeasuredWidth() + getPaddingLeft());
        }

        if (getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT) {
            parentHeight = (_contentView.getMeasuredHeight() + getPaddingTop() + getPaddingBottom());
        }

        // AT_MOST lets the base class pick a size up to the parent size, or up to the content size
        // when wrapping.
        super.onMeasure(MeasureSpec.makeMeasureSpec(parentWidth, MeasureSpec.AT_MOST),
                        MeasureSpec.makeMeasureSpec(parentHeight, MeasureSpec.AT_MOST));

    }

    /**
     * The content's share of one side of the view: a side that wraps its content is already the
     * content's size, so the content takes all of it.
     */
    private float contentRatio(int layoutSize, float ratio) {
        return layoutSize == ViewGroup.LayoutParams.WRAP_CONTENT ? 1 : ratio;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (_contentView == null) {
            return;
        }

        // go to target position
        int measureWidth = Math.max((int) ((right - left) * contentRatio(getLayoutParams().width, _sizeX)) - getPaddingLeft() - getPaddingRight(), _minimumWidth);
        int measureHeight = Math.max((int) ((bottom - top) * contentRatio(getLayoutParams().height, _sizeY)) - getPaddingTop() - getPaddingBottom(), _minimumHeight);

        int parentWidth = getMeasuredWidth();
        int parentHeight = getMeasuredHeight();

        // Resets the offset on each layout, so that a relayout during an animation snaps the
        // content to its target position.
        scrollTo(computeScrollOffsets());

        int mTop = 0;
        int mLeft = 0;

        // go to target position (depend on sliding side)
        switch (_side) {
            case Gravity.START:
            case Gravity.LEFT:
                mLeft = 0;
                break;
            case Gravity.END:
            case Gravity.RIGHT:
                // Aligns the content to the right or bottom edge. The right and bottom bounds
                // below do not add the padding, unlike the left and top.
                mLeft = parentWidth - measureWidth;
                break;
            case Gravity.TOP:
                mTop = 0;
                break;
            case Gravity.BOTTOM:
                mTop = parentHeight - measureHeight;
                break;
        }

        // move content
        _contentView.layout(mLeft + getPaddingLeft(),
                            mTop + getPaddingTop(),
                            mLeft + measureWidth,
                            mTop + measureHeight);

    }

    /**
     * The view holds exactly one child, and the first child added becomes the content view.
     */
    @Override
    @Deprecated
    public void addView(View child) {
        if (_contentView != null) {
            throw new UnsupportedOperationException("This view already have a bound child");
        }
        setContentView(child);
    }

    /**
     * The layout inflater adds children through this overload.
     */
    @Override
    @Deprecated
    public void addView(View child, ViewGroup.LayoutParams params) {
        child.setLayoutParams(params);
        addView(child);
    }

    @Override
    @Deprecated
    public void removeView(View child) {
        // Only the bound content view can be removed. After removal, onMeasure will throw until a
        // new content view is set.
        if (child != _contentView) {
            throw new UnsupportedOperationException("No child bound");
        }

        super.removeView(_contentView);
        _contentView = null;
    }

    /**
     * Listen to events on whole view.
     * Touches on the free space while the content is shown are handled first
     * (they hide the content); other events are passed to this listener.
     */
    @Override
    public void setOnTouchListener(OnTouchListener l) {
        _toucheListener = l;
    }

    @Override
    public boolean shouldDelayChildPressedState() {
        return false;
    }

    public int getContentViewMinimumWidth() {
        return _minimumWidth;
    }

    public void setContentViewMinimumWidth(int contentViewMinimumWidth) {
        _minimumWidth = contentViewMinimumWidth;
    }

    public int getContentViewMinimumHeight() {
        return _minimumHeight;
    }

    public void setContentViewMinimumHeight(int contentViewMinimumHeight) {
        _minimumHeight = contentViewMinimumHeight;
    }

    public void addStateChangedListener(Listener listener) {
        if (listener != null) {
            _listener.add(listener);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    /// INTERFACE //////////////////////////////////////

    public interface Listener {
        void onSlidingViewStateChanged(boolean visible);
    }
}

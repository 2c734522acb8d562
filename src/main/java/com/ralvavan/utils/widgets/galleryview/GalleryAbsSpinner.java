/*
 * Scrolls a horizontal row of adapter items by one pixel offset, _scroll, measured from the left
 * padding. Gestures and the Scroller change _scroll, and every change goes through layoutItems.
 * That method attaches and places only the items near the viewport, keeps them in _shown by
 * position, and derives the selection from the scroll. Listeners hear of each selection change
 * during a scroll and again once it settles. In centred mode the range lets the first and last
 * items reach the centre, and releases snap to the nearest item.
 */
package com.ralvavan.utils.widgets.galleryview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Transformation;
import android.widget.Scroller;

import com.ralvavan.framework.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Horizontal strip of the items of an adapter, scrolled by drag and fling. In the default gallery
 * type the selected item is the one at the centre and scrolls settle on it; in the
 * {@link #HORIZONTAL_LIST_VIEW} type the items scroll freely like a list, the selected one being
 * the first shown (or the centred one with {@link #setCenterItemSelected(boolean)}). Items can be
 * transformed according to their distance from the centre by an {@link AbsGalleryAnimation} class.
 */
public class GalleryAbsSpinner extends AbstractGalleryAbsSpinner {

    public static final int GALLERY = 0;
    public static final int HORIZONTAL_LIST_VIEW = 1;

    /**
     * Length in milliseconds of snaps and animated selection scrolls.
     */
    private static final int SNAP_DURATION = 250;

    /**
     * Told when the selected item changes.
     */
    public interface OnItemSelectedChangeListener {

        /**
         * A scroll settled with this item selected.
         */
        void onItemSelectedChange(int position);

        /**
         * The selected item changed while laying out the items (during a scroll).
         */
        void onItemSelectedChangeInLayout(int position);

        /**
         * The item was chosen.
         */
        void onItemValidated(int position);
    }

    public static class LayoutParams extends ViewGroup.LayoutParams {

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }

    /**
     * Attached item views keyed by adapter position; layoutItems detaches the ones outside its
     * range.
     */
    private final SparseArray<View> _shown = new SparseArray<View>();
    private final List<OnItemSelectedChangeListener> _selectedListeners = new ArrayList<OnItemSelectedChangeListener>();
    /**
     * Galleries moved by the same pixel distance when the user drags this one.
     */
    private final List<GalleryAbsSpinner> _dispatchScroll = new ArrayList<GalleryAbsSpinner>();
    private final GestureDetector _gestureDetector;
    private final Scroller _scroller;

    private int _galleryType = GALLERY;
    private int _spacing = 0;
    private int _gravity = Gravity.CENTER_VERTICAL;
    private boolean _centerItemSelected = true;
    private boolean _waitForConfirmation = true;
    private boolean _autoScroll = true;
    private boolean _doubleTapEnabled = true;
    private float _velocityCoefficient = 1f;
    private Class<? extends AbsGalleryAnimation> _animationClass;

    /**
     * Content offset in pixels. The setters clamp it to minScroll..maxScroll, and computeScroll
     * follows the Scroller, whose range is set to the same bounds.
     */
    private int _scroll = 0;
    /**
     * Width of one item, measured once from the first item laid out; every item is assumed this
     * wide, and 0 means not measured yet.
     */
    private int _itemWidth = 0;
    /**
     * Last position passed to onItemSelectedChange, so a settled selection is announced only once.
     */
    private int _lastNotified = INVALID_POSITION;
    /**
     * True while a fling or snap animation runs; the selection then does not count as settled.
     */
    private boolean _scrollPending = false;
    private boolean _userScrolling = false;

    public GalleryAbsSpinner(Context context) {
        this(context, null);
    }

    public GalleryAbsSpinner(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GalleryAbsSpinner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        _scroller = new Scroller(context);
        _gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // A touch stops any fling or snap where it is.
                _scroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceX is positive when the finger moves left, which raises _scroll and
                // brings later items in.
                _userScrolling = true;
                scrollByUser((int) distanceX);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                _userScrolling = false;
                _scrollPending = true;
                // The velocity is negated because a leftward fling has a negative velocityX and
                // must move the content forward.
                _scroller.fling(_scroll, 0, (int) (-velocityX * _velocityCoefficient), 0, minScroll(), maxScroll(), 0, 0);
                if (_galleryType == GALLERY || _centerItemSelected) {
                    // end on an item
                    int target = scrollFor(positionAt(_scroller.getFinalX()));
                    _scroller.setFinalX(target);
                }
                postInvalidateOnAnimation();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                int position = pointToPosition((int) e.getX(), (int) e.getY());
                // A tap selects with animation only when confirmation is off; a tap on an item is
                // consumed either way.
                if (position >= 0 && !_waitForConfirmation) {
                    setSelection(position, true);
                }
                return position >= 0;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                return _doubleTapEnabled && performClick();
            }
        });
        setChildrenDrawingOrderEnabled(false);
        setHorizontalFadingEdgeEnabled(true);
    }

    // ------------------------------------------------------------ configuration

    public void setGalleryType(int galleryType) {
        _galleryType = galleryType;
        requestLayout();
    }

    public void setSpacing(int spacing) {
        _spacing = spacing;
        requestLayout();
    }

    /**
     * Vertical gravity of the items.
     */
    public void setGravity(int gravity) {
        _gravity = gravity;
        requestLayout();
    }

    /**
     * Whether the selected item is the centred one (else the first shown, in the list type).
     */
    public void setCenterItemSelected(boolean centerItemSelected) {
        _centerItemSelected = centerItemSelected;
        requestLayout();
    }

    /**
     * When true, a tap on an item does not select it.
     */
    public void setWaitForConfirmation(boolean waitForConfirmation) {
        _waitForConfirmation = waitForConfirmation;
    }

    /**
     * When false, scrolls are not continued by the other galleries given to
     * {@link #addViewToDispatchScroll(GalleryAbsSpinner)}.
     */
    public void setAutoScrollActivate(boolean autoScroll) {
        _autoScroll = autoScroll;
    }

    public void setDoubleTapListenerEnable(boolean enable) {
        _doubleTapEnabled = enable;
    }

    /**
     * Factor applied to the fling velocity: below 1, flings go less far.
     */
    public void setVelocityDecelerationCoeficiant(float coefficient) {
        _velocityCoefficient = coefficient;
    }

    /**
     * Class of the transformation of each item, built with the item view.
     */
    public void setAnimationClass(Class<? extends AbsGalleryAnimation> animationClass) {
        _animationClass = animationClass;
        // With static transformations on, the framework asks getChildStaticTransformation for each
        // child it draws.
        setStaticTransformationsEnabled(animationClass != null);
        invalidate();
    }

    public void addItemSelectedListener(OnItemSelectedChangeListener listener) {
        if (listener != null && !_selectedListeners.contains(listener)) {
            _selectedListeners.add(listener);
        }
    }

    /**
     * The gallery also scrolls by the distances the user scrolls this one.
     */
    public void addViewToDispatchScroll(GalleryAbsSpinner gallery) {
        // Self and duplicates are refused, so a gallery is not moved twice for one drag.
        if (gallery != null && gallery != this && !_dispatchScroll.contains(gallery)) {
            _dispatchScroll.add(gallery);
        }
    }

    /**
     * The selected item view.
     */
    public View getItemSelected() {
        // Only an attached item is returned; a selection outside the laid-out range gives null.
        return _shown.get(getSelectedItemPosition());
    }

    @Override
    public View getSelectedView() {
        return getItemSelected();
    }

    public void setSelection(int position) {
        setSelection(position, false);
    }

    /**
     * Selects the position, then shifts the strip by the distance, in pixels, from where that
     * selection puts it.
     */
    public void setSelection(int position, int distance, boolean animate) {
        setSelection(position, animate);
        // Example without centring: position 3, distance -50, step 200 gives target 550, then
        // clamped. A running scroll is redirected to it instead of jumping.
        int target = Math.max(minScroll(), Math.min(maxScroll(), scrollFor(position) + distance));
        if (!_scroller.isFinished()) {
            _scroller.setFinalX(target);
        } else {
            scrollByPixel(target - _scroll);
        }
    }

    @Override
    public int pointToPosition(int x, int y) {
        android.graphics.Rect frame = new android.graphics.Rect();
        // Hit test over the visible attached items, in this view's coordinates.
        for (int i = 0; i < _shown.size(); i++) {
            View child = _shown.valueAt(i);
            if (child.getVisibility() == View.VISIBLE) {
                child.getHitRect(frame);
                if (frame.contains(x, y)) {
                    return _shown.keyAt(i);
                }
            }
        }
        return INVALID_POSITION;
    }

    // ------------------------------------------------------------ geometry

    private int step() {
        // Distance between the left edges of neighbouring items.
        return _itemWidth + _spacing;
    }

    private int viewportWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    private boolean centered() {
        return _galleryType == GALLERY || _centerItemSelected;
    }

    private int centerOffset() {
        // Example: viewport 1000 and item 400 give offset 300, which centres the item whose left
        // edge is at _scroll + 300.
        return centered() ? (viewportWidth() - _itemWidth) / 2 : 0;
    }

    /**
     * Negative in centred mode so that the first item can reach the centre.
     */
    private int minScroll() {
        return -centerOffset();
    }

    private int maxScroll() {
        int n = getCount();
        if (n == 0) {
            return minScroll();
        }
        if (centered()) {
            // Example: 10 items, step 200 and offset 300 give 1500, which centres item 9.
            return (n - 1) * step() - centerOffset();
        }
        // List mode stops when the last item's right edge meets the viewport's, and at 0 when all
        // items fit.
        return Math.max(0, n * _itemWidth + (n - 1) * _spacing - viewportWidth());
    }

    private int scrollFor(int position) {
        return Math.max(minScroll(), Math.min(maxScroll(), position * step() - centerOffset()));
    }

    private int positionAt(int scroll) {
        if (step() <= 0 || getCount() == 0) {
            return 0;
        }
        // Adding half a step picks the nearest item. Example without centring, step 200: scroll 99
        // gives item 0 and scroll 100 gives item 1.
        int reference = scroll + centerOffset() + step() / 2;
        return Math.max(0, Math.min(getCount() - 1, reference / step()));
    }

    // ------------------------------------------------------------ layout

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (ismDataChanged()) {
            // The selection is clamped first. Then every item is detached so that it is rebuilt
            // from the adapter, and the scroll is clamped to the new range.
            handleDataChanged();
            for (int i = 0; i < _shown.size(); i++) {
                removeViewInLayout(_shown.valueAt(i));
            }
            _shown.clear();
            setmDataChanged(false);
            _scroll = Math.max(minScroll(), Math.min(maxScroll(), _scroll));
        }
        // The width is measured from the selected item, or item 0, and the scroll jumps to place
        // that item. It is not measured again later, even after a data change.
        if (_itemWidth <= 0 && getCount() > 0) {
            View first = obtainView(Math.max(0, getSelectedItemPosition()));
            _itemWidth = first.getMeasuredWidth();
            _scroll = scrollFor(Math.max(0, getSelectedItemPosition()));
        }
        layoutItems();
    }

    private View obtainView(int position) {
        View view = _shown.get(position);
        if (view != null) {
            return view;
        }
        // A view from getRecycler() for the position is used when it gives one; otherwise the
        // adapter builds a new view.
        view = getRecycler().get(position);
        if (view == null) {
            view = getmAdapter().getView(position, null, this);
        }
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) {
            params = generateDefaultLayoutParams();
        }
        // A view held by another parent is detached first, since a view can have only one.
        // addViewInLayout does not request another layout while this one runs.
        if (view.getParent() != this) {
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            addViewInLayout(view, -1, params, true);
        }
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        // Fixed heights are exact, MATCH_PARENT takes the content height and other values may use
        // at most that. Width is exact when fixed and otherwise unbounded, so wrapped items take
        // their natural width.
        int heightSpec = params.height >= 0 ? MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(Math.max(0, height), params.height == ViewGroup.LayoutParams.MATCH_PARENT ? MeasureSpec.EXACTLY
                        : MeasureSpec.AT_MOST);
        int widthSpec = params.width >= 0 ? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        view.measure(widthSpec, heightSpec);
        _shown.put(position, view);
        return view;
    }

    private void layoutItems() {
        if (getmAdapter() == null || getCount() == 0 || _itemWidth <= 0) {
            return;
        }
        // One extra item on each side is kept so that entering items are already attached.
        // Example: step 200, scroll 450, viewport 1000 gives first 2-1 = 1 and last 1450/200+1 =
        // 8.
        int first = Math.max(0, (_scroll) / Math.max(1, step()) - 1);
        int last = Math.min(getCount() - 1, (_scroll + viewportWidth()) / Math.max(1, step()) + 1);
        // Iterating backwards keeps removeAt from shifting entries not yet visited.
        for (int i = _shown.size() - 1; i >= 0; i--) {
            int position = _shown.keyAt(i);
            if (position < first || position > last) {
                View view = _shown.valueAt(i);
                _shown.removeAt(i);
                removeViewInLayout(view);
            }
        }
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        for (int position = first; position <= last; position++) {
            View view = obtainView(position);
            // Items sit at fixed multiples of step along the content, shifted left by the scroll.
            int left = getPaddingLeft() + position * step() - _scroll;
            int childHeight = view.getMeasuredHeight();
            int top;
            switch (_gravity & Gravity.VERTICAL_GRAVITY_MASK) {
                case Gravity.TOP:
                    top = getPaddingTop();
                    break;
                case Gravity.BOTTOM:
                    top = getPaddingTop() + height - childHeight;
                    break;
                default:
                    top = getPaddingTop() + (height - childHeight) / 2;
                    break;
            }
            view.layout(left, top, left + view.getMeasuredWidth(), top + childHeight);
        }
        setmFirstPosition(first);
        // The selection counts as settled only when no animation is pending and no drag is in
        // progress.
        updateSelection(!_scrollPending && !_userScrolling);
        invalidate();
    }

    private void updateSelection(boolean settled) {
        int selected = positionAt(_scroll);
        if (selected != getSelectedItemPosition()) {
            setNextSelectedPositionInt(selected);
            setSelectedPositionInt(selected);
            setSelectedView(_shown.get(selected));
            // The list is copied, so listeners added during a call do not disturb the loop.
            for (OnItemSelectedChangeListener listener : new ArrayList<OnItemSelectedChangeListener>(_selectedListeners)) {
                listener.onItemSelectedChangeInLayout(selected);
            }
        }
        // A settled position is announced once, and checkSelectionChanged lets the base class call
        // onSelectionChanged.
        if (settled && selected != _lastNotified) {
            _lastNotified = selected;
            checkSelectionChanged();
            for (OnItemSelectedChangeListener listener : new ArrayList<OnItemSelectedChangeListener>(_selectedListeners)) {
                listener.onItemSelectedChange(selected);
            }
        }
    }

    @Override
    void layout(int delta, boolean animate) {
        // Moves to where the next selection belongs, animated over SNAP_DURATION or at once.
        // Before the view has a width, a layout is requested instead of placing items.
        int target = scrollFor(getmNextSelectedPosition());
        if (animate && getWidth() > 0) {
            _scrollPending = true;
            _scroller.forceFinished(true);
            _scroller.startScroll(_scroll, 0, target - _scroll, 0, SNAP_DURATION);
            postInvalidateOnAnimation();
        } else {
            _scroll = target;
            _scrollPending = false;
            if (getWidth() > 0) {
                layoutItems();
            } else {
                requestLayout();
            }
        }
    }

    // ------------------------------------------------------------ scrolling

    /**
     * Scrolls by the distance, in pixels, without moving the linked galleries.
     */
    public void scrollByPixel(int distance) {
        // Clamping absorbs distances past the ends; linked galleries are not moved from here.
        _scroll = Math.max(minScroll(), Math.min(maxScroll(), _scroll + distance));
        layoutItems();
    }

    private void scrollByUser(int distance) {
        int before = _scroll;
        scrollByPixel(distance);
        // Only the distance actually moved is passed on, so a gallery stopped at its end does not
        // push the linked ones.
        int moved = _scroll - before;
        if (moved != 0 && _autoScroll) {
            for (GalleryAbsSpinner gallery : _dispatchScroll) {
                gallery.scrollByPixel(moved);
            }
        }
    }

    @Override
    public void computeScroll() {
        // Runs while drawing. Each Scroller step moves the content and asks for another frame.
        // After the last step the pending flag drops and one more layout runs, so the final
        // position is reported as settled.
        if (_scroller.computeScrollOffset()) {
            _scroll = _scroller.getCurrX();
            layoutItems();
            postInvalidateOnAnimation();
        } else if (_scrollPending) {
            _scrollPending = false;
            layoutItems();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = _gestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        // A drag that ends without a fling settles here, because onFling clears _userScrolling.
        // Centred mode snaps to the nearest item; list mode settles where it is.
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && _userScrolling) {
            _userScrolling = false;
            if (_scroller.isFinished()) {
                if (centered()) {
                    _scrollPending = true;
                    _scroller.startScroll(_scroll, 0, scrollFor(positionAt(_scroll)) - _scroll, 0, SNAP_DURATION);
                    postInvalidateOnAnimation();
                } else {
                    layoutItems();
                }
            }
        }
        return handled || super.onTouchEvent(event);
    }

    // ------------------------------------------------------------ transformations

    @Override
    protected boolean getChildStaticTransformation(View child, Transformation t) {
        if (_animationClass == null || step() <= 0) {
            return false;
        }
        // One animation per child is kept in its tag under the gallery_animation id, created on
        // first draw through a constructor that takes the View.
        AbsGalleryAnimation animation = (AbsGalleryAnimation) child.getTag(R.id.gallery_animation);
        if (animation == null) {
            try {
                animation = _animationClass.getConstructor(View.class).newInstance(child);
            } catch (Exception e) {
                // A class without that constructor, or one that throws, leaves the child
                // untransformed.
                return false;
            }
            animation.initialize(child.getWidth(), child.getHeight(), getWidth(), getHeight());
            child.setTag(R.id.gallery_animation, animation);
        }
        float childCenter = child.getLeft() + child.getWidth() / 2f;
        float center = getPaddingLeft() + viewportWidth() / 2f;
        // Example: viewport centre 500, child centre 700 and step 200 give distance 1, one item to
        // the right.
        animation.setDistanceFromCenter((childCenter - center) / step());
        animation.transform(t);
        return true;
    }
}

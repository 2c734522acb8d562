/*
 * The pager keeps a single pixel offset, _scroll, measured along the orientation axis from the
 * start of cell 0; all other positions derive from it and from the cell size that onMeasure
 * computes. onLayout clamps the offset, or applies a position requested before the first measure.
 * layoutCells then binds only the visible positions through the adapter, reusing views from the
 * recycle bin. Drags change the offset through setScroll. On release, settle either animates to a
 * cell or flings freely. computeScroll advances that motion each frame and, when it ends, reports
 * the centred cell and runs any end callback.
 */
package com.ralvavan.framework.utils.widgets.directionalpager;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.OverScroller;

import com.ralvavan.framework.utils.view.LayoutDirectionCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager showing the cells of an adapter side by side along one axis (horizontal or vertical),
 * scrolled by drag and fling. A cell takes cellRatio of the pager's length, cells are separated by
 * cellSpacing; with snap, a scroll ends on a cell, with centering that cell is centred. Cells out
 * of view go to a recycle bin, which several pagers may share.
 */
public class DirectionalPager extends ViewGroup implements LayoutDirectionCompat.LayoutDirectionViewCompat {

    public enum Orientation {
        HORIZONTAL, VERTICAL
    }

    public interface OnCellChangeListener {

        /**
         * The cell nearest the reference point (centre or start) changed.
         */
        void onCellSelected(int cell, View v, DirectionalPager pager);

        /**
         * A scroll ended with the cell at the reference point.
         */
        void onCellCentered(int cell, View v, DirectionalPager pager);
    }

    public interface OnScrollChangeListener {

        void onScrollChanged(int oldScroll, int newScroll, DirectionalPager source);
    }

    /**
     * Cells no longer shown, given again to the adapter as convert views.
     */
    public static class RecycleBin {

        /**
         * Public, and shared by reference between pagers given the same bin; setAdapter empties
         * it.
         */
        public final List<View> _recyclable = new ArrayList<View>();

        /**
         * Last in, first out; returns null when empty, which makes the adapter build a new view.
         */
        View get() {
            return _recyclable.isEmpty() ? null : _recyclable.remove(_recyclable.size() - 1);
        }

        void put(View view) {
            // The contains check stops one view from being queued twice and then handed out for
            // two positions.
            if (!_recyclable.contains(view)) {
                _recyclable.add(view);
            }
        }
    }

    /**
     * In milliseconds; used when snapping after a drag and by smoothScrollToPosition.
     */
    private static final int DEFAULT_SMOOTH_SCROLL_DURATION = 300;

    protected ListAdapter _adapter;
    protected RecycleBin _recycleBin = new RecycleBin();
    /**
     * Cells currently attached as children, keyed by adapter position.
     */
    protected final SparseArray<View> _displayedViews = new SparseArray<View>();
    /**
     * The cell nearest the reference point, as computed by referenceCell; it changes only in
     * setScroll and setAdapter.
     */
    protected int _currentCell = 0;
    protected Orientation _orientation = Orientation.HORIZONTAL;
    /**
     * Cap on fling velocity in pixels per second; 0 keeps the system maximum.
     */
    protected int _velocity = 0;
    protected OverScroller _scroller;

    protected final DataSetObserver _observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            // Every shown cell goes back to the bin and is detached, so the next layout asks the
            // adapter again for every visible position. Clamping keeps the offset in range when
            // the count shrinks.
            recycleDisplayedCells();
            removeAllViewsInLayout();
            _displayedViews.clear();
            clampScroll();
            requestLayout();
            invalidate();
        }

        @Override
        public void onInvalidated() {
            // An invalidated data set is handled exactly like a changed one.
            onChanged();
        }
    };

    private OnCellChangeListener _cellListener;
    private OnScrollChangeListener _scrollListener;
    private float _cellRatio = 1f;
    private int _cellSpacing = 0;
    private boolean _snap = true;
    private boolean _centering = true;
    private boolean _simpleSwipe = false;
    private boolean _overscrollMain = true;
    private boolean _overscrollOther = false;
    private LayoutDirectionCompat.Directions _layoutDirection = LayoutDirectionCompat.Directions.LTR;

    /**
     * Pixel offset of the viewport start from the start of cell 0. It is negative with centering
     * near the first cell, and it goes past either end while overscrolling.
     */
    private int _scroll = 0;
    /**
     * Both sizes stay 0 until the first onMeasure; code that depends on them checks for 0.
     */
    private int _cellSize = 0;
    private int _crossSize = 0;
    /**
     * Runs once when the current smooth scroll ends, then is cleared.
     */
    private Runnable _scrollEndCallback;
    /**
     * True while a scroll started by settle or by a smooth scroll has yet to report its end in
     * computeScroll.
     */
    private boolean _scrollPending = false;
    /**
     * A position asked for before any cell size was known; -1 when there is none.
     */
    private int _pendingPosition = -1;

    private final int _touchSlop;
    private final int _minFlingVelocity;
    private final int _maxFlingVelocity;
    private VelocityTracker _velocityTracker;
    private float _lastMotion;
    /**
     * Main-axis coordinate of the down event, used for the touch-slop test; _lastMotion holds the
     * previous move and is used for deltas.
     */
    private float _downMotion;
    private boolean _dragging = false;
    /**
     * The reference cell when the gesture started; a fling moves relative to it.
     */
    private int _dragStartCell;

    public DirectionalPager(Context context) {
        this(context, null);
    }

    public DirectionalPager(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DirectionalPager(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        _scroller = new OverScroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        _touchSlop = configuration.getScaledTouchSlop();
        _minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        _maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        // A ViewGroup skips its own draw pass by default; turning that off lets the scroll bars
        // and fading edges enabled in setOrientation be drawn.
        setWillNotDraw(false);
    }

    // ------------------------------------------------------------ configuration

    public void setAdapter(ListAdapter adapter) {
        if (_adapter != null) {
            // Without unregistering, changes in the old adapter would keep resetting this pager.
            _adapter.unregisterDataSetObserver(_observer);
        }
        recycleDisplayedCells();
        removeAllViewsInLayout();
        _displayedViews.clear();
        // Views from the old adapter leave the bin, and so also any pager sharing it, so they are
        // never passed to the new adapter as convert views.
        _recycleBin._recyclable.clear();
        _adapter = adapter;
        if (_adapter != null) {
            _adapter.registerDataSetObserver(_observer);
        }
        // Before the first measure the cell size and the width are 0, so this gives 0; the next
        // onLayout clamps it.
        _scroll = getMeasuredMinimumScroll();
        _currentCell = 0;
        requestLayout();
    }

    public ListAdapter getAdapter() {
        return _adapter;
    }

    /**
     * Views already in the old bin stay there; only cells recycled from now on go to the new bin.
     */
    public void setRecycleBin(RecycleBin recycleBin) {
        _recycleBin = recycleBin;
    }

    public void setOnCellChangeListener(OnCellChangeListener listener) {
        _cellListener = listener;
    }

    public void setOnScrollChangeListener(OnScrollChangeListener listener) {
        _scrollListener = listener;
    }

    public void setOrientation(Orientation orientation, boolean enableScrollbars, boolean enableFadingEdge) {
        _orientation = orientation;
        boolean horizontal = orientation == Orientation.HORIZONTAL;
        setHorizontalScrollBarEnabled(horizontal && enableScrollbars);
        setVerticalScrollBarEnabled(!horizontal && enableScrollbars);
        setHorizontalFadingEdgeEnabled(horizontal && enableFadingEdge);
        setVerticalFadingEdgeEnabled(!horizontal && enableFadingEdge);
        requestLayout();
    }

    /**
     * Length of a cell as a share of the pager's length.
     */
    public void setCellRatio(float ratio) {
        // A zero or negative ratio falls back to 1. For example, 0.8 on a 1000 px viewport gives
        // 800 px cells after the next measure.
        _cellRatio = ratio > 0 ? ratio : 1f;
        requestLayout();
    }

    public void setCellSpacing(int spacing) {
        _cellSpacing = spacing;
        requestLayout();
    }

    public void enableCentering(boolean enable) {
        _centering = enable;
        requestLayout();
    }

    public void enableSnap(boolean enable) {
        // Read only by settle at the end of a drag, so no layout is needed.
        _snap = enable;
    }

    /**
     * With simple swipe, a fling moves by one cell at most.
     */
    public void enableSimpleSwipe(boolean enable) {
        _simpleSwipe = enable;
    }

    public void enableOverscroll(boolean onOrientationAxis, boolean onOtherAxis) {
        _overscrollMain = onOrientationAxis;
        _overscrollOther = onOtherAxis;
        // With overscroll on the main axis, onTouchEvent allows a drag of a third of a cell beyond
        // either end.
        setOverScrollMode(onOrientationAxis ? OVER_SCROLL_IF_CONTENT_SCROLLS : OVER_SCROLL_NEVER);
    }

    /**
     * Largest fling velocity, in pixels per second; 0 for the system one.
     */
    public void setVelocity(int velocity) {
        _velocity = velocity;
    }

    @Override
    public void setLayoutDirectionCompat(LayoutDirectionCompat.Directions layoutDirection) {
        _layoutDirection = layoutDirection == null ? LayoutDirectionCompat.Directions.LTR : layoutDirection;
        requestLayout();
    }

    @Override
    public LayoutDirectionCompat.Directions getLayoutDirectionCompat() {
        return _layoutDirection;
    }

    private boolean isRtl() {
        // Only a horizontal pager is mirrored; a vertical one ignores the layout direction.
        return _orientation == Orientation.HORIZONTAL
                && LayoutDirectionCompat.resolveLayoutDirection(this, _layoutDirection) == LayoutDirectionCompat.Directions.RTL;
    }

    // ------------------------------------------------------------ geometry

    private boolean horizontal() {
        return _orientation == Orientation.HORIZONTAL;
    }

    private int viewportLength() {
        // Uses the current size, not the measured one, so it is 0 until the first layout.
        return horizontal() ? getWidth() - getPaddingLeft() - getPaddingRight() : getHeight() - getPaddingTop() - getPaddingBottom();
    }

    private int count() {
        return _adapter == null ? 0 : _adapter.getCount();
    }

    /**
     * Length of a cell along the orientation axis.
     */
    public int getMeasuredCellSize() {
        return _cellSize;
    }

    /**
     * Scroll offset at which the cell starts at the start of the pager.
     */
    public int getScrollOffsetFromPosition(int position) {
        // Cells repeat every cell size plus spacing: with 800 px cells and 20 px spacing, cell 3
        // starts at 3 × 820 = 2460.
        return position * (_cellSize + _cellSpacing);
    }

    /**
     * Smallest scroll offset: negative with centering, so that the first cell can be centred.
     */
    public int getMeasuredMinimumScroll() {
        // With a 1000 px viewport and 800 px cells this gives −100, leaving 100 px on each side of
        // cell 0; cells as long as the viewport or longer give 0.
        return _centering ? -Math.max(0, (viewportLength() - _cellSize) / 2) : 0;
    }

    private int maximumScroll() {
        int n = count();
        if (n == 0) {
            // With no cells the minimum and the maximum coincide, so the offset cannot move.
            return getMeasuredMinimumScroll();
        }
        if (_centering) {
            // With centering the last cell is centred: 5 cells of 800 px, 20 px spacing and a 1000
            // px viewport give 4 × 820 − 100 = 3180.
            return getScrollOffsetFromPosition(n - 1) + getMeasuredMinimumScroll();
        }
        // Without centering the end of the content meets the end of the viewport: 5 × 800 + 4 × 20
        // = 4080, so the maximum is 3080. Content shorter than the viewport gives 0.
        int content = n * _cellSize + (n - 1) * _cellSpacing;
        return Math.max(0, content - viewportLength());
    }

    private int scrollForPosition(int position) {
        // The unclamped target puts the cell at the reference point. Clamping stops the last cells
        // from scrolling past the end when centering is off; position 4 in the example above gives
        // 3280, clamped to 3080.
        int target = getScrollOffsetFromPosition(position) + getMeasuredMinimumScroll();
        return Math.max(getMeasuredMinimumScroll(), Math.min(maximumScroll(), target));
    }

    private int referenceCell(int scroll) {
        int step = _cellSize + _cellSpacing;
        if (step <= 0 || count() == 0) {
            return 0;
        }
        // Adding half a step rounds to the nearest cell: with a minimum of −100 and a step of 820,
        // offset 300 gives 810 / 820 = 0 and offset 320 gives 830 / 820 = 1.
        int reference = scroll - getMeasuredMinimumScroll() + step / 2;
        // Clamped to real positions, which also covers offsets beyond either end while
        // overscrolling.
        return Math.max(0, Math.min(count() - 1, reference / step));
    }

    public int getFirstVisiblePosition() {
        int step = _cellSize + _cellSpacing;
        if (step <= 0) {
            return 0;
        }
        // Uses floor, not integer division, so a negative offset maps to −1 before clamping to 0;
        // offset 1700 with a step of 820 gives 2.
        return Math.max(0, Math.min(count() - 1, (int) Math.floor(_scroll / (float) step)));
    }

    public int getLastVisiblePosition() {
        int step = _cellSize + _cellSpacing;
        if (step <= 0) {
            return 0;
        }
        // Works from the last visible pixel: offset 1700 and a 1000 px viewport give 2699 / 820,
        // so 3. With no cells both ends clamp to 0, and layoutCells stops on its count check.
        return Math.max(0, Math.min(count() - 1, (int) Math.floor((_scroll + viewportLength() - 1) / (float) step)));
    }

    public View getSelectedView() {
        // Null when the current cell is not attached, for example before the first layout.
        return _displayedViews.get(_currentCell);
    }

    public int getSelectedItemPosition() {
        return _currentCell;
    }

    // ------------------------------------------------------------ layout

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The spec sizes are taken whatever their mode, so the pager fills all the space offered,
        // even with wrap_content.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        int main = horizontal() ? width - getPaddingLeft() - getPaddingRight() : height - getPaddingTop() - getPaddingBottom();
        // Rounded to the nearest pixel: 1000 × 0.75 + 0.5 gives 750.
        _cellSize = Math.max(0, (int) (main * _cellRatio + 0.5f));
        _crossSize = Math.max(0, horizontal() ? height - getPaddingTop() - getPaddingBottom() : width - getPaddingLeft() - getPaddingRight());
        // Only cells already attached are measured here; new ones are measured when layoutCells
        // binds them.
        for (int i = 0; i < _displayedViews.size(); i++) {
            measureCell(_displayedViews.valueAt(i));
        }
    }

    private void measureCell(View child) {
        int w = horizontal() ? _cellSize : _crossSize;
        int h = horizontal() ? _crossSize : _cellSize;
        // Exact specs make every cell exactly the cell size along the axis and the full cross
        // size, whatever its own layout params ask for.
        child.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // A position requested before any measure is applied once a cell size exists, and only
        // once.
        if (_pendingPosition >= 0 && _cellSize > 0) {
            int position = _pendingPosition;
            _pendingPosition = -1;
            setScroll(scrollForPosition(position), false);
        } else {
            clampScroll();
        }
        // Cells are laid out even when the offset did not change, because setScroll lays out only
        // on a change.
        layoutCells();
    }

    private void layoutCells() {
        if (_adapter == null || _cellSize <= 0) {
            return;
        }
        int first = getFirstVisiblePosition();
        int last = getLastVisiblePosition();
        // recycle the cells out of view
        for (int i = _displayedViews.size() - 1; i >= 0; i--) {
            int position = _displayedViews.keyAt(i);
            if (position < first || position > last) {
                View view = _displayedViews.valueAt(i);
                _displayedViews.removeAt(i);
                removeViewInLayout(view);
                _recycleBin.put(view);
            }
        }
        // The position < count() test stops binding when there are no cells, since the visible
        // range then clamps to 0.
        for (int position = first; position <= last && position < count(); position++) {
            View view = _displayedViews.get(position);
            if (view == null) {
                View convert = _recycleBin.get();
                view = _adapter.getView(position, convert, this);
                // If the adapter built a new view instead of reusing the convert view, the convert
                // view goes back to the bin for later.
                if (convert != null && convert != view) {
                    _recycleBin.put(convert);
                }
                // A view still attached to another parent is detached first, because adding a
                // child that already has a parent throws.
                if (view.getParent() instanceof ViewGroup && view.getParent() != this) {
                    ((ViewGroup) view.getParent()).removeView(view);
                }
                LayoutParams params = view.getLayoutParams();
                if (params == null) {
                    params = generateDefaultLayoutParams();
                }
                // A view already attached here is not added again.
                if (view.getParent() == null) {
                    // The in-layout variant adds the child without requesting another layout pass.
                    addViewInLayout(view, -1, params, true);
                }
                _displayedViews.put(position, view);
                measureCell(view);
            } else if (view.isLayoutRequested()) {
                measureCell(view);
            }
            positionCell(view, position);
        }
    }

    private void positionCell(View view, int position) {
        // Start of the cell relative to the viewport start: cell 3 at offset 1700 starts at 2460 −
        // 1700 = 760.
        int start = getScrollOffsetFromPosition(position) - _scroll;
        if (horizontal()) {
            // In RTL the same distance is measured from the right edge, so cell 0 sits at the
            // right and later cells go left.
            int left = isRtl() ? getWidth() - getPaddingRight() - start - _cellSize : getPaddingLeft() + start;
            view.layout(left, getPaddingTop(), left + _cellSize, getPaddingTop() + _crossSize);
        } else {
            int top = getPaddingTop() + start;
            view.layout(getPaddingLeft(), top, getPaddingLeft() + _crossSize, top + _cellSize);
        }
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    /**
     * Gives all the cells shown to the recycle bin; the caller removes them from the view.
     */
    protected void recycleDisplayedCells() {
        // _displayedViews is left as it is; callers clear it and remove the views themselves.
        for (int i = 0; i < _displayedViews.size(); i++) {
            _recycleBin.put(_displayedViews.valueAt(i));
        }
    }

    // ------------------------------------------------------------ scrolling

    private void clampScroll() {
        // Nothing is clamped before the first measure, because both bounds depend on the cell
        // size.
        if (_cellSize <= 0) {
            return;
        }
        int clamped = Math.max(getMeasuredMinimumScroll(), Math.min(maximumScroll(), _scroll));
        if (clamped != _scroll) {
            setScroll(clamped, false);
        }
    }

    private void setScroll(int scroll, boolean fromUser) {
        int old = _scroll;
        _scroll = scroll;
        // Cells are laid out again, and listeners told, only when the offset really changes.
        if (old != scroll) {
            layoutCells();
            awakenScrollBars();
            invalidate();
            if (_scrollListener != null) {
                _scrollListener.onScrollChanged(old, scroll, this);
            }
        }
        // The reference cell is checked on every call, so onCellSelected fires as soon as the
        // nearest cell changes during a drag or an animation; its view is null when that cell is
        // not attached.
        int cell = referenceCell(scroll);
        if (cell != _currentCell) {
            _currentCell = cell;
            if (_cellListener != null) {
                _cellListener.onCellSelected(cell, _displayedViews.get(cell), this);
            }
        }
    }

    /**
     * Scrolls to the offset along the orientation axis at once.
     */
    public void scrollTo(int offset) {
        // Stops any animation first, so computeScroll does not overwrite the new offset.
        _scroller.forceFinished(true);
        // The offset is not clamped here; it is clamped only when onLayout next runs. Unlike
        // scrollToPosition, this sends no onCellCentered.
        setScroll(offset, false);
    }

    public void scrollToPosition(int position) {
        _scroller.forceFinished(true);
        // Before the first measure the target cannot be computed, so the position is kept for
        // onLayout.
        if (_cellSize <= 0) {
            _pendingPosition = position;
            requestLayout();
            return;
        }
        setScroll(scrollForPosition(position), false);
        // An immediate jump reports the centred cell at once, because no animation will end to
        // report it.
        notifyCentered();
    }

    /**
     * Shows the cell at once.
     */
    public void setSelection(int position) {
        scrollToPosition(position);
    }

    public void smoothScrollToPosition(int position) {
        smoothScrollToPositionWithCallback(position, null);
    }

    public void smoothScrollToPositionWithCallback(int position, Runnable callback) {
        if (_cellSize <= 0) {
            scrollToPosition(position);
            if (callback != null) {
                // Posted rather than run directly, so the callback still runs after this call
                // returns, as it does after an animation.
                post(callback);
            }
            return;
        }
        smoothScrollToOffsetWithCallback(scrollForPosition(position), DEFAULT_SMOOTH_SCROLL_DURATION, callback);
    }

    /**
     * Scrolls to the offset in the duration (milliseconds), then runs the callback.
     */
    public void smoothScrollToOffsetWithCallback(int offset, int duration, Runnable callback) {
        // The callback of a scroll still running is replaced without being run.
        _scroller.forceFinished(true);
        _scrollEndCallback = callback;
        _scrollPending = true;
        int delta = offset - _scroll;
        if (horizontal()) {
            // The scroller moves on one axis only, and computeScroll reads back the same axis; the
            // duration is kept at 1 or more.
            _scroller.startScroll(_scroll, 0, delta, 0, Math.max(1, duration));
        } else {
            _scroller.startScroll(0, _scroll, 0, delta, Math.max(1, duration));
        }
        // Requests the next frame, during which computeScroll moves the offset.
        postInvalidateOnAnimation();
    }

    @Override
    public void computeScroll() {
        // Each frame moves the offset to the scroller's position and asks for another frame.
        if (_scroller.computeScrollOffset()) {
            setScroll(horizontal() ? _scroller.getCurrX() : _scroller.getCurrY(), false);
            postInvalidateOnAnimation();
        } else if (_scrollPending) {
            _scrollPending = false;
            notifyCentered();
            Runnable callback = _scrollEndCallback;
            _scrollEndCallback = null;
            if (callback != null) {
                callback.run();
            }
        }
    }

    private void notifyCentered() {
        if (_cellListener != null && count() > 0) {
            _cellListener.onCellCentered(_currentCell, _displayedViews.get(_currentCell), this);
        }
    }

    private void settle(float velocity) {
        int target;
        // Simple swipe snaps to a cell even when snap is off.
        if (_snap || _simpleSwipe) {
            int cell = referenceCell(_scroll);
            // A release slower than the minimum fling velocity settles on the nearest cell.
            if (Math.abs(velocity) > _minFlingVelocity) {
                // A positive velocity means the finger moved toward larger coordinates, so the
                // content goes back one cell.
                int direction = velocity < 0 ? 1 : -1;
                if (_simpleSwipe) {
                    // Simple swipe moves exactly one cell from where the drag started, whatever
                    // the speed.
                    cell = _dragStartCell + direction;
                } else {
                    // Projects a quarter second of travel: −2000 px/s adds 500 px to the offset.
                    // If that still lands on the starting cell, the fling moves one cell anyway.
                    int distance = (int) (-velocity / 4);
                    cell = referenceCell(_scroll + distance);
                    if (cell == _dragStartCell) {
                        cell += direction;
                    }
                }
            }
            // Keeps the target inside the adapter, so flinging past the first or last cell snaps
            // back to it.
            cell = Math.max(0, Math.min(count() - 1, cell));
            target = scrollForPosition(cell);
            smoothScrollToOffsetWithCallback(target, DEFAULT_SMOOTH_SCROLL_DURATION, null);
        } else {
            // Without snapping, a free fling runs between the bounds, and computeScroll reports
            // its end.
            _scrollPending = true;
            int min = getMeasuredMinimumScroll();
            int max = maximumScroll();
            if (horizontal()) {
                _scroller.fling(_scroll, 0, (int) -velocity, 0, min, max, 0, 0);
            } else {
                _scroller.fling(0, _scroll, 0, (int) -velocity, 0, 0, min, max);
            }
            postInvalidateOnAnimation();
        }
    }

    private float mainAxis(MotionEvent event) {
        return horizontal() ? event.getX() : event.getY();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                _downMotion = _lastMotion = mainAxis(event);
                // A touch during a running animation or fling is intercepted at once, so the
                // content is caught instead of the touch reaching a child.
                _dragging = !_scroller.isFinished();
                _dragStartCell = _currentCell;
                break;
            case MotionEvent.ACTION_MOVE:
                // Only movement along the main axis beyond the touch slop takes the gesture from
                // the children; taps still reach them.
                if (Math.abs(mainAxis(event) - _downMotion) > _touchSlop) {
                    _dragging = true;
                    _lastMotion = mainAxis(event);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                _dragging = false;
                break;
            default:
                break;
        }
        return _dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false when there are no cells lets the events reach the parent.
        if (_adapter == null || count() == 0) {
            return false;
        }
        if (_velocityTracker == null) {
            _velocityTracker = VelocityTracker.obtain();
        }
        _velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Touching stops any running scroll where it is; clearing _scrollPending keeps its
                // end from being reported as a centering.
                _scroller.forceFinished(true);
                _scrollPending = false;
                _downMotion = _lastMotion = mainAxis(event);
                _dragStartCell = _currentCell;
                _dragging = false;
                // Returning true is needed to receive the rest of the gesture.
                return true;
            case MotionEvent.ACTION_MOVE: {
                float motion = mainAxis(event);
                if (!_dragging && Math.abs(motion - _downMotion) > _touchSlop) {
                    _dragging = true;
                    // Once this pager is dragging, parents are stopped from taking over the
                    // gesture.
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }
                if (_dragging) {
                    // Moving the finger toward the start increases the offset, so going from 500
                    // to 460 gives +40; RTL reverses the sign.
                    int delta = (int) (_lastMotion - motion);
                    if (isRtl()) {
                        delta = -delta;
                    }
                    int scroll = _scroll + delta;
                    if (!_overscrollMain) {
                        scroll = Math.max(getMeasuredMinimumScroll(), Math.min(maximumScroll(), scroll));
                    } else {
                        // Overscroll lets the drag go a third of a cell past either end (266 px
                        // for 800 px cells); with snapping, settle brings it back through the
                        // clamped scrollForPosition.
                        int margin = _cellSize / 3;
                        scroll = Math.max(getMeasuredMinimumScroll() - margin, Math.min(maximumScroll() + margin, scroll));
                    }
                    setScroll(scroll, true);
                    _lastMotion = motion;
                }
                return true;
            }
            case MotionEvent.ACTION_UP: {
                // Velocity in pixels per second, capped at _velocity when it is set.
                int max = _velocity > 0 ? _velocity : _maxFlingVelocity;
                _velocityTracker.computeCurrentVelocity(1000, max);
                float velocity = horizontal() ? _velocityTracker.getXVelocity() : _velocityTracker.getYVelocity();
                if (isRtl()) {
                    velocity = -velocity;
                }
                _velocityTracker.recycle();
                _velocityTracker = null;
                // A gesture that never passed the touch slop counts as a click.
                if (!_dragging) {
                    _dragging = false;
                    return performClick();
                }
                _dragging = false;
                settle(velocity);
                return true;
            }
            case MotionEvent.ACTION_CANCEL:
                if (_velocityTracker != null) {
                    _velocityTracker.recycle();
                    _velocityTracker = null;
                }
                _dragging = false;
                // A cancelled drag settles with no velocity, landing on the nearest cell when
                // snapping.
                settle(0);
                return true;
            default:
                return true;
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    // ------------------------------------------------------------ scroll bars

    private int contentLength() {
        // The same length that maximumScroll uses without centering: n cells plus n − 1 gaps.
        int n = count();
        return n == 0 ? 0 : n * _cellSize + (n - 1) * _cellSpacing;
    }

    @Override
    protected int computeHorizontalScrollRange() {
        return horizontal() ? contentLength() : super.computeHorizontalScrollRange();
    }

    @Override
    protected int computeHorizontalScrollOffset() {
        // Negative offsets from centering or overscroll are reported as 0, the start of the scroll
        // bar range.
        return horizontal() ? Math.max(0, _scroll) : super.computeHorizontalScrollOffset();
    }

    @Override
    protected int computeHorizontalScrollExtent() {
        return horizontal() ? viewportLength() : super.computeHorizontalScrollExtent();
    }

    @Override
    protected int computeVerticalScrollRange() {
        return !horizontal() ? contentLength() : super.computeVerticalScrollRange();
    }

    @Override
    protected int computeVerticalScrollOffset() {
        return !horizontal() ? Math.max(0, _scroll) : super.computeVerticalScrollOffset();
    }

    @Override
    protected int computeVerticalScrollExtent() {
        return !horizontal() ? viewportLength() : super.computeVerticalScrollExtent();
    }
}

package com.ralvavan.utils.widgets.animatedgrid;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build.VERSION;
import android.os.Build.VERSION_CODES;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Checkable;
import android.widget.GridView;

import com.ralvavan.framework.R;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class AFAnimatedGrid extends GridView implements AnimationListener {

    /** Component listener. */
    private OnGridAnimatedListener _componentListener;

    /** Listen grid item click. */
    private OnItemClickListener _onUserItemClickListener;

    /** Listen grid item long click. */
    private OnItemLongClickListener _onUserItemLongClickListener;

    /** Selectable mode. */
    private boolean _isInEditMode;


    /**
     * Allows to have a smooth animation, after a layout refresh.
     */
    public boolean _afterRefresh;

    /**
     * Hold the childCount of the grid. Allows to know when the grid is
     * correctly refresh on adding and removing data.
     */
    int _childCount = -1;

    /**
     * Hold the position of new items who may be inserted.
     */
    private SparseIntArray _newPositions = new SparseIntArray();

    /**
     * Property to delete temporarily one item. The user can cancel the deletion if he have a touch on this or other item
     */
    private int _positionToDelete = -1;

    /**
     * Hold several positions who may be added after refresh layout. When we
     * cancel deletion animate.
     */
    private int[] _positionsToAdd = null;

    /**
     * Hold several positions who may be deleted after refresh layout. When we
     * validate deletion animation.
     */
    private int[] _positionsToDelete = null;

    /** Number of child views to add for deletion. */
    int _childCountToAdd;

    /** Width provided to the column. */
    int _columnWidth;

    /**
     * Weight provided to the horizontal spacing between de items.
     */
    int _horizontalSpacing;

    /** Width wanted to the column. */
    int _requestedColumnWidth;

    /**
     * Weight wanted to the horizontal spacing between de items.
     */
    int _requestedHorizontalSpacing;

    /** Allows the vertical spacing between the cells of the grid. */
    private int _verticalSpacing;

    /** Allows the grid to delete checked item. */
    private boolean _isCheckedEditMode = false;

    /**
     * Listener on grid item click.
     */
    private OnItemClickListener _onGridItemClickListener = new OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (getAdapter() instanceof AFAnimatedGridAdapter) {
                if (_isInEditMode) {
                    // In plain edit mode a tap removes the item at once. In checked edit mode (or
                    // position -1) it toggles the item's checked state instead.
                    if (position != -1 && !_isCheckedEditMode) {
                        _positionToDelete = position;
                        animateAllItemsRemove(position - getFirstVisiblePosition());
                    } else {
                        // The clicked view is looked up again from the visible children by adapter
                        // position. That view is also the one passed to the user listener below.
                        view = getChildAt(position - getFirstVisiblePosition());
                        if (view instanceof Checkable) {
                            Checkable checkableView = (Checkable) view;

                            // The adapter's checked set is updated before the view toggles, so
                            // both end in the same state.
                            if (!checkableView.isChecked()) {
                                ((AFAnimatedGridAdapter) getAdapter()).checkedPosition(position);
                            } else {
                                ((AFAnimatedGridAdapter) getAdapter()).uncheckedPosition(position);
                            }

                            checkableView.toggle();
                        }
                    }

                    if (_onUserItemClickListener != null) {
                        _onUserItemClickListener.onItemClick(parent, view, position, id);
                    }

                    if (_componentListener != null) {
                        _componentListener.onItemClicked(position);
                    }
                }
            }
        }
    };

    /**
     * Gravity value.
     */
    private int _gravity = Gravity.START;

    /**
     * Listener on grid item long click.
     */
    private OnItemLongClickListener _onGridItemLongClickListener = new OnItemLongClickListener() {

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            if (!_isInEditMode) {
                // A long press outside edit mode enters it, then replays the press as a click, so
                // in plain edit mode that item is removed straight away.
                launchEditMode(position);

                if (_onUserItemLongClickListener != null) {
                    _onUserItemLongClickListener.onItemLongClick(parent, view, position, id);
                }

                _onGridItemClickListener.onItemClick(parent, view, position, id);

                return true;
            } else {
                // A long press inside edit mode cancels any pending deletions and leaves edit
                // mode. Because _isInEditMode is now false, the replayed click does nothing.
                cancelSelectableMode();

                _onGridItemClickListener.onItemClick(parent, view, position, id);

                // Returning false lets the framework go on to the normal click handling.
                return false;
            }
        }
    };

    /**
     * List of views should be deleted not now.
     */
    private List<View> _recycledViews = new ArrayList<View>();

    public AFAnimatedGrid(Context context) {
        super(context);

        // Installs the internal item listeners.
        setOnItemClickListener(null);
        setOnItemLongClickListener(null);
    }

    public AFAnimatedGrid(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Installs the internal item listeners.
        setOnItemClickListener(null);
        setOnItemLongClickListener(null);
    }

    public AFAnimatedGrid(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Installs the internal item listeners.
        setOnItemClickListener(null);
        setOnItemLongClickListener(null);
    }

    /**
     * Launch edit mode of the grid.
     * 
     * @param position position of the item selected
     */
    public void launchEditMode(int position) {
        if (getAdapter() instanceof AFAnimatedGridAdapter) {
            _isInEditMode = true;
            ((AFAnimatedGridAdapter) getAdapter()).setActivated(_isInEditMode);

            if (_componentListener != null) {
                _componentListener.onEditModeStateChanged(_isInEditMode);
            }

            // -1 means edit mode is entered without a target item, and the children are then not
            // activated here.
            if (position != -1) {
                animateMoveAllItems();
            }
        }
    }

    /**
     * Allows to reset the activated state of all the views.
     * <p>
     * This method is called from {@link #onTouchEvent(MotionEvent)}.
     * </p>
     */
    private void startActivated() {
        for (int i = 0; i < getChildCount(); i++) {
            View childAt = getChildAt(i);

            // Only update views whose activated state is out of date.
            if (childAt != null
                    && (childAt.getTag(R.id.AFDragableAnimatedGrid) == null || _isInEditMode != (Boolean) childAt
                            .getTag(R.id.AFDragableAnimatedGrid))) {
                childAt.setActivated(_isInEditMode);
                childAt.setTag(R.id.AFDragableAnimatedGrid, _isInEditMode);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        startActivated();

        return super.onTouchEvent(event);
    }


    public void stopSelectableMode(boolean clearAnimation) {
        _isInEditMode = false;

        if (getAdapter() instanceof AFAnimatedGridAdapter) {
            ((AFAnimatedGridAdapter) getAdapter()).setActivated(_isInEditMode);

            for (int i = 0; i < getChildCount(); i++) {
                View childAt = getChildAt(i);

                if (clearAnimation) {
                    childAt.clearAnimation();
                }

                childAt.setActivated(false);
            }

            if (_componentListener != null) {
                _componentListener.onEditModeStateChanged(_isInEditMode);
            }

            // Reports position 0 so listeners refresh their selection state, as
            // cancelSelectableMode and selectAllItems also do.
            if (_componentListener != null) {
                _componentListener.onItemClicked(0);
            }
        }
    }

    /**
     * Allows to confirm the deletion of unchecked item and animate the views.
     * 
     * @return the list of view not really deleted,
     */
    public List<View> validateSelectableMode() {
        List<View> validList = new ArrayList<View>();
        if (getAdapter() instanceof AFAnimatedGridAdapter) {

            // In plain edit mode the removed views are handed back to the caller and the adapter
            // commits the deletions. In checked mode the checked items are faded out first.
            if (!_isCheckedEditMode) {
                validList.addAll(_recycledViews);
                _recycledViews.clear();
                stopSelectableMode(true);
                ((AFAnimatedGridAdapter) getAdapter()).validateDelete();
            } else {
                // Edit mode is cleared before the animations start, so onAnimationEnd invalidates
                // the grid instead of reactivating the children.
                _isInEditMode = false;

                int[] checkedElement = ((AFAnimatedGridAdapter) getAdapter()).getCheckedElement();

                if (checkedElement.length > 0) {
                    animateAllRemoveItems(checkedElement);
                    ((AFAnimatedGridAdapter) getAdapter()).validateDelete();

                    if (_componentListener != null) {
                        _componentListener.onEditModeStateChanged(_isInEditMode);
                    }
                } else {
                    stopSelectableMode(true);

                    if (_componentListener != null) {
                        _componentListener.onGridAnimationEnded();
                    }
                }
            }
        }

        return validList;
    }

    /**
     * Allows to cancel the deletion of unchecked item and animate the views.
     */
    public void cancelSelectableMode() {
        if (getAdapter() instanceof AFAnimatedGridAdapter) {
            // The animation reads the recycled positions, so it must start before cancelDelete
            // runs on the adapter.
            animateAddViewsAtPositions(((AFAnimatedGridAdapter) getAdapter()).getPositionToRecycled());

            stopSelectableMode(false);
            ((AFAnimatedGridAdapter) getAdapter()).cancelDelete();

            if (_componentListener != null) {
                _componentListener.onItemClicked(0);
            }
        }
    }

    @Override
    @SuppressWarnings("hiding")
    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        // The user listener is only stored. The framework always gets the internal listener, which
        // forwards to the user one.
        _onUserItemLongClickListener = listener;

        super.setOnItemLongClickListener(_onGridItemLongClickListener);
    }

    @Override
    @SuppressWarnings("hiding")
    public void setOnItemClickListener(OnItemClickListener listener) {
        _onUserItemClickListener = listener;

        super.setOnItemClickListener(_onGridItemClickListener);
    }

    /**
     * Animates the items when you remove a selectable item.
     * 
     * @param position The item position
     */
    public void animateAllItemsRemove(int position) {

        // Get new View and add it at the end of the children
        if (getFirstVisiblePosition() + getChildCount() < getAdapter().getCount()) {
            View newView = getAdapter().getView(getFirstVisiblePosition() + getChildCount(), null, this);
            ViewGroup.LayoutParams param = getChildAt(0).getLayoutParams();
            addViewInLayout(newView, getChildCount(), param);
        }

        // Only the last animated view notifies the end of the animation.
        if (position == getChildCount() - 1) {
            animateFadePosition(getChildAt(position), this);
        } else {
            animateFadePosition(getChildAt(position), null);
        }
        for (int i = position + 1; i < getChildCount(); i++) {
            if (i == getChildCount() - 1) {
                // Each following child slides onto the slot of the child just before it, one step
                // back.
                animateMoveToNewPosition(getChildAt(i), new Point(0, 0), getEndOffset(getChildAt(i), i), this);
            } else {
                animateMoveToNewPosition(getChildAt(i), new Point(0, 0), getEndOffset(getChildAt(i), i));
            }
        }
    }

    /**
     * Animates the items when you remove several selectable item. <br>
     * Remove temporary the view and add new view on the adapter. Then you can
     * really remove elements using
     * {@link #validateSelectableMode()}
     * 
     * @param positions - Positions of the items to remove.
     */
    public void animateAllRemoveItems(int... positions) {
        if (positions.length > 0) {
            _positionToDelete = -1;

            // We get all positions to remove from adapter.
            this._positionsToDelete = positions;

            int firstPosition = positions[0];
            for (int i = 0; i < positions.length; i++) {
                if (firstPosition > positions[i])
                    firstPosition = positions[i];
            }

            // We calculate the shift for each view.
            int[] shifts = new int[getAdapter().getCount()];
            // shifts[j] counts how many removed positions are at or below j, which is how many
            // slots item j moves back. Example: removing 2 and 5 gives shifts 0,0,1,1,1,2,2,...
            // Positions are assumed to be below getCount(), or the array index goes out of range
            // further down.
            for (int i = 0; i < positions.length; i++) {
                for (int j = 0; j < shifts.length; j++) {
                    if (j >= positions[i]) {
                        shifts[j] = shifts[j] + 1;
                    }
                }
            }

            // Removing n items pulls up to n items from below the visible area into view. Example:
            // 20 items, first visible 0, 12 children, 3 removed gives min(20-12, 3) = 3 new views.
            _childCountToAdd = Math.min(getAdapter().getCount() - (getFirstVisiblePosition() + getChildCount()),
                    positions.length);

            // Get new Views
            for (int i = 0; i < _childCountToAdd && getFirstVisiblePosition() + getChildCount() < getAdapter()
                    .getCount(); i++) {
                // Called with the width inside the padding, as GridView measures it. In NO_STRETCH
                // mode only the requested width and spacing are copied.
                determineColumns(getWidth() - getPaddingLeft() - getPaddingRight());
                View newView = getAdapter().getView(getFirstVisiblePosition() + getChildCount(), null, this);
                LayoutParams param = (LayoutParams) getChildAt(0).getLayoutParams();

                // Add new View to grid.
                addViewInLayout(newView, getChildCount(), param, true);

                // Manual mesure
                View lastView = getChildAt(getChildCount() - 2);
                Point size = getNextOffset(
                        new Rect(lastView.getLeft(), lastView.getTop(), lastView.getRight(), lastView.getBottom()), 1);
                int left = lastView.getLeft() + size.x;
                int top = lastView.getTop() + size.y;

                // Height is unbounded and width is exactly the column width, the same constraints
                // a grid cell gets.
                int heightMeasureSpec = ViewGroup.getChildMeasureSpec(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                        0, param.height);
                int widthMeasureSpec = ViewGroup.getChildMeasureSpec(MeasureSpec.makeMeasureSpec(_columnWidth, MeasureSpec.EXACTLY), 0,
                        param.width);
                newView.measure(widthMeasureSpec, heightMeasureSpec);

                int childWidth = newView.getMeasuredWidth();
                int childHeight = newView.getMeasuredHeight();

                // Determine Horizontal offset
                int absoluteGravity;
                if (VERSION.SDK_INT >= VERSION_CODES.ICE_CREAM_SANDWICH) {
                    absoluteGravity = Gravity.getAbsoluteGravity(getGravity(), this.layoutDirection());
                } else {
                    absoluteGravity = getGravity();
                }
                // Matches GridView's in-cell alignment, so the view does not jump when the real
                // layout takes over. Example: column 200 and child 160 centred gives left + 20.
                switch (absoluteGravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
                    case Gravity.LEFT:
                        break;
                    case Gravity.CENTER_HORIZONTAL:
                        left = left + (_columnWidth - childWidth) / 2;
                        break;
                    case Gravity.RIGHT:
                        left = left + _columnWidth - childWidth;
                        break;
                }

                // Layout
                newView.layout(left, top, left + childWidth, top + childHeight);

                // update childCount
                forceLayout();
            }

            // Saving the child count lets removeViews detect whether a relayout has already run.
            // The flag makes the next layoutChildren discard the hand-placed views.
            _afterRefresh = true;
            _childCount = getChildCount();

            // Animate position to newPosition
            for (int i = 0; i < getChildCount(); i++) {

                // suppress view.
                if (containsPosition(getFirstVisiblePosition() + i, positions)) {
                    // Only the last child gets this grid as listener, so onAnimationEnd runs once
                    // per batch. When the last child is neither removed nor shifted, it gets a
                    // still translation carrying the listener.
                    animateFadePosition(getChildAt(i), i == getChildCount() - 1 ? this : null);
                } else if (shifts[getFirstVisiblePosition() + i] >= 1) {

                    // The view slides back onto the slot of the child `shift` indices earlier.
                    // getEndOffset clamps that index at 0.
                    animateMoveToNewPosition(
                            getChildAt(i),
                            new Point(0, 0),
                            getEndOffset(getChildAt(i), i, shifts[getFirstVisiblePosition() + i]),
                            i == getChildCount() - 1 ? this : null);
                } else if (i == getChildCount() - 1) {
                    animateMoveToNewPosition(getChildAt(i), new Point(0, 0), new Point(0, 0), this);
                }
            }
        }
    }

    /**
     * Determines the column width and the padding between columns.
     * <p>
     * This method is called by {@link #animateAllRemoveItems(int...)} before
     * measuring the added views.
     * </p>
     * 
     * @param availableSpace Size of parent
     * @return Returns true if the available space specified in
     *         <code>availableSpace</code> is less than the space requested
     *         by the columns and their spacing.
     */
    private boolean determineColumns(int availableSpace) {
        int requestedWidth = requestedHorizontalSpacing();

        int stretchMode = getStretchMode();
        int requestedColumnWidth = requestedColumnWidth();
        int numColumns = getNumColumns();
        boolean didNotInitiallyFit = false;
        if (stretchMode == GridView.NO_STRETCH) {
            // Just measure
            _columnWidth = requestedColumnWidth;
            _horizontalSpacing = requestedWidth;
        } else {
            // Space left after the requested columns and gaps; negative when they do not fit.
            // Example: availableSpace 1000, 3 columns of 300, spacing 20 gives 1000-900-40 = 60.
            int spaceLeftOver = availableSpace - numColumns * requestedColumnWidth - (numColumns - 1)
                    * requestedWidth;

            if (spaceLeftOver < 0) {
                didNotInitiallyFit = true;
            }

            switch (stretchMode) {
                case GridView.STRETCH_SPACING:
                    _columnWidth = requestedColumnWidth;
                    if (numColumns > 1) {
                        _horizontalSpacing = requestedWidth + spaceLeftOver / (numColumns - 1);
                    } else {
                        _horizontalSpacing = requestedWidth + spaceLeftOver;
                    }
                    break;

                case GridView.STRETCH_COLUMN_WIDTH:
                    // Example: 60 extra over 3 columns makes each column 20 wider. Integer
                    // division drops the remainder.
                    _columnWidth = requestedColumnWidth + spaceLeftOver / numColumns;
                    _horizontalSpacing = requestedWidth;
                    break;

                case GridView.STRETCH_SPACING_UNIFORM:
                    _columnWidth = requestedColumnWidth;
                    if (numColumns > 1) {
                        // Uniform mode spreads the extra space over numColumns+1 gaps, counting
                        // both outer edges. Example: 60 extra with 3 columns adds 15 to the
                        // spacing.
                        _horizontalSpacing = requestedWidth + spaceLeftOver / (numColumns + 1);
                    } else {
                        _horizontalSpacing = requestedWidth + spaceLeftOver;
                    }
                    break;

                default:
                    break;
            }
        }

        return didNotInitiallyFit;
    }

    /**
     * Return the layout direction for a view.
     * 
     * @return the layout direction, or 0 (left to right) before API 17.
     * @see android.view.View#getLayoutDirection()
     */
    @SuppressLint("NewApi")
    public int layoutDirection() {
        // default value.
        int layoutDirection = 0;

        if (VERSION.SDK_INT >= VERSION_CODES.JELLY_BEAN_MR1) {
            layoutDirection = super.getLayoutDirection();
        }
        return layoutDirection;
    }

    /**
     * Describes how the child views are positioned. Defaults to GRAVITY_START.
     * 
     * @return See {@link Gravity}
     * @see android.widget.GridView#getGravity()
     */
    @Override
    @SuppressLint("NewApi")
    public int getGravity() {
        if (VERSION.SDK_INT >= VERSION_CODES.JELLY_BEAN) {
            return super.getGravity();
        } else {
            return _gravity;
        }
    }

    /**
     * Describes how the child views are positioned. Defaults to GRAVITY_START. If
     * this is changed, this method call {@link #invalidate()} and
     * {@link #requestLayout()}.
     * 
     * @param gravity See {@link Gravity}
     * @see android.widget.GridView#setGravity(int)
     */
    @Override
    public void setGravity(int gravity) {
        // The field is kept for API levels below 16, where GridView has no getter for gravity.
        if (_gravity != gravity) {
            _gravity = gravity;
        }

        super.setGravity(gravity);
    }

    /**
     * Defines the default horizontal padding between columns.
     * 
     * @param horizontalSpacing Padding between columns, in pixels
     * @see android.widget.GridView#setHorizontalSpacing(int)
     */
    @Override
    public void setHorizontalSpacing(int horizontalSpacing) {
        if (horizontalSpacing != _requestedHorizontalSpacing) {
            _requestedHorizontalSpacing = horizontalSpacing;
        }

        super.setHorizontalSpacing(horizontalSpacing);
    }

    /**
     * Get the requested horizontal padding between columns.
     * 
     * @return Padding between columns, in pixels
     * @see android.widget.GridView#getRequestedHorizontalSpacing()
     */
    @SuppressLint("NewApi")
    public int requestedHorizontalSpacing() {
        // Below API 16 the value stored by setHorizontalSpacing is used, because the GridView
        // getter is missing.
        int requestedHorizontalSpacing = _requestedHorizontalSpacing;

        if (VERSION.SDK_INT >= VERSION_CODES.JELLY_BEAN) {
            requestedHorizontalSpacing = getRequestedHorizontalSpacing();
        }

        return requestedHorizontalSpacing;
    }

    @Override
    public void setColumnWidth(int columnWidth) {
        if (columnWidth != _requestedColumnWidth) {
            _requestedColumnWidth = columnWidth;
        }

        super.setColumnWidth(columnWidth);
    }

    /**
     * Get the requested width of a column in this grid.
     * 
     * @return The requested column width in pixels.
     * @see android.widget.GridView#getRequestedColumnWidth()
     */
    @SuppressLint("NewApi")
    public int requestedColumnWidth() {
        int requestedColumnWidth = _requestedColumnWidth;

        if (VERSION.SDK_INT >= VERSION_CODES.JELLY_BEAN) {
            requestedColumnWidth = getRequestedColumnWidth();
        }

        return requestedColumnWidth;
    }

    /**
     * Hack to force layout.
     * 
     * @see android.view.ViewGroup#onLayout(boolean, int, int, int, int)
     */
    @Override
    protected void layoutChildren() {
        // Set by animateAllRemoveItems, which appends and lays out extra children by hand.
        // Dropping every child here makes the next layout rebuild them from the adapter instead of
        // keeping those hand-placed views.
        if (_afterRefresh) {
            removeAllViewsInLayout();
            _afterRefresh = false;
        }
        super.layoutChildren();
    }

    /**
     * Animate adding a view to the grid.
     * 
     * @param position the position where to add the new view.
     */
    public void addViewAtPosition(int position) {
        _positionToDelete = -1;

        // Reuses the first recycled view without removing it from the list, unlike addViews.
        // Throws when the list is empty.
        View newView = _recycledViews.get(0);

        // Get new View from recycler
        newView = ((AFAnimatedGridAdapter) getAdapter()).getViewRecycled(position, newView, this);

        // Add new View to grid.
        addViewInLayout(newView, position, newView.getLayoutParams());

        // Fade the view at this position.
        animateFadePosition(getChildAt(position), this);
        // We move the next visible views.
        for (int i = position + 1; i < getChildCount(); i++) {
            if (i == getChildCount() - 1) {
                animateMoveToNewPosition(getChildAt(i), new Point(0, 0), getNextOffset(getChildAt(i), i), this);
            } else {
                animateMoveToNewPosition(getChildAt(i), new Point(0, 0), getNextOffset(getChildAt(i), i));
            }
        }
    }

    // ********************************************
    // METHODS USED TO ANIMATE ADDING ACTION
    // ********************************************

    /**
     * Show a pop's animation on new items added to the grid. <br>
     * The visible views are moved to make room for the new items; if the first
     * position is not visible the views are added directly.
     * 
     * @param positions the position where to add the views.
     */
    public void animateAddViewsAtPositions(int... positions) {
        if (positions.length > 0) {
            _positionToDelete = -1;

            // We get all positions from adapter.
            this._positionsToAdd = positions;

            int firstPosition = positions[0];
            for (int i = 0; i < positions.length; i++) {
                if (firstPosition > positions[i])
                    firstPosition = positions[i];
            }

            // We calculate the shift for each view.
            int[] shifts = new int[getAdapter().getCount() + positions.length];
            for (int i = 0; i < positions.length; i++) {
                for (int j = 0; j < shifts.length; j++) {
                    if (j >= positions[i]) {
                        shifts[j] = shifts[j] + 1;
                    }
                }
            }

            // We move only the view wich are visible on grid.
            // If the grid has no child or the first position is not visible,
            // the views are added directly.
            if (getChildCount() > 0 && firstPosition >= getFirstVisiblePosition()
                    && firstPosition < getFirstVisiblePosition() + getChildCount()) {

                // We get the old view position.
                for (int currentPosition = firstPosition; currentPosition < shifts.length; currentPosition++) {
                    if (currentPosition >= getFirstVisiblePosition()
                            && currentPosition < getFirstVisiblePosition() + getChildCount()) {
                        View currentView = getChildAt(currentPosition - getFirstVisiblePosition());
                        // As in removal, only the last visible child reports the animation end
                        // back to this grid.
                        if (currentPosition - getFirstVisiblePosition() == getChildCount() - 1) {
                            animateMoveToNewPosition(
                                    currentView,
                                    new Point(0, 0),
                                    getNextOffset(
                                            new Rect(currentView.getLeft(), currentView.getTop(), currentView.getRight(),
                                                    currentView.getBottom()), shifts[currentPosition]), this);
                        } else {
                            animateMoveToNewPosition(
                                    currentView,
                                    new Point(0, 0),
                                    getNextOffset(
                                            new Rect(currentView.getLeft(), currentView.getTop(), currentView.getRight(),
                                                    currentView.getBottom()), shifts[currentPosition]));
                        }
                    }
                }
            } else {
                addViews();
            }
        }
    }

    // ********************************************
    // OTHER METHODS.
    // ********************************************
    /**
     * Returns <code>true</code> if the element is in the list, such as
     * <code>indexOf</code> would be different from -1.
     * 
     * @param position value is searched in the list.
     * @param values list.
     * @return <code>true</code> if the position is in the values, <code>false</code>
     *         else.
     */
    public boolean containsPosition(int position, int[] values) {

        boolean result = false;

        // Stops at the first match. The else branch never turns a found result back to false,
        // because the loop has already ended.
        for (int i = 0; i < values.length && !result; i++) {

            if (values[i] == position) {
                result = true;
            } else {
                result = false;
            }
        }

        return result;
    }

    /**
     * Animation to fade the position views.
     */
    public void animateFadePosition(View oldView, AnimationListener listener) {
        // Create the animation
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f); // Change alpha from fully visible to invisible
        alphaAnimation.setInterpolator(new AccelerateInterpolator());
        alphaAnimation.setDuration(450);
        alphaAnimation.setFillAfter(true);
        alphaAnimation.setAnimationListener(listener);

        if (oldView != null) {
            oldView.clearAnimation();
            oldView.startAnimation(alphaAnimation);
        }
    }

    /**
     * Animation to make the position views appear.
     */
    public void animateFadeOutPosition(View newView, AnimationListener listener) {
        // Create the animation
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f); // Change alpha from invisible to fully visible
        alphaAnimation.setInterpolator(new AccelerateInterpolator());
        alphaAnimation.setDuration(400);
        alphaAnimation.setFillAfter(true);
        alphaAnimation.setAnimationListener(listener);

        // Start animation on the position.
        if (newView != null) {
            newView.clearAnimation();
            newView.startAnimation(alphaAnimation);
        }
    }

    /**
     * Return the old position relative to the first element of the grid on view
     * selected.
     * 
     * @param view the view selected
     * @return the old position relative the first view
     */
    public Point getOldOffset(View view) {
        int xOffset = view.getLeft() - this.getLeft();
        int yOffset = view.getTop() - this.getTop();
        return new Point(xOffset, yOffset);
    }

    /**
     * Return the size of a view.
     * 
     * @param view
     * @return a point of x and y is the width and height
     */
    public Point getSize(View view) {
        int width = view.getWidth();
        int height = view.getHeight();
        return new Point(width, height);
    }

    /**
     * Return the difference between the position in the grid currently and the position of view in the grid selected on the delete.
     * 
     * @param view the view to compare the spaces with the previous position of the view in the grid.
     * @param position position from wich to take new position
     * @return the end offset
     */
    public Point getEndOffset(View view, int position) {
        Point oldOffset = getOldOffset(getChildAt(position));
        Point newOffset = getOldOffset(getChildAt(position - 1));

        int xDiff = newOffset.x - oldOffset.x;
        int yDiff = newOffset.y - oldOffset.y;

        return new Point(xDiff, yDiff);
    }

    /**
     * Return the difference between the position in the grid currently and the position of view in the grid selected on the delete.
     * 
     * @param view the view to compare the spaces with the previous position of the view in the grid.
     * @param position position from wich to take new position
     * @param column the number of positions the view moves back
     * @return the end offset
     */
    public Point getEndOffset(View view, int position, int column) {
        Point oldOffset = getOldOffset(getChildAt(position));
        // Clamped so a shift larger than the index aims at the first visible child instead of
        // going out of range.
        int index = Math.max((position - column), 0);
        Point newOffset = getOldOffset(getChildAt(index));

        int xDiff = newOffset.x - oldOffset.x;
        int yDiff = newOffset.y - oldOffset.y;

        return new Point(xDiff, yDiff);
    }

    /**
     * Return the next position of the view selected.
     * 
     * @param view the view to get the next position in the grid
     * @return get the next position of the view selected after adding elements
     */
    @SuppressLint("NewApi")
    public Point getNextOffset(View view, int position) {

        int verticalSpacing;
        int horizontalSpacing;
        // Below API 16 the fields are used. _verticalSpacing is never assigned here, so it stays
        // 0.
        if (VERSION.SDK_INT >= VERSION_CODES.JELLY_BEAN) {
            verticalSpacing = getVerticalSpacing();
            horizontalSpacing = getHorizontalSpacing();
        } else {
            verticalSpacing = _verticalSpacing;
            horizontalSpacing = _horizontalSpacing;
        }

        Point oldOffset = getOldOffset(getChildAt(position));
        Point size = getSize(getChildAt(position));

        // Test the next position.
        Point newPosition = new Point(size.x + horizontalSpacing, 0); // On suppose
        // que ils sont
        // côte à çôte
        // sur x
        if (oldOffset.x + size.x * 2 + horizontalSpacing > getRight()) {
            // L'élément sera sur une nouvelle ligne
            newPosition.x = -oldOffset.x; // Repars sur la gauche de l'écran
            newPosition.y = size.y + verticalSpacing; // Descend sur y
        }
        return newPosition;
    }

    /**
     * Return the next position of the view selected.
     * 
     * @param rect the view to get the next position in the grid
     * @param position position it selected
     * @return get the next position of the view selected after adding elements
     */
    @SuppressLint("NewApi")
    public Point getNextOffset(Rect rect, int position) {
        int verticalSpacing;
        int horizontalSpacing;
        if (VERSION.SDK_INT >= VERSION_CODES.JELLY_BEAN) {
            verticalSpacing = getVerticalSpacing();
            horizontalSpacing = getHorizontalSpacing();
        } else {
            verticalSpacing = _verticalSpacing;
            horizontalSpacing = _horizontalSpacing;
        }

        // Test the next position.
        Point newPosition = new Point(rect.width() + horizontalSpacing, 0); // On suppose
        // que ils sont
        // côte à çôte
        // sur x
        if (rect.left + rect.width() * 2 + horizontalSpacing > getRight()) {
            // L'élément sera sur une nouvelle ligne
            newPosition.x = -rect.left; // Repars sur la gauche de l'écran
            newPosition.y = rect.height() + verticalSpacing; // Descend sur y
        }

        // Moving n cells forward repeats the one-step offset from each intermediate cell and adds
        // the results up. Example: cells 100 wide, spacing 10, no wrap, n=3 gives x = 330.
        if (position > 1) {
            Rect nextRect = new Rect(rect.left + newPosition.x, rect.top + newPosition.y, rect.left + newPosition.x
                    + rect.width(), rect.top + newPosition.y + rect.height());
            Point newPositioning = getNextOffset(nextRect, position - 1);

            newPosition.x += newPositioning.x;
            newPosition.y += newPositioning.y;
        }

        return newPosition;
    }

    /**
     * Return the previous position of the view selected.
     * 
     * @param view the view to get the previous position in the grid
     * @return get the previous position of the view selected after removing elements
     */
    @SuppressLint("NewApi")
    public Point getPreviousOffset(View view, int position) {
        int verticalSpacing;
        int horizontalSpacing;
        if (VERSION.SDK_INT >= VERSION_CODES.JELLY_BEAN) {
            verticalSpacing = getVerticalSpacing();
            horizontalSpacing = getHorizontalSpacing();
        } else {
            verticalSpacing = _verticalSpacing;
            horizontalSpacing = _horizontalSpacing;
        }

        Point oldOffset = getOldOffset(getChildAt(position));
        Point size = getSize(getChildAt(position));

        // Test the previous position.
        Point newPosition = new Point(-size.x - horizontalSpacing, 0); // On suppose
        // que ils sont
        // côte à çôte
        // sur x
        if (oldOffset.x + newPosition.x < getLeft()) {
            // L'élément sera sur une nouvelle ligne
            newPosition.x = getRight() - newPosition.x; // Repars sur le fin de
            // l'écran
            newPosition.y = size.y + verticalSpacing; // Descend sur y
        }
        return newPosition;
    }

    /**
     * Return the previous position of the view selected.
     * 
     * @param rect the view to get the previous position in the grid
     * @param position position it selected
     * @return get the previous position of the view selected after removing elements
     */
    @SuppressLint("NewApi")
    public Point getPreviousOffset(Rect rect, int position) {
        int verticalSpacing;
        int horizontalSpacing;
        if (VERSION.SDK_INT >= VERSION_CODES.JELLY_BEAN) {
            verticalSpacing = getVerticalSpacing();
            horizontalSpacing = getHorizontalSpacing();
        } else {
            verticalSpacing = _verticalSpacing;
            horizontalSpacing = _horizontalSpacing;
        }

        // Test the previous position.
        Point newPosition = new Point(-rect.width() - horizontalSpacing, 0); // On suppose que ils
        // sont côte à çôte
        // sur x
        if (rect.left + newPosition.x < getLeft()) {
            // L'élément sera sur une nouvelle ligne
            newPosition.x = getRight() - newPosition.x; // Repars sur le fin de l'écran
            newPosition.y = -rect.height() - verticalSpacing; // Monte sur y
        }

        // Same accumulation as getNextOffset, stepping backward one cell at a time.
        if (position > 1) {
            Rect nextRect = new Rect(rect.left + newPosition.x, rect.top + newPosition.y, rect.left + newPosition.x
                    + rect.width(), rect.top + newPosition.y + rect.height());
            Point newPositioning = getPreviousOffset(nextRect, position - 1);

            newPosition.x += newPositioning.x;
            newPosition.y += newPositioning.y;
        }

        return newPosition;
    }

    /**
     * Allows to move all visible items when edit mode started.
     */
    private void animateMoveAllItems() {
        for (int i = 0; i < getChildCount(); i++) {
            View oldView = getChildAt(i);
            oldView.setActivated(true);
        }
    }

    /**
     * Get the maximum number of columns of the grid.
     * 
     * @return Returns the max column count.
     */
    public int getColumnMax() {
        if (this.getChildAt(0) != null) {
            // Integer division of the grid width by the first child's width. A child of width 0
            // would throw.
            return this.getWidth() / this.getChildAt(0).getWidth();
        } else {
            return 1;
        }
    }

    /**
     * Get the number of columns of the grid.
     * 
     * @return return the current column count.
     */
    public int getColumnCount() {
        return Math.min(getAdapter().getCount(), getColumnMax());
    }

    /**
     * Get the number of rows of the grid.
     * 
     * @return return the current row count.
     */
    public int getRowCount() {
        // Adds one row even when the count divides exactly. Example: 8 items in 4 columns gives 3.
        return (int) (Math.floor(getAdapter().getCount() / getColumnMax()) + 1);
    }

    /**
     * Get the position from a view.
     * <p>
     * When you use animation for moving one view to another position, you use this method to know where the view is
     * currently located in the gridview.
     * </p>
     * 
     * @param viewPosition is the old position of one view.
     * @return If the newPosition is changed, you will receive the new position.
     */
    public int currentViewAtPosition(int viewPosition) {
        int result = viewPosition;

        // Reverse lookup: returns the key whose stored value equals the given position, or the
        // position itself when none does.
        for (int i = 0; i < _newPositions.size(); i++) {

            if (_newPositions.valueAt(i) == result) {
                result = _newPositions.keyAt(i);
                break;
            }
        }
        return result;
    }

    /**
     * Cancel all animations.
     */
    private void cancelAnimations() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.clearAnimation();
        }
    }

    /**
     * Translate the view with old and a new position.
     * 
     * @param view
     * @param offSet old offset
     * @param endOffset is the new position
     */
    public void animateMoveToNewPosition(final View view, Point offSet, Point endOffset) {
        AnimationSet set = new AnimationSet(true);
        Animation animation = this.createTranslateAnimation(offSet, endOffset);
        set.addAnimation(animation);

        view.clearAnimation();
        view.startAnimation(set);
    }

    /**
     * Translate the view with old and a new position.
     * 
     * @param view the view to animate
     * @param offSet old offset
     * @param endOffset is the new position
     * @param listener the listener notified by the animation
     */
    public void animateMoveToNewPosition(final View view, Point offSet, Point endOffset, AnimationListener listener) {
        Animation animation = this.createTranslateAnimation(offSet, endOffset);
        animation.setAnimationListener(listener);

        view.clearAnimation();
        view.startAnimation(animation);
    }

    /**
     * Create a translation animation between the offSet and endOffset coordinates.
     * 
     * @param offSet old offset
     * @param endOffset is the new position
     * @return the translation animation
     */
    public TranslateAnimation createTranslateAnimation(Point offSet, Point endOffset) {
        TranslateAnimation translate = new TranslateAnimation(TranslateAnimation.ABSOLUTE, offSet.x,
                TranslateAnimation.ABSOLUTE, endOffset.x, TranslateAnimation.ABSOLUTE, offSet.y,
                TranslateAnimation.ABSOLUTE, endOffset.y);
        translate.setDuration(500);
        translate.setFillAfter(true);
        translate.setInterpolator(new AccelerateDecelerateInterpolator());

        return translate;
    }

    /**
     * Creates a fast, endlessly repeating small rotation of the view.
     */
    public Animation createFastRotateAnimation() {
        // Rotates ±2° about the view centre, reversing every 60 ms without end, until it is
        // cleared.
        Animation fastRotate = new RotateAnimation(-2, 2, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        fastRotate.setRepeatMode(Animation.REVERSE);
        fastRotate.setRepeatCount(Animation.INFINITE);
        fastRotate.setDuration(60);
        fastRotate.setInterpolator(new AccelerateDecelerateInterpolator());

        return fastRotate;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    /**
     * Runs when the last animated child of a remove or add sequence finishes; only that child
     * carries this grid as listener. Clearing the listener first keeps a restarted or reused
     * animation from firing this handler a second time.
     */
    @Override
    public void onAnimationEnd(Animation animation) {

        if (getAdapter() instanceof AFAnimatedGridAdapter) {
            animation.setAnimationListener(null);

            // A single tapped item is pending deletion. Its view is kept in _recycledViews so a
            // later cancel can put it back through addViews().
            if (_positionToDelete >= 0) {

                ((AFAnimatedGridAdapter) getAdapter()).deleteTamporarily(_positionToDelete);

                // The position is absolute in the adapter; subtracting the first visible position
                // turns it into a child index. This must run before removeViewInLayout, which
                // shifts later children down by one.
                _recycledViews.add(getChildAt(_positionToDelete - getFirstVisiblePosition()));

                // We remove the view to grid.
                removeViewInLayout(getChildAt(_positionToDelete - getFirstVisiblePosition()));
            }

            // Order matters: views marked for deletion go first, then the leftover translate and
            // fade animations are cleared so the survivors snap to their laid-out places, and only
            // then are cancelled views put back.
            removeViews();
            cancelAnimations();

            addViews();

            if (_isInEditMode) {
                ((BaseAdapter) getAdapter()).notifyDataSetChanged();
                animateMoveAllItems();
            } else {
                invalidate();
            }

            if (_componentListener != null) {
                _componentListener.onGridAnimationEnded();
            }
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    /**
     * We add the views from the positions list
     */
    private void addViews() {
        // Each position is re-added only when it falls inside the visible window. Every add takes
        // the first recycled view and drops it, so the list must hold at least one view per
        // visible position; get(0) on an empty list throws.
        if (_positionsToAdd != null) {
            for (int i = 0; i < _positionsToAdd.length; i++) {
                if (_positionsToAdd[i] >= getFirstVisiblePosition()
                        && _positionsToAdd[i] < getFirstVisiblePosition() + getChildCount()) {

                    // We get the view in Recycled list.
                    View newView = _recycledViews.get(0);
                    // Get new View from recycler
                    newView = ((AFAnimatedGridAdapter) getAdapter()).getViewRecycled(_positionsToAdd[i], newView, this);

                    // Add new View to grid.
                    addViewInLayout(newView, _positionsToAdd[i] - getFirstVisiblePosition(), getChildAt(0)
                            .getLayoutParams());
                    animateFadeOutPosition(getChildAt(_positionsToAdd[i] - getFirstVisiblePosition()), null);

                    _recycledViews.remove(0);
                }
            }
            // Cleared even when some positions were not visible, so later animation ends do not
            // add them.
            _positionsToAdd = null;
        }
    }

    /**
     * We remove the view with the positions list
     */
    private void removeViews() {
        if (_positionsToDelete != null) {

            // Removal only runs once the child count matches the count saved after the extra views
            // were appended (or none was saved, -1). A mismatch means a layout pass has not
            // settled yet, so the pending positions are kept for a later call.
            if (_childCount == -1 || _childCount == getChildCount()) {

                for (int i = 0; i < _positionsToDelete.length; i++) {
                    if (_positionsToDelete[i] >= getFirstVisiblePosition()
                            && _positionsToDelete[i] < getFirstVisiblePosition() + getChildCount()) {

                        // We remove the view to grid.
                        removeViewInLayout(getChildAt(_positionsToDelete[i] - getFirstVisiblePosition()));
                    }
                }

                // Reset both markers so the next animation end does not remove the same positions
                // again.
                _positionsToDelete = null;
                _childCount = -1;
                ((BaseAdapter) getAdapter()).notifyDataSetChanged();
            }
        }
    }

    public boolean isCheckedEditMode() {
        return _isCheckedEditMode;
    }

    public void setCheckedEditMode(boolean isCheckedEditMode) {
        this._isCheckedEditMode = isCheckedEditMode;
    }

    /**
     * Returns if all items are selected.
     * 
     * @return true if every item selected. Return false if no items currently exists or if just one or more aren't
     *         currently selected.
     */
    public boolean isAllItemSelected() {
        if (getAdapter() instanceof AFAnimatedGridAdapter) {
            return ((AFAnimatedGridAdapter) getAdapter()).isAllItemSelected();
        }
        return false;
    }

    @Override
    public boolean isInEditMode() {
        return _isInEditMode;
    }

    /**
     * Set a {@link OnGridAnimatedListener} to the grid.
     * 
     * @param listener
     *            the component listener.
     */
    @SuppressWarnings("hiding")
    public void setOnGridAnimatedListener(OnGridAnimatedListener listener) {
        _componentListener = listener;
    }

    /**
     * Allows all items to be selected.
     * <p>
     * This code invokes <code>launchEditMode(0)</code> && <code>selectAllItems()</code> methods.
     * </p>
     */
    public void selectAllItems() {
        if (getAdapter() instanceof AFAnimatedGridAdapter) {

            if (!_isInEditMode) {
                launchEditMode(0);
            }

            if (_isCheckedEditMode) {
                ((AFAnimatedGridAdapter) getAdapter()).selectAllItems();
            }

            if (_componentListener != null) {
                _componentListener.onItemClicked(0);
            }
        }
    }

    /**
     * Interface providing method for add listeners to allow the component to
     * signal some events.
     */
    public interface OnGridAnimatedListener {

        /**
         * Signal that the edit mode state has changed.
         * 
         * @param editMode state of the edit mode.
         */
        void onEditModeStateChanged(boolean editMode);

        /**
         * Signal that the grid's animation has ended.
         */
        void onGridAnimationEnded();

        /**
         * Signal that an item has been clicked.
         * 
         * @param position clicked item position.
         */
        void onItemClicked(int position);

    }
}

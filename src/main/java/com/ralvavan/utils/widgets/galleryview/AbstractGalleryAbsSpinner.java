/*
 * Base for a gallery-style AdapterView over a SpinnerAdapter. It owns the adapter and its data
 * observer, sizes itself from the selected item's view plus padding, and leaves placing the
 * children to a subclass's layout(delta, animate). Selection changes go through setSelection and
 * setSelectionInt, which block layout requests while layout runs so that child changes made there
 * do not schedule another pass. A RecycleBin keyed by adapter position holds views between passes.
 * The selected row id and position are written to a Parcel, and on restore they become a pending
 * sync that the next measure handles through handleDataChanged. Selection, count and sync fields
 * live in the superclass and are reached through the getm and setm accessors.
 */
package com.ralvavan.utils.widgets.galleryview;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.SpinnerAdapter;

/**
 * Abstract gallery view spinner
 */
public abstract class AbstractGalleryAbsSpinner extends AbstractGalleryAdapterView<SpinnerAdapter> {

    private SpinnerAdapter _adapter;

    private int _heightMeasureSpec;

    private int _widthMeasureSpec;

    /**
     * While true, requestLayout does nothing; setSelectionInt and onMeasure set it only around
     * their own work and clear it afterwards.
     */
    private boolean _blockLayoutRequests;

    private boolean _requestLayoutCalled = false;

    /**
     * The four selection paddings are minimums: on each side onMeasure uses whichever is larger,
     * this value or the view's own padding.
     */
    private int _selectionLeftPadding = 0;

    private int _selectionTopPadding = 0;

    private int _selectionRightPadding = 0;

    private int _selectionBottomPadding = 0;

    /**
     * Its fields are rewritten at the start of every onMeasure, so values in a Rect passed to
     * setSpinnerPadding last only until the next measure.
     */
    private Rect _spinnerPadding = new Rect();

    /**
     * Set only through setSelectedView and read by getmSelectedView; getSelectedView works out the
     * selected child from positions instead.
     */
    private View _selectedView = null;

    private RecycleBin _recycler = new RecycleBin();

    private DataSetObserver _dataSetObserver;

    private Interpolator _interpolator;

    /**
     * Created on first use by pointToPosition and reused so that each hit test does not allocate.
     */
    private Rect _touchFrame;

    public AbstractGalleryAbsSpinner(Context context) {
        super(context);
        initAbsSpinner();
    }

    public AbstractGalleryAbsSpinner(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AbstractGalleryAbsSpinner(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        initAbsSpinner();
    }

    /**
     * Common code for different constructor flavors
     */
    private void initAbsSpinner() {
        setFocusable(true);
        setWillNotDraw(false);
    }

    /**
     * The Adapter is used to provide the data which backs this Spinner.
     * 
     * @return The data backing this Spinner.
     */
    @Override
    public SpinnerAdapter getAdapter() {
        return getmAdapter();
    }

    /**
     * Sets the adapter and selects its first item, if any.
     * 
     * @param adapter
     */
    @Override
    public void setAdapter(SpinnerAdapter adapter) {
        if (getmAdapter() != null) {
            // The old adapter must stop notifying this view before it is replaced, and its
            // children are dropped.
            getmAdapter().unregisterDataSetObserver(_dataSetObserver);
            resetList();
        }

        setmAdapter(adapter);

        // Position -1 and row id Long.MIN_VALUE mark that no item was selected before this
        // adapter.
        setmOldSelectedPosition(-1);
        setmOldSelectedRowId(Long.MIN_VALUE);

        if (getmAdapter() != null) {
            // The old count is recorded before the new count is read from the adapter.
            setmOldItemCount(getmItemCount());
            setmItemCount(getmAdapter().getCount());
            checkFocus();

            _dataSetObserver = new AdapterDataSetObserver();
            getmAdapter().registerDataSetObserver(_dataSetObserver);

            // A nonempty adapter starts with its first item selected, an empty one with -1.
            int position = getmItemCount() > 0 ? 0 : -1;

            setSelectedPositionInt(position);
            setNextSelectedPositionInt(position);

            if (getmItemCount() == 0) {
                // Nothing selected
                checkSelectionChanged();
            }

        } else {
            // With no adapter, children and selection are cleared before the selection change is
            // reported.
            checkFocus();
            resetList();
            // Nothing selected
            checkSelectionChanged();
        }

        // Every path ends in one layout request, so the children are rebuilt for the new adapter
        // unless layout requests are blocked.
        requestLayout();
    }

    @Override
    public boolean isBlockLayoutRequests() {
        return _blockLayoutRequests;
    }

    @Override
    public void setBlockLayoutRequests(boolean blockLayoutRequests) {
        _blockLayoutRequests = blockLayoutRequests;
    }

    public int getSelectionLeftPadding() {
        return _selectionLeftPadding;
    }

    public void setSelectionLeftPadding(int _selectionLeftPadding) {
        this._selectionLeftPadding = _selectionLeftPadding;
    }

    public int getSelectionTopPadding() {
        return _selectionTopPadding;
    }

    public void setSelectionTopPadding(int _selectionTopPadding) {
        this._selectionTopPadding = _selectionTopPadding;
    }

    public int getSelectionRightPadding() {
        return _selectionRightPadding;
    }

    public void setSelectionRightPadding(int _selectionRightPadding) {
        this._selectionRightPadding = _selectionRightPadding;
    }

    public int getSelectionBottomPadding() {
        return _selectionBottomPadding;
    }

    public void setSelectionBottomPadding(int _selectionBottomPadding) {
        this._selectionBottomPadding = _selectionBottomPadding;
    }

    public Rect getSpinnerPadding() {
        return _spinnerPadding;
    }

    public void setSpinnerPadding(Rect _spinnerPadding) {
        this._spinnerPadding = _spinnerPadding;
    }

    public View getmSelectedView() {
        return _selectedView;
    }

    public Interpolator getInterpolator() {
        return _interpolator;
    }

    public void setInterpolator(Interpolator interpolator) {
        this._interpolator = interpolator;
    }

    public RecycleBin getRecycler() {
        return _recycler;
    }

    public void setRecycler(RecycleBin recycler) {
        this._recycler = recycler;
    }

    public DataSetObserver getDataSetObserver() {
        return _dataSetObserver;
    }

    public void setDataSetObserver(DataSetObserver dataSetObservervr) {
        this._dataSetObserver = dataSetObservervr;
    }

    public Rect getTouchFrame() {
        return _touchFrame;
    }

    public void setTouchFrame(Rect touchFrame) {
        this._touchFrame = touchFrame;
    }

    /**
     * Clear out all children from the list
     */
    void resetList() {
        // Clearing the data-changed and sync flags drops any sync set up by
        // onRestoreInstanceState; removeAllViewsInLayout removes the children without requesting a
        // layout, and invalidate redraws the empty view.
        setmDataChanged(false);
        setmNeedSync(false);

        removeAllViewsInLayout();
        setmOldSelectedPosition(-1);
        setmOldSelectedRowId(Long.MIN_VALUE);

        setSelectedPositionInt(-1);
        setNextSelectedPositionInt(-1);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize;
        int heightSize;

        // Example: padding left 4 and selection left padding 10 gives 10.
        _spinnerPadding.left = getPaddingLeft() > _selectionLeftPadding ? getPaddingLeft()
                : _selectionLeftPadding;
        _spinnerPadding.top = getPaddingTop() > _selectionTopPadding ? getPaddingTop()
                : _selectionTopPadding;
        _spinnerPadding.right = getPaddingRight() > _selectionRightPadding ? getPaddingRight()
                : _selectionRightPadding;
        _spinnerPadding.bottom = getPaddingBottom() > _selectionBottomPadding ? getPaddingBottom()
                : _selectionBottomPadding;

        // Pending data changes are handled first, so the selected position read next matches the
        // current data.
        if (ismDataChanged()) {
            handleDataChanged();
        }

        int preferredHeight = 0;
        int preferredWidth = 0;
        boolean needsMeasuring = true;

        int selectedPosition = getSelectedItemPosition();
        if (selectedPosition >= 0 && getmAdapter() != null) {
            // Try looking in the recycler. (Maybe we were measured once
            // already)
            View view = _recycler.get(selectedPosition);
            if (view == null) {
                // Make a new one
                view = getmAdapter().getView(selectedPosition, null, this);
            }

            if (view != null) {

                // get removed the view from the recycler, so it is put back under the selected
                // position; a later measure then finds it there instead of asking the adapter
                // again.
                _recycler.put(selectedPosition, view);
            }

            if (view != null) {
                // measureChild reads the child's layout params, so a view without any gets the
                // defaults; blocking requests stops that setLayoutParams call from requesting
                // another layout of this view while it is being measured.
                if (view.getLayoutParams() == null) {
                    setBlockLayoutRequests(true);
                    view.setLayoutParams(generateDefaultLayoutParams());
                    setBlockLayoutRequests(false);
                }
                measureChild(view, widthMeasureSpec, heightMeasureSpec);

                // Example: a child measured 100 high with top padding 5 and bottom padding 5 gives
                // 110.
                preferredHeight = getChildHeight(view) + _spinnerPadding.top
                        + _spinnerPadding.bottom;
                preferredWidth = getChildWidth(view) + _spinnerPadding.left
                        + _spinnerPadding.right;

                needsMeasuring = false;
            }
        }

        if (needsMeasuring) {
            // No views -- just use padding
            preferredHeight = _spinnerPadding.top + _spinnerPadding.bottom;
            // Width falls back to the side padding only in UNSPECIFIED mode; otherwise it stays 0
            // here until the suggested minimum and resolveSize apply.
            if (widthMode == MeasureSpec.UNSPECIFIED) {
                preferredWidth = _spinnerPadding.left + _spinnerPadding.right;
            }
        }

        preferredHeight = Math.max(preferredHeight, getSuggestedMinimumHeight());
        preferredWidth = Math.max(preferredWidth, getSuggestedMinimumWidth());

        // resolveSize takes the spec size for EXACTLY, the smaller of preferred and spec size for
        // AT_MOST, and the preferred size for UNSPECIFIED; for example, preferred 110 under
        // AT_MOST 80 gives 80.
        heightSize = resolveSize(preferredHeight, heightMeasureSpec);
        widthSize = resolveSize(preferredWidth, widthMeasureSpec);

        setMeasuredDimension(widthSize, heightSize);

        // The last specs are kept so they can be read through getHeightMeasureSpec and
        // getWidthMeasureSpec.
        setHeightMeasureSpec(heightMeasureSpec);
        setWidthMeasureSpec(widthMeasureSpec);
    }

    /**
     * onMeasure reads child size only through getChildHeight and getChildWidth; being
     * package-private, both can be overridden by subclasses in this package.
     */
    int getChildHeight(View child) {
        return child.getMeasuredHeight();
    }

    int getChildWidth(View child) {
        return child.getMeasuredWidth();
    }

    /**
     * onMeasure uses these for a selected view that has no layout params: full width, with the
     * height wrapped to the content.
     */
    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        /*
         * Default to a static size
         */
        return new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
    }

    /**
     * Puts all current children in the recycler, keyed by their adapter position
     */
    void recycleAllViews() {
        // Children stay attached and are only recorded as well, each under first position plus
        // child index; for example, child 2 with first position 5 goes under 7.
        final int childCount = getChildCount();
        final RecycleBin recycleBin = _recycler;
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            recycleBin.put(getmFirstPosition() + i, child);
        }
    }

    /**
     * Set up and place the child views
     * 
     * @param delta
     *            An offset from the current reference view to add to the
     *            current selected position to get the new selected position.
     * @param animate
     *            Whether to smoothly animate the child views from their old
     *            positions to their new ones
     */
    abstract void layout(int delta, boolean animate);

    /**
     * Returns the stored item count, which setAdapter sets from the adapter, rather than asking
     * the adapter again.
     */
    @Override
    public int getCount() {
        return getmItemCount();
    }

    /**
     * Maps a point to a position in the list.
     * 
     * @param x
     *            X in local coordinate
     * @param y
     *            Y in local coordinate
     * @return The position of the item which contains the specified point, or
     *         -1 if the point does not intersect an item.
     */
    public int pointToPosition(int x, int y) {
        Rect frame = _touchFrame;
        if (frame == null) {
            _touchFrame = new Rect();
            frame = _touchFrame;
        }

        final int count = getChildCount();
        // Walking from the last child to the first means that where children overlap, the later
        // child in child order gets the hit; only VISIBLE children are tested.
        for (int i = count - 1; i >= 0; i--) {
            final View child = getChildAt(i);
            if (child.getVisibility() == View.VISIBLE) {
                child.getHitRect(frame);
                if (frame.contains(x, y)) {
                    return getmFirstPosition() + i;
                }
            }
        }
        return -1;
    }

    /**
     * Carries the selected row id and position through saved state; writeToParcel and the Parcel
     * constructor must write and read the long and then the int in the same order.
     */
    static class SavedState extends BaseSavedState {
        private long _selectedId;
        private int _position;

        /**
         * Constructor called from {@link AbstractGalleryAbsSpinner#onSaveInstanceState()}
         */
        SavedState (Parcelable superState) {
            super(superState);
        }

        /**
         * Constructor called from {@link #CREATOR}
         */
        private SavedState(Parcel in) {
            super(in);
            _selectedId = in.readLong();
            _position = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeLong(_selectedId);
            out.writeInt(_position);
        }

        @Override
        public String toString() {
            return "AbsSpinner.SavedState{"
                    + Integer.toHexString(System.identityHashCode(this))
                    + " _selectedId=" + _selectedId
                    + " position=" + _position + "}";
        }

        /**
         * Parcelable needs this static CREATOR to rebuild the state from a Parcel.
         */
        public static final Parcelable.Creator<SavedState> CREATOR
                = new Parcelable.Creator<SavedState>() {
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState ss = new SavedState(superState);

        ss._selectedId = getSelectedItemId();
        // A negative id means there is no valid selection, and the position is then stored as -1.
        if (ss._selectedId >= 0) {
            ss._position = getSelectedItemPosition();
        } else {
            ss._position = -1;
        }

        return ss;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // The cast expects the state that onSaveInstanceState produced.
        SavedState ss = (SavedState) state;

        super.onRestoreInstanceState(ss.getSuperState());

        // A valid saved id becomes a pending sync: the data-changed and need-sync flags are set
        // with the saved row id, the saved position and sync mode 0. The requested layout then
        // runs onMeasure, which calls handleDataChanged while the data-changed flag is set.
        if (ss._selectedId >= 0) {
            setmDataChanged(true);
            setmNeedSync(true);
            setmSyncRowId(ss._selectedId);
            setmSyncPosition(ss._position);
            setmSyncMode(0);
            requestLayout();
        }
    }

    /**
     * Views keyed by adapter position: get hands out a view and removes it, peek leaves it in
     * place, and clear removes every stored view from this spinner as a detached view before
     * emptying the map.
     */
    class RecycleBin {
        private final SparseArray<View> _scrapHeap = new SparseArray<>();

        public void put(int position, View v) {
            _scrapHeap.put(position, v);
        }

        View get(int position) {
            View result = _scrapHeap.get(position);
            if (result != null) {
                _scrapHeap.delete(position);
            }
            return result;
        }

        View peek(int position) {
            return _scrapHeap.get(position);
        }

        void clear() {
            final SparseArray<View> scrapHeap = _scrapHeap;
            final int count = scrapHeap.size();
            for (int i = 0; i < count; i++) {
                final View view = scrapHeap.valueAt(i);
                if (view != null) {
                    removeDetachedView(view, true);
                }
            }
            scrapHeap.clear();
        }
    }

    void setSelectionInt(int position, boolean animate) {
        // Compares with the old selected position, but the delta is measured from the current one.
        // Example: selected 3 and requested 7 gives delta 4, which goes to layout while layout
        // requests are blocked.
        if (position != getmOldSelectedPosition()) {
            setBlockLayoutRequests(true);
            int delta = position - getmSelectedPosition();
            setNextSelectedPositionInt(position);
            layout(delta, animate);
            setBlockLayoutRequests(false);
        }
    }

    public void setSelection(int position, boolean animate) {
        // Animate only if requested position is already on screen somewhere
        boolean shouldAnimate = animate && getmFirstPosition() <= position
                && position <= getmFirstPosition() + getChildCount() - 1;
        setSelectionInt(position, shouldAnimate);
    }

    @Override
    public View getSelectedView() {
        if (getmItemCount() > 0 && getmSelectedPosition() >= 0) {
            // The selected child is found by its offset from the first position; for example,
            // selected 12 with first 10 is child 2, and getChildAt returns null when that offset
            // falls outside the children.
            return getChildAt(getmSelectedPosition() - getmFirstPosition());
        } else {
            return null;
        }
    }

    public void setSelectedView(View view) {
        _selectedView = view;
    }

    /**
     * Ignores layout requests while they are blocked
     */
    @Override
    public void requestLayout() {
        // Requests that are not blocked are marked in _requestLayoutCalled before being passed on.
        if (!isBlockLayoutRequests()) {
            _requestLayoutCalled = true;
            super.requestLayout();
        }
    }

    public SpinnerAdapter getmAdapter() {
        return _adapter;
    }

    public void setmAdapter(SpinnerAdapter adapter) {
        this._adapter = adapter;
    }

    public int getHeightMeasureSpec() {
        return _heightMeasureSpec;
    }

    public void setHeightMeasureSpec(int _heightMeasureSpec) {
        this._heightMeasureSpec = _heightMeasureSpec;
    }

    public int getWidthMeasureSpec() {
        return _widthMeasureSpec;
    }

    public void setWidthMeasureSpec(int _widthMeasureSpec) {
        this._widthMeasureSpec = _widthMeasureSpec;
    }

}

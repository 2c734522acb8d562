/*
 * Keeps the selection bookkeeping of an adapter-backed view group. Each selection is stored twice:
 * the next selection, which the public getters report, and the current one. checkSelectionChanged
 * compares the current one with the last reported pair so that onSelectionChanged runs once per
 * change. AdapterDataSetObserver, once registered on an adapter, records the new item count and
 * marks the data as changed. handleDataChanged, called later during layout, then clamps the
 * selection into the new range. The sync fields let a position be pinned and restored after a
 * change.
 */
package com.ralvavan.utils.widgets.galleryview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;

/**
 * Base of the gallery views: a view group showing the items of an adapter, with one selected item.
 * Its state is reached through getm and setm accessors by the subclasses.
 */
public abstract class AbstractGalleryAdapterView<T extends Adapter> extends ViewGroup {

    public static final int INVALID_POSITION = -1;
    /**
     * Row id used for positions outside the adapter.
     */
    public static final long INVALID_ROW_ID = Long.MIN_VALUE;

    /**
     * Adapter position of the first laid-out child; getLastVisiblePosition assumes the children
     * run on from it without gaps.
     */
    private int _firstPosition = 0;
    private int _itemCount;
    private int _oldItemCount;
    private int _selectedPosition = INVALID_POSITION;
    private long _selectedRowId = INVALID_ROW_ID;
    private int _nextSelectedPosition = INVALID_POSITION;
    private long _nextSelectedRowId = INVALID_ROW_ID;
    /**
     * Last pair reported through onSelectionChanged.
     */
    private int _oldSelectedPosition = INVALID_POSITION;
    private long _oldSelectedRowId = INVALID_ROW_ID;
    /**
     * When set, handleDataChanged restores _syncPosition instead of the next selection.
     */
    private boolean _needSync = false;
    private boolean _dataChanged;
    private long _syncRowId = INVALID_ROW_ID;
    private int _syncPosition;
    /**
     * In mode 0, every valid next selection also becomes the sync target while a sync is pending.
     */
    private int _syncMode;

    public AbstractGalleryAdapterView(Context context) {
        super(context);
    }

    public AbstractGalleryAdapterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AbstractGalleryAdapterView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public abstract T getAdapter();

    public abstract void setAdapter(T adapter);

    public abstract View getSelectedView();

    public abstract boolean isBlockLayoutRequests();

    public abstract void setBlockLayoutRequests(boolean blockLayoutRequests);

    /**
     * Called when the selection settles on a new item.
     */
    protected void onSelectionChanged(int position) {
    }

    public int getCount() {
        return _itemCount;
    }

    public int getSelectedItemPosition() {
        // Reports the next selection, which can run ahead of the current one until layout settles
        // it.
        return _nextSelectedPosition;
    }

    public long getSelectedItemId() {
        return _nextSelectedRowId;
    }

    public Object getSelectedItem() {
        T adapter = getAdapter();
        int selection = getSelectedItemPosition();
        // Null with no adapter, an empty one or no selection.
        if (adapter != null && adapter.getCount() > 0 && selection >= 0) {
            return adapter.getItem(selection);
        }
        return null;
    }

    public int getFirstVisiblePosition() {
        return _firstPosition;
    }

    public int getLastVisiblePosition() {
        // With no children this gives _firstPosition - 1.
        return _firstPosition + getChildCount() - 1;
    }

    protected void setSelectedPositionInt(int position) {
        _selectedPosition = position;
        // The row id is looked up at once, so any position outside the adapter, INVALID_POSITION
        // included, stores INVALID_ROW_ID.
        _selectedRowId = getItemIdAtPosition(position);
    }

    protected void setNextSelectedPositionInt(int position) {
        _nextSelectedPosition = position;
        _nextSelectedRowId = getItemIdAtPosition(position);
        // A pending mode-0 sync follows the newest valid selection, so handleDataChanged restores
        // it rather than an older one.
        if (_needSync && _syncMode == 0 && position >= 0) {
            _syncPosition = position;
            _syncRowId = _nextSelectedRowId;
        }
    }

    public long getItemIdAtPosition(int position) {
        T adapter = getAdapter();
        return (adapter == null || position < 0 || position >= adapter.getCount()) ? INVALID_ROW_ID : adapter.getItemId(position);
    }

    /**
     * The view can take the focus only while its adapter has items.
     */
    void checkFocus() {
        T adapter = getAdapter();
        boolean empty = adapter == null || adapter.getCount() == 0;
        setFocusableInTouchMode(!empty);
        setFocusable(!empty);
    }

    /**
     * Tells of a selection change since the last call.
     */
    void checkSelectionChanged() {
        // Ids are compared as well, so a different item now at the same position also counts as a
        // change.
        if (_selectedPosition != _oldSelectedPosition || _selectedRowId != _oldSelectedRowId) {
            _oldSelectedPosition = _selectedPosition;
            _oldSelectedRowId = _selectedRowId;
            onSelectionChanged(_selectedPosition);
        }
    }

    /**
     * Takes in the new item count after a change of the adapter's data, keeping the selection on
     * an item that still exists.
     */
    void handleDataChanged() {
        int count = _itemCount;
        // Example: selection 7 and the data shrinks to 5 items; the position is clamped to 4 and
        // both selections move there. A negative selection becomes 0.
        if (count > 0) {
            int position = _needSync ? _syncPosition : _nextSelectedPosition;
            // A sync is used once, whatever the outcome.
            _needSync = false;
            position = Math.max(0, Math.min(count - 1, position));
            setNextSelectedPositionInt(position);
            setSelectedPositionInt(position);
        } else {
            // With no items the reported pair is reset as well, so checkSelectionChanged below
            // finds no difference and onSelectionChanged is not called.
            _oldSelectedPosition = INVALID_POSITION;
            _oldSelectedRowId = INVALID_ROW_ID;
            setNextSelectedPositionInt(INVALID_POSITION);
            setSelectedPositionInt(INVALID_POSITION);
            _needSync = false;
        }
        checkSelectionChanged();
    }

    /**
     * Follows the changes of the adapter's data.
     */
    class AdapterDataSetObserver extends DataSetObserver {

        @Override
        public void onChanged() {
            _dataChanged = true;
            // Only the count is taken here; the selection is clamped later, when handleDataChanged
            // runs during layout.
            _oldItemCount = _itemCount;
            T adapter = getAdapter();
            _itemCount = adapter == null ? 0 : adapter.getCount();
            checkFocus();
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            _dataChanged = true;
            _oldItemCount = _itemCount;
            // Invalidation drops both selections at once and cancels any sync, and the count
            // becomes 0 whatever the adapter holds.
            _itemCount = 0;
            _selectedPosition = INVALID_POSITION;
            _selectedRowId = INVALID_ROW_ID;
            _nextSelectedPosition = INVALID_POSITION;
            _nextSelectedRowId = INVALID_ROW_ID;
            _needSync = false;
            checkFocus();
            requestLayout();
        }
    }

    // accessors of the state

    public int getmFirstPosition() {
        return _firstPosition;
    }

    /**
     * These setters write the fields directly, without the row-id lookups and sync rules of
     * setSelectedPositionInt and setNextSelectedPositionInt.
     */
    public void setmFirstPosition(int firstPosition) {
        _firstPosition = firstPosition;
    }

    public int getmItemCount() {
        return _itemCount;
    }

    public void setmItemCount(int itemCount) {
        _itemCount = itemCount;
    }

    public void setmOldItemCount(int oldItemCount) {
        _oldItemCount = oldItemCount;
    }

    public int getmSelectedPosition() {
        return _selectedPosition;
    }

    public int getmNextSelectedPosition() {
        return _nextSelectedPosition;
    }

    public int getmOldSelectedPosition() {
        return _oldSelectedPosition;
    }

    public void setmOldSelectedPosition(int oldSelectedPosition) {
        _oldSelectedPosition = oldSelectedPosition;
    }

    public void setmOldSelectedRowId(long oldSelectedRowId) {
        _oldSelectedRowId = oldSelectedRowId;
    }

    public void setmNeedSync(boolean needSync) {
        _needSync = needSync;
    }

    public boolean ismDataChanged() {
        return _dataChanged;
    }

    public void setmDataChanged(boolean dataChanged) {
        _dataChanged = dataChanged;
    }

    public void setmSyncRowId(long syncRowId) {
        _syncRowId = syncRowId;
    }

    public void setmSyncPosition(int syncPosition) {
        _syncPosition = syncPosition;
    }

    public void setmSyncMode(int syncMode) {
        _syncMode = syncMode;
    }
}

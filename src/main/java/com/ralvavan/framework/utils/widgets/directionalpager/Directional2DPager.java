/*
 * Builds a two-dimensional pager out of nested DirectionalPagers: this pager moves between
 * columns, and each column is a vertical DirectionalPager whose cells are that column's rows.
 * setAdapter wraps the caller's Adapter2D in a ColumnAdapter. Each column pager it inflates gets a
 * RowAdapter that forwards to the Adapter2D with its column index, plus a bin shared by all those
 * column pagers. Settings held in the _children fields reach new column pagers through
 * applyConfigurationToChild and existing ones through the setters. Column and row events are
 * merged into OnCellChange2DListener calls that carry both indices.
 */
package com.ralvavan.framework.utils.widgets.directionalpager;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import com.ralvavan.framework.R;

public class Directional2DPager extends DirectionalPager implements DirectionalPager.OnCellChangeListener {

    /**
     * The caller's data source; while it is null, the column adapter reports no columns.
     */
    protected Adapter2D _adapter;
    protected OnCellChange2DListener _listener2d;
    protected float _childrenCellsRatio = 1;
    protected int _childrenCellSpacing = 0;
    protected boolean _childrenEnableSnap = true;
    /**
     * Copies the snap default when the object is built, so it starts true; later changes to
     * _childrenEnableSnap do not change it.
     */
    protected boolean _childrenEnableCentering = _childrenEnableSnap;
    protected boolean _childrenEnableSimpleSwipe = false;
    protected boolean _childrenDisableOverscrollOnOrientationAxis = false;
    protected boolean _childrenDisableOverscrollOnOtherAxis = true;
    protected boolean _childrenEnableScrollbars = true;
    protected boolean _childrenEnableFadingEdge = true;

    /**
     * One instance serves every column pager, finding the column by looking the reporting pager up
     * in _displayedViews.
     */
    protected RowListener _sharedRowListener;

    public Directional2DPager(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // This pager's RecycleBin, whose recyclable views the children setters below also update.
        _recycleBin = new RecycleBin();
        _sharedRowListener = new RowListener();
        // ViewGroups skip their own drawing by default; this turns drawing back on for this pager.
        setWillNotDraw(false);
    }

    public Directional2DPager(Context context) {
        this(context, null);
    }

    public Directional2DPager(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * must be called when we instantiate a new recycled/inflated pager for the first time
     */
    public void applyConfigurationToChild(DirectionalPager pager) {
        // ColumnAdapter.getView calls this only for a newly inflated pager; every column pager is
        // forced to vertical orientation with the current scrollbar and fading-edge flags.
        pager.setOrientation(Orientation.VERTICAL, _childrenEnableScrollbars, _childrenEnableFadingEdge);
        pager.setCellRatio(_childrenCellsRatio);
        pager.setCellSpacing(_childrenCellSpacing);
        pager.enableCentering(_childrenEnableCentering);
        pager.enableSnap(_childrenEnableSnap);
        pager.enableSimpleSwipe(_childrenEnableSimpleSwipe);
        pager.enableOverscroll(!_childrenDisableOverscrollOnOrientationAxis, !_childrenDisableOverscrollOnOtherAxis);
        pager.setLayoutDirectionCompat(getLayoutDirectionCompat());
        pager.setVelocity(_velocity);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        throw new UnsupportedOperationException("Can't set a 1D adapter on a 2D pager");
    }

    public void setAdapter(Adapter2D adapter) {
        // When an adapter is replaced, the old one's observer is removed, displayed cells are
        // recycled, views are removed without requesting layout, and the displayed map is cleared,
        // so no column from the old adapter stays on screen.
        if (_adapter != null) {
            _adapter.unregisterDataSetObserver(_observer);
            recycleDisplayedCells();
            removeAllViewsInLayout();
            _displayedViews.clear();
        }
        _adapter = adapter;
        if (this._adapter != null) {
            _adapter.registerDataSetObserver(_observer);
        }
        // A new ColumnAdapter is installed even when adapter is null. Its getCount reports no
        // columns while _adapter is null.
        super.setAdapter(new ColumnAdapter(getContext()));
    }

    /**
     * Not supported. To set a listener, call <code>setOnCellChange2DListener</code>
     */
    @Override
    public void setOnCellChangeListener(OnCellChangeListener listener) {
        throw new UnsupportedOperationException("Can't set a 1D listener on a 2D pager");
    }

    /**
     * Each call installs a new ColumnListener on the base pager, which relays column events; a
     * null listener just makes the relays do nothing.
     */
    public void setOnCellChange2DListener(OnCellChange2DListener listener) {
        _listener2d = listener;
        super.setOnCellChangeListener(new ColumnListener());
    }

    /**
     * Implementation of <code>OnCellChangeListener</code> used to pass column changes to the 2D listener,
     * along with the current row of the displayed column pager
     */
    class ColumnListener implements OnCellChangeListener {
        @Override
        public void onCellSelected(int cell, View v, DirectionalPager pager) {
            // The event's cell is a column index, and the displayed pager for it supplies the
            // current row; if that column has no displayed pager, nothing is reported.
            DirectionalPager child = (DirectionalPager) _displayedViews.get(cell);
            if (_listener2d != null && child != null) {
                _listener2d.onCellSelected(cell, child._currentCell, v);
            }
        }

        @Override
        public void onCellCentered(int cell, View v, DirectionalPager pager) {
            DirectionalPager child = (DirectionalPager) _displayedViews.get(cell);
            if (_listener2d != null && child != null) {
                _listener2d.onCellCentered(cell, child._currentCell, v);
            }
        }
    }

    class RowListener implements OnCellChangeListener {
        @Override
        public void onCellSelected(int cell, View v, DirectionalPager pager) {
            // indexOfValue gives the pager's slot in _displayedViews, and keyAt turns it into the
            // column: with displayed columns 4, 5 and 6, the pager in slot 1 is column 5. A pager
            // no longer displayed gives -1 and is ignored.
            int col = _displayedViews.indexOfValue(pager);
            if (_listener2d != null && col != -1) {
                _listener2d.onCellSelected(_displayedViews.keyAt(col), cell, v);
            }
        }

        @Override
        public void onCellCentered(int cell, View v, DirectionalPager pager) {
            int col = _displayedViews.indexOfValue(pager);
            if (_listener2d != null && col != -1) {
                _listener2d.onCellCentered(_displayedViews.keyAt(col), cell, v);
            }
        }
    }

    /**
     * Usable directly as a row pager's listener: the event is relayed only when the pager is the
     * one displayed at the current column, which becomes the column index.
     */
    @Override
    public void onCellCentered(int cell, View v, DirectionalPager pager) {
        if (_listener2d != null && pager == _displayedViews.get(_currentCell))
            _listener2d.onCellCentered(_currentCell, cell, v);
    }

    @Override
    public void onCellSelected(int cell, View v, DirectionalPager pager) {
        if (_listener2d != null && pager == _displayedViews.get(_currentCell))
            _listener2d.onCellSelected(_currentCell, cell, v);
    }

    /**
     * gets the currently configured cell ratio for children
     */
    public float getChildrenCellRatio() {
        return _childrenCellsRatio;
    }

    /**
     * sets the cell ratio for every displayed row, as well as newly displayed rows
     */
    public void setChildrenCellRatio(float ratio) {
        // ColumnAdapter.getView configures only newly inflated pagers, so both displayed pagers
        // and those waiting in the recycle bin are updated here; new ones pick up the stored
        // value.
        _childrenCellsRatio = ratio;
        for (int i = 0; i < _displayedViews.size(); ++i)
            ((DirectionalPager) _displayedViews.valueAt(i)).setCellRatio(ratio);
        for (View v : _recycleBin._recyclable)
            ((DirectionalPager) v).setCellRatio(ratio);
    }

    /**
     * sets the amount of space between two cells on all rows (displayed and newly displayed)
     */
    public void setChildrenCellSpacing(int space) {
        _childrenCellSpacing = space;
        for (int i = 0; i < _displayedViews.size(); ++i)
            ((DirectionalPager) _displayedViews.valueAt(i)).setCellSpacing(space);
        for (View v : _recycleBin._recyclable)
            ((DirectionalPager) v).setCellSpacing(space);
    }

    /**
     * enable snap on all rows (displayed and newly displayed)
     */
    public void enableChildrenSnap(boolean enable) {
        _childrenEnableSnap = enable;
        for (int i = 0; i < _displayedViews.size(); ++i)
            ((DirectionalPager) _displayedViews.valueAt(i)).enableSnap(enable);
        for (View v : _recycleBin._recyclable)
            ((DirectionalPager) v).enableSnap(enable);
    }

    /**
     * enable centering on all rows (displayed and newly displayed)
     */
    public void enableChildrenCentering(boolean enable) {
        _childrenEnableCentering = enable;
        for (int i = 0; i < _displayedViews.size(); ++i)
            ((DirectionalPager) _displayedViews.valueAt(i)).enableCentering(enable);
        for (View v : _recycleBin._recyclable)
            ((DirectionalPager) v).enableCentering(enable);
    }

    /**
     * enable overscroll on all rows (displayed and newly displayed)
     */
    public void enableChildrenOverscroll(boolean enableOnOrientationAxis, boolean enableOnOtherAxis) {
        // Stored as disable flags, which applyConfigurationToChild inverts back into enable flags.
        _childrenDisableOverscrollOnOrientationAxis = !enableOnOrientationAxis;
        _childrenDisableOverscrollOnOtherAxis = !enableOnOtherAxis;
        for (int i = 0; i < _displayedViews.size(); ++i)
            ((DirectionalPager) _displayedViews.valueAt(i)).enableOverscroll(enableOnOrientationAxis, enableOnOtherAxis);
        for (View v : _recycleBin._recyclable)
            ((DirectionalPager) v).enableOverscroll(enableOnOrientationAxis, enableOnOtherAxis);
    }

    /**
     * enables simple swipes for all rows (displayed and newly displayed)
     */
    public void enableChildrenSimpleSwipe(boolean enable) {
        _childrenEnableSimpleSwipe = enable;
        for (int i = 0; i < _displayedViews.size(); ++i)
            ((DirectionalPager) _displayedViews.valueAt(i)).enableSimpleSwipe(enable);
        for (View v : _recycleBin._recyclable)
            ((DirectionalPager) v).enableSimpleSwipe(enable);
    }

    /**
     * enables or disable scrollbar and faded edges on all rows (displayed and newly displayed)
     */
    public void enableChildrenFeatures(boolean enableScrollbars, boolean enableFadingEdge) {
        _childrenEnableScrollbars = enableScrollbars;
        _childrenEnableFadingEdge = enableFadingEdge;

        for (int i = 0; i < _displayedViews.size(); ++i) {
            DirectionalPager v = (DirectionalPager) _displayedViews.valueAt(i);
            // Each pager keeps its own orientation; only scrollbars and fading edges change.
            v.setOrientation(v._orientation, enableScrollbars, enableFadingEdge);
        }
        for (View v : _recycleBin._recyclable) {
            DirectionalPager p = (DirectionalPager) v;
            p.setOrientation(p._orientation, enableScrollbars, enableFadingEdge);
        }
    }

    public void scrollTo2DPosition(int column, int row){
        // The column pager is looked up right after the outer scroll; if none is displayed for
        // that index at that point, the row is not applied.
        scrollToPosition(column);
        final DirectionalPager c = (DirectionalPager) _displayedViews.get(column);
        if (c != null){
            c.scrollToPosition(row);
        }
    }

    public void smoothScrollTo2DPostion(final int article, final int page){

        // The column pager is looked up only when the callback passed to
        // smoothScrollToPositionWithCallback runs, then scrolled smoothly to the row; article and
        // page are the column and row.
        smoothScrollToPositionWithCallback(article, new Runnable() {
            @Override
            public void run() {
                final DirectionalPager c = (DirectionalPager) _displayedViews.get(article);
                if (c != null) {
                    c.smoothScrollToPosition(page);
                }
            }
        });
    }

    /**
     * The inner adapter which backs the pager
     */
    protected class ColumnAdapter extends BaseAdapter {
        Context _context;
        /**
         * One bin per ColumnAdapter, shared by every column pager it inflates, so row views can be
         * reused across columns; setAdapter builds a new ColumnAdapter, and so a new bin, on each
         * call.
         */
        RecycleBin _sharedBin;

        ColumnAdapter(Context ctx){
            _context = ctx;
            _sharedBin = new RecycleBin();
        }

        @Override
        public int getCount() {
            return _adapter == null ? 0 : _adapter.getColumnCount();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A non-null convertView is taken to be a pager built here earlier, so its RowAdapter,
            // bin, settings and listener are kept and only the column changes.
            DirectionalPager pager = (DirectionalPager) convertView;
            if (pager == null) {
                // With attachToRoot false, the view gets layout params from this pager but is not
                // added to it here.
                pager = (DirectionalPager) LayoutInflater.from(_context).inflate(R.layout.directionpager_with_scrollbars, Directional2DPager.this, false);
                pager.setRecycleBin(_sharedBin);
                pager.setAdapter(new RowAdapter());
                applyConfigurationToChild(pager);
                pager.setOnCellChangeListener(_sharedRowListener);
            }
            ((RowAdapter)pager.getAdapter()).reconfigureForColumn(position);
            // Reset after switching columns, so a reused pager starts at the first row of its new
            // column rather than at the row it showed before.
            pager.setSelection(0);

            return pager;
        }
    }

    /**
     * Used as adapter to feed every column directional pager
     * It reference and call the main Adapter2D to fill the cells
     */
    protected class RowAdapter extends BaseAdapter {

        int _col = 0;

        @Override
        public int getCount() {
            // Reads _adapter on each call, so counts follow the current adapter.
            return _adapter.getRowCount(_col);
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // convertView may come from the shared bin and so from another column;
            // Adapter2D.getView gets the column explicitly and must rebind the view.
            return _adapter.getView(_col, position, convertView, parent);
        }

        void reconfigureForColumn(int col) {
            _col = col;
        }
    }

    /**
     * Interface to be implemented by objects which can adapt a data matrix to display cell in
     * the 2D pager
     */
    public interface Adapter2D {
        public abstract int getColumnCount();
        /**
         * Row counts may differ from column to column.
         */
        public abstract int getRowCount(int column);
        public abstract View getView(int column, int row, View convertView, ViewGroup parent);
        public void registerDataSetObserver(DataSetObserver observer);
        public void unregisterDataSetObserver(DataSetObserver observer);
        public void notifyDataSetChanged();
    }

    /**
     * Simple base class implementation for registering/unregistering/notifying observers
     */
    public static abstract class BaseAdapter2D implements Adapter2D {
        /**
         * DataSetObservable does the bookkeeping; notifyDataSetChanged calls onChanged on every
         * registered observer, including the one the pager registers in setAdapter.
         */
        private final DataSetObservable _dataSetObservable = new DataSetObservable();

        public void registerDataSetObserver(DataSetObserver observer) {
            _dataSetObservable.registerObserver(observer);
        }

        public void unregisterDataSetObserver(DataSetObserver observer) {
            _dataSetObservable.unregisterObserver(observer);
        }

        public void notifyDataSetChanged() {
            _dataSetObservable.notifyChanged();
        }
    }

    /**
     * Interface to be implemented by objects who wants to listen to cell/column swiping
     */
    public interface OnCellChange2DListener {
        public void onCellSelected(int column, int row, View v);
        public void onCellCentered(int column, int row, View v);
    }
}

/*
 * Frame view that inflates a layout holding a RecyclerView and wires it to a
 * GenericRecyclerAdapter backed by a SortedList. Subclasses supply the sorted list and the view
 * holder factory. They can also replace the layout, layout manager, span lookup and layout params
 * through protected hooks. Adding and removing items goes to the adapter, and most of those
 * methods then call checkAndSetEmptyList so a subclass can react to the new item count.
 */
package com.ralvavan.dp.reader.widget.recyclerview;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v7.util.SortedList;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.ralvavan.dp.reader.R;

import java.util.List;

public abstract class GenericListView<T extends GenericItem> extends FrameLayout {
    protected RecyclerView _recyclerView;
    protected RecyclerView.LayoutManager _layoutManager;
    protected GenericRecyclerAdapter _genericAdapter;

    public GenericListView(Context context) {
        this(context, null);
    }

    public GenericListView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public GenericListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        buildUI();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public GenericListView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        buildUI();
    }

    /**
     * Runs from the constructors, so every hook it calls runs before any subclass field
     * initializer and overrides must not rely on their own fields. The layout manager is set
     * before setSpanSizeLookup so an override can configure it, and the adapter is built last from
     * the two abstract factories.
     */
    protected void buildUI() {
        LayoutInflater.from(getContext()).inflate(getCustomLayoutResource(), this, true);
        // The inflated layout must contain a view with the id recycler_view, since the result is
        // used without a null check.
        _recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        _recyclerView.setHasFixedSize(recyclerviewHasFixSize());

        //layout manager
        _layoutManager = buildLayoutManager();
        _recyclerView.setLayoutManager(_layoutManager);

        setSpanSizeLookup();

        // Specify an adapter
        _genericAdapter = new GenericRecyclerAdapter(initRecyclerViewSortedList(), initRecyclerViewAdapterFactory());
        _recyclerView.setAdapter(_genericAdapter);

        buildRecyclerViewLayoutParams();
    }

    protected int getCustomLayoutResource() {
        return R.layout.view_generic_list;
    }

    protected RecyclerView.LayoutManager buildLayoutManager() {
        return new LinearLayoutManager(getContext()) {
            @Override
            public boolean supportsPredictiveItemAnimations() {
                return false;
            }
        };
    }

    protected void setSpanSizeLookup() {
    }

    protected void buildRecyclerViewLayoutParams() {

    }

    protected void checkAndSetEmptyList() {

    }

    /**
     * Detaches the layout manager and the adapter. resume reattaches the same instances, so the
     * items in the adapter's sorted list are kept across the pause.
     */
    public void pause() {
        _recyclerView.setLayoutManager(null);
        _recyclerView.setAdapter(null);
    }

    public void resume() {
        _recyclerView.setLayoutManager(_layoutManager);
        _recyclerView.setAdapter(_genericAdapter);
    }

    public void addAllItems(List<T> list) {
        ((GenericRecyclerAdapter<T>) _genericAdapter).addAllItems(list);
        checkAndSetEmptyList();
    }

    public void removeAllItems(List<T> list) {
        ((GenericRecyclerAdapter<T>) _genericAdapter).removeAllItems(list);
    }

    public void addItem(T t) {
        ((GenericRecyclerAdapter<T>) _genericAdapter).addItem(t);
        checkAndSetEmptyList();
    }

    public void removeItem(T t) {
        ((GenericRecyclerAdapter<T>) _genericAdapter).removeItem(t);
        checkAndSetEmptyList();
    }

    public void updateItem(T t) {
        ((GenericRecyclerAdapter<T>) _genericAdapter).updateItem(t);
    }

    public void removeItem(View view) {
        // Maps the row view to its layout position and removes the entry at that index from the
        // sorted list.
        int position = _recyclerView.getChildLayoutPosition(view);
        _genericAdapter.removeItemAt(position);
        checkAndSetEmptyList();
    }

    protected boolean recyclerviewHasFixSize() {
        return true;
    }

    protected abstract SortedList<T> initRecyclerViewSortedList();

    protected abstract GenericRecyclerAdapter.GenericAdapterFactory initRecyclerViewAdapterFactory();
}

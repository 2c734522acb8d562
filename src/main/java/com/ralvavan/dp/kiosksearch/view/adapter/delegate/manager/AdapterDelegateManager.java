package com.ralvavan.dp.kiosksearch.view.adapter.delegate.manager;

import android.support.annotation.NonNull;
import android.support.v4.util.SparseArrayCompat;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.ralvavan.dp.kiosksearch.view.adapter.delegate.AdapterDelegate;

import java.util.List;

/**
 * A facility class for {@link android.support.v7.widget.RecyclerView.Adapter}
 * that handles the logic of view type and view holder creation.
 *
 * Each {@link AdapterDelegate} will process only a particular view type and the
 * association between view types and delegates is done via integers:
 * a way to convert a view type integer into a particular delegate is required.
 *
 * <T> is the base type of items the adapter contains
 *
 * @see AdapterDelegate
 */
public class AdapterDelegateManager<T> {
    /**
     * Map of the delegates, associate 1 view type to one delegate
     */
    private SparseArrayCompat<AdapterDelegate<T>> _delegates;

    /**
     * Default constructor
     */
    public AdapterDelegateManager() {
        _delegates = new SparseArrayCompat<>();
    }

    /**
     * Adds a new {@link AdapterDelegate} to this Manager
     *
     * @param delegate AdapterDelegate to add
     * @return Current manager
     */
    public AdapterDelegateManager<T> addDelegate(@NonNull AdapterDelegate<T> delegate) {
        // Delegates are keyed by their view type; adding a second delegate with the same type
        // replaces the first.
        _delegates.put(delegate.getViewType(), delegate);
        return this;
    }

    /**
     * Create a holder depending on the type of the item
     * @param parent    Parent view group
     * @param viewType  Type of the current view
     * @return ViewHolder of the type specifies in viewType param
     */
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // A view type with no registered delegate makes get return null and this line throw a
        // NullPointerException.
        return _delegates.get(viewType).onCreateViewHolder(parent);
    }

    /**
     * This method calls the method responsible for binding data depending on the type of the holder
     * @param items     Items for data
     * @param holder    Holder to bind
     * @param position  Position of the holder in the recyclerview
     */
    public void onBindViewHolder(List<T> items, RecyclerView.ViewHolder holder, int position) {
        _delegates.get(holder.getItemViewType()).onBindViewHolder(items, holder, position);
    }

    /**
     * Return the itemViewType that needs to be used for a holder correspond to the first matching delegate parse
     * @param items     List of items
     * @param position  Position of the item in the list
     * @return Id of the type of view (cf delegates for more info)
     */
    public int getItemViewType(@NonNull List<T> items, int position) {
        int delegatesCount = _delegates.size();
        // The SparseArrayCompat iterates in ascending view type order, not in insertion order, so
        // when several delegates handle an item, the lowest type wins.
        for (int i = 0; i < delegatesCount; i++) {
            AdapterDelegate<T> delegate = _delegates.valueAt(i);
            if (delegate.handles(items, position)) {
                return _delegates.keyAt(i);
            }
        }

        // Every item must be handled by some delegate; otherwise the adapter fails here with this
        // exception.
        throw new NullPointerException("No AdapterDelegate matches position=" + position + " in items");
    }
}

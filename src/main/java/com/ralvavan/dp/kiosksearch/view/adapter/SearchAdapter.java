/*
 * Holds the list of DisplayableItems shown by a RecyclerView. It forwards view-type lookup, holder
 * creation and binding to an AdapterDelegateManager, which each subclass fills in through
 * setDelegate. The manager is populated once, from the constructor. update then swaps the list
 * contents and lets DiffUtil compute and dispatch the change notifications.
 */
package com.ralvavan.dp.kiosksearch.view.adapter;

import android.support.v7.util.DiffUtil;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.ralvavan.dp.kiosksearch.view.adapter.delegate.manager.AdapterDelegateManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter displaying {@link DisplayableItem}s through an {@link AdapterDelegateManager}
 */
public abstract class SearchAdapter extends RecyclerView.Adapter {

    private List<DisplayableItem> _items = new ArrayList<>();
    private AdapterDelegateManager<DisplayableItem> _adapterManager = new AdapterDelegateManager<>();

    public SearchAdapter() {
        setDelegate(_adapterManager);
    }

    /**
     * Called from the base constructor, before subclass field initializers run, so subclass
     * instance fields still hold default values here.
     */
    protected abstract void setDelegate(AdapterDelegateManager<DisplayableItem> delegateManager);

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        return _adapterManager.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        _adapterManager.onBindViewHolder(_items, holder, position);
    }

    @Override
    public int getItemCount() {
        return _items.size();
    }

    @Override
    public int getItemViewType(final int position) {
        return _adapterManager.getItemViewType(_items, position);
    }

    public void setItems(List<DisplayableItem> items) {
        // Replaces the list reference without any change notification; later update calls clear
        // and refill this same list object.
        _items = items;
    }

    /**
     * Update adapter items with the one given as parameter
     * <p>
     * Use {@link android.support.v7.util.DiffUtil} to update items list
     *
     * @param newItems New items list
     */
    public void update(final List<DisplayableItem> newItems) {
        final DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new DiffUtil.Callback() {
            @Override
            public int getOldListSize() {
                return _items.size();
            }

            @Override
            public int getNewListSize() {
                return newItems.size();
            }

            @Override
            public boolean areItemsTheSame(final int oldItemPosition, final int newItemPosition) {
                // Items count as the same entry when their getItemId strings are equal; content
                // equality below relies on each item type's equals.
                return _items.get(oldItemPosition).getItemId().equals(newItems.get(newItemPosition).getItemId());
            }

            @Override
            public boolean areContentsTheSame(final int oldItemPosition, final int newItemPosition) {
                return _items.get(oldItemPosition).equals(newItems.get(newItemPosition));
            }
        });

        // The diff must be computed while _items still holds the old contents, because the
        // callback reads it; dispatching after the refill keeps notifications consistent with
        // getItemCount.
        _items.clear();
        _items.addAll(newItems);
        diffResult.dispatchUpdatesTo(this);
    }
}

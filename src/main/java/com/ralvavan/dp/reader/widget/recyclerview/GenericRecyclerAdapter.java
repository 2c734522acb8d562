/*
 * RecyclerView adapter whose rows come from a SortedList of GenericItem entries. Each entry's type
 * becomes the view type passed to the factory that creates holders. Binding hands the entry's
 * theme and data to the holder's GenericItemView. The adapter never calls notify methods itself,
 * so RecyclerView learns of changes only through the callback the SortedList was built with.
 */
package com.ralvavan.dp.reader.widget.recyclerview;

import android.support.v7.util.SortedList;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.List;

public class GenericRecyclerAdapter<T extends GenericItem> extends RecyclerView.Adapter {
    /**
     * Your data to display.
     */
    public SortedList<T> _dataset;
    /**
     * Object about create{@link RecyclerView.ViewHolder}
     */
    protected GenericAdapterFactory _factory;

    public GenericRecyclerAdapter(SortedList<T> sortedList, GenericAdapterFactory factory) {
        _dataset = sortedList;
        _factory = factory;
    }

    /**
     * Applies the theme before the data, so updateView runs after the theme has been applied.
     */
    public void onBind(GenericViewHolder holder, final int position) {
        holder.getGenericItemView().updateViewColor(_dataset.get(position).getCustomViewColor());
        holder.getGenericItemView().updateView(_dataset.get(position).getData());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return _factory.onCreateGenericViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        onBind((GenericViewHolder) holder, position);
    }

    @Override
    public int getItemViewType(int position) {
        return _dataset.get(position).getType();
    }

    public T getItemAt(int position) {
        return _dataset.get(position);
    }

    @Override
    public int getItemCount() {
        return _dataset.size();
    }

    public void addAllItems(List<T> data) {
        _dataset.addAll(data);
    }

    public void removeAllItems(List<T> data) {
        // Batching lets the sorted list report the removals as combined changes. The finally block
        // ends the batch even if a removal throws.
        _dataset.beginBatchedUpdates();

        try {
            for (T t : data) {
                _dataset.remove(t);
            }
        } finally {
            _dataset.endBatchedUpdates();
        }
    }

    public void addItem(T t) {
        _dataset.add(t);
    }

    public void removeItem(T t) {
        _dataset.remove(t);
    }

    public void removeItemAt(int position) {
        _dataset.removeItemAt(position);
    }

    /**
     * SortedList.add replaces an existing entry that the list's callback treats as the same item
     * instead of adding a second copy, and that is what turns this into an update.
     */
    public void updateItem(T t) {
        _dataset.add(t);
    }

    public interface GenericAdapterFactory {
        GenericViewHolder onCreateGenericViewHolder(ViewGroup parent, int viewType);
    }

    public static class GenericViewHolder<V extends GenericItemView> extends RecyclerView.ViewHolder {
        protected V _genericItemView;

        public GenericViewHolder(V itemView) {
            super(itemView);
            _genericItemView = itemView;
        }

        public V getGenericItemView() {
            return _genericItemView;
        }
    }
}

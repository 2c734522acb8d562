/*
 * Adapter delegate for header rows: it claims SearchHeaderItem positions and inflates
 * search_page_header. It then leaves all rendering to the inflated root view, so the holder keeps
 * no state of its own.
 */
package com.ralvavan.dp.kiosksearch.view.adapter.delegate;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralvavan.dp.kiosksearch.view.adapter.DisplayableItem;
import com.ralvavan.dp.kiosksearch.view.adapter.delegate.items.SearchHeaderItem;
import com.ralvavan.dp.kiosksearch.view.items.SearchHeaderView;
import com.ralvavan.kiosk.R;

import java.util.List;

/**
 * <p>
 * Adapter delegate that support {@link SearchHeaderItem}
 * <p>
 */
public class SearchHeaderDelegate implements AdapterDelegate<DisplayableItem> {

    @Override
    public int getViewType() {
        return R.layout.search_page_header;
    }

    @Override
    public boolean handles(final List<DisplayableItem> items, final int position) {
        return items.get(position) instanceof SearchHeaderItem;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(getViewType(), parent, false);
        return new SearchHeaderHolder(view);
    }

    /**
     * Casts the holder's root view to SearchHeaderView, so the layout root must be that class or
     * binding throws ClassCastException; the view renders the item itself through updateModel.
     */
    @Override
    public void onBindViewHolder(@NonNull final List<DisplayableItem> items, @NonNull final RecyclerView.ViewHolder holder,
                                 final int position) {
        ((SearchHeaderView) holder.itemView).updateModel((SearchHeaderItem) items.get(position));
    }

    /**
     * Exists only because RecyclerView.ViewHolder is abstract; it adds no fields and caches no
     * child views.
     */
    private class SearchHeaderHolder extends RecyclerView.ViewHolder {

        private SearchHeaderHolder(View itemView) {
            super(itemView);
        }
    }
}

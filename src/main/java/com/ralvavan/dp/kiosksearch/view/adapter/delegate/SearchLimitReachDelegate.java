/*
 * Adapter delegate for the row shown when a search limit is reached. It claims
 * SearchLimitReachItem positions, inflates search_limit_item and forwards taps to a
 * View.OnClickListener supplied at construction.
 */
package com.ralvavan.dp.kiosksearch.view.adapter.delegate;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralvavan.dp.kiosksearch.view.adapter.DisplayableItem;
import com.ralvavan.dp.kiosksearch.view.adapter.delegate.items.SearchLimitReachItem;
import com.ralvavan.kiosk.R;

import java.util.List;

/**
 * <p>
 * Adapter delegate that support {@link SearchLimitReachItem}
 *
 * @see SearchLimitReachItem
 * </p>
 */
public class SearchLimitReachDelegate implements AdapterDelegate<DisplayableItem> {

    private View.OnClickListener _listener;

    public SearchLimitReachDelegate(final View.OnClickListener listener) {
        _listener = listener;
    }

    @Override
    public int getViewType() {
        return R.layout.search_limit_item;
    }

    @Override
    public boolean handles(final List<DisplayableItem> items, final int position) {
        return items.get(position) instanceof SearchLimitReachItem;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(getViewType(), parent, false);
        return new SearchLimitHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull List<DisplayableItem> items, @NonNull final RecyclerView.ViewHolder holder,
                                 final int position) {
        ((SearchLimitHolder) holder).bindModel(items, position);
    }

    private class SearchLimitHolder extends RecyclerView.ViewHolder {

        private SearchLimitHolder(View itemView) {
            super(itemView);
            // The listener does not depend on the bound item, so it is attached once when the
            // holder is created rather than on every bind; all rows from this delegate share it.
            itemView.setOnClickListener(_listener);
        }

        private void bindModel(List<DisplayableItem> items, final int position) {
            // Binding only sets the alternating background, white on even positions and grey on
            // odd (e.g. position 5 is grey); nothing is read from the item itself.
            itemView.setBackgroundResource(position % 2 == 0 ? R.drawable.search_border_white : R.drawable.search_border_grey);
        }
    }
}

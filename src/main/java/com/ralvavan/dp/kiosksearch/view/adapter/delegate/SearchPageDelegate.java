/*
 * Adapter delegate for page result rows: it claims SearchPageItem positions, inflates
 * search_page_item and lets the SearchPageItemView root render the item. On a tap, it passes the
 * item's hit deeplink to an optional listener.
 */
package com.ralvavan.dp.kiosksearch.view.adapter.delegate;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralvavan.dp.kiosksearch.view.adapter.DisplayableItem;
import com.ralvavan.dp.kiosksearch.view.adapter.delegate.items.SearchPageItem;
import com.ralvavan.dp.kiosksearch.view.items.SearchPageItemView;
import com.ralvavan.kiosk.R;

import java.util.List;

/**
 * <p>
 * Adapter delegate that support {@link SearchPageItem}
 *
 * @see SearchPageItem
 * </p>
 */
public class SearchPageDelegate implements AdapterDelegate<DisplayableItem> {

    private OnPageClickListener _listener;

    public SearchPageDelegate(OnPageClickListener listener) {
        _listener = listener;
    }

    @Override
    public int getViewType() {
        return R.layout.search_page_item;
    }

    @Override
    public boolean handles(final List<DisplayableItem> items, final int position) {
        return items.get(position) instanceof SearchPageItem;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(getViewType(), parent, false);
        return new SearchPageCardHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final List<DisplayableItem> items, @NonNull final RecyclerView.ViewHolder holder,
                                 final int position) {
        // The item is captured at bind time, so a click reports the item this row was last bound
        // to rather than re-reading the list.
        final SearchPageItem item = (SearchPageItem) items.get(position);
        final SearchPageItemView view = (SearchPageItemView) holder.itemView;
        view.updateModel(item);

        // Backgrounds alternate by position parity, e.g. position 0 is white and position 1 grey.
        view.setBackgroundResource(position % 2 == 0 ? R.drawable.search_border_white : R.drawable.search_border_grey);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // With a null listener the tap is ignored; the deeplink is read from the hit only
                // when a click happens.
                if (_listener != null) {
                    _listener.onPageClick(item.getHit().getDeeplink());
                }
            }
        });
    }

    private class SearchPageCardHolder extends RecyclerView.ViewHolder {

        private SearchPageCardHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Receives the deeplink of the clicked page hit.
     */
    public interface OnPageClickListener {
        void onPageClick(final String deeplink);
    }

}

/*
 * Adapter delegate for issue rows: it claims SearchIssueItem positions, inflates search_issue_item
 * and lets the SearchIssueItemView root render the item. Clicks are reported to an optional
 * listener passed at construction.
 */
package com.ralvavan.dp.kiosksearch.view.adapter.delegate;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralvavan.dp.kiosksearch.view.adapter.DisplayableItem;
import com.ralvavan.dp.kiosksearch.view.adapter.delegate.items.SearchIssueItem;
import com.ralvavan.dp.kiosksearch.view.items.SearchIssueItemView;
import com.ralvavan.kiosk.R;

import java.util.List;

/**
 * <p>
 * Adapter delegate that support {@link SearchIssueItem}
 *
 * @see SearchIssueItem
 * </p>
 */
public class SearchIssueDelegate implements AdapterDelegate<DisplayableItem> {

    private OnSearchIssueClickListener _listener;

    public SearchIssueDelegate(OnSearchIssueClickListener listener) {
        _listener = listener;
    }

    @Override
    public int getViewType() {
        return R.layout.search_issue_item;
    }

    @Override
    public boolean handles(final List<DisplayableItem> items, final int position) {
        return items.get(position) instanceof SearchIssueItem;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(getViewType(), parent, false);
        return new SearchIssueCardHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final List<DisplayableItem> items, @NonNull final RecyclerView.ViewHolder holder,
                                 final int position) {
        // The layout root must be a SearchIssueItemView for this cast to succeed.
        final SearchIssueItemView view = (SearchIssueItemView) holder.itemView;
        view.updateModel((SearchIssueItem) items.get(position));

        // Rows alternate by position parity, e.g. position 2 is white and position 3 grey.
        view.setBackgroundResource(position % 2 == 0 ? R.drawable.search_border_white : R.drawable.search_border_grey);
        // A new listener is set on every bind, replacing the one left by a recycled holder. It
        // captures this bind's items list and position and reads the item from them when clicked.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // A null listener, which the constructor accepts, makes clicks do nothing.
                if (_listener != null) {
                    _listener.onIssueClick((SearchIssueItem) items.get(position));
                }
            }
        });
    }

    private class SearchIssueCardHolder extends RecyclerView.ViewHolder {

        private SearchIssueCardHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Receives the issue item of a clicked row.
     */
    public interface OnSearchIssueClickListener {
        void onIssueClick(final SearchIssueItem item);
    }

}

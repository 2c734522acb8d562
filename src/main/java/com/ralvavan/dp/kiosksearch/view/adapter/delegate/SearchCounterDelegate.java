/*
 * Renders a summary row showing how many results a query found, with the count and the query
 * tinted in the app's dark primary color. The delegate claims SearchCounterItem positions and
 * inflates search_counter_item. On each bind, its holder builds a styled string from a plural
 * resource and the query.
 */
package com.ralvavan.dp.kiosksearch.view.adapter.delegate;

import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralvavan.dp.kiosksearch.view.adapter.DisplayableItem;
import com.ralvavan.dp.kiosksearch.view.adapter.delegate.items.SearchCounterItem;
import com.ralvavan.kiosk.R;

import java.util.List;

/**
 * <p>
 * Adapter delegate that support {@link SearchCounterItem}
 *
 * @see SearchCounterItem
 * </p>
 */
public class SearchCounterDelegate implements AdapterDelegate<DisplayableItem> {

    @Override
    public int getViewType() {
        return R.layout.search_counter_item;
    }

    @Override
    public boolean handles(final List<DisplayableItem> items, final int position) {
        return items.get(position) instanceof SearchCounterItem;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(getViewType(), parent, false);
        return new SearchCounterHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final List<DisplayableItem> items, @NonNull final RecyclerView.ViewHolder holder,
                                 final int position) {
        ((SearchCounterHolder) holder).bindModel((SearchCounterItem) items.get(position), position);
    }

    private class SearchCounterHolder extends RecyclerView.ViewHolder {

        private TextView _textView;

        private SearchCounterHolder(View itemView) {
            super(itemView);
            _textView = (TextView) itemView.findViewById(R.id.search_counter_textview);
        }

        private void bindModel(final SearchCounterItem searchCounterItem, final int position) {
            // Only the first row gets the white border and every other position gets grey, unlike
            // the parity-based alternation of the other delegates.
            itemView.setBackgroundResource(position == 0 ? R.drawable.search_border_white : R.drawable.search_border_grey);
            final SpannableStringBuilder textBuilder = new SpannableStringBuilder();
            // The count serves as both the plural quantity and the format argument. The span
            // covers as many leading characters as the count has digits: count 42 tints characters
            // 0 and 1, which matches the number when the formatted string starts with it.
            textBuilder.append(color(itemView.getContext().getResources().getQuantityString(searchCounterItem.getResultResId(),
                    searchCounterItem.getCount(), searchCounterItem.getCount()), 0, String.valueOf(searchCounterItem.getCount()).length()));
            // Quotes are appended as plain text, so only the query between them is tinted.
            textBuilder.append(" \"");
            textBuilder.append(color(searchCounterItem.getQuery()));
            textBuilder.append("\"");
            _textView.setText(textBuilder);
        }

        private SpannableString color(final String text) {
            return color(text, 0, text.length());
        }

        private SpannableString color(final String text, final int start, final int end) {
            final SpannableString spanString = new SpannableString(text);
            // INCLUSIVE_EXCLUSIVE means text inserted at the span's start takes the color, while
            // text inserted at its end does not.
            spanString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(itemView.getContext(),
                    R.color.app_solid_primary_dark_color)), start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            return spanString;
        }
    }
}

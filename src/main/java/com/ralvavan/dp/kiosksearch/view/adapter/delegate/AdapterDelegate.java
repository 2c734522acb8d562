/*
 * Contract for one row kind: it claims positions through handles, reports a view type, creates its
 * holder and binds the item at a position.
 */
package com.ralvavan.dp.kiosksearch.view.adapter.delegate;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.List;

public interface AdapterDelegate<T> {

    int getViewType();

    boolean handles(final List<T> items, final int position);

    @NonNull
    RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent);

    void onBindViewHolder(@NonNull List<T> items, @NonNull RecyclerView.ViewHolder holder, int position);
}

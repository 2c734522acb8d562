/*
 * Contract an adapter fulfils so the anchor decoration can map positions to sections. The
 * decoration then creates and binds sticky header views for them through a create/bind pair like a
 * RecyclerView adapter's own.
 */
package com.ralvavan.storekit.view.itemdecoration.anchor;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/**
 * Adapter side of {@link AnchorItemDecoration}: gives the section of each position and builds the
 * sticky header (anchor) views.
 */
public interface AnchorHeaderAdapterInterface {

    int getTopAnchorPosition();

    int getLeftAnchorPosition();

    String getSection(int position);

    RecyclerView.ViewHolder onCreateAnchorViewHolder(ViewGroup parent, int position);

    void onBindAnchorViewHolder(RecyclerView.ViewHolder holder, int position);
}

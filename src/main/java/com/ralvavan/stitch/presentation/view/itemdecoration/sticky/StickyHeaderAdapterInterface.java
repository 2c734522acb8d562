package com.ralvavan.stitch.presentation.view.itemdecoration.sticky;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/**
 * Supplies header ids and header ViewHolders; rows sharing an id form one section, and a null id
 * means the row has no header. Ids are compared ignoring case.
 */
public interface StickyHeaderAdapterInterface<T extends RecyclerView.ViewHolder> {

    /**
     * Return the header id corresponding the adapter position. You must ensure that headers are
     * continuous.
     *
     * @param position The adapter position we need the id to be returned.
     * @return the header id
     */
    String getHeaderId(int position);

    /**
     * The ViewHolder for the header view.
     * @param parent The ViewGroup parent.
     * @param position The adapter position we need the ViewHolder to be created.
     * @return The header ViewHolder
     */
    T onCreateHeaderViewHolder(ViewGroup parent, int position);

    /**
     * Bind the view that should be displayed at the specified adapterPosition corresponding to
     * a header. You can start by casting the received view.
     *
     * @param holder The ViewHolder previously created and returned by
     *                    {@link #onCreateHeaderViewHolder(ViewGroup, int) this adapterInterface's
     *                    onCreateHeaderViewHolder method}
     * @param position The adapter position of the header
     */
    void onBindHeaderViewHolder(T holder, int position);
}

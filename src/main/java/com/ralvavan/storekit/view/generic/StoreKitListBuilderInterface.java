/*
 * Callbacks a list builder calls to obtain the layout, adapter and layout manager of a
 * RecyclerView list. Each implementation supplies these pieces, while the items come from the
 * builder.
 */
package com.ralvavan.storekit.view.generic;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.List;

/**
 * Gives {@link StoreKitListBuilder} the pieces of a list: its layout (holding a RecyclerView with
 * id recycler_view), its adapter over the builder's data set and its layout manager.
 *
 * @param <DataSet> type of the items of the list
 */
public interface StoreKitListBuilderInterface<DataSet> {

    View inflateLayout();

    RecyclerView.Adapter buildAdapter(List<DataSet> dataset);

    RecyclerView.LayoutManager buildLayoutManager();
}

/*
 * Shows a list of TitleWrapper rows through a single view type, keeping its own list in place of
 * the base dataset.
 */
package com.ralvavan.storekit.adapter;

import android.graphics.Color;

import com.ralvavan.storekit.data.TitleWrapper;
import com.ralvavan.storekit.view.listview.WidgetListView;

import java.util.List;

public class StoreListCategoryAdapter extends StoreKitGenericAdapter {

    private List<TitleWrapper> _items;

    public StoreListCategoryAdapter(List<TitleWrapper> dataset, GenericAdapterFactory factory) {
        // The base dataset is null, so every base member that reads it is overridden here.
        super(null, factory);
        _items = dataset;
    }


    @Override
    public int getItemCount() {
        return _items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    /**
     * The factory must build WidgetListView rows, or this cast fails. Even positions (0, 2, …) get
     * setHasBackgroundColor(true), and this runs before the model update.
     */
    @Override
    public void onBind(GenericViewHolder holder, int position) {

        ((WidgetListView) holder._genericItemView).setHasBackgroundColor(position % 2 == 0);
        holder._genericItemView.setBackgroundColor(Color.WHITE);
        holder.getGenericItemInterface().updateModel(_items.get(position));
    }

}

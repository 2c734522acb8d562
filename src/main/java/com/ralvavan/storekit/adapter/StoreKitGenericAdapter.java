/*
 * Binds a list of StoreKitItem entries to RecyclerView rows without knowing their concrete views.
 * GenericAdapterFactory builds a holder for each view type, and binding pushes the item's
 * getData() into that holder's view through updateModel. getItemViewType returns each item's
 * getType, and that value is what the factory receives when it creates a holder.
 */
package com.ralvavan.storekit.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.ralvavan.stitch.presentation.view.generic.GenericItemObserverInterface;
import com.ralvavan.storekit.data.StoreKitItem;

import java.util.List;

public class StoreKitGenericAdapter extends RecyclerView.Adapter {

    private List<? extends StoreKitItem> _dataset;
    private GenericAdapterFactory _factory;

    public StoreKitGenericAdapter(List<? extends StoreKitItem> dataset, GenericAdapterFactory factory) {
        _dataset = dataset;
        _factory = factory;
    }

    /**
     * The data is passed without any type check, so the holder must already match the item's type.
     * Subclasses override this to bind rows differently.
     */
    public void onBind(GenericViewHolder holder, int position) {
        holder.getGenericItemInterface().updateModel(_dataset.get(position).getData());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return _factory.onCreateGenericViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        onBind((GenericViewHolder) holder, position);
    }

    @Override
    public int getItemViewType(int position) {
        // Positions past the end fall back to RecyclerView's default type 0 instead of throwing.
        if (position < _dataset.size())
            return _dataset.get(position).getType();
        else
            return super.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        return _dataset.size();
    }

    /**
     * The bound makes one object both the row View and the receiver of updateModel, so the holder
     * needs no separate lookup to reach its model target.
     */
    public static class GenericViewHolder<V extends View & GenericItemObserverInterface> extends RecyclerView.ViewHolder {

        protected V _genericItemView;

        public GenericViewHolder(V genericItemView) {
            super(genericItemView);
            _genericItemView = genericItemView;
        }

        public GenericItemObserverInterface getGenericItemInterface() {
            return _genericItemView;
        }
    }

    public interface GenericAdapterFactory {
        GenericViewHolder onCreateGenericViewHolder(ViewGroup parent, int type);
    }
}

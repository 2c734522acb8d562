/*
 * Assembles a RecyclerView list from a StoreKitListBuilderInterface: build asks the interface for
 * the content view, layout manager and adapter, hands buildAdapter the builder's own _dataset
 * list, and wires both onto the RecyclerView found by id. updateItems then changes that same list
 * through RecyclerViewAdapterUtils, and _updateObserver forwards the resulting range callbacks to
 * the adapter. Empty-state handling adds a tagged no-content view inside the content view on
 * demand and shows either it or the list. Two nested abstract builders supply a vertical or
 * horizontal layout and a matching LinearLayoutManager, leaving buildAdapter to subclasses.
 */
package com.ralvavan.storekit.view.generic;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralvavan.kiosk.R;
import com.ralvavan.stitch.presentation.view.generic.BaseListNoContentItemView;
import com.ralvavan.stitch.presentation.view.generic.NoContentDto;
import com.ralvavan.stitch.presentation.view.recyclerview.RecyclerViewAdapterUtils;
import com.ralvavan.stitch.presentation.view.recyclerview.RecyclerViewVertical;
import com.ralvavan.utils.service.error.ConnectionError;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Builds a list view by using the {@link StoreKitListBuilderInterface}
 */
public class StoreKitListBuilder<DataSet> {

    protected List<DataSet> _dataset;
    /**
     * Only stored and exposed through its accessors here; build starts it empty.
     */
    protected List<DataSet> _tmpDataset;
    protected RecyclerView.Adapter _genericAdapter;
    protected RecyclerView _recyclerView;
    protected RecyclerView.LayoutManager _layoutManager;
    protected View _contentView;

    /**
     * Every other method reads fields that stay null until build has run, so instances come from
     * this factory.
     */
    public static <DS> StoreKitListBuilder<DS> buildUI(StoreKitListBuilderInterface<DS> builderInterface) {
        StoreKitListBuilder<DS> listBuilder = new StoreKitListBuilder<>();
        listBuilder.build(builderInterface);
        return listBuilder;
    }

    protected void build(StoreKitListBuilderInterface<DataSet> builderInterface) {
        _contentView = builderInterface.inflateLayout();
        _recyclerView = (RecyclerView) _contentView.findViewById(R.id.recycler_view);
        // Tells the RecyclerView that adapter content changes do not alter its own size, so it can
        // skip a full layout pass on each change.
        _recyclerView.setHasFixedSize(true);

        // CopyOnWriteArrayList lets one thread iterate while another writes without a
        // ConcurrentModificationException; each write copies the backing array.
        _dataset = new CopyOnWriteArrayList<>();
        _tmpDataset = new CopyOnWriteArrayList<>();
        _layoutManager = builderInterface.buildLayoutManager();
        _recyclerView.setLayoutManager(_layoutManager);
        // The adapter is built around this exact list instance, the one updateItems and
        // addAllDataset later modify.
        _genericAdapter = builderInterface.buildAdapter(_dataset);
        _recyclerView.setAdapter(_genericAdapter);
    }

    public void updateItems(List<DataSet> item) {
        // Passes the whole current list as the range to update, start 0 and count equal to its
        // size, so with 5 items shown the range is 0 to 5; change notifications come back through
        // _updateObserver.
        RecyclerViewAdapterUtils.updateItems(_updateObserver, _dataset, item, 0, _dataset.size());
    }

    /**
     * Call this method to set the No Content view visibility for connexion errors
     * @param connectionError The connection error
     */
    @Nullable
    public View updateNoContentView(@NonNull ConnectionError connectionError) {
        // Wraps the error in a NoContentDto and delegates to the overload below.
        return updateNoContentView(new NoContentDto(connectionError));
    }

    /**
     * Call this method to set the No Content view visibility
     * @param noContentDto The DTO to update the model
     */
    @Nullable
    public View updateNoContentView(@NonNull NoContentDto noContentDto) {
        // The tag lookup ensures at most one no-content view is ever added, however often this is
        // called.
        View noContentView = _contentView.findViewWithTag("BaseListNoContentItemView");
        // Only an empty list creates or refreshes the no-content view; a non-empty list merely
        // hides one that already exists.
        if (isEmpty()) {
            if (noContentView == null) {
                // Inflated against the content view for its layout params but not attached, then
                // added explicitly; _contentView must therefore be a ViewGroup.
                noContentView = LayoutInflater.from(_contentView.getContext()).inflate(R.layout.stitch_sk_no_content_centered, ((ViewGroup) _contentView), false);
                noContentView.setTag("BaseListNoContentItemView");
                ((ViewGroup) _contentView).addView(noContentView);
            }
            ((BaseListNoContentItemView) noContentView).updateModel(noContentDto);
        }
        // When the list has items and no no-content view was ever created, this returns null and
        // leaves the RecyclerView visibility untouched.
        if (noContentView != null) {
            noContentView.setVisibility(isEmpty() ? View.VISIBLE : View.GONE);
            // Exactly one of the no-content view and the RecyclerView ends up visible.
            getRecyclerView().setVisibility(!isEmpty() ? View.VISIBLE : View.GONE);
        }

        return noContentView;
    }

    /**
     * @return true if the NoContentView is visible
     */
    public boolean isNoContentVisible() {
        View noContentView = _contentView.findViewWithTag("BaseListNoContentItemView");
        return noContentView != null && noContentView.getVisibility() == View.VISIBLE;
    }

    /**
     * Hides the no-content view and shows the list whatever the dataset holds; the model of the
     * no-content view is kept for the next call.
     */
    public void resetNoContent() {
        View noContentView = _contentView.findViewWithTag("BaseListNoContentItemView");
        if (noContentView != null) {
            noContentView.setVisibility(View.GONE);
        }
        getRecyclerView().setVisibility(View.VISIBLE);
    }

    public boolean isEmpty() {
        // The null check covers a dataset cleared through setDataset(null).
        return _dataset == null || _dataset.isEmpty();
    }

    public RecyclerView.Adapter getAdapter() {
        return _genericAdapter;
    }

    public RecyclerView.LayoutManager getLayoutManager() {
        return _layoutManager;
    }

    public RecyclerView getRecyclerView() {
        return _recyclerView;
    }

    /**
     * Relays each range callback to the adapter, choosing the single-item notify call when the
     * count is 1, so an insertion of 1 item at 3 becomes notifyItemInserted(3).
     */
    protected RecyclerView.AdapterDataObserver _updateObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            if (itemCount == 1) _genericAdapter.notifyItemChanged(positionStart);
            else _genericAdapter.notifyItemRangeChanged(positionStart, itemCount);
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            if (itemCount == 1) _genericAdapter.notifyItemInserted(positionStart);
            else _genericAdapter.notifyItemRangeInserted(positionStart, itemCount);
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            if (itemCount == 1) _genericAdapter.notifyItemRemoved(positionStart);
            else _genericAdapter.notifyItemRangeRemoved(positionStart, itemCount);
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            // Only single-item moves are forwarded, since notifyItemMoved takes one source and one
            // target position.
            if (itemCount == 1) _genericAdapter.notifyItemMoved(fromPosition, toPosition);
        }
    };

    public List<DataSet> getTmpDataset() {
        return _tmpDataset;
    }

    public void setTmpDataset(List<DataSet> tmpDataset) {
        this._tmpDataset = tmpDataset;
    }

    public List<DataSet> getDataset() {
        return _dataset;
    }

    public void setDataset(List<DataSet> dataset) {
        // Replaces only this field; the adapter was handed the earlier list instance in build.
        this._dataset = dataset;
    }

    public void addAllDataset(List<DataSet> newDataSet) {
        // Appends straight to the list without notifying the adapter or the observer.
        _dataset.addAll(newDataSet);
    }

    /**
     * Base class builder for list aspect with vertical orientation
     * Pass it to the StoreKitListBuilder build method.
     *
     * @param <DataSet> Generic object use in the RecyclerView adapter
     */
    public static abstract class BaseVerticalListBuilder<DataSet> implements StoreKitListBuilderInterface<DataSet> {

        /**
         * Parent into which the list layout is inflated and whose context builds the layout
         * manager.
         */
        private ViewGroup _rootViewGroup;

        public BaseVerticalListBuilder(ViewGroup rootViewGroup) {
            this._rootViewGroup = rootViewGroup;
        }

        @Override
        public View inflateLayout() {
            // With attachToRoot true, inflate returns the root ViewGroup rather than the inflated
            // layout, so the recycler_view lookup searches the whole root and the no-content view
            // is added to the root.
            return LayoutInflater.from(_rootViewGroup.getContext()).inflate(R.layout.view_generic_vertical_list, _rootViewGroup, true);
        }

        @Override
        public RecyclerView.LayoutManager buildLayoutManager() {
            // reverseLayout false keeps the first item at the top.
            return new LinearLayoutManager(_rootViewGroup.getContext(), LinearLayoutManager.VERTICAL, false);
        }

    }

    /**
     * Base class builder for list aspect with horizontal orientation
     * Pass it to the StoreKitListBuilder build method.
     *
     * @param <DataSet> Generic object use in the RecyclerView adapter
     */
    public static abstract class BaseHorizontalListBuilder<DataSet> implements StoreKitListBuilderInterface<DataSet>, RecyclerViewVertical.HorizontalScrollableElementInterface {

        private ViewGroup _rootViewGroup;

        public BaseHorizontalListBuilder(ViewGroup rootViewGroup) {
            this._rootViewGroup = rootViewGroup;
        }

        @Override
        public View inflateLayout() {
            // As in the vertical builder, the returned view is the root ViewGroup with the
            // horizontal layout attached to it.
            return LayoutInflater.from(_rootViewGroup.getContext()).inflate(R.layout.view_generic_horizontal_list, _rootViewGroup, true);
        }

        @Override
        public RecyclerView.LayoutManager buildLayoutManager() {
            // reverseLayout false keeps the first item at the left edge.
            return new LinearLayoutManager(_rootViewGroup.getContext(), LinearLayoutManager.HORIZONTAL, false);
        }

        /**
         * @return Always true
         */
        @Override
        public boolean isElementHorizontallyScrollable() {
            return true;
        }
    }
}

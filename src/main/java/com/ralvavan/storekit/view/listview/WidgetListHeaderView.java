/*
 * Shows one titled list of store cells. updateModel copies a model's DTOs into the builder's
 * dataset, refreshes the adapter, and sets the title, the see-all control and the no-content state
 * from the model's error; init puts the view in a loading state beforehand. Views created with the
 * same Context share one static RecycledViewPool, so cell holders released by one list can be
 * reused by another. A single application-wide lifecycle callback, registered by the first
 * instance, clears and drops an activity's pool when that activity is destroyed.
 */
package com.ralvavan.storekit.view.listview;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralvavan.kiosk.R;
import com.ralvavan.stitch.presentation.view.recyclerview.RecyclerViewHorizontal;
import com.ralvavan.storekit.data.cellviewDTO.IssueCellViewDTO;
import com.ralvavan.storekit.data.cellviewDTO.StoreKitCellViewDTO;
import com.ralvavan.storekit.view.cellview.IssueCellView;
import com.ralvavan.storekit.view.cellview.StoreKitCellView;
import com.ralvavan.storekit.view.listview.generic.StoreKitGenericListHeaderView;
import com.ralvavan.utils.service.error.ConnectionError;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WidgetListHeaderView extends StoreKitGenericListHeaderView<StoreKitGenericListHeaderModel, StoreKitCellViewDTO> {

    protected StoreKitGenericListHeaderModel _model;
    /**
     * Static and shared by every instance, so the lifecycle callbacks are registered at most once
     * per process.
     */
    private static Application.ActivityLifecycleCallbacks _viewRemover;
    /**
     * One pool per Context. Entries are created in onFinishInflate and removed in
     * onActivityDestroyed when the key is the destroyed activity.
     */
    private static Map<Context, RecyclerView.RecycledViewPool> sPool = new HashMap<>();

    public WidgetListHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initActivityLifeCycleToRemoveUnusableViews();

    }

    /**
     * Returns false only for an AppCompatActivity that is finishing, or that is destroyed on API
     * 17 and later, where isDestroyed exists. Because of operator precedence, the finishing check
     * applies on every API level. Any other Context counts as valid.
     */
    private static boolean isValid(Context context) {
        if(context instanceof AppCompatActivity) {
            AppCompatActivity activity = (AppCompatActivity) context;
            return !(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed() || activity.isFinishing());

        }
        return true;
    }

    @Override
    public RecyclerView.Adapter buildAdapter(List<StoreKitCellViewDTO> dataset) {
        return new WidgetListAdapter(dataset);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        if (isInEditMode()) {
            return;
        }

        // The see-all control stays hidden until init or a successful updateModel sets it.
        _builder.setSeeAllVisibility(false);

        Context context = getContext();
        // The first view inflated in a Context creates the pool, and later views in that same
        // Context reuse it.
        if(sPool.get(context) == null) {
            RecyclerView.RecycledViewPool pool = new RecyclerView.RecycledViewPool();
            // Keeps up to 12 spare holders for each of the two view types the adapter produces: 2
            // for generic cells and 52 for issue cells.
            pool.setMaxRecycledViews(2, 12);
            pool.setMaxRecycledViews(52, 12);
            sPool.put(context,  pool);
        }

        // With a shared pool, holders released by one list can be rebound in another list that
        // uses the same Context.
        _builder.getRecyclerView().setRecycledViewPool(sPool.get(context));
    }

    @Override
    public void updateModel(StoreKitGenericListHeaderModel model) {
        _model = model;
        setProgressBar(false);

        // On success the dataset is cleared and refilled in place, not replaced, and a null
        // dataset leaves the current items as they are.
        if (ConnectionError.isSuccess(model.getError())) {
            if (model.getDataset() != null) {
                _builder.getDataset().clear();
                _builder.getDataset().addAll(model.getDataset());
                _builder.getAdapter().notifyDataSetChanged();
                // Only a RecyclerViewHorizontal receives the model id as its unique id.
                if (_builder.getRecyclerView() instanceof RecyclerViewHorizontal) {
                    ((RecyclerViewHorizontal) _builder.getRecyclerView()).setUniqueId(model.getId());
                }
            }

            _titleTextView.setText(model.getTitle() != null ? model.getTitle() : "");

            _builder.setSeeAllVisibility(model.hasSeeAll());
        }
        // setNoContent runs on success, or on failure when nothing is displayed. A failure while
        // earlier items are still listed keeps those items and skips it; an error with 5 items on
        // screen changes only the progress bar.
        if (ConnectionError.isSuccess(model.getError()) || _builder.getDataset().isEmpty()) {
            setNoContent(model.getError());
        }
    }

    /**
     * Enters a loading state: the progress bar is on, the title and see-all control are set,
     * no-content is reset and the items are cleared, until updateModel is called.
     */
    public void init(String title, boolean hasSeeAll) {
        setProgressBar(true);
        _titleTextView.setText(title == null ? "" : title);
        _builder.setSeeAllVisibility(hasSeeAll);
        _builder.resetNoContent();
        _builder.getDataset().clear();
        _builder.getAdapter().notifyDataSetChanged();

    }

    @Override
    public StoreKitGenericListHeaderModel getModel() {
        return _model;
    }

    public View getHeaderView() {
        return _headerLayout;
    }

    /**
     * An inner class, so it can inflate cells with the header view's Context. The list passed in
     * is kept by reference, so the items shown are whatever that list holds when the adapter is
     * notified.
     */
    public class WidgetListAdapter<DTO extends StoreKitCellViewDTO> extends RecyclerView.Adapter<WidgetListViewHolder> {

        protected StoreKitCellView.OnSKCellViewClickListener _onSKCellViewClickListener;
        protected List<DTO> _dataAdapter;

        public WidgetListAdapter(List<DTO> dataset) {
            _dataAdapter = dataset;
        }

        @Override
        public WidgetListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // These view type values must match getItemViewType and the pool limits set in
            // onFinishInflate.
            switch (viewType) {
                case 2:
                    return new WidgetListViewHolder<>((StoreKitCellView) LayoutInflater.from(getContext()).inflate(R.layout.sk_cellview_generic, parent, false));
                case 52:
                    return new WidgetListViewHolder<>((IssueCellView) LayoutInflater.from(getContext()).inflate(R.layout.sk_cellview_issue, parent, false));
            }

            return null;
        }

        @Override
        public void onBindViewHolder(WidgetListViewHolder holder, int position) {

            // The listener is set on every bind, so a holder taken from the shared pool picks up
            // this adapter's current listener and not the one from its last list.
            holder.getGenericItemView().setOnSKCellViewClickListener(_onSKCellViewClickListener);
            holder.getGenericItemView().updateModel(_dataAdapter.get(position));
        }

        public void setOnSKCellViewClickListener(StoreKitCellView.OnSKCellViewClickListener onSKCellViewClickListener) {
            _onSKCellViewClickListener = onSKCellViewClickListener;
        }

        @Override
        public int getItemCount() {
            return _dataAdapter.size();
        }

        /**
         * IssueCellViewDTO items get type 52, the issue layout; every other DTO gets type 2, the
         * generic layout.
         */
        @Override
        public int getItemViewType(int position) {
            if (_dataAdapter.get(position) instanceof IssueCellViewDTO) {
                return 52;
            } else {
                return 2;
            }
        }
    }

    /**
     * Static, so a holder keeps no reference to the header view that created it while it moves
     * between lists through the shared pool.
     */
    public static class WidgetListViewHolder<V extends StoreKitCellView> extends RecyclerView.ViewHolder {
        protected V _genericItemView;

        public WidgetListViewHolder(V gridViewItem) {
            super(gridViewItem);
            _genericItemView = gridViewItem;
        }

        public V getGenericItemView() {
            return _genericItemView;
        }
    }

    /**
     * Called from every constructor, but only the first call registers with the Application,
     * because _viewRemover is non-null after that.
     */
    public void initActivityLifeCycleToRemoveUnusableViews() {
        if(_viewRemover == null) {
            _viewRemover = new WidgetListHeaderViewLifecycleCallbacks();

            Application application = (Application) getContext().getApplicationContext();
            application.registerActivityLifecycleCallbacks(_viewRemover);
        }
    }

    /**
     * Does nothing before the builder exists or when its adapter is another type. The new listener
     * reaches cells when they are next bound.
     */
    public void setOnSKCellViewClickListener(StoreKitCellView.OnSKCellViewClickListener onSKCellViewClickListener) {
        if(_builder != null && _builder.getAdapter() instanceof WidgetListAdapter) {
            ((WidgetListAdapter) _builder.getAdapter()).setOnSKCellViewClickListener(onSKCellViewClickListener);
        }
    }

    //Views linked with  a context stays in memory especially in activity
    private static class WidgetListHeaderViewLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivityResumed(Activity activity) {

        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            // Only a pool keyed by this exact Activity instance is cleared and removed. Dropping
            // the map entry releases the map's hold on the activity and its cached views.
            RecyclerView.RecycledViewPool pool = sPool.get(activity);
            if(pool != null) {
                pool.clear();
            }
            sPool.remove(activity);
        }
    }
}

/*
 * Shows a horizontal, scrollable row of cover images, one for each URL in the String list it is
 * given. During construction the view passes itself to StoreKitListBuilder as a
 * StoreKitListBuilderInterface, which supplies the layout, adapter and layout manager callbacks
 * defined here. The builder it gets back holds the dataset and adapter that updateModel later
 * rewrites.
 */
package com.ralvavan.storekit.view.detailview.subscription.item;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ralvavan.kiosk.R;
import com.ralvavan.stitch.presentation.view.generic.GenericItemObserverInterface;
import com.ralvavan.storekit.adapter.StoreKitGenericAdapter;
import com.ralvavan.storekit.data.StoreKitItem;
import com.ralvavan.storekit.view.generic.StoreKitListBuilder;
import com.ralvavan.storekit.view.generic.StoreKitListBuilderInterface;

import java.util.ArrayList;
import java.util.List;

public class SubscriptionCoverListView extends LinearLayout implements GenericItemObserverInterface<List<String>>, StoreKitListBuilderInterface<StoreKitItem> {

	/**
	 * Set in buildUI during construction; updateModel relies on it being non-null.
	 */
	protected StoreKitListBuilder<StoreKitItem> _builder;
	private List<String> _model;

	public SubscriptionCoverListView(Context context) {
		super(context);
		buildUI();
	}

	public SubscriptionCoverListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		buildUI();
	}

	public SubscriptionCoverListView(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		buildUI();
	}

	@TargetApi(21)
	public SubscriptionCoverListView(Context context, AttributeSet attrs,
			int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		buildUI();
	}

	protected void buildUI() {
		// This view is passed as the source of the callbacks, and the dataset and adapter used
		// later come from the returned builder.
		_builder = StoreKitListBuilder.buildUI(this);

		ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		setLayoutParams(param);
	}

	@Override
	public void updateModel(List<String> model) {
		if (model != null) {
			_model = model;
			// The whole list is replaced. The old size is read before clear so that the removal
			// notice covers every old row: for example, 3 old covers and 2 new URLs give remove(0,
			// 3) and then insert(0, 2). A null model is ignored, and an empty list just empties
			// the row.
			List<StoreKitItem> dataset = _builder.getDataset();
			int itemCount = dataset.size();
			dataset.clear();
			_builder.getAdapter().notifyItemRangeRemoved(0, itemCount);

			List<StoreKitItem> modelToDataset = new ArrayList<StoreKitItem>();
			for (String urlCover : _model) {
				// Only the URL is carried into each item; the other two arguments are fixed.
				modelToDataset.add(new StoreKitItem(null, urlCover, 0));
			}
			dataset.addAll(modelToDataset);
			_builder.getAdapter().notifyItemRangeInserted(0, modelToDataset.size());
		}
	}

	@Override
	public View inflateLayout() {
		// Because the layout is attached to this view, the returned View is this view itself, with
		// the inflated children added.
		View v = LayoutInflater.from(getContext()).inflate(R.layout.subscription_cover_list_view, this, true);
		// setBackground exists from Jelly Bean on; older devices use the deprecated
		// setBackgroundDrawable.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
			this.setBackground(getResources().getDrawable(R.drawable.subscription_item_simple));
		else
			this.setBackgroundDrawable(getResources().getDrawable(R.drawable.subscription_item_simple));

		setGravity(Gravity.CENTER);

		return v;
	}

	@Override
	public RecyclerView.Adapter buildAdapter(List<StoreKitItem> dataset) {
		return new StoreKitGenericAdapter(dataset,
                new StoreKitGenericAdapter.GenericAdapterFactory() {
					@Override
					public StoreKitGenericAdapter.GenericViewHolder onCreateGenericViewHolder(ViewGroup parent, int viewType) {
						// Every row gets a fresh SubscriptionCoverView, whatever its viewType.
						return new StoreKitGenericAdapter.GenericViewHolder(new SubscriptionCoverView(getContext()));
					}
				});
	}

	@Override
	public RecyclerView.LayoutManager buildLayoutManager() {
		return new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
	}

}

/*
 * Shows one category's details in a StoreKitCategoryDetailView and reloads them when a
 * subscription succeeds. Either factory stores a category id in the arguments. onCreateView
 * inflates the layout, finds the detail view, resolves the id and calls update, which passes the
 * id to the view. The subscription presentation is fetched in onCreate and listened to only
 * between onResume and onPause. Subclasses can change the layout and the detail view through the
 * two protected id getters.
 */
package com.ralvavan.storekit.fragment;

import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralvavan.dp.kioskkit.listener.subscription.PurchaseCallbackType;
import com.ralvavan.dp.kioskkit.model.Category;
import com.ralvavan.dp.kioskkit.model.Product;
import com.ralvavan.dp.kioskwidgets.presentation.subscription.SubscriptionPresentationInterface;
import com.ralvavan.kiosk.R;
import com.ralvavan.stitch.presentation.fragment.UpdateCallback;
import com.ralvavan.storekit.StoreKit;
import com.ralvavan.storekit.view.detailview.StoreKitCategoryDetailView;

import java.io.Serializable;

public class StoreKitCategoryFragment extends Fragment implements SubscriptionPresentationInterface.SubscriptionPresentationListener, UpdateCallback {

    public static final String ARG_FRAGMENT_ITEM = "ARG_FRAGMENT_ITEM";

    public static final String ARG_FRAGMENT_ITEM_ID = "ARG_FRAGMENT_ITEM_ID";

    protected StoreKitCategoryDetailView _categoryDetailView;

    protected String _categoryId;

    protected SubscriptionPresentationInterface _subscriptionPresentation;

    /**
     * Stores the whole Category under ARG_FRAGMENT_ITEM and its id separately; the category must
     * be non-null because getId is called on it.
     */
    public static StoreKitCategoryFragment newInstance(Category category) {
        StoreKitCategoryFragment categoryFragment = new StoreKitCategoryFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_FRAGMENT_ITEM, category);
        args.putString(ARG_FRAGMENT_ITEM_ID, category.getId());
        categoryFragment.setArguments(args);
        return categoryFragment;
    }

    /**
     * Only the id is stored, so onCreateView falls back to ARG_FRAGMENT_ITEM_ID when it resolves
     * the category.
     */
    public static StoreKitCategoryFragment newInstance(String id) {
        StoreKitCategoryFragment categoryFragment = new StoreKitCategoryFragment();
        Bundle args = new Bundle();
        args.putString(ARG_FRAGMENT_ITEM_ID, id);
        categoryFragment.setArguments(args);
        return categoryFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _subscriptionPresentation = StoreKit.getInstance().getKioskKitPresentationFactory().getSubscriptionPresentation();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View v = LayoutInflater.from(getActivity()).inflate(getContentViewId(), container, false);
        // The layout from getContentViewId must contain a StoreKitCategoryDetailView with the id
        // from getDetailViewId.
        _categoryDetailView = (StoreKitCategoryDetailView) v.findViewById(getDetailViewId());
        if(getArguments() != null) {
            Serializable category = getArguments().getSerializable(ARG_FRAGMENT_ITEM);
            String id = getArguments().getString(ARG_FRAGMENT_ITEM_ID);
            // A serialized Category wins; otherwise the plain id is used. For example,
            // newInstance("42") leaves ARG_FRAGMENT_ITEM absent, so category is null and
            // _categoryId becomes "42".
            _categoryId = category instanceof Category ? ((Category) category).getId() : id;
        }
        update();
        return v;
    }

    @Override
    public void update() {
        // A null or empty id skips the model update and leaves the detail view as it was inflated.
        if (!TextUtils.isEmpty(_categoryId)) {
            _categoryDetailView.updateModel(_categoryId);
        }
    }

    @LayoutRes
    protected int getContentViewId() {
        return R.layout.fragment_storekit_detail_category;
    }

    @IdRes
    protected int getDetailViewId() {
        return R.id.fragment_detail_globalview;
    }

    @Override
    public void onResume() {
        super.onResume();
        _subscriptionPresentation.addListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        _subscriptionPresentation.removeListener(this);
    }

    @Override
    public void onSubscribe(@Nullable Product product, @Nullable String subscriptionId, @NonNull PurchaseCallbackType callbackType) {
        // The null check covers a subscription that arrives before onCreateView has found the
        // detail view; only SUCCESS reloads the model.
        if (!TextUtils.isEmpty(_categoryId) && _categoryDetailView != null && PurchaseCallbackType.SUCCESS.equals(callbackType)) {
            _categoryDetailView.updateModel(_categoryId);
        }
    }
}

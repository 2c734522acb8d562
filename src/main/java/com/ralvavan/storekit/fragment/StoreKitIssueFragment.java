/*
 * Fragment that turns its arguments into an issue id and passes it to a StoreKitIssueDetailView,
 * which does the actual loading. onCreateView inflates the layout, picks the id, runs the subclass
 * hook and then calls update(). The subscription presentation is taken from the StoreKit singleton
 * in onCreate; the fragment registers with it in onResume and unregisters in onPause, so only
 * SUCCESS callbacks received in between call update(). update() is also the UpdateCallback entry
 * point and does nothing until both the view and the id exist.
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
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Product;
import com.ralvavan.dp.kioskwidgets.presentation.subscription.SubscriptionPresentationInterface;
import com.ralvavan.kiosk.R;
import com.ralvavan.stitch.presentation.fragment.UpdateCallback;
import com.ralvavan.storekit.StoreKit;
import com.ralvavan.storekit.view.detailview.StoreKitIssueDetailView;

import java.io.Serializable;

/**
 * Shows one issue detail view and reloads it after a successful subscription while the fragment is
 * resumed, or when the network comes back.
 */
public class StoreKitIssueFragment extends Fragment implements SubscriptionPresentationInterface.SubscriptionPresentationListener, UpdateCallback {

    /**
     * Key for a serialized Issue; newInstance does not set it, but when it is present its id takes
     * priority over the plain id.
     */
    public static final String ARG_FRAGMENT_ITEM = "ARG_FRAGMENT_ITEM";

    public static final String ARG_FRAGMENT_ITEM_ID = "ARG_FRAGMENT_ITEM_ID";

    protected StoreKitIssueDetailView _storeKitIssueDetailView;

    protected String _issueId;

    protected SubscriptionPresentationInterface _subscriptionPresentation;

    /**
     * Only the id is stored. The detail view will load the issue from it.
     */
    public static StoreKitIssueFragment newInstance(String id) {
        StoreKitIssueFragment fragment = new StoreKitIssueFragment();
        Bundle args = new Bundle();
        args.putString(ARG_FRAGMENT_ITEM_ID, id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be set here, before onResume calls addListener on it.
        _subscriptionPresentation = StoreKit.getInstance().getKioskKitPresentationFactory().getSubscriptionPresentation();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View v = LayoutInflater.from(getActivity()).inflate(getContentViewId(), container, false);
        // A missing view gives null, which update() tolerates; a view of another type throws
        // ClassCastException.
        _storeKitIssueDetailView = (StoreKitIssueDetailView) v.findViewById(getStoreKitIssueDetailViewId());
        if (getArguments() != null) {
            Serializable item = getArguments().getSerializable(ARG_FRAGMENT_ITEM);
            String id = getArguments().getString(ARG_FRAGMENT_ITEM_ID);
            // If ITEM holds an Issue with id 42 and ITEM_ID holds 7, 42 is used; with neither set,
            // _issueId stays null.
            _issueId = item instanceof Issue ? ((Issue) item).getId() : id;
        }
        // Runs before update(), so a subclass can set up the view before the first load.
        addBehaviorToOnCreateView(v);
        update();
        return v;
    }

    /**
     * Hook for subclasses, called once the content view is inflated and before the first load.
     */
    protected void addBehaviorToOnCreateView(View view) {
    }

    @Override
    public void update() {
        // Calls made before onCreateView or without an id do nothing.
        if (!TextUtils.isEmpty(_issueId) && _storeKitIssueDetailView != null) {
            _storeKitIssueDetailView.updateModel(_issueId);
        }
    }

    /**
     * The layout must contain a {@link StoreKitIssueDetailView} under the id given by {@link #getStoreKitIssueDetailViewId()}.
     */
    @LayoutRes
    protected int getContentViewId() {
        return R.layout.kiosk_storekit_fragment_issue;
    }

    @IdRes
    protected int getStoreKitIssueDetailViewId() {
        return R.id.fragment_detail_globalview;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with removeListener in onPause, so the presentation holds this fragment only
        // while it is resumed.
        _subscriptionPresentation.addListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        _subscriptionPresentation.removeListener(this);
    }

    @Override
    public void onSubscribe(@Nullable Product product, @Nullable String subscriptionId, @NonNull PurchaseCallbackType callbackType) {
        // Any other callback type, and the product and subscription id, are ignored.
        if (PurchaseCallbackType.SUCCESS.equals(callbackType)) {
            update();
        }
    }
}

/*
 * Creates issue detail fragments, refreshes the issue detail view when account or voucher state
 * changes, and reports a screen view on each resume. Each factory fills the argument bundle with
 * either only the issue ID or the whole Issue plus its ID. addBehaviorToOnCreateView takes the
 * refresh controller from NextGen and registers a listener that reloads the detail view by issue
 * ID. onResume calls onResumeController and onPause calls onDestroyController, so the controller
 * is active only while the fragment is resumed.
 */
package com.ralvavan.afdptemplatenextgen.detail.issue;

import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.view.View;

import com.ralvavan.afdptemplatemodule.ModuleKiosk;
import com.ralvavan.afdptemplatenextgen.NextGen;
import com.ralvavan.afdptemplatenextgen.R;
import com.ralvavan.afdptemplatenextgen.controller.interfaces.RefreshIssueFragmentControllerInterface;
import com.ralvavan.dp.connection.UserData;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.stitch.presentation.service.tracking.ILabelRetriever;
import com.ralvavan.storekit.fragment.StoreKitIssueFragment;
import com.ralvavan.storekit.util.tracking.AnalyticsLabelService;
import com.ralvavan.utils.service.error.ConnectionError;

import java.io.Serializable;

/**
 * Fragment to display a detail view of an issue.
 */
public class NextGenIssueDetailFragment extends StoreKitIssueFragment {

    /**
     * Assigned in addBehaviorToOnCreateView; onResume and onPause dereference it, so that hook
     * must run before either of them.
     */
    private RefreshIssueFragmentControllerInterface _refreshController;
    protected AnalyticsLabelService _analyticsLabelService;


    /**
     * Create a new instance of the {@link NextGenIssueDetailFragment} with the {@code issueId} ID.
     *
     * @param issueId ID of the issue.
     * @return {@link NextGenIssueDetailFragment}.
     */
    public static NextGenIssueDetailFragment newInstance(String issueId) {
        NextGenIssueDetailFragment fragment = new NextGenIssueDetailFragment();
        Bundle arguments = new Bundle();
        // Without an Issue object, tracking uses the asynchronous label lookup.
        arguments.putString("ARG_FRAGMENT_ITEM_ID", issueId);
        fragment.setArguments(arguments);
        return fragment;
    }


    /**
     * Create a new instance of the {@link NextGenIssueDetailFragment} with the {@code issue} and its ID.
     *
     * @param issue {@link Issue}.
     * @return {@link NextGenIssueDetailFragment}.
     */
    public static NextGenIssueDetailFragment newInstance(Issue issue) {
        NextGenIssueDetailFragment fragment = new NextGenIssueDetailFragment();
        Bundle arguments = new Bundle();
        arguments.putSerializable("ARG_FRAGMENT_ITEM", issue);
        arguments.putString("ARG_FRAGMENT_ITEM_ID", issue.getId());
        fragment.setArguments(arguments);
        return fragment;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _analyticsLabelService = new AnalyticsLabelService();
    }


    @Override
    protected void addBehaviorToOnCreateView(View view){
        super.addBehaviorToOnCreateView(view);
        this._refreshController = NextGen.getInstance().getKioskControllerFactory().getRefreshIssueFragmentController();
        this._refreshController.setRefreshIssueFragmentListener(new RefreshIssueFragmentControllerInterface.RefreshIssueFragmentListener() {
            @Override
            public void onAccountStateChanged(UserData user) {
                // Reloads the inherited detail view by ID after the account state changes; skipped
                // when that view is not set.
                if(_storeKitIssueDetailView != null){
                    _storeKitIssueDetailView.updateModel(_issueId);
                }
            }

            @Override
            public void onUseVoucherCompleted(String voucher) {
                if(_storeKitIssueDetailView != null){
                    _storeKitIssueDetailView.updateModel(_issueId);
                }
            }

            // A failed voucher leaves the detail view as it is.
            @Override
            public void onUseVoucherFailed(String voucher, ConnectionError connectionError) {

            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
        // The controller is started before the view event is sent, and both happen again on every
        // resume.
        this._refreshController.onResumeController();
        onTrackScreenEvent();
    }


    @Override
    public void onPause() {
        super.onPause();

        // Paired with onResumeController in onResume.
        this._refreshController.onDestroyController();
    }


    private void onTrackScreenEvent() {
        Serializable serializable = null;
        if (getArguments() != null) {
            serializable = getArguments().getSerializable("ARG_FRAGMENT_ITEM");
        }

        if (serializable != null && serializable instanceof Issue) {
            Issue issue = (Issue) serializable;
            // Example: an issue with title name "Daily" and name "42" sends "issue_Daily_42".
            ModuleKiosk.getInstance().getKioskControllerFactory().getAnalyticsController().sendView("issue_" + issue.getTitleName() + "_" + issue.getName());
        } else {
            // The fetched label replaces both parts, so the event is "issue_" followed by the
            // label, sent only once the callback arrives.
            _analyticsLabelService.getViewName(_issueId, Issue.class, new ILabelRetriever() {
                @Override
                public void onLabelRetrieved(String label) {
                    ModuleKiosk.getInstance().getKioskControllerFactory().getAnalyticsController().sendView("issue_" + label);
                }
            });
        }
    }


    @Override
    @IdRes
    protected int getStoreKitIssueDetailViewId() {
        return R.id.issue_detail_view;
    }


    @Override
    @LayoutRes
    protected int getContentViewId() {
        return R.layout.issue_detail_fragment;
    }

}

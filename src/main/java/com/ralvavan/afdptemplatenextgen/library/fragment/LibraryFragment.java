/*
 * Shows the user's library: a title list, a last-read strip and a no-content view when nothing can
 * be shown. Loading is asynchronous: update hides the no-content view and asks the library-init
 * controller, which reports back through onLibraryInitialized with a library type, titles and a
 * connection error. Reloads happen on every resume and after account changes, used vouchers and
 * successful purchases. Controllers are obtained once in onCreate and kept since the instance is
 * retained, views are bound in onCreateView, and the refresh controller and subscription listener
 * are started in onResume and stopped in onPause.
 */
package com.ralvavan.afdptemplatenextgen.library.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralvavan.afdptemplatemodule.ModuleKiosk;
import com.ralvavan.afdptemplatenextgen.NextGen;
import com.ralvavan.afdptemplatenextgen.R;
import com.ralvavan.afdptemplatenextgen.controller.LibraryInitController;
import com.ralvavan.afdptemplatenextgen.controller.interfaces.LibraryInitControllerInterface;
import com.ralvavan.afdptemplatenextgen.controller.interfaces.RefreshIssueFragmentControllerInterface;
import com.ralvavan.afdptemplatenextgen.library.view.LibraryListView;
import com.ralvavan.afdptemplatenextgen.library.view.lastread.LastReadListView;
import com.ralvavan.dp.connection.UserData;
import com.ralvavan.dp.kioskkit.listener.subscription.PurchaseCallbackType;
import com.ralvavan.dp.kioskkit.model.Product;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskwidgets.presentation.subscription.SubscriptionPresentationInterface;
import com.ralvavan.stitch.presentation.fragment.UpdateCallback;
import com.ralvavan.stitch.presentation.view.generic.BaseListNoContentItemView;
import com.ralvavan.stitch.presentation.view.generic.NoContentDto;
import com.ralvavan.storekit.StoreKit;
import com.ralvavan.utils.service.error.ConnectionError;

import java.util.List;

public class LibraryFragment extends Fragment
        implements LibraryInitController.OnLibraryInitializedListener,
        RefreshIssueFragmentControllerInterface.RefreshIssueFragmentListener,
        SubscriptionPresentationInterface.SubscriptionPresentationListener,
        UpdateCallback {

    /**
     * View fields are bound in onCreateView; update and the callbacks assume they are already set.
     */
    private LastReadListView _lastReadListView;
    private LibraryListView _libraryListView;
    private LibraryInitControllerInterface _controller;
    private BaseListNoContentItemView _baseListNoContentItemView;
    private RefreshIssueFragmentControllerInterface _refreshController;

    protected SubscriptionPresentationInterface _subscriptionPresentation;

    public static LibraryFragment newInstance() {
        return new LibraryFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The retained instance keeps the controllers and listener registration below across
        // re-creation; the view fields are rebound each time onCreateView runs.
        setRetainInstance(true);
        _controller = NextGen.getInstance().getKioskControllerFactory().getLibraryInitController();
        _refreshController = NextGen.getInstance().getKioskControllerFactory().getRefreshIssueFragmentController();
        // Registered once here; onResume and onPause only start and stop the refresh controller.
        _refreshController.setRefreshIssueFragmentListener(this);
        _subscriptionPresentation = StoreKit.getInstance().getKioskKitPresentationFactory().getSubscriptionPresentation();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.library_fragment, container, false);

        _libraryListView = (LibraryListView) view.findViewById(R.id.library_list_view);
        _lastReadListView = (LastReadListView) view.findViewById(R.id.library_lastread);
        _baseListNoContentItemView = (BaseListNoContentItemView) view.findViewById(R.id.no_content_view);

        return view;
    }

    @Override
    public void update() {
        _baseListNoContentItemView.setVisibility(View.GONE);
        _controller.initializeLibrary(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The "library" screen view is reported on every resume, not only the first.
        ModuleKiosk.getInstance().getKioskControllerFactory().getAnalyticsController().sendView("library");
        _refreshController.onResumeController();
        _subscriptionPresentation.addListener(this);
        update();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with onResumeController in onResume, so refreshes stop while the fragment is
        // paused.
        _refreshController.onDestroyController();
        _subscriptionPresentation.removeListener(this);
    }

    /**
     * The dto is built from the error; when the error counts as success, meaning the load worked
     * but produced nothing, its text is replaced by the empty purchased content message.
     */
    private void displayNoContentView(@NonNull final ConnectionError connectionError) {
        _baseListNoContentItemView.setVisibility(View.VISIBLE);
        NoContentDto dto = new NoContentDto(connectionError);
        if (ConnectionError.isSuccess(connectionError)) {
            dto.setNoContentErrorText(getResources().getString(R.string.afsmt_empty_purchased_content));
        }
        _baseListNoContentItemView.updateModel(dto);
    }

    @Override
    public void onAccountStateChanged(UserData userData) {
        update();
    }

    @Override
    public void onUseVoucherCompleted(String s) {
        update();
    }

    /**
     * A failed voucher triggers no reload.
     */
    @Override
    public void onUseVoucherFailed(String s, ConnectionError connectionError) {

    }

    @Override
    public void onLibraryInitialized(int libraryType, List<Title> titles, ConnectionError connectionError) {
        // The last-read strip is reset with a null model before each rebuild.
        if (_lastReadListView != null) {
            _lastReadListView.updateModel(null);
        }

        // library type 2 shows the no content view instead of titles
        if (titles == null || titles.isEmpty() || libraryType == 2) {
            // With type 2 the titles are discarded: for example five titles and a successful error
            // still clear the list and show the empty purchased content message.
            _libraryListView.clear();
            displayNoContentView(connectionError);
        } else {
            // Builder is an inner class of the list view, so it is created through the view
            // instance.
            _libraryListView.new Builder()
                    .setTitles(titles)
                    .setLibType(libraryType)
                    .enableLastReadings()
                    .update();
        }
    }

    @Override
    public void onSubscribe(@Nullable Product product, @Nullable String associatedProductSku, @NonNull PurchaseCallbackType purchase) {
        // Only a successful purchase reloads; other callback types are ignored.
        if (PurchaseCallbackType.SUCCESS.equals(purchase)) {
            update();
        }
    }
}

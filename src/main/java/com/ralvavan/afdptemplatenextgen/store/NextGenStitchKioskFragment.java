/*
 * Store page that shows one stitch through StitchKioskFragment and adds three things on top of it.
 * It turns video on or off in visible MediaBannerView items depending on which stitch page the
 * host pager has selected. It rebinds its widgets after account or voucher events. It sends an
 * analytics screen view named after the loaded stitch. The refresh controller is fetched and given
 * this fragment as listener in onCreate, then started in onResume and stopped in onPause, so it
 * only runs while the page is resumed.
 */
package com.ralvavan.afdptemplatenextgen.store;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;

import com.ralvavan.afdptemplatemodule.ModuleKiosk;
import com.ralvavan.afdptemplatenextgen.NextGen;
import com.ralvavan.afdptemplatenextgen.controller.interfaces.RefreshIssueFragmentControllerInterface;
import com.ralvavan.dp.connection.UserData;
import com.ralvavan.stitch.presentation.entity.Stitch;
import com.ralvavan.stitch.presentation.fragment.StitchKioskFragment;
import com.ralvavan.stitch.presentation.view.AbsWidgetView;
import com.ralvavan.stitch.presentation.view.bannerview.generic.media.MediaBannerView;
import com.ralvavan.storekit.event.HideVideoControlsEvent;
import com.ralvavan.utils.service.error.ConnectionError;
import com.squareup.otto.Subscribe;

public class NextGenStitchKioskFragment extends StitchKioskFragment implements StitchFragment.OnStitchPagerChangeListener,RefreshIssueFragmentControllerInterface.RefreshIssueFragmentListener {

    /**
     * Last analytics name sent. It stays empty until a stitch with a display name is shown while
     * this page is visible, so onTrackScreenEvent sends nothing before then.
     */
    private String _SMAnalyticsName;
    private RefreshIssueFragmentControllerInterface _refreshController;

    public static NextGenStitchKioskFragment newInstance(String stitchKey) {
        // Defaults indentLeft to true.
        return newInstance(stitchKey, true);
    }

    public static NextGenStitchKioskFragment newInstance(String stitchKey, boolean indentLeft) {
        NextGenStitchKioskFragment fragment = new NextGenStitchKioskFragment();
        fragment.setArguments(createBundleInstance(stitchKey, indentLeft));
        return fragment;
    }

    /**
     * Builds the bundle from a stitch key and a publication key instead of an indent flag.
     */
    public static StitchKioskFragment newInstance(String stitchKey, String publicationKey) {
        NextGenStitchKioskFragment fragment = new NextGenStitchKioskFragment();
        fragment.setArguments(createBundleInstance(stitchKey, publicationKey));
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        _refreshController = NextGen.getInstance().getKioskControllerFactory().getRefreshIssueFragmentController();
        // The listener is set once per fragment instance; the controller itself is started and
        // stopped by onResume and onPause.
        _refreshController.setRefreshIssueFragmentListener(this);
    }

    @Override
    public void onStitchPagerChanged(String stitchKey) {
        // StitchFragment calls this as soon as it registers the fragment, which can be before the
        // list view and its layout manager exist.
        if (_layoutManager != null) {
            int firstPos = _layoutManager.findFirstVisibleItemPosition();
            int lastPos = _layoutManager.findLastVisibleItemPosition();

            boolean enableVideoControls = stitchKey.equals(_stitchKey);

            // A position of -1 means nothing is laid out yet, so the loop is skipped.
            if (firstPos > -1 && lastPos > -1) {
                while (firstPos <= lastPos) {
                    AbsWidgetView widget = (AbsWidgetView) _layoutManager.findViewByPosition(firstPos);
                    if (widget != null && widget instanceof MediaBannerView) {
                        MediaBannerView mediaBannerView = (MediaBannerView) widget;
                        mediaBannerView.setVideoViewVisible(enableVideoControls);
                    }
                    firstPos++;
                }
            }
        }
    }

    @Override
    public void onHideVideoControls(@Nullable String stitchKey) {
        int firstPos = _layoutManager.findFirstVisibleItemPosition();
        int lastPos = _layoutManager.findLastVisibleItemPosition();

        boolean enableVideoControls = (stitchKey != null && stitchKey.equals(_stitchKey));

        if (firstPos > -1 && lastPos > -1) {
            while (firstPos <= lastPos) {
                View view = _layoutManager.findViewByPosition(firstPos);
                if (view instanceof MediaBannerView) {
                    MediaBannerView mediaBannerView = (MediaBannerView) view;
                    mediaBannerView.enableVideoControls(enableVideoControls);
                    if (!enableVideoControls)
                        mediaBannerView.hideVideoControls();
                }
                firstPos++;
            }
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        _refreshController.onResumeController();
        // Re-sends the current analytics name so that each return to the page is counted.
        onTrackScreenEvent();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stopped on every pause and started again by the next onResume.
        _refreshController.onDestroyController();
    }

    @Override
    public void onAccountStateChanged(UserData userData) {
        refreshStitch();
    }

    private void refreshStitch() {
        // Rebinds every widget so that it reflects the new account or voucher state.
        _widgetAdapter.notifyDataSetChanged();
    }

    @Override
    public void onUseVoucherCompleted(String voucherNumber) {
        refreshStitch();
    }

    @Override
    public void onUseVoucherFailed(String tryVoucherNumber, ConnectionError error) {

    }

    @Override
    protected void displayStitch(Stitch stitch, boolean fromCache, ConnectionError connectionError) {
        super.displayStitch(stitch, fromCache, connectionError);
        // For example, display name "News" and local "fr" give "storemodel_News_fr".
        String stitchName = _stitch != null ? "storemodel_" + _stitch.getDisplayName() + "_" + _stitch.getLocal() : null;
        // A view is sent only while this page is the visible one and the name has changed, so
        // showing the same stitch again does not count twice. _stitch is checked before stitchName
        // is used.
        if (isMenuVisible() && _stitch != null && !TextUtils.isEmpty(_stitch.getDisplayName()) && !stitchName.equals(_SMAnalyticsName)) {
            _SMAnalyticsName = stitchName;
            onTrackScreenEvent();
        }
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        // Tracks again each time this page becomes visible, provided a name is already known.
        if (menuVisible) {
            onTrackScreenEvent();
        }
    }

    private void onTrackScreenEvent() {
        if (!TextUtils.isEmpty(_SMAnalyticsName)) {
            ModuleKiosk.getInstance().getKioskControllerFactory().getAnalyticsController().sendView(_SMAnalyticsName);
        }
    }

    @Subscribe
    public void onReceiveHideVideoControlsEvent(HideVideoControlsEvent hideVideoControlsEvent) {
        hideVideoControls();
    }

    /**
     * Unlike onHideVideoControls, this leaves the enabled state of each banner unchanged.
     */
    private void hideVideoControls() {
        int firstPos = _layoutManager.findFirstVisibleItemPosition();
        int lastPos = _layoutManager.findLastVisibleItemPosition();
        if (firstPos > -1 && lastPos > -1) {
            while (firstPos <= lastPos) {
                View view = _layoutManager.findViewByPosition(firstPos);
                if (view instanceof MediaBannerView) {
                    MediaBannerView mediaBannerView = (MediaBannerView) view;
                    mediaBannerView.hideVideoControls();
                }
                firstPos++;
            }
        }
    }

}

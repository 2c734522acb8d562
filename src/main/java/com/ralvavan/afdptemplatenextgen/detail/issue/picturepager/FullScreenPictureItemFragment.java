/*
 * Shows one picture full screen inside the pager, loading a cached and a requested image URL sized
 * to the container it is inflated into. The picture id arrives through the arguments, the size is
 * measured in onCreateView, and loading starts in onActivityCreated. If the device is offline at
 * that point, the fragment shows a no-connection view and snackbar and registers a network
 * receiver that reruns the load steps once the connection returns. The image callback sets
 * _imageLoaded and unregisters that receiver, and onPause and onResume unregister and re-register
 * it only while no image has been set.
 */
package com.ralvavan.afdptemplatenextgen.detail.issue.picturepager;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.Animatable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvavan.afdptemplatenextgen.R;
import com.ralvavan.dp.kioskwidgets.model.utils.IssueKioskUtils;
import com.ralvavan.dp.kioskwidgets.utils.TransitionUtils;
import com.ralvavan.stitch.presentation.view.fresco.draweeview.CacheSimpleDraweeView;
import com.ralvavan.storekit.StoreKit;
import com.ralvavan.storekit.broadcast.SKNetworkBroadcastReceiver;
import com.ralvavan.utils.Internet;
import com.ralvavan.utils.service.CoverUrl;
import com.ralvavan.utils.service.Kyashu;
import com.ralvavan.utils.view.SKSnackbar;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.imagepipeline.image.ImageInfo;

public class FullScreenPictureItemFragment extends Fragment {

    private final static int DEFAULT_MARGIN = 20;

    private CacheSimpleDraweeView _cover;
    private View _loadingIndicator;
    /**
     * Set only by the final-image callback; it stops reconnect reloads and stops onResume from
     * registering the receiver again.
     */
    private boolean _imageLoaded;

    private String _pictureId;

    /**
     * The container's measured size taken at inflation, later requested as the preview size; it is
     * 0 if the container has not been measured yet.
     */
    private int _width;
    private int _height;

    /**
     * Created only on the offline path; loadPicture dismisses it once a load starts.
     */
    private Snackbar _snackbar;
    private ControllerListener<ImageInfo> _controllerListener;
    /**
     * Non-null only when the fragment started offline, and that is the only case in which onResume
     * registers it again.
     */
    private SKNetworkBroadcastReceiver _broadcastReceiver;
    private View _noContentView;

    /**
     * A null or empty id leaves the fragment without arguments, so _pictureId stays null and
     * onActivityCreated only hides the loading indicator.
     */
    public static FullScreenPictureItemFragment newInstance(final String pictureId) {
        FullScreenPictureItemFragment fragment = new FullScreenPictureItemFragment();

        if (!TextUtils.isEmpty(pictureId)) {
            Bundle arguments = new Bundle();
            arguments.putString(FullScreenPicturePagerActivity.CURRENT_PICTURE_ID, pictureId);
            fragment.setArguments(arguments);
        }
        return (fragment);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null && bundle.containsKey(FullScreenPicturePagerActivity.CURRENT_PICTURE_ID)) {
            _pictureId = bundle.getString(FullScreenPicturePagerActivity.CURRENT_PICTURE_ID);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        _width = container.getMeasuredWidth();
        _height = container.getMeasuredHeight();

        View view = inflater.inflate(R.layout.fragment_full_screen_picture_item, container, false);

        _cover = (CacheSimpleDraweeView) view.findViewById(R.id.picture);
        _loadingIndicator = view.findViewById(R.id.loading_indicator);
        _noContentView = view.findViewById(R.id.no_content_view);

        // Kept hidden until the offline branch fills it with the no-connection icon and text.
        _noContentView.setVisibility(View.GONE);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (!TextUtils.isEmpty(_pictureId)) {

            if (!Internet.checkInternetConnection(getContext())) {

                _loadingIndicator.setVisibility(View.GONE);

                ImageView noContentIcon = (ImageView) getView().findViewById(R.id.no_content_icon);
                TextView noContentText = (TextView) getView().findViewById(R.id.no_content_text);

                noContentIcon.setImageResource(R.drawable.stitch_no_connexion);
                noContentText.setText(R.string.stitch_afsmt_empty_content_caused_by_connection);

                _noContentView.setVisibility(View.VISIBLE);

                _snackbar = SKSnackbar.makeNoInternetSnackBar(getView(), null, StoreKit.getInstance().getKioskTheme().getPrimaryColor());
                _snackbar.show();

                // The reconnect callback acts only while no image is set and the device is online,
                // so repeated connectivity events after a load do nothing. It swaps the no-content
                // view for the progress indicator and then runs the same three steps as the online
                // branch, in the same order.
                _broadcastReceiver = new SKNetworkBroadcastReceiver(getContext()) {

                    @Override
                    public void onConnectivityChange(Context context, boolean isOnline) {
                        if (!_imageLoaded && isOnline) {
                            showProgressBar();
                            createCoverControllerListener();
                            loadPicture();
                            setupTransition();
                        }
                    }

                    @Override
                    public void onUpdate(Context context, @Nullable Intent intent) {
                    }

                    @Override
                    public View getContainer() {
                        return null;
                    }
                };
                _broadcastReceiver.register();

            } else {
                createCoverControllerListener();
                loadPicture();
                setupTransition();
            }

        } else {
            _loadingIndicator.setVisibility(View.GONE);
        }
    }

    /**
     * Unregistering here stops connectivity callbacks from touching views while the fragment is
     * paused; the receiver is registered again on resume while the image is still not loaded.
     */
    @Override
    public void onPause() {
        unregisterReceiver();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume also runs right after onActivityCreated registered the receiver, so
        // unregistering first keeps it from being registered twice.
        if (_broadcastReceiver != null && !_imageLoaded) {
            unregisterReceiver();
            _broadcastReceiver.register();
        }
    }

    private void createCoverControllerListener() {
        // The listener reports the final image by hiding the indicator, setting the loaded flag
        // and unregistering the receiver, which ends any further reload attempts.
        _controllerListener = new BaseControllerListener<ImageInfo>() {
            @Override
            public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                _loadingIndicator.setVisibility(View.GONE);
                _imageLoaded = true;
                unregisterReceiver();
            }
        };
    }

    private void loadPicture() {

        if (_snackbar != null) {
            _snackbar.dismiss();
        }

        // The requested size is the container size, so a 1080 by 1920 container asks for a 1080 by
        // 1920 preview with the FIT scale type.
        Point issueDetailPicturePreviewSize = new Point(_width, _height);

        CoverUrl issuePreviewUrls = IssueKioskUtils.getIssuePreviewUrlsCachedAndNotCached(getActivity(), _pictureId, issueDetailPicturePreviewSize, Kyashu.ScaleType.FIT);

        // The listener must be attached before the URLs are set so that the final-image callback
        // fires, which means createCoverControllerListener has to run before this method.
        _cover.setControllerListener(_controllerListener);
        _cover.setImageUrl(issuePreviewUrls.getCachedUrl(), issuePreviewUrls.getRequestedUrl());
    }

    private void setupTransition() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The transition name is the picture id, the same value the pager activity passes when
            // it postpones its shared-element enter transition.
            _cover.setTransitionName(_pictureId);
            TransitionUtils.startPostponedTransitionOnViewAvailable(_cover);
        }
    }

    private void showProgressBar() {
        _noContentView.setVisibility(View.GONE);
        _loadingIndicator.setVisibility(View.VISIBLE);
    }

    /**
     * The caught IllegalArgumentException covers unregistering a receiver that is not registered,
     * so onPause, onResume and the image callback can call this in any order.
     */
    private void unregisterReceiver() {
        try {
            if (_broadcastReceiver != null) {
                _broadcastReceiver.unregister();
            }
        } catch (IllegalArgumentException e) {
            // receiver was not registered
        }
    }
}

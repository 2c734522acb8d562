/*
 * Shows an image in a Fresco drawee, choosing how to load it from the network state. When
 * connected, or when imageUrl is empty, a normal controller loads imageUrl, with the cache url as
 * a low-resolution first request. When offline with a non-empty url, it notifies the
 * ActionOnNoInternet callback, fetches the decoded image through the pipeline from an AsyncTask
 * and draws it into the hierarchy by hand; if nothing comes back, it drops the url from the image
 * service and loads the cache url on the main thread instead. Set the controller listener before
 * calling setImageUrl, because each request reads it when it is built.
 */
package com.ralvavan.stitch.presentation.view.fresco.draweeview;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.ralvavan.stitch.presentation.view.utils.FrescoUtil;
import com.ralvavan.utils.ServiceLocator;
import com.ralvavan.utils.cache.CacheRequestTimer;
import com.ralvavan.utils.service.image.ImageServiceInterface;
import com.ralvavan.utils.types.StringUtils;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.BaseDataSubscriber;
import com.facebook.datasource.DataSource;
import com.facebook.datasource.DataSubscriber;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.imagepipeline.common.Priority;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.util.concurrent.Executor;

/**
 * {@link CustomSimpleDraweeView} that display an image from a cache url then load an image from a given url
 * Try to put {@link ControllerListener} to resize {@link View} from {@link ImageInfo} if necessary
 */
public class CacheSimpleDraweeView extends CustomSimpleDraweeView {

    /**
     * Static, so one cached answer is shared by every instance until the timer window lapses; it
     * can stay null when the system reports no active network.
     */
    private static NetworkInfo _networkInfo;

    /**
     * Resolved lazily from the ServiceLocator by getImageService and then kept for this view.
     */
    private ImageServiceInterface _imageService;

    /**
     * Shared by all instances, and keyed only by NETWORK_KEY_SIMPLE_DRAWEE, to decide when the
     * cached network info is stale.
     */
    private static CacheRequestTimer<String> timer = new CacheRequestTimer<String>(15000L);

    private static final String NETWORK_KEY_SIMPLE_DRAWEE = "NETWORK_KEY_SIMPLE_DRAWEE";

    private ControllerListener<ImageInfo> _controllerListener;

    private ActionOnNoInternet _actionOnNoInternet;

    public CacheSimpleDraweeView(Context context) {
        super(context);
    }

    public CacheSimpleDraweeView(Context context, GenericDraweeHierarchy hierarchy) {
        super(context, hierarchy);
    }

    public CacheSimpleDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CacheSimpleDraweeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    protected ImageServiceInterface getImageService() {
        if(_imageService == null) {
            _imageService = ServiceLocator.getInstance().getService(ImageServiceInterface.class);
        }
        return _imageService;
    }

    public void setImageUrl(final String imageCacheUrl, final String imageUrl) {
        // Clears what the previous request left in the hierarchy before the new image is set,
        // including an image drawn by hand in drawImage.
        getHierarchy().reset();
        getHierarchy().setFadeDuration(getContext().getResources().getInteger(android.R.integer.config_mediumAnimTime));

        // When the window has expired, the cached info is dropped so getNetworkInfo queries the
        // ConnectivityManager again. Otherwise the last answer, shared by all instances like the
        // timer, is reused.
        if (!timer.isUpToDate(NETWORK_KEY_SIMPLE_DRAWEE)) {
            _networkInfo = null;
            getNetworkInfo();
            timer.add(NETWORK_KEY_SIMPLE_DRAWEE);
        }
        // Each call may query the ConnectivityManager again while the cached value is null.
        // Offline handling is skipped for an empty imageUrl, so that case always goes through a
        // normal controller.
        if ((getNetworkInfo() == null || !getNetworkInfo().isAvailable() || !getNetworkInfo().isConnected())
                && !TextUtils.isEmpty(imageUrl)) {
            setImageUrlOnNoInternet(imageCacheUrl, imageUrl);
        } else {
            PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder();
            // The low-resolution request is added only for a non-empty cache url; otherwise only
            // imageUrl is requested.
            if(!StringUtils.isNullOrEmpty(imageCacheUrl)){
                builder.setLowResImageRequest(ImageRequest.fromUri(imageCacheUrl));
            }
            builder.setImageRequest(ImageRequest.fromUri(imageUrl));
            builder.setControllerListener(_controllerListener);

            setController(builder.build());
        }
    }

    /**
     * Returns the cached info, filling it from the ConnectivityManager only when it is null, so a
     * stale value lasts until setImageUrl clears it.
     */
    private NetworkInfo getNetworkInfo() {
        ConnectivityManager cm = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (_networkInfo == null && cm != null) {
            _networkInfo = cm.getActiveNetworkInfo();
        }
        return _networkInfo;
    }

    protected void setImageUrlOnNoInternet(final String cacheImageUrl, final String requestedImageUrl) {
        if(_actionOnNoInternet != null){
            _actionOnNoInternet.action();
        }

        final ImagePipeline imagePipeline = Fresco.getImagePipeline();

        final ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(requestedImageUrl))
                .setRequestPriority(Priority.HIGH)
                .setLowestPermittedRequestLevel(ImageRequest.RequestLevel.FULL_FETCH)
                .build();

        // Runs on the thread the Executor below hands it, which runs the command inline, so any UI
        // work must be posted to the main thread.
        final DataSubscriber dataSubscriber = new BaseDataSubscriber<CloseableReference<CloseableImage>>() {
            @Override
            public void onNewResultImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                // Intermediate results are ignored; only the final result is drawn or treated as
                // missing.
                if (!dataSource.isFinished()) {
                    return;
                }
                // getResult hands back a reference this code owns, so it is closed in the finally
                // below, while drawImage gets its own clone that it closes later.
                CloseableReference<CloseableImage> imageReference = dataSource.getResult();
                if (imageReference != null) {
                    try {
                        drawImage(imageReference.clone());
                    } finally {
                        CloseableReference.closeSafely(imageReference);
                    }
                } else {
                    // A finished source with no image: the url is removed from the image service
                    // and the cache url is loaded, even when it is null or equal to the requested
                    // url.
                    getImageService().removeImageUrl(requestedImageUrl);
                    requestImageCacheFromNotUiThread(cacheImageUrl);
                }
            }

            @Override
            public void onFailureImpl(DataSource dataSource) {
                getImageService().removeImageUrl(requestedImageUrl);
                // On failure, the cache url is loaded only when it is non-null and differs from
                // the requested url.
                if(cacheImageUrl != null && !cacheImageUrl.equals(requestedImageUrl)){
                    requestImageCacheFromNotUiThread(cacheImageUrl);
                }
            }
        };
        try {
            new AsyncTask<Void, Integer, DataSource>() {
                @Override
                protected DataSource doInBackground(Void... params) {
                    // The pipeline fetch is started off the main thread; the result arrives later
                    // through the subscriber.
                    return imagePipeline.fetchDecodedImage(imageRequest, null);
                }

                @Override
                protected void onPostExecute(DataSource dataSource) {
                    super.onPostExecute(dataSource);
                    // Subscribing here, in onPostExecute, runs on the main thread; an exception
                    // thrown by the subscriber falls back to the cache url.
                    dataSource.subscribe(dataSubscriber, new Executor() {
                        @Override
                        public void execute(Runnable command) {
                            try{
                                command.run();
                            } catch (Exception exception) {
                                requestImageCacheFromNotUiThread(cacheImageUrl);
                            }
                        }
                    });
                }
            }.execute();
        } catch (Exception exception) {
            // If the task can't be created or started, the cache url is loaded directly, without
            // posting to the main thread.
            requestImageCacheFromUiThread(cacheImageUrl);
        }
    }

    private void requestImageCacheFromUiThread(String imageUrl) {
        PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder();

        builder.setImageRequest(ImageRequest.fromUri(imageUrl));
        builder.setControllerListener(_controllerListener);
        // Passing the current controller lets Fresco reuse it instead of building a new one.
        builder.setOldController(getController());

        setController(builder.build());
    }

    private void requestImageCacheFromNotUiThread(final String imageCacheUrl) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                requestImageCacheFromUiThread(imageCacheUrl);
            }
        };
        // Posts to the main looper because the subscriber callbacks that call this can run on
        // other threads, and setController must run on the main thread.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(runnable);
    }

    private void drawImage(final CloseableReference<CloseableImage> imageReference) {
        if (imageReference != null) {
            //Launch a thread to create the drawable
            final Resources resources = getResources();
            new AsyncTask<Void, Integer, Drawable>() {
                @Override
                protected Drawable doInBackground(Void... params) {
                    // The drawable is built in the background; only the hierarchy updates below
                    // run on the main thread.
                    return FrescoUtil.createDrawable(resources, imageReference);
                }

                @Override
                protected void onPostExecute(Drawable drawable) {
                    super.onPostExecute(drawable);
                    try {
                        getHierarchy().reset();
                        // The controller is removed so that it can't replace the image set by hand
                        // on the next line.
                        setController(null);
                        // Progress 1 marks the image as final, and true shows it right away.
                        getHierarchy().setImage(drawable, 1, true);
                        if(_controllerListener != null) {
                            // The listener gets a null id and animatable, with the CloseableImage
                            // as its image info; it is read before the finally closes the
                            // reference.
                            _controllerListener.onFinalImageSet(null, imageReference.get(), null);
                        }
                    } finally {
                        CloseableReference.closeSafely(imageReference);
                    }
                }
            }.execute();
        }
    }

    public void setActionOnNoInternet(ActionOnNoInternet actionOnNoInternet){
        this._actionOnNoInternet = actionOnNoInternet;
    }

    public ControllerListener<ImageInfo> getControllerListener() {
        return _controllerListener;
    }

    public void setControllerListener(ControllerListener<ImageInfo> controllerListener) {
        this._controllerListener = controllerListener;
    }
}

/*
 * Shows a remote image after a caller-supplied bitmap transformation, and keeps the transformed
 * bitmap in Fresco's bitmap memory cache under a derived URL so later loads can skip the work.
 * setImageUrl picks the source URL, falling back to the low-resolution one when offline, and
 * derives the cache URL by appending "&" and the processor name. It then looks that URL up in the
 * bitmap cache. On a hit it shows the cached drawable directly with no controller; on a miss it
 * loads the plain URL through a controller with the post-processor attached. The anonymous
 * processor built by createPostProcessor copies the source, runs the action, caches the result
 * under the derived URL's key and may swap in a display-only variant. init must run before
 * setImageUrl; otherwise no processor exists, no derived URL is handed to one, and misses load
 * without processing.
 */
package com.ralvavan.dp.kioskwidgets.view.fresco.draweeview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.ralvavan.framework.utils.fresco.FrescoSettings;
import com.ralvavan.stitch.presentation.view.fresco.draweeview.CacheSimpleDraweeView;
import com.ralvavan.stitch.presentation.view.utils.FrescoUtil;
import com.facebook.cache.common.CacheKey;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.imagepipeline.bitmaps.PlatformBitmapFactory;
import com.facebook.imagepipeline.cache.DefaultCacheKeyFactory;
import com.facebook.imagepipeline.common.Priority;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.image.CloseableStaticBitmap;
import com.facebook.imagepipeline.image.ImmutableQualityInfo;
import com.facebook.imagepipeline.request.BasePostprocessor;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

public class PostProcessorCacheDraweeView extends CacheSimpleDraweeView {

    /**
     * Callbacks run in a fixed order inside the processor: process, then postProcess with the
     * result or null, then postProcessBeforeDisplay on the cached bitmap when process returned a
     * result. On a cache hit, setImageUrl calls only postProcessBeforeDisplay and postProcess.
     */
    public interface  PostProcessorAction {
        /**
         * Receives a mutable copy of the pipeline's bitmap. Returning null skips caching and makes
         * the processor fall back to the base class processing.
         */
        CloseableReference<Bitmap> process(Bitmap sourceBitmap, PlatformBitmapFactory bitmapFactory);

        /**
         * Called after the process() method,
         * it is called even if no result is computed.
         *
         * @param sourceBitmap The source bitmap.
         * @param destBitmap The computed bitmap or null.
         */
        void postProcess(Bitmap sourceBitmap, @Nullable Bitmap destBitmap);

        /**
         * Called before the bitmap is really send to the ImageView single display method.
         *
         * @param sourceBitmap The source bitmap to transform.
         * @return the transformed bitmap. The returning bitmap will be displayed but not cached.
         */
        Bitmap postProcessBeforeDisplay(Bitmap sourceBitmap);

    }

    /**
     * Object allowing a cache of the transformed bitmap.
     */
    private StoreKitBasePostProcessor _postprocessor;

    /**
     * The action to perform on this post processor.
     */
    private PostProcessorAction _postProcessorAction;

    /**
     * Used as the suffix of the derived cache URL and returned by the live processor's getName.
     */
    private String _postProcessorName;

    /**
     * Source URL of the last load after the offline fallback, never the derived "&name" URL.
     */
    private String _url;

    public PostProcessorCacheDraweeView(Context context, GenericDraweeHierarchy hierarchy) {
        super(context, hierarchy);
    }

    public PostProcessorCacheDraweeView(Context context) {
        super(context);
    }

    public PostProcessorCacheDraweeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PostProcessorCacheDraweeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public PostProcessorCacheDraweeView(Context context, String url) {
        super(context);
    }

    public PostProcessorCacheDraweeView(Context context, String postProcessor, PostProcessorAction pa) {
        super(context);
    }

    public static String getPostProcessUrl(String sourceURI, String postProcessorName) {
        return sourceURI + "&" + postProcessorName;
    }

    /**
     * Call this method to set the Post processor name and action, and to create the StoreKitBasePostProcessor.
     * @param postProcessorName the postProcessor name.
     * @param action the action that contains the postProcess
     */
    public void init(String postProcessorName, PostProcessorAction action) {
        _postProcessorName = postProcessorName;
        _postProcessorAction = action;
        // Each init replaces the processor. The new one reads the name and action fields at
        // processing time rather than capturing them.
        this.createPostProcessor();
    }

    /**
     * With no low-resolution fallback, an offline call ends early. url "a" differs from null, so
     * url becomes null, both are null, and the method returns.
     */
    public void setImageUrl(String url) {
        setImageUrl(null, url);
    }

    @Override
    public void setImageUrl(String lowResUri, String url) {
        // Clears the previous image before either path sets a new one, so an early return leaves
        // the view reset.
        getHierarchy().reset();
        ConnectivityManager cm =
                (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null &&
                activeNetwork.isAvailable() &&
                activeNetwork.isConnected();
        // Offline with two different URLs: the full URL is removed from the image service and the
        // low-resolution one is loaded instead. Equal URLs are kept as they are.
        if (!isConnected && !TextUtils.equals(lowResUri, url)) {
            getImageService().removeImageUrl(url);
            url = lowResUri;
        }
        if (url == null && lowResUri == null) {
            return;
        }
        // The full URL wins when both are present.
        if(url != null) {
            _url = url;
        } else {
            _url = lowResUri;
        }

        // From here on url is the derived cache key, which is used only for cache lookup and
        // storage, never fetched.
        url = getPostProcessUrl(_url, _postProcessorName);

        // The processor stores its result under this URL, so the URL is set before any request
        // that may run the processor. Each call takes a new processor, so a load still processing
        // for an earlier URL keeps storing under that URL.
        if (_postprocessor != null) {
            createPostProcessor();
            _postprocessor.setPostProcessURL(url);
        }

        // Built only as a lookup key for the bitmap cache; no network fetch is made with it.
        ImageRequest requestPostProcess = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url))
                .setRequestPriority(Priority.HIGH)
                .setLowestPermittedRequestLevel(ImageRequest.RequestLevel.FULL_FETCH)
                .build();
        ImageRequest requestSimple = ImageRequestBuilder.newBuilderWithSource(Uri.parse(_url))
                .setRequestPriority(Priority.HIGH)
                .setLowestPermittedRequestLevel(ImageRequest.RequestLevel.FULL_FETCH)
                .build();


        ImagePipeline imagePipeline = Fresco.getImagePipeline();
        // These lookups read the in-memory bitmap cache only, so getResult below returns straight
        // away, with null on a miss.
        DataSource<CloseableReference<CloseableImage>> postProcessCache = imagePipeline.fetchImageFromBitmapCache(requestPostProcess, null);
        DataSource<CloseableReference<CloseableImage>> simpleCache = imagePipeline.fetchImageFromBitmapCache(requestSimple, null);
        try {
            CloseableReference<CloseableImage> postProcessImageRef = postProcessCache.getResult();
            if (postProcessImageRef != null) {
                try {
                    BitmapDrawable drawable = FrescoUtil.createDrawable(getResources(), postProcessImageRef);
                    if (drawable != null) {
                        if (_postProcessorAction != null) {
                            _postProcessorAction.postProcessBeforeDisplay(drawable.getBitmap());
                        }
                        // Dropping the controller keeps an earlier in-flight load from replacing
                        // the image that is set directly here.
                        setController(null);
                        // Progress 1.0 marks the image as final.
                        getHierarchy().setImage(drawable, 1.0f, true);
                        if (_postProcessorAction != null) {
                            // The original bitmap is passed when it is still cached; otherwise the
                            // post-processed bitmap serves as both source and destination.
                            CloseableReference<CloseableImage> imageRef = simpleCache.getResult();
                            if (imageRef != null) {
                                try {
                                    _postProcessorAction.postProcess(FrescoUtil.getBitmap(imageRef), drawable.getBitmap());
                                } finally {
                                    CloseableReference.closeSafely(imageRef);
                                }
                            } else {
                                _postProcessorAction.postProcess(FrescoUtil.getBitmap(postProcessImageRef), drawable.getBitmap());
                            }
                        }
                    }
                } finally {
                    CloseableReference.closeSafely(postProcessImageRef);
                }
            } else {
                // Miss: load the plain URL with the processor attached; the processor fills the
                // cache so the next call for the same URL and name takes the hit path.
                PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder();
                builder.setImageRequest(ImageRequestBuilder.fromRequest(requestSimple)
                        .setPostprocessor(_postprocessor)
                        .build());
                setController(builder.build());
            }
        } finally {
            // Both data sources are closed on every path, including a hit, a miss and an
            // exception.
            postProcessCache.close();
            simpleCache.close();
        }
    }

    /**
     * A new processor object each time; callers holding the old one are unaffected.
     */
    private void createPostProcessor() {
        _postprocessor = new StoreKitBasePostProcessor() {

            @Override
            public String getName() {
                return _postProcessorName;
            }

            @Override
            public CloseableReference<Bitmap> process(Bitmap sourceBitmap,
                                                      PlatformBitmapFactory bitmapFactory) {
                CloseableReference<Bitmap> result = null;
                if (_postProcessorAction != null) {
                    // Mutable copy with the same config, so the action can draw on it without
                    // touching the pipeline's source bitmap.
                    Bitmap sourceBitmapCopy = sourceBitmap.copy(sourceBitmap.getConfig(), true);
                    result = _postProcessorAction.process(sourceBitmapCopy, bitmapFactory);

                    if (result != null) {
                        // Do additional modifications
                        _postProcessorAction.postProcess(sourceBitmapCopy, result.get());

                        CloseableReference<CloseableImage> memResult = null;
                        CloseableReference<CloseableImage> memRefCbi = null;
                        try {
                            // Plain request with no postprocessor, keyed like setImageUrl's lookup
                            // request, so a later lookup of the same derived URL finds this entry.
                            // _postProcessedURL is the value setImageUrl set before the load.
                            ImageRequest request = ImageRequest.fromUri(_postProcessedURL);
                            CacheKey cacheKey = DefaultCacheKeyFactory.getInstance().getBitmapCacheKey(request, this);

                            CloseableStaticBitmap cbi = new CloseableStaticBitmap(result, ImmutableQualityInfo.FULL_QUALITY, 0);
                            memRefCbi = CloseableReference.<CloseableImage>of(cbi);

                            // The cache returns its own reference, or null. It and memRefCbi are
                            // released in finally, so only the cache keeps the entry alive.
                            memResult = Fresco.getImagePipelineFactory().getBitmapCountingMemoryCache().cache(cacheKey, memRefCbi);

                            // The display variant is made from the cached bitmap. When non-null it
                            // replaces what is returned, while the cache keeps the unmodified
                            // result.
                            sourceBitmap = _postProcessorAction.postProcessBeforeDisplay(FrescoUtil.getBitmap(memRefCbi));
                            if (sourceBitmap != null) {
                                CloseableReference.closeSafely(result);
                                // Same-size bitmap filled pixel by pixel; for example 100×50 means
                                // 5000 setPixel calls.
                                result = FrescoSettings.getPlatformBitmapFactory().createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight());
                                Bitmap bitmap = result.get();
                                for (int i = 0; i < bitmap.getWidth(); i++) {
                                    for (int j = 0; j < bitmap.getHeight(); j++) {
                                        bitmap.setPixel(i, j, sourceBitmap.getPixel(i, j));
                                    }
                                }
                            }
                        } finally {
                            CloseableReference.closeSafely(memRefCbi);
                            CloseableReference.closeSafely(memResult);
                        }
                        // This reference is what the pipeline hands to the view for display.
                        return result;
                    } else {
                        // Keeps the contract that postProcess runs even without a result, then
                        // falls through to base processing.
                        _postProcessorAction.postProcess(sourceBitmapCopy, null);
                    }
                }

                // Reached when no action is set or the action returned null; the original source
                // bitmap is processed.
                return super.process(sourceBitmap, bitmapFactory);
            }
        };
    }

    public String getUrl() {
        return _url;
    }

    /**
     * Only records the value; no load starts.
     */
    public void setUrl(String url) {
        _url = url;
    }

    public StoreKitBasePostProcessor getPostprocessor() {
        return _postprocessor;
    }

    /**
     * Replaced again by the next setImageUrl whenever a processor is present, since that call
     * creates a fresh one.
     */
    public void setPostprocessor(StoreKitBasePostProcessor postprocessor) {
        _postprocessor = postprocessor;
    }

    public String getPostProcessorName() {
        return _postProcessorName;
    }

    /**
     * Affects the next derived URL and, immediately, the live processor's getName.
     */
    public void setPostProcessorName(String postProcessorAppender) {
        _postProcessorName = postProcessorAppender;
    }

    /**
     * Processor that knows the URL its output is cached under. _postProcessedURL stays null until
     * setPostProcessURL is called.
     */
    public static abstract class StoreKitBasePostProcessor extends BasePostprocessor {
        protected String _postProcessedURL;

        public void setPostProcessURL(String postProcessedURL) {
            _postProcessedURL = postProcessedURL;
        }

    }
}

/*
 * Shows one layout element's picture inside a frame, building one of four child views at
 * construction (Ken Burns animation, pan-zoom, pan without zoom, or a plain ImageView) and laying
 * a caption strip over the bottom. The lifecycle callbacks drive loading: onPreload picks a path
 * and decodes it off the main thread, at a reduced sample size while the element is hidden. It
 * tries a persisted camera capture first, then a thumbnail or full file source. Decoded bitmaps go
 * through the shared BitmapCache, keyed by an MD5 of the optionally prefixed path. Cache evictions
 * blank the view and set _bitmapRemoved, which makes the next onLoad reload the image. A
 * photo-capture action stores portrait and landscape image paths in LEPersistance, and later loads
 * pick one of them by the current screen orientation.
 */
package com.ralvavan.dp.reader.layoutelements.image;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.RequiresPermission;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvavan.dp.reader.layoutelements.LEPersistance;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.dp.reader.layoutelements.cameracapture.CameraCaptureActivity;
import com.ralvavan.dp.reader.layoutelements.cameracapture.OnPhotoCaptureExecutor;
import com.ralvavan.dp.reader.layoutelements.imagescollection.LEImagesCollectionFullScreenActivity;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.FileSource;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.Status;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.actions.AveActionPhotoCapture;
import com.ralvavan.dp.reader.model.layoutelements.LEImageDescription;
import com.ralvavan.dp.reader.persistance.Persistor;
import com.ralvavan.dp.reader.sdk.AVEReaderContext;
import com.ralvavan.dp.reader.sdk.EventBusUtils;
import com.ralvavan.events.DispatchEvent;
import com.ralvavan.events.DispatchListenersManager;
import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.utils.BitmapUtils;
import com.ralvavan.utils.Debug;
import com.ralvavan.utils.SafeHandler;
import com.ralvavan.utils.cache.BitmapCache;
import com.ralvavan.utils.cache.OnEntryRemovedListener;
import com.ralvavan.utils.crypto.InputStreamFactory;
import com.ralvavan.utils.crypto.MD5;
import com.ralvavan.utils.os.SingleThreadExecutor;
import com.ralvavan.utils.os.Task;
import com.ralvavan.utils.widgets.KenBurnsImageView;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.listener.multi.BaseMultiplePermissionsListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Base Image Element
 *
 */
public class LEImage extends LayoutElement<LEImageDescription> implements OnEntryRemovedListener, OnPhotoCaptureExecutor {

    /**
     * Selects the child view that buildUI creates. Background has no branch of its own and gets
     * the plain ImageView, and it is the only type whose view LoaderAsyncTask fills.
     */
    public enum LEImageType{
        KenBurns,
        PanZoom,
        Background,
        PanCannotZoom
    }

    /**
     * Shared by every instance. It is measured once on the first onPreload, and computeMaxSize
     * falls back to it when the element's own bounds are not sized yet.
     */
    protected static Point _screenSize = null;

    /**
     * Shared by all instances; onLoad runs post-eviction reloads on it, while first loads in
     * loadResourceAsynch use AsyncTask's thread pool instead.
     */
    private static SingleThreadExecutor sExecutor = new SingleThreadExecutor();

    /**
     * Unique Id used to remove the bitmap from the cache
     */
    protected String _uniqueId;

    /**
     * Bitmap has been removed
     */
    protected boolean _bitmapRemoved;

    /**
     * Loading state
     */
    protected boolean _isLoaded;
    /**
     * Set in onStart and cleared in onPause; BitmapDisplayer starts a Ken Burns animation for a
     * late-arriving bitmap only while this is true.
     */
    protected boolean _isStarted;

    /**
     * When true, onPreload does not load and setFactorScale drives loading instead;
     * internalDisplayImageBitmap also ignores non-forced display requests in this mode.
     */
    protected boolean _isLoadOnlyAfterScale;

    /**
     * Last bitmap loaded with a sample size above 1
     */
    protected Bitmap _lowResBitmap;

    /**
     * Activate the ken burns
     */
    protected boolean _isActivatedKenBurns;

    /**
     * The captions view
     */
    private TextView _captionView;

    /**
     * The bitmap async loader
     */
    private BitmapLoaderdAsync _bitmapLoaderAsync;

    /**
     * Color filter state
     */
    protected boolean _enableFilterColor;

    /**
     * View type
     */
    private LEImageType _behaviorType;

    /**
     * Pushed to the Ken Burns view in onStart and autoStartKenburns, and checked by
     * BitmapDisplayer before starting an animation once the bitmap arrives.
     */
    protected boolean _kenBurnsAutoStart;

    /**
     * Handler
     */
    private Handler _handler = SafeHandler.getInstance().createHandler();


    /**
     * Image view
     */
    private ImageView _imageView;
    /**
     * Only the view that matches _behaviorType is built; the other view fields stay null, so code
     * that touches them checks the type or null first.
     */
    private KenBurnsImageView _imageViewKenBurns;
    private PanZoomImageViewEventWell _imageViewSimple;
    private PanNoZoomImageViewEventWell _imageViewCannotZoom;

    /**
     * Image path
     */
    protected String _imagePath;
    /**
     * When true, buildSourceFile prefers the full file source over the thumbnail, and onPreload
     * will not blank a transparent element.
     */
    protected boolean _isBestQualityKept;
    /**
     * Makes loadBitmapFromPersistence drop a capture's cache entry only on the first load after a
     * capture; executeCameraCapture clears it so a new photo replaces the cached one.
     */
    protected boolean _persistenceBitmapAlreadyLoaded;
    /**
     * When set and the input factory is not in encrypted mode, bitmapWithPath adds a 10-pixel
     * black shadow on every side of the decoded bitmap.
     */
    protected boolean _isShadowDisplay;
    /**
     * Prepended to the path before hashing, so one file shown with different prefixes gets
     * separate cache entries.
     */
    protected String _prefixCacheName;

    private LEImageEventWellListener _gestureDetector;


    /**
     * Constructor for use from code.
     *
     * @param context Activity Context
     */
    public LEImage(Context context, LEImageType imageType) {
        super(context);

        _uniqueId = "";
        _bitmapRemoved = false;
        _lowResBitmap = null;
        _bitmapLoaderAsync = null;
        _behaviorType = imageType;
        _kenBurnsAutoStart = true;
        _isActivatedKenBurns = true;
        _isLoaded = false;
        _isStarted = false;
        _isLoadOnlyAfterScale = false;
        _enableFilterColor = false;
        _isBestQualityKept = false;

        // Built before buildUI and given this element; getEventWellListener hands it out as the
        // element's gesture listener.
        _gestureDetector = new LEImageEventWellListener(this);

        // A ViewGroup skips its own drawing by default; clearing the flag lets this element's draw
        // pass and invalidate() calls take effect.
        setWillNotDraw(false);

        // Must come after _behaviorType is set, since buildUI branches on it to pick the child
        // view.
        buildUI();
    }

    /**
     * Constructor for use from code.
     *
     * @param context Activity Context
     */
    public LEImage(Context context) {
        // Defaults to the Ken Burns type.
        this(context, LEImageType.KenBurns);
    }

    /**
     * Opens the collection fullscreen activity at index 0 for the given description. The context
     * must be an Activity, because it is cast to one for the fade-in transition.
     */
    public static void runActionFullscreen(Context context, LayoutElementDescription layoutElementDescription) {
        Intent galleryIntent = new Intent(context, LEImagesCollectionFullScreenActivity.class);
        galleryIntent.putExtra("ExtraDescription", layoutElementDescription);
        galleryIntent.putExtra("ExtraDiaporamaIndex", 0);

        // Event code 1051 is dispatched only when the context implements AVEReaderContext; the
        // activity starts either way.
        if (context instanceof AVEReaderContext) {
            EventBusUtils.dispatchLEEvent(((AVEReaderContext) context), 1051, layoutElementDescription);
        }

        context.startActivity(galleryIntent);
        ((Activity) context).overridePendingTransition(android.R.anim.fade_in, 0);
    }

    /**
     * Build the UI
     */
    protected void buildUI(){
        // The caption strip is 25dp tall and anchored to the bottom, with a translucent gray
        // background and one ellipsized line of white text. It stays hidden until
        // displayCaptionText finds a caption to show.
        _captionView = new TextView(getContext());
        _captionView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Pixels.convertDipsToPixels(25), Gravity.BOTTOM));
        _captionView.setBackgroundColor(Color.argb(150, 50, 50, 50));
        _captionView.setPadding(Pixels.convertPixelsToDips(8), 0, Pixels.convertPixelsToDips(8), 0);
        _captionView.setGravity(Gravity.CENTER);
        _captionView.setTextSize(14);
        _captionView.setSingleLine();
        _captionView.setEllipsize(TextUtils.TruncateAt.END);
        _captionView.setTextColor(Color.WHITE);

        _captionView.setVisibility(View.GONE);

        // Exactly one image view is built here, chosen by type; every other type falls to
        // buildImageView.
        if(_behaviorType == LEImageType.KenBurns){
            buildImageViewWithKenBurns();
        }
        else if(_behaviorType == LEImageType.PanZoom){
            buildImageViewSimple();
        }
        else if (_behaviorType == LEImageType.PanCannotZoom){
            buildImageViewCannotZoom();
        }
        else{
            buildImageView();
        }

        // The order is important
        addView(_captionView);
    }

    /**
     * Builds the Ken Burns view to fill the frame with FIT_CENTER scaling.
     */
    protected void buildImageViewWithKenBurns(){
        _imageViewKenBurns = new KenBurnsImageView(getContext());

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        _imageViewKenBurns.setLayoutParams(params);
        _imageViewKenBurns.setScaleType(ImageView.ScaleType.FIT_CENTER);

        // Index 0 puts the image beneath the caption, which buildUI adds after it; the other build
        // methods and setVisibility keep the same order.
        addView(_imageViewKenBurns, 0);
    }

    protected void buildImageViewSimple(){
        _imageViewSimple = new PanZoomImageViewEventWell(getContext());

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        _imageViewSimple.setLayoutParams(params);
        _imageViewSimple.setScaleType(ImageView.ScaleType.FIT_CENTER);

        addView(_imageViewSimple, 0);
    }

    protected void buildImageViewCannotZoom(){
        _imageViewCannotZoom = new PanNoZoomImageViewEventWell(getContext());

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        _imageViewCannotZoom.setLayoutParams(params);
        _imageViewCannotZoom.setScaleType(ImageView.ScaleType.FIT_CENTER);

        addView(_imageViewCannotZoom, 0);
    }


    protected void buildImageView(){
        _imageView = new ImageView(getContext());

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        _imageView.setLayoutParams(params);
        _imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

        addView(_imageView, 0);
    }

    /**
     * Applies the description's relative content rect, then the curve, fit mode, delay and
     * duration. It acts only for the Ken Burns type, and the timing settings are skipped when
     * enableKenBurns turned the effect off or no Ken Burns description exists.
     */
    private void initKenBurnsImageView(LEImageDescription.KenBurnsDescription kenBurnsDescription){
        if (_behaviorType == LEImageType.KenBurns) {

            if(_imageViewKenBurns != null && null != _layoutElementDescription && null != _layoutElementDescription.getRelativeContentRect()){

                _imageViewKenBurns.setRelativeContentRect(_layoutElementDescription.getRelativeContentRect());
            }

            if (_isActivatedKenBurns) {
                if (kenBurnsDescription != null) {
                    _imageViewKenBurns.setCurve(kenBurnsDescription.getKenBurnsCurve());
                    _imageViewKenBurns.setFitMode(kenBurnsDescription.getKenBurnsMode());

                    _imageViewKenBurns.setDelay(kenBurnsDescription.getKenBurnsDelay());
                    _imageViewKenBurns.setDuration(kenBurnsDescription.getKenBurnsDuration());
                }
            }
        }
    }

    @Override
    public void onPreload() {
        // Get the window manager
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);

        // The screen is measured only once for all instances; later calls reuse the static point.
        if (_screenSize == null){
            // Get the screen size
            Display display = wm.getDefaultDisplay();

            _screenSize = new Point();
            display.getSize(_screenSize);
        }

        // The description must already be set, because it is read here without a null check.
        LEImageDescription.KenBurnsDescription _kenBurnsDescription = _layoutElementDescription.getKenBurnsDescription();

        initKenBurnsImageView(_kenBurnsDescription);

        // Load a low resolution bitmap while the element is not visible
        boolean preload = !getDPVisibility();

        displayCaptionText();

        _imagePath = "";

        // A persisted camera capture takes priority; when it displays, no other source is loaded.
        boolean persistenceBitmap = loadBitmapFromPersistence();

        // A transparent element that does not keep best quality, is not PanCannotZoom and has no
        // capture loads nothing: its background becomes transparent and its image is cleared.
        if(_layoutElementDescription.isTransparentInLayout() && ! _isBestQualityKept && _behaviorType != LEImageType.PanCannotZoom && !persistenceBitmap){
            setBackgroundColor(Color.TRANSPARENT);
            getImageView().setImageBitmap(null);
        }
        else {

            if (!persistenceBitmap) {
                FileSource source = buildSourceFile();

                // The pan-zoom branch of buildSourceFile writes _imagePath directly, so the
                // source's path is used only when that did not happen.
                if (_imagePath.equals("") && source != null)
                    _imagePath = source.getAbsoluteFilePath();

                // With load-only-after-scale set, loading waits for setFactorScale.
                if (!TextUtils.isEmpty(_imagePath) && !_isLoadOnlyAfterScale) {
                    // Only the Ken Burns type is marked loaded before decoding finishes; the other
                    // types are marked in internalDisplayImageBitmap.
                    if (_behaviorType == LEImageType.KenBurns) {
                        _isLoaded = true;
                    }

                    try {
                        // While hidden (preload true), the decode uses sample size 4; otherwise it
                        // decodes at full size.
                        loadResourceAsynch(preload);
                    } catch (Exception e) {
                        Log.e("LEImage", "Error with decodeFile.");
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * In load-only-after-scale mode, a parent scale above 1.0 loads once, guarded by _isLoaded,
     * and a scale at or below 1.0 calls destroy. For example, zooming to 1.5 loads the image;
     * dropping back to 1.0 clears _isLoaded, so the next zoom past 1.0 loads it again.
     */
    @Override
    public void setFactorScale(double scale) {

        super.setFactorScale(scale);

        if (_isLoadOnlyAfterScale) {
            if (_parentScale > 1.0 && !_isLoaded) {
                _isLoaded = true;
                // Decodes _imagePath with the default maximum size; onPostExecute puts the bitmap
                // into the view only for the Background type.
                LoaderAsyncTask loader = new LoaderAsyncTask();
                loader.execute();
            } else if (_parentScale <= 1.0) {
                destroy();
            }
        }
    }

    /**
     * Reloads only after a cache eviction set _bitmapRemoved and when no reload is already
     * pending; a non-null _bitmapLoaderAsync is the guard against starting a second one.
     */
    @Override
    public void onLoad(){
        if (_bitmapRemoved && _bitmapLoaderAsync == null)
        {
            setLoadContentState(Status.LoadState.Loading);
            _bitmapLoaderAsync = new BitmapLoaderdAsync(_imagePath);
            _bitmapLoaderAsync.executeOnExecutor(sExecutor);
        }

        // Runs on every load, so a capture taken since the last load replaces the current image.
        loadBitmapFromPersistence();
    }

    /**
     * isKenBurnsActivated guards against the null view of the other types. If the view is not
     * ready yet, BitmapDisplayer starts the animation once the bitmap arrives, because _isStarted
     * is then true.
     */
    @Override
    public void onStart() {
        if(isKenBurnsActivated()) {
            _imageViewKenBurns.setAutoStart(_kenBurnsAutoStart);
            if(_kenBurnsAutoStart && isKenBurnsReady()) {
                _imageViewKenBurns.startDelayedAnimation();
            }
        }

        _isStarted = true;
    }

    /**
     * Stops a running animation while keeping its current frame. It also cancels a pending reload
     * and clears the guard so the next onLoad can start a new one, since _bitmapRemoved stays
     * true.
     */
    @Override
    public void onPause() {
        if (isKenBurnsActivated() && _imageViewKenBurns.isAnimationRunning()) {
            _imageViewKenBurns.stopAnimationWithCurrent();
        }

        if (_bitmapLoaderAsync != null ) {
            _bitmapLoaderAsync.cancel();
            _bitmapLoaderAsync = null;
        }

        _isStarted = false;
    }

    /**
     * Resets the Ken Burns animation or the pan-zoom state so that the element starts fresh when
     * it is shown again.
     */
    @Override
    public void onUnload() {
        if(isKenBurnsActivated()) {
            _imageViewKenBurns.reinit();
        }

        if(_behaviorType == LEImageType.PanZoom)
            _imageViewSimple.resetPanZoom();

    }

    @Override
    public void onActivityResume() {
        super.onActivityResume();
        loadBitmapFromPersistence();
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onParentVisibleRectChange(Constants.Rect oldVisibleRect, Constants.Rect newVisibleRect) {

    }

    /**
     * Clearing _isLoaded lets setFactorScale load again. The cache entry is removed only when the
     * cache reports it is near its limit.
     */
    @Override
    public void destroy() {
        _isLoaded = false;

        BitmapCache cache = BitmapCache.getInstance(getContext());

        if(cache.isNearLimit()) {
            cache.remove(_uniqueId);
        }
    }

    public boolean isBestQualityKept() {
        return _isBestQualityKept;
    }

    public void setBestQualityKept(boolean isBestQualityKept) {
        this._isBestQualityKept = isBestQualityKept;
    }

    public void enableKenBurns(boolean kenBurnsActivated) {
        _isActivatedKenBurns = kenBurnsActivated;
    }

    public PanZoomImageViewEventWell getPanZoomImageViewEventWell() {
        return _imageViewSimple;
    }

    public PanNoZoomImageViewEventWell getPanCannotZoomImageViewEventWell() {
        return _imageViewCannotZoom;
    }

    public KenBurnsImageView getKenBurnsImageView() {
        return _imageViewKenBurns;
    }

    public void setLoadOnlyAfterScale(boolean _isLoadOnlyAfterScale) {
        this._isLoadOnlyAfterScale = _isLoadOnlyAfterScale;
    }

    /**
     * Ignored for every type except Ken Burns, whose view exists only for that type.
     */
    public void autoStartKenburns(boolean autoStart) {
        if (_behaviorType == LEImageType.KenBurns){
            _kenBurnsAutoStart = autoStart;
            _imageViewKenBurns.setAutoStart(autoStart);
        }
    }

    public void startAnimationKenburns() {
        if (_behaviorType == LEImageType.KenBurns) {
            _imageViewKenBurns.startAnimation();
        }
    }

    public void startDelayedAnimationKenburns() {
        if (_behaviorType == LEImageType.KenBurns) {
            _imageViewKenBurns.startDelayedAnimation();
        }
    }

    /**
     * Maps the type to its view; Background falls to the plain _imageView.
     */
    protected ImageView getImageView(){
        return _behaviorType == LEImageType.KenBurns ? _imageViewKenBurns :
                _behaviorType == LEImageType.PanZoom ? _imageViewSimple :
                        _behaviorType == LEImageType.PanCannotZoom ? _imageViewCannotZoom : _imageView;
    }

    /**
     * True only for the Ken Burns type once its view exists; the enableKenBurns flag is not
     * consulted here.
     */
    public boolean isKenBurnsActivated() {
        return _imageViewKenBurns != null && _behaviorType == LEImageType.KenBurns;
    }

    /**
     * Expects the Ken Burns view to exist, so callers check isKenBurnsActivated first.
     */
    public boolean isKenBurnsReady() {
        return _imageViewKenBurns.isKenBurnsReady();
    }


    /**
     * The flag makes repeated calls do nothing. The filter goes on the Ken Burns drawable if there
     * is one, otherwise on the pan-zoom drawable, and SRC_ATOP tints only the drawable's opaque
     * pixels.
     */
    public void enableColorFilter(){
        if(_enableFilterColor == false) {
            if (_imageViewKenBurns != null && _imageViewKenBurns.getDrawable() != null) {
                _imageViewKenBurns.getDrawable().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
            } else if (_imageViewSimple != null && _imageViewSimple.getDrawable() != null) {
                _imageViewSimple.getDrawable().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
            }
            _enableFilterColor = true;

            invalidate();
        }
    }

    /**
     * Mirror of enableColorFilter: it removes the filter from the same drawable and resets the
     * flag only when the filter was enabled.
     */
    public void disableColorFilter(){
        if(_enableFilterColor == true) {
            if (_imageViewKenBurns != null && _imageViewKenBurns.getDrawable() != null) {
                _imageViewKenBurns.getDrawable().setColorFilter(null);
            } else if (_imageViewSimple != null && _imageViewSimple.getDrawable() != null) {
                _imageViewSimple.getDrawable().setColorFilter(null);
            }
            _enableFilterColor = false;

            invalidate();
        }
    }

    public void setIsShadowDisplay(boolean isShadowDisplay) {
        this._isShadowDisplay = isShadowDisplay;
    }

    public String getPrefixCacheName() {
        return _prefixCacheName;
    }

    public void setPrefixCacheName(String prefixCacheName) {
        this._prefixCacheName = prefixCacheName;
    }

    public void setImageBitmap(Bitmap bitmapToDisplay){
        getImageView().setImageBitmap(bitmapToDisplay);
    }

    @Override
    public LayoutElementEventWellListener<?> getEventWellListener() {
        return _gestureDetector;
    }

    @Override
    public void startFullscreen() {
        runFullscreenMode();
    }

    /**
     * Runs through SafeHandler.postAndWait. The strip is shown only when the description enables
     * captions and the caption text is not empty; otherwise it is emptied and hidden.
     */
    public void displayCaptionText() {
        SafeHandler.getInstance().postAndWait(new Runnable() {
            @Override
            public void run() {
                if (_layoutElementDescription.isShowedCaption() && !_layoutElementDescription.getCaption().contentEquals("")) {
                    _captionView.setText(_layoutElementDescription.getCaption());
                    _captionView.setVisibility(View.VISIBLE);
                } else {
                    _captionView.setText("");
                    _captionView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * forcePlay bypasses the load-only-after-scale gate. BitmapDisplayer passes false, so in that
     * mode bitmaps sent through displayImageBitmap are not set.
     */
    private void internalDisplayImageBitmap(Bitmap bitmap, boolean forcePlay){

        if (!_isLoadOnlyAfterScale || forcePlay) {

            _isLoaded = true;
            try {
                getImageView().setImageBitmap(bitmap);
                setLoadContentState(Status.LoadState.Loaded);
            } catch (Exception e) {
                Log.e("LEImage", "Error with decodeFile.");
                e.printStackTrace();
            }

        }

    }

    /**
     * Detaches the bitmap from the view before recycling it, so the view never draws a recycled
     * bitmap. It expects the current drawable to be a BitmapDrawable.
     */
    public void recycleImageBitmap(){
        BitmapDrawable drawable = (BitmapDrawable) getImageView().getDrawable();

        if (drawable != null)
        {
            getImageView().setImageBitmap(null);

            drawable.getBitmap().recycle();
        }
    }

    /**
     * Wraps the bitmap in a BitmapDisplayer and hands it to SafeHandler.postAndWait, which carries
     * out the view changes and any Ken Burns setup.
     */
    public void displayImageBitmap(Bitmap bitmap){

        BitmapDisplayer bitmapBackgroundDisplayer = new BitmapDisplayer(bitmap);
        SafeHandler.getInstance().postAndWait(bitmapBackgroundDisplayer);
    }

    /**
     * Builds the same key as bitmapWithPath: the prefix plus the path, MD5-hashed. For example,
     * prefix "p_" and path "/a.jpg" hash "p_/a.jpg". Setting _bitmapRemoved makes the next onLoad
     * schedule a reload.
     */
    protected void removeBitmapFromCache(String path){

        String prefixedPath = path;

        if (_prefixCacheName != null)
            prefixedPath = _prefixCacheName + prefixedPath;

        String hashedString = MD5.getHashString(prefixedPath);

        //Remove from Cache to force the live reloading of LEPersistant overlay
        BitmapCache.getInstance(getContext()).remove(hashedString);

        _bitmapRemoved = true;
    }

    /**
     * Notifies every OnLEImageFullScreenListener, works out the image path, then starts
     * LEImageFullScreenActivity with the path, caption, colors and tile settings.
     */
    public void runFullscreenMode(){

        DispatchListenersManager.getInstance().perform(new DispatchEvent<OnLEImageFullScreenListener>(OnLEImageFullScreenListener.class) {
            @Override
            public void dispatch(OnLEImageFullScreenListener listener) {
                listener.onLEImageFullScreen(LEImage.this);
            }
        });
        boolean useTileMechanism = false;
        String absolutePath = _layoutElementDescription.getFileSource().getAbsoluteFilePath();
        String filename = _layoutElementDescription.getFileName();
        boolean panZoom = _layoutElementDescription.isPanZoom();

        // For pan-zoom, a source that is not a regular file (such as a folder) switches on tiles.
        // The code tries folder/fileName first, then folder/<last path segment>.<reel format>. For
        // example, "/x/img/" with a missing "big.jpg" gives split segments "", "x", "img", so the
        // path becomes "/x/img/img.<format>".
        if (panZoom) {
            File f = new File(absolutePath);

            if (!f.exists() || !f.isFile()) {
                useTileMechanism = true;

                String separator = "/";

                if (absolutePath.endsWith("/"))
                    separator = "";

                String fullImagePath = absolutePath + separator + filename;

                File imageFile = new File(fullImagePath);

                if (imageFile.exists()) {
                    absolutePath = fullImagePath;
                } else {

                    String[] split = absolutePath.split("/");

                    String name = split[split.length - 1];

                    absolutePath = absolutePath + separator + name + "." + _layoutElementDescription.getPZReelImageFormat();
                }
            }
        }

        // The real pixel size comes from the description rather than from the file, because tiled
        // images have no single file to measure.
        Rect rect = _layoutElementDescription.getPZSizeToApply();

        Intent galleryIntent = new Intent(getContext(), LEImageFullScreenActivity.class);
        galleryIntent.putExtra("ImagePath", absolutePath);
        galleryIntent.putExtra("ImageCaption", _layoutElementDescription.getFullScreenCaption());
        galleryIntent.putExtra("bckColor", _layoutElementDescription.getCellBackgroundColor());
        galleryIntent.putExtra("usingTiles", useTileMechanism);
        galleryIntent.putExtra("panZoom", panZoom);
        galleryIntent.putExtra("tileSize", _layoutElementDescription.getPZTileWidth());
        galleryIntent.putExtra("imageFormat", _layoutElementDescription.getTilesExtension());
        galleryIntent.putExtra("imgRealWidth", rect.width());
        galleryIntent.putExtra("imgRealH", rect.height());

        if (getContext() instanceof AVEReaderContext) {
            EventBusUtils.dispatchLEEvent(((AVEReaderContext)getContext()), 1051, getLayoutElementDescription());
        }

        getContext().startActivity(galleryIntent);
        if(getContext() instanceof Activity){
            ((Activity) getContext()).overridePendingTransition(android.R.anim.fade_in, 0);
        }
    }

    /**
     * Rebuilds the strip's params on each call, so an earlier margin is dropped; -1 means no
     * bottom margin.
     */
    public void setOffsetForCaption(int offset){
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Pixels.convertDipsToPixels(25), Gravity.BOTTOM);

        if (offset != -1)
            params.bottomMargin = offset;
        _captionView.setLayoutParams(params);
    }

    /**
     * Only the capture that matches the current orientation is shown. For example, portrait with
     * only a horizontal path stored loads nothing and returns false, and any orientation other
     * than portrait or landscape also returns false.
     */
    public boolean loadBitmapFromPersistence(){

        String verticalPath = LEPersistance.getInstance().getLEEntry(_layoutElementDescription.getID(),"vertical_screenshot_path","");
        String horizontalPath = LEPersistance.getInstance().getLEEntry(_layoutElementDescription.getID(),"horizontal_screenshot_path","");

        boolean hasBitmapLoaded = false;

        if (!TextUtils.isEmpty(verticalPath) && getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
            if (!_persistenceBitmapAlreadyLoaded) {
                removeBitmapFromCache(verticalPath);
                _persistenceBitmapAlreadyLoaded = true;
            }
            hasBitmapLoaded = showImageFileFromPersistence(verticalPath, "vertical_screenshot_path");
        }
        else if (!TextUtils.isEmpty(horizontalPath) && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (!_persistenceBitmapAlreadyLoaded) {
                removeBitmapFromCache(horizontalPath);
                _persistenceBitmapAlreadyLoaded = true;
            }
            hasBitmapLoaded = showImageFileFromPersistence(horizontalPath, "horizontal_screenshot_path");
        }

        return hasBitmapLoaded;
    }

    /**
     * A missing file clears the stored entry, so later loads skip it. Layout and redraw are
     * requested whether or not a bitmap was shown.
     */
    public boolean showImageFileFromPersistence(String path, String key){

        Bitmap scaledCaptureBitmap = null;

        File imgFile = new  File(path);

        if(imgFile.exists()){
            scaledCaptureBitmap = bitmapWithPath(path);
        }
        else {
            LEPersistance.getInstance().addLEEntry(_layoutElementDescription.getID(), key, "");
        }

        boolean displaySuccess = false;

        if (scaledCaptureBitmap != null && !scaledCaptureBitmap.isRecycled()) {
            _imagePath = path;
            displayImageBitmap(scaledCaptureBitmap);
            displaySuccess = true;
        }

        requestLayout();
        invalidate();

        return displaySuccess;
    }

    /**
     * Creates an empty file at the path if none exists, so the capture paths exist on disk before
     * the camera activity starts.
     */
    private File createImageFile(String path){

        File image = new File(path);
        if (!image.exists()){
            try {
                image.createNewFile();
            } catch (IOException e) {}
        }

        return image;
    }

    /**
     * Without best quality, the thumbnail comes first. Failing that, pan-zoom writes _imagePath
     * directly (for example "/d/img" becomes "/d/img/img.<format>") and leaves the source null,
     * while other types use the file source. As a last resort, a source is rebuilt from
     * getFilePath when that file exists. With best quality, the file source comes first; a
     * pan-zoom folder resolves to folder/fileName, with the thumbnail as fallback.
     */
    public FileSource buildSourceFile(){

        FileSource source;


        if (!_isBestQualityKept) {
            source = _layoutElementDescription.getThumbSource();

            if(source == null){
                if (_layoutElementDescription.isPanZoom()) {
                    _imagePath = _layoutElementDescription.getFileSource().getAbsoluteFilePath();
                    _imagePath = _imagePath + (_imagePath.endsWith("/") ? "" : File.separator) + new File(_imagePath).getName() + "." + _layoutElementDescription.getPZReelImageFormat();
                }
                else{
                    source = _layoutElementDescription.getFileSource();
                }

                if(source == null) {
                    if (_layoutElementDescription.getFileName() != null) {

                        File file = new File(_layoutElementDescription.getFilePath());

                        if (file.exists()) {
                            source = new FileSource();
                            source.setRelativePath(file.getName());
                            source.setAbsoluteFilePath(file.getParent() + File.separator + file.getName());
                            source.setType(Constants.FileSourceType.File);
                        }
                    }
                }
            }
        }
        else{
            source = _layoutElementDescription.getFileSource();

            if (source == null) {
                source = _layoutElementDescription.getThumbSource();
            }
            else{
                File file = new File(source.getAbsoluteFilePath());
                if (_layoutElementDescription.isPanZoom() && file.exists() && !file.isFile()) {
                    source = new FileSource();
                    source.setAbsoluteFilePath(_layoutElementDescription.getFileSource().getAbsoluteFilePath() + File.separator + _layoutElementDescription.getFileName());

                    File file2 = new File(source.getAbsoluteFilePath());
                    if(!file2.exists() || !file2.isFile()) {
                        source = _layoutElementDescription.getThumbSource();
                    }
                }
            }

        }

        return source;
    }

    /**
     * Defaults to 2048. It shrinks only for elements with no Ken Burns description whose relative
     * content rect covers the whole (0,0,1,1) area: the larger bounds side is used, or the larger
     * screen side when the bounds are unsized, capped at 2048. For example, bounds of 1200x800
     * give 1200, and unsized bounds on a 1080x1920 screen give 1920.
     */
    private int computeMaxSize(){

        int maxSize = 2048;

        if (_layoutElementDescription != null) {
            if(_layoutElementDescription.getKenBurnsDescription() == null){
                if(_layoutElementDescription.getRelativeContentRect() != null && _layoutElementDescription.getRelativeContentRect() != null &&  _layoutElementDescription.getRelativeContentRect().equals(new RectF(0, 0, 1, 1))) {
                    int max = Math.max((int) _bounds.size.width, (int) _bounds.size.height);

                    if (max <= 0 && _screenSize != null) {
                        max = Math.max(_screenSize.x, _screenSize.y);
                    }

                    if (max > 0)
                        maxSize = Math.min(2048, max);
                    else
                        maxSize = max;
                }
            }
        }

        return maxSize;
    }

    protected Bitmap bitmapWithPath(String imagePath){

        // Uses the computed size, fresh default options, and one retry allowed on low memory.
        return bitmapWithPath(imagePath, true, computeMaxSize(), new BitmapFactory.Options());
    }

    /**
     * Returns the cached bitmap unless it is missing or recycled. Otherwise it decodes through
     * BitmapUtils, in one of three ways: from a stream in encrypted mode, with a shadow, or
     * plainly.
     */
    protected Bitmap bitmapWithPath(String imagePath, boolean memoryLowRetry, int maxSize, BitmapFactory.Options bitmapOptions) {

        BitmapCache cache = BitmapCache.getInstance(getContext());

        String prefixedPath = imagePath;

        if (_prefixCacheName != null)
            prefixedPath = _prefixCacheName + prefixedPath;

        String hashedString = MD5.getHashString(prefixedPath);
        // Passes this element, which implements OnEntryRemovedListener, along with the key.
        Bitmap bitmap = cache.get(hashedString,this);

        if ((bitmap == null) || (bitmap.isRecycled())) {

            InputStream is = null;

            try {

                // In encrypted mode, only background-enrichment images are read through the
                // factory's stream; all other images are read as plain files.
                if (InputStreamFactory.getInstance().isZaveCrypted()) {
                    if (_layoutElementDescription.isBackgroundEnrichment()) {
                        is = InputStreamFactory.getInstance().createInputStream(imagePath);
                    } else {
                        is = new FileInputStream(imagePath);
                    }
                    bitmap = BitmapUtils.getOptimizedBitmap(imagePath, is, maxSize, bitmapOptions);
                }
                else if(_isShadowDisplay){
                    bitmap = BitmapUtils.getOptimizedBitmap(imagePath, maxSize, bitmapOptions);
                    int shadow = 10;
                    bitmap = BitmapUtils.addAllAroundShadow(bitmap, new Rect(shadow, shadow, shadow, shadow), Color.BLACK);
                }
                else {
                    bitmap = BitmapUtils.getOptimizedBitmap(imagePath,maxSize, bitmapOptions);
                }
            }
            catch (IOException e) {
                e.printStackTrace();
            }
            catch (OutOfMemoryError e) {
                e.printStackTrace();
                cache.clear();
                if(memoryLowRetry) {
                    bitmap = bitmapWithPath(imagePath, false, 512, bitmapOptions);
                }
            }
            finally{
                IOUtils.closeQuietly(is);
            }
        }

        // The bitmap, cached or decoded, is remembered as the low-resolution one whenever the
        // options ask for subsampling.
        if(bitmapOptions.inSampleSize > 1) {
            _lowResBitmap = bitmap;
        }

        return bitmap;
    }

    /**
     * Handles only capture-type actions. It asks for camera and storage permission and does
     * nothing if either is denied. When both are granted, it prepares the capture paths, starts
     * the camera activity, and resets the flag so the next persistence load drops the stale cache
     * entry.
     */
    @Override
    public void executeCameraCapture(final AveActionPhotoCapture actionPhotoCapture) {
        if (actionPhotoCapture.getType() == AveActionDescription.ACTION_TYPE_CAPTURE){
            Dexter.withActivity((Activity) getContext())
                    .withPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .withListener(new BaseMultiplePermissionsListener() {
                        @Override
                        public void onPermissionsChecked(MultiplePermissionsReport report) {
                            if (!report.areAllPermissionsGranted()) {
                                return;
                            }

                            Intent takePictureIntent = createTakePictureIntent(actionPhotoCapture.getOrientationRatio(1),
                                    actionPhotoCapture.getOrientationRatio(2));

                            getContext().startActivity(takePictureIntent);

                            _persistenceBitmapAlreadyLoaded = false;
                        }
                    }).check();
        }
    }

    /**
     * Paths follow <persistence folder>/LEDraw/<element id><ratio>.jpg. For example, id 12 with a
     * vertical ratio of 0.75 gives ".../LEDraw/120.75.jpg". Both paths are stored in LEPersistance
     * before the activity starts, which is where loadBitmapFromPersistence later reads them.
     */
    @RequiresPermission(allOf = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    private Intent createTakePictureIntent(float verticalRatio, float horizontalRatio) {
        String persistanceFolderPath = Persistor.getInstance().getPersistanceFolderPath();

        String verticalImagePath = persistanceFolderPath + File.separator + "LEDraw" + File.separator + getLayoutElementDescription().getID()+ verticalRatio+".jpg";
        String horizontalImagePath =persistanceFolderPath + File.separator +"LEDraw" + File.separator + getLayoutElementDescription().getID()+ horizontalRatio+".jpg";

        createImageFile(verticalImagePath);
        createImageFile(horizontalImagePath);

        LEPersistance.getInstance().addLEEntry(_layoutElementDescription.getID(),"vertical_screenshot_path",verticalImagePath);
        LEPersistance.getInstance().addLEEntry(_layoutElementDescription.getID(),"horizontal_screenshot_path",horizontalImagePath);

        Intent takePictureIntent = new Intent(getContext(), CameraCaptureActivity.class);
        takePictureIntent.putExtra("LayoutElementVRatio", verticalRatio);
        takePictureIntent.putExtra("LayoutElementHRatio", horizontalRatio);
        takePictureIntent.putExtra("VerticalLayoutElementImagePath", verticalImagePath);
        takePictureIntent.putExtra("horizontalLayoutElementImagePath", horizontalImagePath);

        return takePictureIntent;
    }

    /**
     * Carries one bitmap into the view; _data is cleared at the end so this runnable no longer
     * holds the bitmap.
     */
    class BitmapDisplayer implements Runnable{

        Bitmap _data;

        BitmapDisplayer(Bitmap data)
        {
            _data= data;
        }

        public void run()
        {
            /*
             * Always create a new view for PanCannotZoom before displaying the bitmap.
             */
            if(_behaviorType == LEImageType.PanCannotZoom){
                // Replacing the view also updates _imageViewCannotZoom, and the new view sits at
                // index 0 under the caption.
                removeView(_imageViewCannotZoom);
                buildImageViewCannotZoom();
            }

            internalDisplayImageBitmap(_data, false);
            if (_behaviorType == LEImageType.KenBurns) {
                LEImageDescription.KenBurnsDescription kenBurnsDescription = _layoutElementDescription.getKenBurnsDescription();

                if (kenBurnsDescription != null) {

                    // Ken Burns framing precedence: absolute start/end frames first, then relative
                    // frames, then a positive amplitude, which applies only while Ken Burns is
                    // enabled.
                    if (kenBurnsDescription.getKenBurnsStartFrame() != null && kenBurnsDescription.getKenBurnsEndFrame() != null) {
                        _imageViewKenBurns.initWithStartEndFrames(kenBurnsDescription.getKenBurnsStartFrame(), kenBurnsDescription.getKenBurnsEndFrame());
                    } else if (kenBurnsDescription.getKenBurnsRelStartFrame() != null && kenBurnsDescription.getKenBurnsRelEndFrame() != null) {
                        _imageViewKenBurns.initWithStartEndRelativeFrames(kenBurnsDescription.getKenBurnsRelStartFrame(), kenBurnsDescription.getKenBurnsRelEndFrame(), true);
                    } else if (kenBurnsDescription.getKenBurnsAmplitude() > 0 && _isActivatedKenBurns == true) {
                        _imageViewKenBurns.initWithAmplitude(kenBurnsDescription.getKenBurnsAmplitude());
                    }

                    // Covers a bitmap that arrives after onStart, when the view was not ready to
                    // animate at that point.
                    if (_isStarted && _kenBurnsAutoStart && isKenBurnsReady() && !_imageViewKenBurns.isAnimationRunning()) {
                        _imageViewKenBurns.startDelayedAnimation();
                    }
                }
            }
            _data = null;
        }

    }

    /**
     * Used only by setFactorScale. onPostExecute checks _isLoaded again, so after a destroy in the
     * meantime it reports nothing.
     */
    private class LoaderAsyncTask extends AsyncTask<Void, Void, Bitmap> {

        @Override
        protected Bitmap doInBackground(Void... voids) {
            return bitmapWithPath(_imagePath);
        }


        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);

            if (_isLoaded) {
                if (_behaviorType == LEImageType.Background){
                    _imageView.setImageBitmap(bitmap);
                }

                setLoadContentState(com.ralvavan.dp.reader.model.Status.LoadState.Loaded);

            }

        }
    }

    /**
     * Reacts only to evictions, not to explicit removals, and only when the element is off the
     * current page or its window is not visible. It clears the view and marks the bitmap removed,
     * so onLoad reloads it later.
     */
    @Override
    public void onEntryRemoved(boolean evicted, String s, Bitmap bitmap1, Bitmap bitmap2) {

        if (evicted && (!isInCurrentPage() || getWindowVisibility() != View.VISIBLE)) {

            Runnable runnable = new Runnable() {
                @Override
                public void run() {

                    _bitmapRemoved = true;

                    getImageView().setImageBitmap(null);

                    setLoadContentState(Status.LoadState.None);

                }
            };

            // Runs at once on the main looper; from any other thread it is posted to _handler.
            if(Looper.myLooper() == Looper.getMainLooper()){
                runnable.run();
            }
            else {
                _handler.post(runnable);
            }


            if (Debug.LOGENABLED)
                Log.i("Debug", "LEImage " + "onEntryRemoved " + s);
        }

    }

    /**
     * Counts the bytes of a BitmapDrawable's bitmap; null and other drawable types count as 0.
     */
    private long drawableSize(Drawable drawable) {
        if (drawable != null && drawable instanceof BitmapDrawable) {
            return BitmapUtils.getAllocationByteCount(((BitmapDrawable) drawable).getBitmap());
        } else {
            return 0;
        }
    }

    /**
     * Adds up the bitmaps held by the plain view and the Ken Burns view.
     */
    @Override
    protected long onComputeMemorySize() {
        return drawableSize(_imageView != null ? _imageView.getDrawable() : null) + drawableSize(_imageViewKenBurns != null ? _imageViewKenBurns.getDrawable(): null);
    }

    /**
     * An empty path displays null, which clears the view.
     */
    public void setBitmapFromFileSource(FileSource source){
        if(TextUtils.isEmpty(source.getAbsoluteFilePath())) {
            displayImageBitmap(null);
        }
        else {
            displayImageBitmap(bitmapWithPath(source.getAbsoluteFilePath()));
        }
    }

    /**
     * Sample size 4 divides each side by 4 while preloading; for example, a 2000x1600 image
     * decodes at 500x400. The task reads _imagePath when it runs on the thread pool, and only a
     * non-null, unrecycled result is displayed.
     */
    private void loadResourceAsynch(boolean preload){

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;

        if (preload) {
            options.inSampleSize = 4;
        }

        final BitmapFactory.Options bitmapOptions = options;

        final int maxSize = computeMaxSize();

        if(!TextUtils.isEmpty(_imagePath)) {
            new AsyncTask<Object, Object, Bitmap>() {

                @Override
                protected Bitmap doInBackground(Object... objects) {
                    Bitmap bitmap = null;
                    try {
                        bitmap = bitmapWithPath(_imagePath, true, maxSize, bitmapOptions);
                    } catch (Exception e) {
                        Log.e("LEImage", "Error with decodeFile.");
                        e.printStackTrace();
                    }
                    return bitmap;
                }

                @Override
                protected void onPostExecute(Bitmap bitmap) {
                    if (bitmap != null && !bitmap.isRecycled()){
                        displayImageBitmap(bitmap);
                    }
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Compares the old and new visibility so that work happens only on a real change. Becoming
     * visible starts a full-quality load. Becoming hidden detaches the image view, clears its
     * bitmap, starts a low-resolution load and re-adds the view at index 0 beneath the caption.
     */
    @Override
    public void setVisibility(int visibility) {

        int actualVisibility = getVisibility();

        super.setVisibility(visibility);

        if (visibility == View.VISIBLE && actualVisibility != View.VISIBLE) {
            loadResourceAsynch(false);
        } else if (visibility != View.VISIBLE && actualVisibility == View.VISIBLE) {
            if (getImageView() != null) {

                removeView(getImageView());

                if (getImageView().getDrawable() != null) {
                    ((BitmapDrawable) getImageView().getDrawable()).getBitmap();
                    getImageView().setImageBitmap(null);
                }

                loadResourceAsynch(true);

                addView(getImageView(), 0);
            }
        }
    }

    /**
     * The reload task that onLoad starts after an eviction; it decodes the current _imagePath.
     */
    private class BitmapLoaderdAsync extends Task<String, Bitmap>
    {

        public BitmapLoaderdAsync(String input) {
            super(input);
        }

        @Override
        public Bitmap doInBackground() {
            // A task cancelled before it runs returns null without decoding.
            if (isCancelled() == false)
            {
                return bitmapWithPath(_imagePath);
            }

            return null;
        }

        @Override
        public void postExecute(final Bitmap result) {

            if (Debug.LOGENABLED)
                Log.i("Debug", "LEImage " + "Image " + "Loaded!!!!!!");

            getImageView().setImageBitmap(result);


            setLoadContentState(Status.LoadState.Loaded);

            // Clearing both fields lets a later eviction trigger another reload from onLoad.
            _bitmapRemoved = false;

            _bitmapLoaderAsync = null;

        }
    }
}

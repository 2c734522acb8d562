/*
 * Hosts one reader page or spread as a FrameLayout and drives its layout elements through a fixed
 * lifecycle: updateModel binds a Page, preload builds and preloads elements on worker tasks, load
 * registers and loads them, start starts them, and unload and destroy tear them down. The load
 * step waits for preload through the _postLoad hand-off. Geometry lives in shared fields: _bounds
 * is the view's frame in parent coordinates, _scrollLimit is the rect it is clamped to, and the
 * page paddings and _screenFitScale come from computePadding for the chosen display mode. Zoom and
 * scroll go through setScaleFactor, addMoveX and addMoveY; updateBounds then pushes the result
 * into layout params and onto every element. The same class also shows preview and glass-pane
 * bitmaps, runs reading-motion detection at gesture end, snaps between the pages of a spread and
 * fans callbacks out to local and global listeners.
 */
package com.ralvavan.dp.reader.engine.navigation;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.VideoView;
import com.ralvavan.dp.reader.R;
import com.ralvavan.dp.reader.engine.EventWellLayout;
import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.engine.ReaderEngineSettings;
import com.ralvavan.dp.reader.guidednavigation.GuidedNavigationManager;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.SyncLoadLayoutElement;
import com.ralvavan.dp.reader.layoutelements.pdf.LEPDF;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.PreviewConstraint;
import com.ralvavan.dp.reader.readingmotion.INavigationManager;
import com.ralvavan.dp.reader.readingmotion.ReadingMotionDetector;
import com.ralvavan.dp.reader.readingmotion.ReflowDetector;
import com.ralvavan.events.DispatchEvent3;
import com.ralvavan.events.DispatchEvent4;
import com.ralvavan.utils.AnimationMultiple;
import com.ralvavan.utils.DeviceUtils;
import com.ralvavan.utils.SafeHandler;
import com.ralvavan.utils.os.Task;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import android.animation.Animator;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import com.ralvavan.dp.reader.engine.AveActionController;
import com.ralvavan.dp.reader.engine.Executors;
import com.ralvavan.dp.reader.engine.ITouchEventWell.GestureDirection;
import com.ralvavan.dp.reader.engine.ITouchEventWell.GestureType;
import com.ralvavan.dp.reader.engine.OnGlasspaneChangeRequest;
import com.ralvavan.dp.reader.engine.ReaderEngineConstants;
import com.ralvavan.dp.reader.glasspane.ComicsAnnotationData;
import com.ralvavan.dp.reader.layoutelements.LayoutElementFactory;
import com.ralvavan.dp.reader.layoutelements.marker.LEMarker;
import com.ralvavan.dp.reader.layoutelements.pdf.AbsLEPDF;
import com.ralvavan.dp.reader.layoutelements.pdf.LEBackgroundPDF;
import com.ralvavan.dp.reader.layoutelements.sublayout.LESubLayout;
import com.ralvavan.dp.reader.layoutelements.translation.ComicsAnnotationListener;
import com.ralvavan.dp.reader.model.LayoutDescription;
import com.ralvavan.dp.reader.model.LayoutElementStatus;
import com.ralvavan.dp.reader.model.PageStatus;
import com.ralvavan.dp.reader.model.PageTransition;
import com.ralvavan.dp.reader.model.ReaderSettings;
import com.ralvavan.dp.reader.model.ReadingMotion;
import com.ralvavan.dp.reader.model.ReadingZone;
import com.ralvavan.dp.reader.model.Spread;
import com.ralvavan.dp.reader.model.SpreadHelper;
import com.ralvavan.dp.reader.model.Status;
import com.ralvavan.dp.reader.model.layoutelements.LEMarkerDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEPDFDescription;
import com.ralvavan.dp.reader.model.layoutelements.LESubLayoutPageDescription;
import com.ralvavan.dp.reader.model.layoutelements.translation.AnnotationTranslation;
import com.ralvavan.dp.reader.persistance.Persistor;
import com.ralvavan.dp.reader.persistance.ReaderPDFPersistance;
import com.ralvavan.dp.reader.readingmotion.OnReadingMotionChangedListener;
import com.ralvavan.dp.reader.readingmotion.ReadingMotionDetectEvent;
import com.ralvavan.dp.reader.readingmotion.navigator.INavigator;
import com.ralvavan.dp.reader.readingmotion.navigator.SmartNavigator;
import com.ralvavan.easing.Easing;
import com.ralvavan.events.DispatchEvent;
import com.ralvavan.events.DispatchListenersManager;
import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.utils.BitmapUtils;
import com.ralvavan.utils.Debug;
import com.ralvavan.utils.cache.BitmapCache;
import java.io.File;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * A page view that also listens to pager scrolls for parallax, to synchronous element loads for
 * waitLELoadedSync, and to reader-settings changes through propertyChange.
 */
public class LayoutContainer extends FrameLayout implements OnPagerScrollListener, SyncLoadLayoutElement.LayoutElementSyncLoadListener, PropertyChangeListener
{

    /**
     * Shared by every instance in the process; initVideoView clears it, so its one-time VideoView
     * setup runs only for the first container built.
     */
    static boolean firstInit = true;
    private static final String LOG_TAG = "LayoutContainer";

    public static final String NAVIGATION_MANAGER_EXTRA = "Navigation_Manager_Extra";

    protected ReadingMotionDetector _RMDetector;

    /**
     * Resolved in the constructor from a class name passed as an Activity intent extra, falling
     * back to the guided navigation manager; used for reading-motion detection, the detector bar
     * and the navigation mask.
     */
    protected INavigationManager _navigationManager;
    /**
     * Elements currently attached as children. AddElementRunnable appends to it on the UI thread
     * while the lifecycle methods iterate it; some of those loops lock on the list itself.
     */
    protected List<LayoutElement<? extends LayoutElementDescription>> _layoutElements;
    /**
     * Kept in step with the page scale: setScaleFactor passes every scale factor to these elements
     * as well.
     */
    private final List<LayoutElement<? extends LayoutElementDescription>> _debugReadingMotions;
    /**
     * Maps each element description ID to its built element; buildLayoutElement replaces the whole
     * map on every build.
     */
    private HashMap<String, LayoutElement<?>> _childrenCollection;
    protected List<OnLoadingListener> _onLoadingListener;

    /**
     * Scratch objects reused by frequent calls such as getParentBoundsInScreenUpdate and
     * detectReadingMotion, so those calls allocate nothing.
     */
    private final int[] _locationOnScreenRecycle;
    private final Constants.Rect _pageRectForRMRecycle;
    private Constants.Rect _boundsLimitWithoutPadding;
    private final Constants.Size _paddingForRMRecycle;

    protected Page _currentPage;

    /**
     * The view's frame in parent coordinates. Its origin turns negative as the content scrolls
     * left or up, and its size includes the page padding at the current scale.
     */
    protected Constants.Rect _bounds;
    /**
     * The rect the content is clamped to by addMoveX and addMoveY. It is scaled together with
     * _bounds but about (0,0), and the computePadding* methods rebuild it.
     */
    private Constants.Rect _scrollLimit;
    /**
     * Part of the content, in view coordinates past the padding, that lies inside the parent;
     * updateBounds recomputes it and hands it to every element.
     */
    protected Constants.Rect _visibleRect;
    protected Constants.Rect _parentBounds;
    protected Constants.Rect _parentBoundsInScreen;
    /**
     * Scale applied from the parent; getScale returns its product with _scale.
     */
    protected double _parentScale;

    protected List<Pager> _parentPagers;

    /**
     * Factor from page-model units to on-screen pixels at scale 1, chosen by the display-mode
     * computation in computePadding.
     */
    protected double _screenFitScale = 1.0;

    /**
     * Layout scale changed by the user's zoom; applyLimitScale clamps it and initBounds resets it
     * to 1.
     */
    protected double _scale;
    private Constants.Size _pageOriginalSize;
    protected int _backgroundColor = Color.WHITE;
    private final Paint _paddingPaint;
    protected int _paddingPaintColor = Color.BLACK;
    private double _contentWidth;
    private double _contentHeight;

    /**
     * Extra pixels the content may scroll past its bottom edge; addMoveY adds them to the content
     * height.
     */
    protected int _bottomOffset;
    protected boolean _isOriginalSize;

    /**
     * Index of the page shown inside a spread. changePage, goToPage and the end of a scroll or
     * fling update it, and its listener is told.
     */
    private int _currentPageIndex;

    /**
     * Background pipeline for _optimisationBackground; destroy interrupts it.
     */
    private BackgroundLoadThread _bakcgroundLoadThread;
    private LoadLEBackgroundThread _leBackgroundLoadThread;
    private LayoutContainerOnlyLoadThread _layoutContainerLoadThread;

    /**
     * Handler used to reach the UI thread from worker threads and for the waitLELoadedSync
     * timeout.
     */
    protected Handler _safeHandler = SafeHandler.getInstance().createHandler();

    private LEPDF _optimisationBackground;

    /**
     * Side from which the page was entered. RIGHT starts the view at the right end of the scroll
     * limit or on the last page of a spread, and BOTTOM starts it at the bottom.
     */
    protected SnapDirectionType _snapArticleDirection;

    /**
     * Set by computePaddingDisplayFill when the filled page plus best-layout padding is smaller
     * than the parent; it selects the fill-smaller branches in the limit and padding computations.
     */
    private boolean _isFillSmaller;
    /**
     * Page paddings in unscaled pixels; callers multiply them by getScale to get on-screen pixels.
     */
    protected double _pageVerticalPadding;
    protected double _pageHorizontalPadding;
    private Rect _cacheRect;
    private Paint _cachePaint;
    /**
     * Left and right view padding as last applied by applyPadding.
     */
    private int _cacheLeft;
    private int _cacheRight;
    /**
     * Turned on only by the simple smart-fit branch for portrait spreads; drawCache draws nothing
     * without it.
     */
    private boolean _enableCache;
    private Paint _paintFillDebug;
    private AnimationMultiple _animationFadeOut;
    /**
     * Half the amount by which the filled page plus best-layout padding falls short of the parent,
     * so it is zero or negative; used only in the fill-smaller case.
     */
    private double _pageVerticalFillPadding;
    private double _pageHorizontalFillPadding;
    private boolean _isFilled;
    /**
     * Set when padding drawing is enabled but the page and frame ratios left no axis to pad.
     */
    private boolean _disableFillPadding;

    /**
     * Frame of the best layout inside the parent; setScaleFactor keeps it up to date while
     * zooming.
     */
    private Constants.Rect _pageContainer;
    private double _verticalScrollPadding;
    private double _horizontalScrollPadding;
    /**
     * Paddings as first computed at scale 1; setScaleFactor derives the live paddings from them
     * and clamps the live values to them.
     */
    private double _initVerticalScrollPadding;
    private double _initHorizontalScrollPadding;
    private double _bestLayoutHorizontalPadding;
    private double _bestLayoutVerticalPadding;
    private double _initBestLayoutHorizontalPadding;
    private double _initBestLayoutVerticalPadding;
    /**
     * How much of the initial page container each zoom step has taken away, per side; negative
     * when zoomed in.
     */
    private double _scaledBestLayoutHorizontalRemoved;
    private double _scaledBestLayoutVerticalRemoved;

    private Constants.Rect _boundsWithoutPadding;
    private Constants.Rect _initalPageContainer;
    /**
     * Scroll limit saved by goToMarker while the marker animation runs; _goToMarkerListener
     * restores its size.
     */
    private Constants.Rect _scrollLimitBeforGoToMarker;

    /**
     * Load step deferred by load(true) when preload had not finished;
     * LayoutContainerOnlyLoadThread.postExecute runs it, and unload and destroy drop it.
     */
    private Runnable _postLoad;

    /**
     * Monitor guarding _nbrLESyncLoading; waitLELoadedSync waits on it and decrPDFLoadedSync
     * notifies it.
     */
    private final Object _lockSyncLoading = new Object();

    /**
     * Count of elements still loading synchronously: raised by incrLoadedSync, lowered by
     * onLoadingEnd.
     */
    private int _nbrLESyncLoading;

    /**
     * Lifecycle stage reached; hardRefresh replays up to it, and initMarkerChannels and
     * onBoundsUpdated check it.
     */
    private ILayoutPager.ComponentStateType _stateType;
    private boolean _isActivatedParallaxAnimation;

    /**
     * Partner container whose scroll origin and scale mirror this one; set by bindSubLayout.
     */
    public LayoutContainer _boundContainer;
    /**
     * Set on the partner while updateBounds copies an origin into it, so the partner does not copy
     * the origin straight back.
     */
    public boolean _isUpdatedByBoundContainer = false;

    /**
     * When false, applyLimitScale returns every requested factor unchanged.
     */
    private boolean _isScaleLimited;
    /**
     * Gate for setScaleFactor; when false no scale change is applied and false is returned.
     */
    protected boolean _isAutorizedScale;
    private boolean _isLongPressEnded;

    private OnLayoutContainerScrollPermit _onLayoutContainerScrollPermit;
    protected OnPageSizeListener _onPageSizeListener;
    private OnPageIndexChangeListener _pageIndexChangeListener;
    /**
     * Display mode resolved by computePadding from the settings and the page content mode.
     */
    private Constants.PageDisplay _pageDisplayMode;
    /**
     * Target size for preview and thumbnail bitmaps, set by whichever display-mode computation ran
     * last.
     */
    protected PreviewConstraint _previewSize;

    /**
     * Debug zones drawn in draw when guided-reading debugging is on; setDebugReadingMotion keeps
     * one.
     */
    private final List<Constants.Rect> _debugZone = new ArrayList<>();

    /**
     * True only for portrait spreads laid out by the smart-fit branch; animationShouldSnap and
     * currentSpreadCanSnap require it.
     */
    private boolean _spreadCanSnap = false;
    private boolean _isInitializedBounds = false;
    /**
     * True once the load task's postExecute has run; load(true) uses it to choose between running
     * at once and deferring.
     */
    private boolean _preloaded = false;
    /**
     * When false, addMoveX and addMoveY move the bounds without clamping them.
     */
    private boolean _applyLimit = true;
    /**
     * Stops endGesture from detecting reading motion twice for one gesture;
     * performCatchBeginGesture clears it.
     */
    private boolean _endGestureReached = false;
    /**
     * Copied from the reader settings' can-zoom flag; applyLimitScale freezes the scale while it
     * is false.
     */
    private boolean _canZoom = true;
    /**
     * Center of the last scale step, reused by applyLimitScaleAnimation as its pivot.
     */
    private double _lastScaleCenterX = 0.0;
    private double _lastScaleCenterY = 0.0;

    /**
     * Non-null while the zoom-back-to-max animation runs, so applyLimitScaleAnimation starts only
     * one at a time.
     */
    private AnimationMultiple _zoomLimitAnimation = null;

    // --- Thumbs vars ---

    private boolean _isFited;
    /**
     * Display size taken once at construction; drawCache compares the content width with its x.
     */
    private final Point _screenSize;
    /**
     * Set by the preview task once a bitmap is shown, so initPreview does not load it again unless
     * forced.
     */
    private boolean _isLoadedPreview;

    /**
     * Background tasks for the preview bitmap and for the blurred glass-pane bitmap; destroy
     * cancels both.
     */
    Task<Object, Bitmap> _taskPreview;
    Task<Object, Bitmap> _taskProgressiveDownload;

    /**
     * Whether the elements have been started for the current load; start and _loadRunnable share
     * it so elements start once, whichever of the two comes last.
     */
    private boolean _isOnStartCalled;
    /**
     * Set by _loadRunnable once the elements are registered and loaded; start checks it before
     * starting them.
     */
    private boolean _isLEAdded;

    private final int _leContentloaded;

    protected LayoutContainerEventWellListener _eventWellListener;
    protected List<OnCatchEventWellListener> _onCatchEventWellListeners;

    private final Constants.Rect _rectInScreenPhone;

    private final Constants.Rect _rectLimitRecycle;
    private final Constants.Rect _rectContentBoundsRecycle;

    private final ReflowDetector _reflowDetector;

    protected LayoutContainerAnimManager _animationsManager;
    /**
     * First child, stretched over the whole container; it shows the preview bitmap behind every
     * element.
     */
    protected ImageView _backGroundThumbView;

    /**
     * Navigation mask, created only when masking is enabled in the engine settings and drawn last
     * by draw.
     */
    protected RectMask _navigationMask;
    private final Handler _handler;
    /**
     * Paint and alpha for scene highlights; the rects are fractions of the page size.
     */
    private final Paint _highlightPaint;
    private int _alphaHighlight;
    private final List<Constants.Rect> _relativeHighlightRects;

    private boolean _isStarted;

    private boolean _isLELoaded;

    private static final String TAG = "LayoutContainer";

    /**
     * Lifecycle callbacks. The perform* methods call them on listeners added here and also
     * broadcast them through DispatchListenersManager.
     */
    public interface OnLoadingListener
    {
        /**
         * Called when the loading has just been finished.<br>
         * 
         * @param layoutContainer The source.
         * @param layoutElements The layoutElement loaded.
         */
        public void onFinishedLELoading(LayoutContainer layoutContainer, List<LayoutElement<? extends LayoutElementDescription>> layoutElements);

        /**
         * Called when the preloading has just been finished.<br>
         * 
         * @param layoutContainer The source.
         * @param layoutElements The layoutElement preloaded.
         */
        public void onFinishedLEPreloading(LayoutContainer layoutContainer, List<LayoutElement<? extends LayoutElementDescription>> layoutElements);

        /**
         * Called when the layoutElement are just create.
         * 
         * @param layoutContainer The source.
         * @param layoutElements The layoutElement created.
         */
        public void onFinishedLECreated(LayoutContainer layoutContainer, List<LayoutElement<? extends LayoutElementDescription>> layoutElements);

        /**
         * Called when all the component are ready and this component is started.
         * 
         * @param layoutContainer The source.
         * @param layoutElements The layoutElement started.
         */
        public void onFinishedLEStarting(LayoutContainer layoutContainer, List<LayoutElement<? extends LayoutElementDescription>> layoutElements);

        /**
         * Called when the whole LayoutContainer has just been loaded.<br>
         * 
         * @param layoutContainer The source.
         */
        public void onFinishedLoading(LayoutContainer layoutContainer);

        /**
         * Called when the whole LayoutContainer has just been unloaded.<br>
         * 
         * @param layoutContainer The source.
         */
        public void onFinishedUnloading(LayoutContainer layoutContainer);

        /**
         * Called when the whole LayoutContainer has just been preloaded.<br>
         * 
         * @param layoutContainer The source.
         */
        public void onFinishedPreloading(LayoutContainer layoutContainer);

    }

    /**
     * Told by performPageSizeChanged when setScaleFactor moves the page into or out of scale 1.
     */
    public interface OnPageSizeListener
    {
        /**
         * Method called when a page size changed.
         */
        public void onPageSizeChanged(boolean aspectRatioPreserved, Constants.Rect newPageSize);
    }

    /**
     * Waits one second, loads _optimisationBackground on this worker thread, then attaches it on
     * the UI thread. The context must be an Activity because of the cast.
     */
    public class BackgroundLoadThread extends Thread
    {
        @Override
        public void run()
        {
            boolean loaded = false;
            try
            {
                // An interrupt during this sleep, as sent by destroy, skips both the load and the
                // attach.
                Thread.sleep(1000);
                loadBackground();
                loaded = true;
            }
            catch (InterruptedException e)
            {
                Log.e("LayoutContainer", "BackgroundLoadThread interrupted.");
                e.printStackTrace();
            }
            catch (Exception e)
            {
                Log.e("LayoutContainer", "BackgroundLoadThread : " + e.toString());
                e.printStackTrace();
            }

            // Attaches only after a load without exception; the view work is sent to the UI
            // thread.
            if (loaded)
            {
                ((Activity) getContext()).runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        addBackground();
                    }
                });
            }
        }
    }

    /**
     * A single debug paint shared by all instances; drawZone changes its color and style before
     * each rectangle.
     */
    private static Paint _paintDebug = new Paint();
    static
    {
        _paintDebug.setStrokeWidth(2);
        _paintDebug.setColor(Color.RED);
        _paintDebug.setStyle(Paint.Style.STROKE);
    }

    /**
     * Rescheduled by initializeForParallax on every parallax scroll, so quality comes back 50 ms
     * after the last scroll event.
     */
    Runnable _enableQualityTimeOut = new Runnable()
    {
        @Override
        public void run()
        {
            enableQuality();
        }
    };

    /**
     * Maps _bounds onto a FrameLayout child frame: the size becomes the width and height, and the
     * origin becomes the left and top margins.
     */
    @Override
    protected FrameLayout.LayoutParams generateDefaultLayoutParams()
    {
        LayoutParams layoutParams = new FrameLayout.LayoutParams((int) _bounds.size.width, (int) _bounds.size.height, 0);
        layoutParams.setMargins((int) _bounds.origin.x, (int) _bounds.origin.y, 0, 0);
        return layoutParams;
    }

    /**
     * For the first container in the process only, adds an invisible zero-size VideoView and
     * removes it again on the next pass of the handler.
     */
    private void initVideoView(Context context)
    {
        if (firstInit)
        {
            _video = new VideoView(context);
            _video.setVisibility(View.INVISIBLE);
            FrameLayout.LayoutParams vidParam = new FrameLayout.LayoutParams(0, 0, Gravity.CENTER);

            _video.setLayoutParams(vidParam);

            addView(_video);

            _safeHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    removeView(_video);
                    _video = null;
                }
            });

            firstInit = false;
        }

    }

    private VideoView _video;

    /**
     * Makes the overlay paint for drawCache and its fade-out: 300 ms from the paint's current
     * alpha down to 0, with each frame setting the alpha and redrawing.
     */
    private void buildCache()
    {
        _cacheRect = new Rect();
        _cachePaint = new Paint();
        _cachePaint.setColor(_paddingPaintColor);
        _animationFadeOut = new AnimationMultiple(_cachePaint.getAlpha(), 0.0f, 300);
        _animationFadeOut.addAnimationMultipleListener(new AnimationMultiple.AnimationMultipleListener()
        {

            @Override
            public void onAnimationMultipleStarted(Object source)
            {
            }

            @Override
            public void onAnimationMultipleStopped(Object source)
            {
            }

            @Override
            public void onAnimationMultipleEnded(Object source)
            {
            }

            @Override
            public void onAnimationMultipleChanged(Object source, float[] values)
            {
                _cachePaint.setAlpha((int) (values[0]));
                invalidate();
            }
        });

    }

    private GlassPanView _glassPanView;

    /**
     * Adds a full-size overlay in the glass-pan color, with the color's alpha forced to 255, on
     * top of the children added so far. The overlay starts hidden when the page's resources are
     * already present.
     */
    protected void buildGlassPan()
    {
        int glassPanColor = getContext().getResources().getColor(R.color.afdpreaderengine_glasspan_color);

        FrameLayout.LayoutParams glassPanParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

        _glassPanView = new GlassPanView(getContext());
        _glassPanView.setBackgroundColor(Color.argb(255, Color.red(glassPanColor), Color.green(glassPanColor), Color.blue(glassPanColor)));

        // isResourceAvailable also writes the result into the page status.
        if (isResourceAvailable()){
            _glassPanView.setVisibility(View.GONE);
        }
        addView(_glassPanView, glassPanParam);
    }

    /**
     * True while the thumbnail view holds a bitmap; setPreviewBitmap keeps it in step.
     */
    private boolean _previewIsReady = false;

    /**
     * Copied from the engine settings at construction; with it off no mask is built and drawMask
     * draws nothing.
     */
    private boolean _displayMask = true;

    /**
     * Receives whether the container itself can still scroll toward each side;
     * performScrollPermitListener computes the values with isHandledScroll.
     */
    public interface OnLayoutContainerScrollPermit
    {
        /**
         * Called when the right scrollable permit changed.
         */
        public void onScrollToRightPermitChanged(boolean isAllowed);

        /**
         * Called when the left scrollable permit changed.
         */
        public void onScrollToLeftPermitChanged(boolean isAllowed);

        /**
         * Called when the top scrollable permit changed.
         */
        public void onScrollToTopPermitChanged(boolean isAllowed);

        /**
         * Called when the bottom scrollable permit changed.
         */
        public void onScrollToBottomPermitChanged(boolean isAllowed);
    }

    /**
     * Adapter that lets DispatchListenersManager forward a gesture start to every global catch
     * listener.
     */
    DispatchEvent4<OnCatchEventWellListener, LayoutContainer, ITouchEventWell.GestureType, ITouchEventWell.GestureDirection, Constants.Point> _onCatchBeginGestureEvent = new DispatchEvent4<OnCatchEventWellListener, LayoutContainer, ITouchEventWell.GestureType, ITouchEventWell.GestureDirection, Constants.Point>(
            OnCatchEventWellListener.class)
    {
        @Override
        public void dispatch(OnCatchEventWellListener listener, LayoutContainer source, ITouchEventWell.GestureType gestureType,
                ITouchEventWell.GestureDirection gestureDirection, Constants.Point eventPoint)
        {
            listener.onCatchBeginGesture(source, gestureType, gestureDirection, eventPoint);
        }
    };

    /**
     * Same adapter for gesture ends, used by performCatchEndGesture.
     */
    DispatchEvent3<OnCatchEventWellListener, LayoutContainer, ITouchEventWell.GestureType, ITouchEventWell.GestureDirection> _onCatchEndGestureEvent = new DispatchEvent3<OnCatchEventWellListener, LayoutContainer, ITouchEventWell.GestureType, ITouchEventWell.GestureDirection>(
            OnCatchEventWellListener.class)
    {
        @Override
        public void dispatch(OnCatchEventWellListener listener, LayoutContainer source, ITouchEventWell.GestureType gestureType,
                ITouchEventWell.GestureDirection gestureDirection)
        {
            listener.onCatchEndGesture(source, gestureType, gestureDirection);
        }
    };

    /**
     * Load step, run directly by load or later through _postLoad. It registers each element with
     * the event well, loads it, releases pending actions, notifies listeners, and starts the
     * elements if start already ran.
     */
    Runnable _loadRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            // Only prints a stack trace when called off the main thread; the work still runs.
            if(Looper.getMainLooper() != Looper.myLooper())
            {
                Thread.dumpStack();
            }
            int viewToReceiveEventPosition = 0;

            EventWellLayout eventWell = EventWellLayout.getInstance(getContext());

            _isLEAdded = true;

            if (LayoutContainer.this instanceof SubLayoutContainer)
            {

                // A sub-layout's elements take their event-well position from the parent view's
                // position; when that view is not found, position 0 is used.
                viewToReceiveEventPosition = eventWell.getViewToReceiveEventPosition(((SubLayoutContainer) LayoutContainer.this).getParentEventWell());
                if (viewToReceiveEventPosition < 0)
                {
                    Log.e(LOG_TAG, "Parent View haven't been found for the popup.");
                    viewToReceiveEventPosition = 0;
                }

            }

            for (LayoutElement<? extends LayoutElementDescription> layoutElement : _layoutElements)
            {
                // Each element registers at the same position, so elements added later go in ahead
                // of earlier ones at that index.
                eventWell.addViewToReceiveEvents(viewToReceiveEventPosition, layoutElement.getEventWellListener());
                layoutElement.load();
            }

            launchPendingActions();

            performFinishedLELoading(_layoutElements);

            // Covers start() arriving before the load: start found _isLEAdded false and left the
            // elements alone, so they are started here and the flag stops a second start.
            if (_stateType == ILayoutPager.ComponentStateType.Started && !_isOnStartCalled)
            {
                for (LayoutElement<? extends LayoutElementDescription> layoutElement : _layoutElements)
                {
                    layoutElement.start();
                }
                _isOnStartCalled = true;
                initMarkerChannels();
            }
        }
    };

    /**
     * Reacts when the page's resources become available. A current page is preloaded without
     * reinitializing bounds, then loaded and started; any other page is only preloaded. Preload is
     * a no-op once elements or a load task exist.
     */
    PropertyChangeListener _resourcesListener = new PropertyChangeListener()
    {
        @Override
        @SuppressLint("NewApi")
        public void propertyChange(PropertyChangeEvent evt)
        {
            boolean isAvailable = (Boolean) evt.getNewValue();
            if (isAvailable)
            {
                if (_currentPage.getStatus().isCurrentPage())
                {
                    preload(SnapDirectionType.LEFT, false);
                    load();
                    start();
                }
                else
                {
                    preload(SnapDirectionType.LEFT);
                }
            }
        }
    };

    /**
     * Whether computePaddingDisplayFit enabled best-layout padding bands on each axis;
     * drawPadding, the limit math and the scale math all read these.
     */
    private boolean _enableHorizontalPaddingDraw = false;
    private boolean _enableVerticalPaddingDraw = false;
    /**
     * Cleared by loadBackground and when the page's first PDF element already matches
     * _optimisationBackground.
     */
    private boolean _forceLoadBackground = true;
    private boolean _loadedBackground = false;

    /**
     * Layout refresh that updateBounds posts when it is called off the main thread, since padding
     * and layout requests belong on the UI thread.
     */
    private final Runnable requestLayoutRunnable = new Runnable()
    {

        @Override
        public void run()
        {
            applyPadding();
            requestLayout();
        }
    };
    /**
     * Copied from the page's reflow settings in updateModel; they gate drawHighlight and
     * drawCache.
     */
    private boolean _isSceneHighlightEnabled = false;
    private boolean _isPageOverlayEnabled = false;

    /**
     * Ends the goToMarker animation: detaches itself, refreshes the bounds, re-enables input and
     * re-applies the limits. For content mode 1 it first restores the saved scroll-limit size at
     * the new bounds origin.
     */
    AnimationMultiple.AnimationMultipleListener _goToMarkerListener = new AnimationMultiple.AnimationMultipleListener()
    {
        @Override
        public void onAnimationMultipleStopped(Object source)
        {
            // A stopped animation also re-enables input, which goToMarker's caller path relies on.
            EventWellLayout.getInstance(LayoutContainer.this.getContext()).activate();
        }

        @Override
        public void onAnimationMultipleEnded(Object source)
        {
            getAnimationsManager().setAnimationMultipleListener(null);
            updateBounds();
            EventWellLayout.getInstance(LayoutContainer.this.getContext()).activate();

            // Restore the scroll limit saved before the marker animation
            if (_currentPage != null && _currentPage.getPageContentMode() == 1)
            {
                _scrollLimit.origin.x = _bounds.origin.x;
                _scrollLimit.origin.y = _bounds.origin.y;
                _scrollLimit.size.width = _scrollLimitBeforGoToMarker.size.width;
                _scrollLimit.size.height = _scrollLimitBeforGoToMarker.size.height;
            }
            // Runs after the limit is restored, so the final position is clamped by the page's
            // real limits.
            applyLimit();
        }

        @Override
        public void onAnimationMultipleChanged(Object source, float[] values)
        {
        }

        @Override
        public void onAnimationMultipleStarted(Object source)
        {
        }
    };

    /**
     * Sets up a blank container: picks the navigation manager, allocates the geometry objects,
     * adds the thumbnail view as the bottom child, builds the optional mask and the cache paint.
     * No page is bound until updateModel.
     */
    public LayoutContainer(Context context)
    {
        super(context);
        // Only an Activity context can carry the navigation-manager class name as an intent extra.
        if (context instanceof Activity)
        {

            Intent intentLaunch = ((Activity) context).getIntent();

            if (intentLaunch != null && intentLaunch.getExtras() != null)
            {
                String navigationManagerClassName = intentLaunch.getStringExtra(NAVIGATION_MANAGER_EXTRA);
                if (navigationManagerClassName != null)
                {
                    _navigationManager = NavigationManagerFactory.getInstance().getNavigationManager(navigationManagerClassName);
                }
                else
                {
                    _navigationManager = null;
                    Log.e(LOG_TAG, "Constructor : Invalid INavigationManager class name as extra.");
                }
            }
        }

        // Covers a non-Activity context, an intent without extras, a missing extra, or a factory
        // that returns null.
        if (_navigationManager == null)
        {
            _navigationManager = NavigationManagerFactory.getInstance().getNavigationManager(GuidedNavigationManager.class.getName());
        }

        // FrameLayout skips drawing by default; this is needed for draw to paint the padding,
        // highlights and mask.
        setWillNotDraw(false);

        _layoutElements = new ArrayList<LayoutElement<? extends LayoutElementDescription>>();
        _debugReadingMotions = new ArrayList<LayoutElement<? extends LayoutElementDescription>>();
        _onLoadingListener = new ArrayList<OnLoadingListener>();

        _locationOnScreenRecycle = new int[2];
        _pageRectForRMRecycle = new Constants.Rect();
        _boundsLimitWithoutPadding = new Constants.Rect();
        _paddingForRMRecycle = new Constants.Size(0, 0);

        _bounds = new Constants.Rect();
        _scrollLimit = new Constants.Rect();
        _visibleRect = new Constants.Rect();

        _parentBounds = new Constants.Rect();
        _parentBoundsInScreen = new Constants.Rect();

        _parentScale = 1;
        _scale = 1;

        _bottomOffset = 0;

        _isOriginalSize = true;

        _snapArticleDirection = SnapDirectionType.LEFT;

        _isScaleLimited = true;
        _isAutorizedScale = true;
        _stateType = ILayoutPager.ComponentStateType.WaitingModel;

        _isActivatedParallaxAnimation = true;

        _isLoadedPreview = false;
        _isOnStartCalled = false;
        _isLEAdded = false;

        _leContentloaded = 0;

        _rectInScreenPhone = new Constants.Rect();

        _rectLimitRecycle = new Constants.Rect();
        _rectContentBoundsRecycle = new Constants.Rect();
        _backgroundColor = Color.WHITE;

        // _bounds is still zero-sized here, so the container starts as a 0x0 child at (0,0) until
        // initBounds sizes it.
        setLayoutParams(generateDefaultLayoutParams());
        _eventWellListener = new LayoutContainerEventWellListener(this);
        _onCatchEventWellListeners = new ArrayList<OnCatchEventWellListener>();
        _reflowDetector = new ReflowDetector();

        _animationsManager = new LayoutContainerAnimManager(this);

        LayoutParams bkgLp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        _backGroundThumbView = new ImageView(getContext());
        _backGroundThumbView.setLayoutParams(bkgLp);
        _backGroundThumbView.setScaleType(ImageView.ScaleType.FIT_XY);
        _handler = SafeHandler.getInstance().createHandler();

        _highlightPaint = new Paint();
        _highlightPaint.setColor(Color.parseColor("#006666FA"));
        _alphaHighlight = _highlightPaint.getAlpha();
        _paddingPaint = new Paint();
        _paddingPaint.setColor(_paddingPaintColor);
        _relativeHighlightRects = new ArrayList<Constants.Rect>();

        // Added before any element so every element draws above the preview bitmap.
        addView(_backGroundThumbView);

        _screenSize = DeviceUtils.getDisplaySize(getContext());
        _displayMask = ReaderEngineSettings.MASK_ENABLED;
        // The mask listens to the animation manager so it can follow navigation animations.
        if (_animationsManager != null && _displayMask)
        {
            _navigationMask = new RectMask(this);
            _animationsManager.addNavigationAnimationListener(_navigationMask);
        }

        buildCache();
    }

    public boolean isOriginalSize()
    {
        return _isOriginalSize;
    }

    public ReflowDetector getReflowDetector()
    {
        return _reflowDetector;
    }


    public Page getPageModel() {
        return _currentPage;
    }

    public Constants.Size getPageModelSize() {
        return _currentPage.getSize();
    }

    public Constants.Rect getBounds() {
        return _bounds;
    }

    /**
     * Copies _bounds into a reused rect and shrinks it by the page padding at the current scale.
     * Example: bounds (0,0,1000,800), horizontal padding 50, scale 2 gives origin.x 100 and width
     * 800. The next call overwrites the rect, so callers read it at once.
     */
    public Constants.Rect getBoundsWithoutPadding() {
        if (_boundsWithoutPadding == null) {
            _boundsWithoutPadding = new Constants.Rect(_bounds.origin.x, _bounds.origin.y, _bounds.size.width, _bounds.size.height);
        } else {
            _boundsWithoutPadding.origin.x = _bounds.origin.x;
            _boundsWithoutPadding.origin.y = _bounds.origin.y;
            _boundsWithoutPadding.size.width = _bounds.size.width;
            _boundsWithoutPadding.size.height = _bounds.size.height;
        }

        _boundsWithoutPadding.origin.x += _pageHorizontalPadding * getScale();
        _boundsWithoutPadding.origin.y += _pageVerticalPadding * getScale();
        _boundsWithoutPadding.size.width -= _pageHorizontalPadding * getScale() * 2;
        _boundsWithoutPadding.size.height -= _pageVerticalPadding * getScale() * 2;
        return _boundsWithoutPadding;
    }

    /**
     * Builds the content rect that addMoveX and addMoveY clamp. Its origin is the bounds origin,
     * its size is the scroll-limit size rounded, both are shrunk by page padding, and best-layout
     * padding is then added back per axis where padding bands are drawn. The branch depends on the
     * fill state and on whether either scale is at least 1.
     */
    public Constants.Rect getBoundsLimitWithoutPadding() {
        // Force computing _boundsWithoutPadding
        getBoundsWithoutPadding();

        if (_boundsLimitWithoutPadding == null) {
            _boundsLimitWithoutPadding = new Constants.Rect(_bounds.origin.x, _bounds.origin.y, Math.round(_scrollLimit.size.width), Math.round(_scrollLimit.size.height));
        } else {
            _boundsLimitWithoutPadding.origin.x = _bounds.origin.x;
            _boundsLimitWithoutPadding.origin.y = _bounds.origin.y;
            _boundsLimitWithoutPadding.size.width = Math.round(_scrollLimit.size.width);
            _boundsLimitWithoutPadding.size.height = Math.round(_scrollLimit.size.height);
        }

        _boundsLimitWithoutPadding.origin.x += _pageHorizontalPadding * getScale();
        _boundsLimitWithoutPadding.origin.y += _pageVerticalPadding * getScale();
        _boundsLimitWithoutPadding.size.width -= _pageHorizontalPadding * getScale() * 2;
        _boundsLimitWithoutPadding.size.height -= _pageVerticalPadding * getScale() * 2;

        if (_enableVerticalPaddingDraw) {
            // Filled but not fill-smaller at scale 1 or more gives room for a band above and below
            // the page.
            if (_isFilled && !_isFillSmaller && (_parentScale >= 1 || _scale >= 1)) {
                _boundsLimitWithoutPadding.size.height += _bestLayoutVerticalPadding * 2;
            } else if (_isFillSmaller && (_parentScale >= 1 || _scale >= 1)) {
                _boundsLimitWithoutPadding.size.height += (_verticalScrollPadding * 2) - _pageVerticalFillPadding / 2;
            } else if (_isFilled && !_disableFillPadding) {
                _boundsLimitWithoutPadding.size.height += _bestLayoutVerticalPadding;
            } else {
                _boundsLimitWithoutPadding.size.height += _bestLayoutVerticalPadding;
            }
        }

        if (_enableHorizontalPaddingDraw) {
            if (!_isFillSmaller && (_parentScale >= 1 || _scale >= 1)) {
                _boundsLimitWithoutPadding.size.width += _bestLayoutHorizontalPadding * 2;
            } else if (_isFillSmaller && (_parentScale >= 1 || _scale >= 1)) {
                _boundsLimitWithoutPadding.size.width += (_horizontalScrollPadding * 2) - _pageHorizontalFillPadding / 2;
            } else if (_isFilled && !_disableFillPadding) {
                _boundsLimitWithoutPadding.size.width += _bestLayoutHorizontalPadding;
            } else {
                _boundsLimitWithoutPadding.size.width += _bestLayoutHorizontalPadding;
            }
        }

        return _boundsLimitWithoutPadding;
    }

    /**
     * GETTER / SETTER
     */

    public double getBestLayoutHorizontalPadding() {
        // Live horizontal best-layout padding, which setScaleFactor reduces while zooming in.
        return _bestLayoutHorizontalPadding;
    }

    public void setBestLayoutHorizontalPadding(double padding) {
        _bestLayoutHorizontalPadding = padding;
    }

    /**
     * Predicts the horizontal padding at a given scale: the initial padding plus parentWidth minus
     * parentWidth times scale, floored at 0. Example: parent 1000, scale 1.2 gives -200; with
     * initial padding 150 the result is max(-50, 0) = 0.
     */
    public double getBestLayoutHorizontalPaddingAtScale(double scale) {
        double scaledBestLayoutHorizontalRemoved = (_parentBounds.size.width - (_parentBounds.size.width * scale));
        if (!_isFillSmaller) {
            return Math.max(_initBestLayoutHorizontalPadding + scaledBestLayoutHorizontalRemoved, 0);
        } else {
            return Math.max(_initHorizontalScrollPadding + scaledBestLayoutHorizontalRemoved, 0);
        }
    }

    public double getBestLayoutVerticalPadding() {
        return _bestLayoutVerticalPadding;
    }

    public void setBestLayoutVerticalPadding(double padding) {
        _bestLayoutVerticalPadding = padding;
    }

    /**
     * Vertical counterpart based on the initial page container, so it needs _initalPageContainer,
     * which computePadding sets only when the best-layout fit applies.
     */
    public double getBestLayoutVerticalPaddingAtScale(double scale) {
        double scaledBestLayoutVerticalRemoved = (_initalPageContainer.size.height - (_initalPageContainer.size.height * scale));
        if (!_isFillSmaller) {
            return Math.max(_initBestLayoutVerticalPadding + scaledBestLayoutVerticalRemoved, 0);
        } else {
            return Math.max(_initVerticalScrollPadding + scaledBestLayoutVerticalRemoved, 0);
        }
    }

    /**
     * Unscaled content size: bounds divided by the combined scale, minus padding on both sides.
     * Example: bounds width 1200 at scale 2 with horizontal padding 50 gives 600 - 100 = 500.
     */
    public Constants.Size getOriginalSize() {
        return new Constants.Size((_bounds.size.width / getScale()) - (_pageHorizontalPadding * 2), (_bounds.size.height / getScale()) - (_pageVerticalPadding * 2));
    }

    /**
     * Content width at the current scale, without padding.
     */
    public double getContentWidth() {
        return _bounds.size.width - (_pageHorizontalPadding * 2 * getScale());
    }

    public double getContentHeight() {
        return _bounds.size.height - (_pageVerticalPadding * 2 * getScale());
    }

    public Constants.Rect getParentBounds() {
        return _parentBounds;
    }

    /**
     * Keeps the passed rect itself rather than a copy, refreshes its on-screen position, and
     * rebuilds marker channels when the container is loaded or started.
     */
    public void setParentBounds(Constants.Rect parentBounds) {
        _parentBounds = parentBounds;
        getParentBoundsInScreenUpdate();
        initMarkerChannels();
    }

    /**
     * Requires an attached parent View; the on-screen position comes from the parent while the
     * size comes from _parentBounds.
     */
    public Constants.Rect getParentBoundsInScreenUpdate() {
        ((View)getParent()).getLocationOnScreen(_locationOnScreenRecycle);
        _parentBoundsInScreen.origin.x = _locationOnScreenRecycle[0];
        _parentBoundsInScreen.origin.y = _locationOnScreenRecycle[1];

        _parentBoundsInScreen.size.width = _parentBounds.size.width;
        _parentBoundsInScreen.size.height = _parentBounds.size.height;
        return _parentBoundsInScreen;
    }

    public double getScreenFitScale() {
        return _screenFitScale;
    }

    /**
     * Page-model units to screen pixels including zoom: combined scale times the fit scale.
     */
    public double getCurrentLayoutScale() {
        return getScale() * getScreenFitScale();
    }

    public double getScale() {
        return _parentScale * _scale;
    }

    /**
     * Turns an absolute target scale into a factor relative to the current combined scale and
     * applies it about (0,0) with translation. Example: current 2, target 3 gives factor 1.5.
     */
    public void setScale(double scale) {
        setScaleFactor(scale / getScale(), 0, 0, true);
    }

    public double getLayoutScale() {
        return _scale;
    }

    public double getParentScale() {
        return _parentScale;
    }

    /**
     * User-set maximum from persisted preferences, used by getOldZoomMax.
     */
    public double getMaxScale() {
        return ReaderPDFPersistance.getInstance(getContext()).getZoomMaxValue();
    }

    /**
     * Returns 1 before layout, the older formula when the settings ask for it, and otherwise 3000
     * divided by the unscaled content height, capped at the screen height and passed through
     * Pixels.convertPixelsToDips. Example: a converted height of 600 gives 5.
     */
    public double getZoomMax() {
        if (getWidth() == 0) {
            return 1;
        }
        if (_currentPage.getReaderSettings().isOldZoomMax()) {
            return getOldZoomMax();
        }
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        // uses the smaller of the page height and the screen height
        float originalSizeHeightDip = Pixels.convertPixelsToDips(((int) Math.min(getOriginalSize().height, displayMetrics.heightPixels)));
        return (double) 3000 / ((double) originalSizeHeightDip * 1);
    }

    /**
     * Ratio of the content width, converted by Pixels.convertDipsToPixels, to the screen width,
     * times the user maximum. Pages under 3000 tall are scaled down by 1 - 0.7 × (3000 -
     * height)/3000, with a floor of 2. Example: base 4 and height 1500 give 4 × 0.65 = 2.6.
     */
    public double getOldZoomMax() {
        if (getWidth() == 0) {
            return 1;
        }
        int sizeToUse = (int) getOriginalSize().width;
        // For spreads in portrait the base width is one page's share; a one-page PDF spread in
        // landscape doubles it.
        if (_currentPage != null && _currentPage instanceof Spread) {
            List<Page> arrivalPages = ((Spread) _currentPage).getPages();
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                if (arrivalPages != null && arrivalPages.size() > 0) {
                    sizeToUse = (int) ((getOriginalSize().width) / ((double) arrivalPages.size() * 1));
                }
            } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                if (arrivalPages != null && arrivalPages.size() == 1 && _currentPage
                        .getReaderSettings().getDocumentType() == Constants.AVEDocumentType.AVEDocumentTypePdf) {
                    sizeToUse = (int) (getOriginalSize().width) * 2;
                }
            }
        }
        float width = Pixels.convertDipsToPixels(sizeToUse);
        float height = Pixels.convertDipsToPixels((int) getOriginalSize().height);
        float zoomMax = width / (DeviceUtils.getScreenPixelWidth(getContext())) * ((float) getMaxScale());

        if (getBounds() == null || getBounds().isEmpty() || height >= 3000) {
            return zoomMax;
        } else {
            int maxHeight = 3000;
            return Math.max(zoomMax * (1 - (((maxHeight - height) / (float) maxHeight) * 0.7f)), 2.0);
        }
    }

    public LayoutContainerEventWellListener getEventWellListener() {
        return _eventWellListener;
    }

    public LayoutContainerAnimManager getAnimationsManager() {
        return _animationsManager;
    }

    /**
     * Returns the live element list through an unchecked cast.
     */
    public List<LayoutElement<?>> getLayoutElements() {
        return (List<LayoutElement<?>>) (List<?>) _layoutElements;
    }
    /**
     * If the first element's action listener is an AveActionController, tells it the page is ready
     * for actions. The call is posted, and the page is checked again when it runs because destroy
     * may clear it first.
     */
    private void launchPendingActions() {
        if (!_layoutElements.isEmpty()) {
            Object actionListener = _layoutElements.get(0).getAveActionListener();
            if (actionListener != null && actionListener instanceof AveActionController) {
                final AveActionController controller = (AveActionController) actionListener;
                _handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (_currentPage != null) {
                            controller.onReadyForActions(_currentPage.getArticleIndex(), _currentPage.getIndexInArticle());
                        }
                    }
                });
            }
        }
    }

    /*
     * Model and life cycle related functions
     */

    /**
     * Hard refresh of the currently loaded component
     * The component will be destroyed and re-created with the new provided data,
     * so all elements of the component (including sub-elements) will
     * be re-created.
     */
    public void hardRefresh() {
        // Save current page state
        Page model = getPageModel();
        // The model and stage are saved first because destroy sets _currentPage to null and the
        // state to Destroyed. The lifecycle is then replayed up to the saved stage; for Started
        // that is preload, load and start, and load defers itself until the asynchronous preload
        // completes.
        ILayoutPager.ComponentStateType stateType = _stateType;

        // Reset page context
        if (getNavigationManager() != null) {
            getNavigationManager().stop(false);
        }
        unload(SnapDirectionType.NONE);
        destroy();

        // Recreate the whole page context
        updateModel(model);
        if (stateType == ILayoutPager.ComponentStateType.Loaded ||
                stateType == ILayoutPager.ComponentStateType.Preloaded ||
                stateType == ILayoutPager.ComponentStateType.Started) {
            preload(SnapDirectionType.NONE);
        }
        if (stateType == ILayoutPager.ComponentStateType.Loaded ||
                stateType == ILayoutPager.ComponentStateType.Started) {
            load();
        }
        if (stateType == ILayoutPager.ComponentStateType.Started) {
            start();
        }
    }

    /**
     * Lets each element refresh its content in place; nothing is rebuilt.
     */
    public void softRefresh() {
        if (_layoutElements != null) {
            for (LayoutElement<? extends LayoutElementDescription> layoutElement: _layoutElements) {
                layoutElement.softRefresh();
            }
        }
    }

    /**
     * A factor of 1 about the parent's center changes no size but reruns the padding, recentring,
     * limit and bounds steps of setScaleFactor.
     */
    public void refreshScaleFactor() {
        setScaleFactor(1.0d, this._parentBounds.size.width / 2,
                this._parentBounds.size.height / 2, true);
    }

    /**
     * Scale (zoom) related functions
     */

    public void applyLimitScale(boolean applyLimit) {
        // Turns clamping in applyLimitScale on or off.
        _isScaleLimited = applyLimit;
    }

    /**
     * Returns the factor that may actually be applied. A zoom-out that would leave the page no
     * larger than the parent in either dimension becomes 1/_scale, which brings the layout scale
     * back to exactly 1. Example: _scale 1.5, width 1500, parent 1000, factor 0.6 gives 900, so
     * 1/1.5 is returned. Zoom is frozen (factor 1) while zoom is off, resources are missing or the
     * glass pane shows.
     */
    public double applyLimitScale(double scale) {
        if (_isScaleLimited && _currentPage != null) {
            double w = _currentPage.getSize().width;
            double scaleExpected = _screenFitScale;
            double parentHeight = this._parentBounds.size.height;
            getZoomMax();

            // the page already fits the screen: can't zoom out further
            if (scale < 1.0f && ((this._bounds.size.width * scale) <= (this._parentBounds.size.width) || (this._bounds.size.height * scale) <= (this._parentBounds.size.height))) {
                scale = 1.0 / _scale;
            }

            // isResourceAvailable also writes the availability into the page status.
            if (!_canZoom || !isResourceAvailable() || (_glassPanView != null && _glassPanView.getVisibility() == View.VISIBLE)) {
                scale = 1f;
            }
        }

        return scale;
    }

    public void autorizeScale(boolean canScale) {
        _isAutorizedScale = canScale;
    }

    public boolean isAutorizeScale() {
        // Reads the page model's flag; setScaleFactor checks the _isAutorizedScale field instead.
        return _currentPage.isAutorizeScale();
    }

    public boolean setScaleFactor(double scaleFactor, double centerX, double centerY, boolean translate) {
        return setScaleFactor(scaleFactor, centerX, centerY, translate, false);
    }

    public boolean setScaleFactor(double scaleFactor, double centerX, double centerY, boolean translate, boolean fromParent) {
        return setScaleFactor(scaleFactor, centerX, centerY, translate, fromParent, true);
    }

    /**
     * Applies one relative zoom step. fromParent steps multiply _parentScale unclamped, and other
     * steps are clamped and multiply _scale. The step recentres while best-layout padding remains,
     * scales bounds, scroll limit and paddings, passes the factor to every element, reports
     * crossings of scale 1, mirrors the step to the bound container and re-applies the limits.
     * Returns false when not authorised or when the clamp cancelled the step.
     */
    public boolean setScaleFactor(double scaleFactor, double centerX, double centerY, boolean translate, boolean fromParent, boolean updateBounds) {
        _lastScaleCenterX = centerX;
        _lastScaleCenterY = centerY;
        if (_isAutorizedScale) {
            if (fromParent) {
                _parentScale *= scaleFactor;
            } else {
                double tmpScaleFactor = scaleFactor;
                scaleFactor = applyLimitScale(scaleFactor);
                // the limit cancelled the requested change
                if(scaleFactor == 1 && tmpScaleFactor != scaleFactor)
                {
                    return false;
                }
                _scale *= scaleFactor;
            }

            boolean isOriginalSize = false;
            if (_parentScale == 1 && _scale == 1) {
                isOriginalSize = true;
            }

            double parentInitScaledBestPaddingVertical = 0;
            double parentInitScaledBestPaddingHorizontal = 0;
            if (_initalPageContainer != null) {
                // Share of the initial page container removed per side at this scale. Example:
                // height 800 at scale 1.5 gives (800 - 1200)/2 = -200; at scale 1.2 it gives -40.
                _scaledBestLayoutVerticalRemoved = (_initalPageContainer.size.height - (_initalPageContainer.size.height * getScale())) / 2.;
                _scaledBestLayoutHorizontalRemoved = (_initalPageContainer.size.width - (_initalPageContainer.size.width * getScale())) / 2.;

                // Parent part
                parentInitScaledBestPaddingVertical = (_initalPageContainer.size.height - (_initalPageContainer.size.height * _parentScale)) / 2;
                parentInitScaledBestPaddingHorizontal = (_initalPageContainer.size.width - (_initalPageContainer.size.width * _parentScale)) / 2;
                // While the zoomed page still fits inside the initial best-layout padding it stays
                // centred on the parent. Example: padding 150 and removal -40 gives 40 ≤ 150, so
                // centerY is forced; at -200 the user's pivot is kept.
                if (-_scaledBestLayoutVerticalRemoved <= _initBestLayoutVerticalPadding) {
                    centerY = _parentBounds.getCenter().y;
                }
                if (-_scaledBestLayoutHorizontalRemoved <= _initBestLayoutHorizontalPadding) {
                    centerX = _parentBounds.getCenter().x;
                }
            }

            // Scales the bounds origin around the center point
            if (translate) {
                // Scales the origin about the pivot. Example: origin 0, centerX 500, factor 2
                // gives (0 - 500) × 2 + 500 = -500, so the pivot stays put on screen.
                _bounds.origin.x = (_bounds.origin.x - centerX) * scaleFactor + centerX;
                _bounds.origin.y = (_bounds.origin.y - centerY) * scaleFactor + centerY;
            }

            _bounds.size.width = _bounds.size.width * scaleFactor;
            _bounds.size.height = _bounds.size.height * scaleFactor;

            // The scroll limit scales about (0,0), not about the pivot.
            _scrollLimit.origin.x = _scrollLimit.origin.x * scaleFactor;
            _scrollLimit.origin.y = _scrollLimit.origin.y * scaleFactor;
            _scrollLimit.size.width = _scrollLimit.size.width * scaleFactor;
            _scrollLimit.size.height = _scrollLimit.size.height * scaleFactor;

            if (_enableHorizontalPaddingDraw) {
                // Live padding is the initial padding plus the removal, clamped to between 0 and
                // the initial value. Example: 150 - 40 gives 110; a zoom-out removal of +40 would
                // give 190, which is clamped to 150.
                _bestLayoutHorizontalPadding = Math.max(_initBestLayoutHorizontalPadding + _scaledBestLayoutHorizontalRemoved, 0);
                _bestLayoutHorizontalPadding = Math.min(_initBestLayoutHorizontalPadding, _bestLayoutHorizontalPadding);

                _horizontalScrollPadding = Math.max(_initHorizontalScrollPadding + _scaledBestLayoutHorizontalRemoved, 0);
                _horizontalScrollPadding = Math.min(_initHorizontalScrollPadding, _horizontalScrollPadding);
            }
            if (_enableVerticalPaddingDraw) {
                _bestLayoutVerticalPadding = Math.max(_initBestLayoutVerticalPadding + _scaledBestLayoutVerticalRemoved, 0);
                _bestLayoutVerticalPadding = Math.min(_initBestLayoutVerticalPadding, _bestLayoutVerticalPadding);

                _verticalScrollPadding = Math.max(_initVerticalScrollPadding + _scaledBestLayoutVerticalRemoved, 0);
                _verticalScrollPadding = Math.min(_initVerticalScrollPadding, _verticalScrollPadding);
            }

            if (_pageContainer != null) {
                _pageContainer.origin.x = _bestLayoutHorizontalPadding;
                _pageContainer.origin.y = _bestLayoutVerticalPadding;
                _pageContainer.size.height = _initalPageContainer.size.height + (2 * (_initBestLayoutVerticalPadding - parentInitScaledBestPaddingVertical));
                _pageContainer.size.width = _initalPageContainer.size.width + (2 * (_initBestLayoutHorizontalPadding - parentInitScaledBestPaddingHorizontal));
            }

            for (int i = 0, size = _layoutElements.size(); i < size; i++) {
                _layoutElements.get(i).setFactorScale(scaleFactor);
            }

            for (int i = 0, size = _debugReadingMotions.size(); i < size; i++) {
                _debugReadingMotions.get(i).setFactorScale(scaleFactor);
            }

            // Fires only when both scales reach exactly 1 or leave it; leaving also fades out the
            // cache overlay.
            if (isOriginalSize != _isOriginalSize) {
                _isOriginalSize = isOriginalSize;
                performPageSizeChanged(_isOriginalSize, _bounds);
                if (!_isOriginalSize) {
                    startCacheFadeOut();
                }
            }

            // The partner gets updateBounds false, so it neither forwards the step back nor
            // applies its own limits.
            if (_boundContainer != null && updateBounds && !fromParent) {
                _boundContainer.setScaleFactor(scaleFactor, centerX, centerY, translate, fromParent, false);
            }
            if (updateBounds) {
                applyLimit();
            }
            return true;
        }
        return false;
    }


    /**
     * Absolute scale about a pivot, but without translation, so the origin stays where it is.
     */
    public void setScale(double scale, double centerX, double centerY) {
        setScaleFactor(scale / getScale(), centerX, centerY, false);
    }

    public void setScaleFromOrigin(double scale) {
        setScaleFactor(scale / getScale(), 0, 0, false);
    }

	public enum ScrollOrientation
	{
		VERTICAL, HORIZONTAL;
	}

    /**
     * Scrolls horizontally: dx is subtracted from the origin, so a positive dx moves content left.
     * The origin is then clamped so the content rect stays inside a limit rect built from the
     * scroll-limit origin. Returns false only when limits are on and clamping moved the origin.
     */
    public boolean addMoveX(float dx)
    {
        boolean isLimit = true;
        _bounds.origin.x -= dx;

        // Also refreshes _boundsWithoutPadding, which the next condition reads.
        _rectContentBoundsRecycle.set(getBoundsLimitWithoutPadding());
        _rectLimitRecycle.origin.x = _scrollLimit.origin.x;
        _rectLimitRecycle.origin.y = _scrollLimit.origin.y;

        // When zoomed, or when the content is narrower than the parent with no bands, the limit is
        // the parent's full size; otherwise it is inset by page padding at the current scale.
        if (isScaled() || (_boundsWithoutPadding.size.width < _parentBounds.size.width && !_enableHorizontalPaddingDraw))
        {
            _rectLimitRecycle.size.width = _parentBounds.size.width;
            _rectLimitRecycle.size.height = _parentBounds.size.height;
        }
        else
        {
            _rectLimitRecycle.origin.x += _pageHorizontalPadding * getScale();
            _rectLimitRecycle.origin.y += _pageVerticalPadding * getScale();
            _rectLimitRecycle.size.width = _parentBounds.size.width - _pageHorizontalPadding * getScale();
            _rectLimitRecycle.size.height = _parentBounds.size.height - _pageVerticalPadding * getScale();
        }

        // With horizontal bands at scale 1 or more, a zoomed page may also scroll over the left
        // band, while an unzoomed page loses one padding width of travel.
        if (!_isFillSmaller && _enableHorizontalPaddingDraw && (_parentScale >= 1 || _scale >= 1))
        {
            if (_parentScale > 1 || _scale > 1)
            {
                _rectLimitRecycle.origin.x += _bestLayoutHorizontalPadding;
            }
            else
            {
                _rectContentBoundsRecycle.size.width -= _pageHorizontalPadding * getScale();
            }
        }

        if (_applyLimit)
        {
            Constants.Point topLeft = LayoutContainerConstraint.getContrainedRectangleTopLeft(_rectContentBoundsRecycle, _rectLimitRecycle);

            // Exact comparison of doubles, so any difference from clamping, however small, reports
            // a clamp.
            if (_bounds.origin.x != topLeft.x - _pageHorizontalPadding * getScale())
            {
                isLimit = false;
            }

            // The clamp works on the padding-free rect, so padding is subtracted again to get the
            // view's origin.
            _bounds.origin.x = topLeft.x - _pageHorizontalPadding * getScale();
        }

        return isLimit;
    }

    /**
     * Vertical counterpart of addMoveX; the content height includes _bottomOffset so the page can
     * scroll that many pixels further up.
     */
    public boolean addMoveY(float dy)
    {
        boolean isLimit = true;
        _bounds.origin.y -= dy;

        _rectContentBoundsRecycle.set(getBoundsLimitWithoutPadding());
        _rectContentBoundsRecycle.size.height += _bottomOffset;
        _rectLimitRecycle.origin.x = Math.round(_scrollLimit.origin.x);
        _rectLimitRecycle.origin.y = Math.round(_scrollLimit.origin.y);

        if (isScaled() || (_boundsWithoutPadding.size.height < _parentBounds.size.height && !_enableVerticalPaddingDraw))
        {
            _rectLimitRecycle.size.width = _parentBounds.size.width;
            _rectLimitRecycle.size.height = _parentBounds.size.height;
        }
        else
        {
            _rectLimitRecycle.origin.x += _pageHorizontalPadding * getScale();
            _rectLimitRecycle.origin.y += _pageVerticalPadding * getScale();
            _rectLimitRecycle.size.width = _parentBounds.size.width - _pageHorizontalPadding * getScale();
            _rectLimitRecycle.size.height = _parentBounds.size.height - _pageVerticalPadding * getScale();
        }

        if (_enableVerticalPaddingDraw && (_parentScale >= 1 || _scale >= 1))
        {
            if (_parentScale > 1 || _scale > 1)
            {
                _rectLimitRecycle.origin.y += _bestLayoutVerticalPadding;
            }
            else
            {
                _rectContentBoundsRecycle.size.height -= _pageVerticalPadding * getScale();
            }
        }

        if (_applyLimit)
        {
            Constants.Point topLeft = LayoutContainerConstraint.getContrainedRectangleTopLeft(_rectContentBoundsRecycle, _rectLimitRecycle);

            if (_bounds.origin.y != topLeft.y - _pageVerticalPadding * getScale())
            {
                isLimit = false;
            }

            _bounds.origin.y = topLeft.y - _pageVerticalPadding * getScale();
        }

        return isLimit;
    }

    /**
     * Tells whether the container can still scroll in the gesture direction, so the gesture is not
     * passed to the pager. A Left gesture checks the right edge: |origin.x| + parentWidth + 1
     * against |limit.x - contentWidth|. Example: origin -200, parent 1000, content 1500 gives 1201
     * < 1500, so true. A Right gesture is false once origin.x reaches the limit origin.
     */
    public boolean isHandledScroll(ITouchEventWell.GestureDirection direction)
    {
        Constants.Rect boundsWithoutPadding = getBoundsWithoutPadding();
        Constants.Rect boundsLimitWithoutPadding = getBoundsLimitWithoutPadding();
        // When not zoomed, the raw bounds including padding are measured.
        if (!isScaled())
        {
            boundsWithoutPadding = _bounds;
        }

        if (getPageContainer() == null)
        {
            getParentBounds();
        }

        if (direction == ITouchEventWell.GestureDirection.Left)
        {
            long newX = Math.round(Math.abs(boundsWithoutPadding.origin.x) + getParentBounds().size.width) + 1;
            long theoreticMinimumX = Math.round(Math.abs(_scrollLimit.origin.x - boundsLimitWithoutPadding.size.width));

            if (newX >= theoreticMinimumX)
            {
                return false;
            }
        }
        else if (direction == ITouchEventWell.GestureDirection.Right)
        {

            long newX = Math.round(boundsWithoutPadding.origin.x);
            long theoreticMinimumX = Math.round(_scrollLimit.origin.x);

            if (newX >= theoreticMinimumX)
            {
                return false;
            }
        }
        else if (direction == ITouchEventWell.GestureDirection.Top)
        {
            long newY = Math.round(Math.abs(boundsWithoutPadding.origin.y) + getParentBounds().size.height) + 1;
            long theoreticMinimumY = Math.round(Math.abs(_scrollLimit.origin.y - boundsLimitWithoutPadding.size.height));

            if (newY >= theoreticMinimumY)
            {
                return false;
            }
        }
        else if (direction == ITouchEventWell.GestureDirection.Bottom)
        {
            long newY = Math.round(boundsWithoutPadding.origin.y);
            long theoreticMinimumY = Math.round(_scrollLimit.origin.y);

            if (newY >= theoreticMinimumY)
            {
                return false;
            }
        }
        else
        {
            return false;
        }
        return true;
    }

	/**
	 * Lets callers move the bounds freely, for example during animations, until enableLimit.
	 */
	public void disableLimit()
	{
		_applyLimit = false;
	}

	public void enableLimit()
	{
		_applyLimit = true;
	}

	/**
	 * This method apply the limit just after that we modify the bounds value
	 */
	public void applyLimit()
	{
		// Zero-distance moves re-clamp both axes, Y first, after the bounds were changed directly;
		// updateBounds always runs.
		if (_applyLimit)
		{
			addMoveY(0);
			addMoveX(0);
		}

		updateBounds();
	}

	/**
	 * A Right gesture reveals content on the left, so the left permit comes from
	 * isHandledScroll(Right), and likewise for the other three sides.
	 */
	private void performScrollPermitListener()
	{
		if (_onLayoutContainerScrollPermit != null)
		{
			_onLayoutContainerScrollPermit.onScrollToLeftPermitChanged(isHandledScroll(ITouchEventWell.GestureDirection.Right));
			_onLayoutContainerScrollPermit.onScrollToRightPermitChanged(isHandledScroll(ITouchEventWell.GestureDirection.Left));

			_onLayoutContainerScrollPermit.onScrollToTopPermitChanged(isHandledScroll(ITouchEventWell.GestureDirection.Bottom));
			_onLayoutContainerScrollPermit.onScrollToBottomPermitChanged(isHandledScroll(ITouchEventWell.GestureDirection.Top));
		}
	}

	/**
	 * <p>
	 * Returns the bottomOffset .
	 * </p>
	 *
	 * @return the <code>int</code> value corresponding to the bottomOffset to use.
	 */
	public int getBottomOffset()
	{
		return _bottomOffset;
	}

	/**
	 * <p>
	 * Set the bottomOffset .
	 * </p>
	 *
	 * @param offset the bottomOffset to use, in dips.
	 */
	public void setBottomOffset(int offset)
	{
		// Takes dips and stores pixels.
		_bottomOffset = Pixels.convertDipsToPixels(offset);
	}

	/**
	 * <p>
	 * Remove the bottomOffset.
	 * </p>
	 */
	public void removeBottomOffset()
	{
		_bottomOffset = 0;
	}

	/**
	 * <p>
	 * Go to the marker.
	 * </p>
	 *
	 * @param marker the name of the marker.
	 */
	public void goToMarker(String marker)
	{
		// Every marker element whose name matches gets goToMarker(LEMarker), in list order.
		for (LayoutElement<? extends LayoutElementDescription> layoutElement : _layoutElements)
		{
			if (layoutElement instanceof LEMarker)
			{
				LEMarkerDescription description = (LEMarkerDescription) layoutElement.getLayoutElementDescription();
				if (description.getMarkerName().equals(marker))
				{
					goToMarker((LEMarker) layoutElement);
				}
			}
		}
	}

	/**
	 * <p>
	 * Go to the marker.
	 * </p>
	 *
	 * @param marker the {@link LEMarker}.
	 */
	public void goToMarker(LEMarker marker)
	{
		// Animates so the marker's top-left lands at the container's top-left, within limits.
		// Example: marker x 300, origin.x -100 gives dx 200, so the target origin.x is -300 before
		// clamping. addMoveX and addMoveY compute the clamped target, then the origin is put back
		// so the animation starts from the current spot.
		if (marker == null || _currentPage == null)
		{
			return;
		}

		_animationsManager.stopAnimationFling();

		// For content mode 1 the real scroll limit is swapped for a bounds-sized rect at (0,0)
		// while animating; _goToMarkerListener restores the saved size.
		if (_currentPage.getPageContentMode() == 1)
		{
			_scrollLimitBeforGoToMarker = new Constants.Rect(_scrollLimit);

			_scrollLimit = new Constants.Rect(_bounds);

			_scrollLimit.origin.x = 0;
			_scrollLimit.origin.y = 0;
			_scrollLimit.size.width = _bounds.size.width;
			_scrollLimit.size.height = _bounds.size.height;
		}
		final double lastPointX = _bounds.origin.x;
		final double lastPointY = _bounds.origin.y;

		addMoveX((float) (marker.getBounds().origin.x + _bounds.origin.x));
		addMoveY((float) (marker.getBounds().origin.y + _bounds.origin.y));

		final double newPointX = _bounds.origin.x;
		final double newPointY = _bounds.origin.y;

		_bounds.origin.x = lastPointX;
		_bounds.origin.y = lastPointY;

		getAnimationsManager().setAnimationMultipleListener(_goToMarkerListener);
		getAnimationsManager().startAnimationMoveTo((float) newPointX, (float) newPointY);

	}

	@Override
	public void onPagerScroll(Pager pager, final int oldX, final int oldY, final int x, final int y, final int limitX, final int limitY, final int offset)
	{
		// Parallax applies only to article and page pagers, and only when the transition type
		// enabled it in updateModel.
		if (_isActivatedParallaxAnimation && (pager.getPagerType() == PagerType.PagerArticle || pager.getPagerType() == PagerType.PagerPages))
		{
			if (!initializeForParallax(pager))
			{
				return;
			}
			int newX = 0;
			int newY = 0;

			boolean animateParallax = false;

			final int currentPage = pager.getCurrentPage();

			int anchorX = (int) (getBoundsWithoutPadding().size.width / 2);
			int anchorY = (int) (getBoundsWithoutPadding().size.height / 2);

			int screenHeight = (int) getBoundsWithoutPadding().size.height;
			int screenWidth = (int) getBoundsWithoutPadding().size.width;

			if (y == 0 && x != 0)
			{
				int index = getCurrentIndexInPager(pager, ScrollOrientation.HORIZONTAL);

				// Scroll relative to this page's own slot. Example: slot index 2, offset 1000, x =
				// -2300 gives 2300 - 2000 = 300.
				newX = Math.abs(x) - (index * offset);
				// Animates the current page while the scroll is below the limit, and any other
				// page while it is above.
				if ((currentPage == index && x < limitX) || (currentPage != index && x > limitX))
				{
					animateParallax = true;
				}
			}
			else if (x == 0 && y != 0)
			{
				int index = getCurrentIndexInPager(pager, ScrollOrientation.VERTICAL);
				newY = Math.abs(y) - (index * offset);
				if ((currentPage == index && y < limitY) || (currentPage != index && y > limitY))
				{
					animateParallax = true;
				}
			}

			applyParallax(newX, newY, anchorX, anchorY, screenWidth, screenHeight, animateParallax, getScrollDirection(newX, newY));
		}
	}

	/**
	 * Horizontally, linear paging inside a page pager uses the page's index in its article, and
	 * everything else uses the article index; vertically the index in the article is used.
	 */
	protected int getCurrentIndexInPager(Pager pager, ScrollOrientation orientation)
	{
		if (orientation == ScrollOrientation.HORIZONTAL)
		{
			return (_currentPage.getReaderSettings().getPagingMode() == AVEDocument.PAGING_MODE_LINEAR && pager.getPagerType() == PagerType.PagerPages) ? _currentPage
					.getIndexInArticle() : _currentPage.getArticleIndex();
		}
		return _currentPage.getIndexInArticle();
	}

	/**
	 * Lowers quality and schedules its return 50 ms later, rescheduling on each call; then reports
	 * whether there is a page with elements and parallax is on.
	 */
	protected boolean initializeForParallax(Pager pager)
	{
		disableQuality();
		_handler.removeCallbacks(_enableQualityTimeOut);
		_handler.postDelayed(_enableQualityTimeOut, 50);

		if (_currentPage == null || _layoutElements == null || _layoutElements.isEmpty() || !_isActivatedParallaxAnimation)
		{
			return false;
		}

		return true;
	}

	/**
	 * Positive newX means RIGHT_TO_LEFT and positive newY means BOTTOM_TO_TOP; x wins when both
	 * are set, and zero on both gives LEFT_TO_RIGHT.
	 */
	protected Direction getScrollDirection(int newX, int newY)
	{
		Direction direction = Direction.LEFT_TO_RIGHT;
		if (newX != 0)
		{
			direction = (newX > 0) ? Direction.RIGHT_TO_LEFT : Direction.LEFT_TO_RIGHT;
		}
		else if (newY != 0)
		{
			direction = (newY > 0) ? Direction.BOTTOM_TO_TOP : Direction.TOP_TO_BOTTOM;
		}
		return direction;
	}

	protected void applyParallax(int newX, int newY, int anchorX, int anchorY, int screenWidth, int screenHeight, boolean animateParallax, Direction direction)
	{
		for (LayoutElement<? extends LayoutElementDescription> layoutElement : _layoutElements)
		{
			layoutElement.onParentScrollPositionChanged(newX, newY, anchorX, anchorY, screenWidth, screenHeight, animateParallax, direction);
		}
	}

	public boolean isActivatedParallaxAnimation()
	{
		return _isActivatedParallaxAnimation;
	}

	public void setActivatedParallaxAnimation(boolean parallaxAnimation)
	{
		_isActivatedParallaxAnimation = parallaxAnimation;
	}

	public ILayoutPager.ComponentStateType getComponentStateType()
	{
		return _stateType;
	}

	/**
	 * Binds a page model and resets state to ModelAdded. Non-PDF pages take their background
	 * color, and the settings color also becomes the cache overlay color. Parallax follows the
	 * PUSH transition type, the glass pane is built on first need, and settings and resource
	 * listeners are registered. Must run before preload or any method that reads _currentPage.
	 */
	@SuppressLint("NewApi")
	public void updateModel(Page page)
	{
		// A new model needs its own preload before load may run straight away.
		_preloaded = false;

		if (Debug.LOGENABLED)
		{
			Log.i("LayoutContainer", "--UpdateModel " + (this instanceof SubLayoutContainer ? "SublayoutContainer" : "LayoutContainer")
					+ " : parent article ID (" + page.getArticleIndex() + ")" + "  & page index (" + page.getIndexInArticle() + ")");
		}

		_currentPage = page;

		setLayoutContainerBackground(page);

		if (page.getReaderSettings().getDocumentType() != Constants.AVEDocumentType.AVEDocumentTypePdf)
		{
			if (page.getBackgroundColor() != null)
			{
				// Colors that fail to parse fall back to white; a page without a color keeps the
				// previous _backgroundColor.
				_backgroundColor = Constants.parseColor(page.getBackgroundColor(), Color.WHITE);
			}

			setBackgroundColor(_backgroundColor);
			if (page.getReaderSettings().getBackgroundColor() != Color.TRANSPARENT)
				_paddingPaintColor = page.getReaderSettings().getBackgroundColor();
		}

		boolean isActivedParallax = _currentPage.getReaderSettings().getTransitionType() == PageTransition.TransitionType.PUSH;

		if (_currentPage.getReaderSettings().displayGlassPan())
		{
			if (_glassPanView == null)
			{
				buildGlassPan();
			}
		}

		setActivatedParallaxAnimation(isActivedParallax);

		_isLoadedPreview = false;

		_stateType = ILayoutPager.ComponentStateType.ModelAdded;

		if (_glassPanView != null)
		{
			_glassPanView.updateModel(page);
		}

		registerPageListeners();

		_highlightPaint.setColor(_currentPage.getReaderSettings().getReflowSettings().getSceneHighlightColor());

		_isSceneHighlightEnabled = _currentPage.getReaderSettings().getReflowSettings().isSceneHighlightEnabled();
		_isPageOverlayEnabled = _currentPage.getReaderSettings().getReflowSettings().isPageOverlayEnabled();

		// Debug logging overrides the background with solid green or yellow so containers are easy
		// to tell apart.
		if (Debug.LOGENABLED)
		{
			if (this instanceof SubLayoutContainer)
			{
				setBackgroundColor(Color.GREEN);
			}
			else
			{
				setBackgroundColor(Color.YELLOW);
			}
		}
	}

	protected void setLayoutContainerBackground(Page page)
	{
		// A transparent settings color means the current view background is kept.
		if (page.getReaderSettings().getBackgroundColor() != Color.TRANSPARENT)
		{
			setBackgroundColor(page.getReaderSettings().getBackgroundColor());
		}
	}

	protected void registerPageListeners()
	{
		// This container hears every settings change through propertyChange, and
		// _resourcesListener hears only resource availability; unregisterPageListener in destroy
		// removes both.
		if (_currentPage != null)
		{
			_currentPage.getReaderSettings().addPropertyChangeListener(this); // Add the listener to the settings of the current page to listen for changes
			_currentPage.getStatus().addPropertyChangeListener(PageStatus.Properties.RESOURCESAVAILABLE.toString(), _resourcesListener);
		}
	}

	protected void unregisterPageListener()
	{
		if (_currentPage != null)
		{
			_currentPage.getReaderSettings().removePropertyChangeListener(this);
			_currentPage.getStatus().removePropertyChangeListener(PageStatus.Properties.RESOURCESAVAILABLE.toString(), _resourcesListener);
		}
	}

	/**
	 * <p>
	 * Method use to know if the {@link Page} linked to this {@link LayoutContainer} is available.
	 * </p>
	 *
	 * @return <code>true</code> if the resources is available otherwise <code>false</code>.
	 */
	private boolean isResourceAvailable()
	{
		// Trusts the status when it reports resources available. Otherwise, for a page with a
		// resource name, it looks the name up in a map the Persistor holds under a task-class key,
		// and writes the answer back into the status.
		String resourceName = _currentPage.getResourceName();
		boolean isResourcesAvailable = _currentPage.getStatus().isResourcesAvailable();

		if (resourceName != null && !isResourcesAvailable)
		{
			Persistor persistor = Persistor.getInstance();

			Object cache = persistor.getEntry("com.ralvavan.tasks.ZavePartBuilderTask");
			if (cache != null)
			{
				HashMap<String, String> objectCache = (HashMap<String, String>) cache;

				isResourcesAvailable = objectCache.containsKey(resourceName);
			}
		}

		_currentPage.getStatus().setResourcesAvailable(isResourcesAvailable);

		return isResourcesAvailable;
	}

	public enum Direction
	{
		LEFT_TO_RIGHT, RIGHT_TO_LEFT, TOP_TO_BOTTOM, BOTTOM_TO_TOP;
	}

    /**
     * Starts building elements, but only while none exist and no load task is held, so repeat
     * calls do nothing until destroy. It marks the page as loading, optionally resets bounds,
     * starts the preview, picks the spread page, and when resources are present runs the
     * background-element and main load tasks. Without resources nothing is built and
     * _resourcesListener calls preload again later.
     */
    public void preload(SnapDirectionType type, boolean reinitBounds)
    {

        if (Debug.LOGENABLED)
            Log.i("LayoutContainer", "--Preload " + (this instanceof SubLayoutContainer ?  "SublayoutContainer" : "LayoutContainer") + " : parent article ID (" + _currentPage.getArticleIndex() + ")  & page index (" + _currentPage.getIndexInArticle() + ")");

        if ((_layoutElements == null || _layoutElements.size() == 0) && _layoutContainerLoadThread == null)
        {
            if (Debug.LOGENABLED)
                Log.i("LayoutContainer", "--Preload " + (this instanceof SubLayoutContainer ?  "SublayoutContainer" : "LayoutContainer") + " islayoutContainerLoadThreadNull" + " : parent article ID (" + _currentPage.getArticleIndex() + ")  & page index (" + _currentPage.getIndexInArticle() + ")");

            _currentPage.getStatus().setState(Status.LoadState.Loading);


            _stateType = ILayoutPager.ComponentStateType.Preloaded;

            _snapArticleDirection = type;

            if (reinitBounds)
                reinitBounds();

            if (_parentBounds.size.width != 0 && _previewSize != null)
            {
                initPreview(false);
            }

            _currentPageIndex = 0;

            // Entering from the right shows the last page of a spread. Example: two pages give
            // index 1.
            if (type.equals(SnapDirectionType.RIGHT) && (_currentPage instanceof Spread) && (((Spread) _currentPage).getPages() != null && ((Spread) _currentPage).getPages().size() > 0))
            {
                _currentPageIndex = ((Spread) _currentPage).getPages().size() - 1;
            }

            if (_currentPage.getStatus().isResourcesAvailable())
            {
                if (Debug.LOGENABLED)
                    Log.i("LayoutContainer", "--Preload " + (this instanceof SubLayoutContainer ?  "SublayoutContainer" : "LayoutContainer") + " isResourcesAvailable" + " : parent article ID (" + _currentPage.getArticleIndex() + ")  & page index (" + _currentPage.getIndexInArticle() + ")");

                if (_currentPage.getBackgroundElements().size() > 0)
                {
                    _leBackgroundLoadThread = new LoadLEBackgroundThread("");
                }

                _layoutContainerLoadThread = new LayoutContainerOnlyLoadThread("");

                // On the main thread the tasks go to the medium executor; from any other thread
                // run() is called directly on that thread.
                if (Looper.getMainLooper() == Looper.myLooper())
                {

                    if (_leBackgroundLoadThread != null)
                    {
                        _leBackgroundLoadThread.executeOnExecutor(Executors.getMediumTaskExecutor());
                    }
                    _layoutContainerLoadThread.executeOnExecutor(Executors.getMediumTaskExecutor());
                }
                else
                {

                    if (_leBackgroundLoadThread != null)
                    {
                        _leBackgroundLoadThread.run();
                    }
                    _layoutContainerLoadThread.run();
                }

            }
        }
    }

    public void preload(SnapDirectionType type)
    {
        preload(type, true);
    }

    /**
     * Recomputes the spread page from the entry side, then loads once preload is done.
     */
    public void load()
    {
        _currentPageIndex = 0;
        if (_snapArticleDirection.equals(SnapDirectionType.RIGHT) && (_currentPage instanceof Spread) && (((Spread) _currentPage).getPages() != null && ((Spread) _currentPage).getPages().size() > 0))
        {
            _currentPageIndex = ((Spread) _currentPage).getPages().size() - 1;
        }

        load(true);
    }


    public void load(boolean waitForPreload)
    {

        if (Debug.LOGENABLED)
            Log.i("LayoutContainer", "--Load " + (this instanceof SubLayoutContainer ?  "SublayoutContainer" : "LayoutContainer") + " : parent article ID (" + _currentPage.getArticleIndex() + ")  & page index (" + _currentPage.getIndexInArticle() + ")");

        // Only the load step is deferred; the stage is set at once, so a later start sees Loaded.
        _stateType = ILayoutPager.ComponentStateType.Loaded;

        if (waitForPreload)
        {
            if (_preloaded)
            {
                _loadRunnable.run();
            }
            else
            {
                // A single slot: a second deferred load replaces the first, and both postExecute
                // and unload clear or use it.
                _postLoad = _loadRunnable;
            }
        }
        else
        {
            _loadRunnable.run();
        }
    }

    /**
     * Marks the page current and Started and notifies listeners. Elements already added are
     * started here once; otherwise _loadRunnable starts them after loading. Reflow detection is
     * switched on in both cases.
     */
    public void start()
    {
        if (Looper.getMainLooper() != Looper.myLooper())
        {
            Thread.dumpStack();
        }

        if (_currentPage != null)
        {
            _currentPage.getStatus().setCurrentPage(true);
            if (Debug.LOGENABLED)
                Log.i("LayoutContainer", "--Start " + (this instanceof SubLayoutContainer ?  "SublayoutContainer" : "LayoutContainer") + " : parent article ID (" + _currentPage.getArticleIndex() + ")  & page index (" + _currentPage.getIndexInArticle() + ")");

        }

        _stateType = ILayoutPager.ComponentStateType.Started;

        launchPendingActions();

        performFinishedLEStarting(_layoutElements);

        _isStarted = true;

        if (_isLEAdded && !_isOnStartCalled)
        {
            for (LayoutElement<? extends LayoutElementDescription> le : _layoutElements)
                le.start();

            _isOnStartCalled = true;

            initMarkerChannels();
        }

        _reflowDetector.setReflowDetectorActivation(true);
    }

    /**
     * Pauses element building, which resumes by itself 500 ms later, and pauses every element for
     * the page transition.
     */
    public void onPageTransitionStart()
    {
        if (_layoutContainerLoadThread != null)
            _layoutContainerLoadThread.pause();

        synchronized (_layoutElements)
        {
            for (LayoutElement<? extends LayoutElementDescription> le : _layoutElements)
                le.pause();
        }
    }

    /**
     * Undoes load and start but keeps the built elements attached. It clears the deferred load,
     * unregisters each element from the event well, unloads it, resets the bounds and stops reflow
     * detection. The entry side is recorded for the next initBounds.
     */
    public void unload(SnapDirectionType type)
    {
        if (Looper.getMainLooper() != Looper.myLooper())
        {
            Thread.dumpStack();
        }

        _stateType = ILayoutPager.ComponentStateType.Unloaded;

        if (_currentPage != null)
        {
            _currentPage.getStatus().setCurrentPage(false);
            if (Debug.LOGENABLED)
                Log.i("LayoutContainer", "--Unload " + (this instanceof SubLayoutContainer ?  "SublayoutContainer" : "LayoutContainer") + " : parent article ID (" + _currentPage.getArticleIndex() + ")  & page index (" + _currentPage.getIndexInArticle() + ")");
        }

        // Clear postLoad
        _postLoad = null;

        _snapArticleDirection = type;

        // Cleared so the next start or load starts the elements again.
        _isOnStartCalled = false;

        removeBottomOffset();

        // Size and catch listeners are per visit; owners register them again after each load.
        _onPageSizeListener = null;

        _onCatchEventWellListeners.clear();

        EventWellLayout eventWellLayout = EventWellLayout.getInstance(this.getContext());

        synchronized (_layoutElements)
        {
            for (LayoutElement<? extends LayoutElementDescription> le : _layoutElements)
            {
                eventWellLayout.removeViewToReceiveEvents(le.getEventWellListener());
                le.unload();
            }
        }

        reinitBounds();

        if (_navigationMask != null)
            _navigationMask.setCurrentFocus(null);

        _reflowDetector.removeOnReflowListener();
        _reflowDetector.setReflowDetectorActivation(false);
    }

    /**
     * Releases everything tied to the model. It cancels both load tasks first so no queued element
     * is added afterwards, then removes and destroys each element, stops background work and
     * preview tasks, and sets _currentPage to null. updateModel must run before the container is
     * used again.
     */
    @SuppressLint("NewApi")
    public void destroy()
    {
        if (Looper.getMainLooper() != Looper.myLooper())
        {
            Thread.dumpStack();
        }

        if (_glassPanView != null)
        {
            _glassPanView.destroy();
        }

        if (_currentPage != null)
        {
            _currentPage.getStatus().setState(Status.LoadState.None);
        }

        unregisterPageListener();

        _stateType = ILayoutPager.ComponentStateType.Destroyed;
        _preloaded = false;
        _postLoad = null;

        if (_layoutContainerLoadThread != null)
        {
            _layoutContainerLoadThread.cancel();
            _layoutContainerLoadThread = null;
        }

        if (_leBackgroundLoadThread != null)
        {
            _leBackgroundLoadThread.cancel();
            _leBackgroundLoadThread = null;
        }

        for (LayoutElement<? extends LayoutElementDescription> le : _layoutElements)
        {
            removeView(le);
            le.destroy();
        }

        _layoutElements.clear();
        _isLEAdded = false;

        if (_currentPage != null && Debug.LOGENABLED)
            Log.i("LayoutContainer", "--Destroy " + (this instanceof SubLayoutContainer ?  "SublayoutContainer" : "LayoutContainer") + " : parent article ID (" + _currentPage.getArticleIndex() + ")  & page index (" + _currentPage.getIndexInArticle() + ")");

        // Interrupting the background thread aborts its sleep, so it neither loads nor attaches.
        if (_bakcgroundLoadThread != null)
        {
            _bakcgroundLoadThread.interrupt();
        }

        if (_currentPage != null && _currentPage.getReaderSettings().getDocumentType() == Constants.AVEDocumentType.AVEDocumentTypePdf)
        {
            this.setPreviewBitmap(null);
        }

        _isOnStartCalled = false;
        _isLoadedPreview = false;
        _isLEAdded = false;
        _isLELoaded = false;

        if (_taskPreview != null)
            _taskPreview.cancel();
        if (_taskProgressiveDownload != null)
            _taskProgressiveDownload.cancel();

        _taskPreview = null;
        _taskProgressiveDownload = null;
        _currentPage = null;
    }

    /**
     * Shows a preview behind or over the page. Without resources it starts, once, a task that
     * blurs the thumbnail (PDF) or preview and shows it in the glass pane with no timed fade. With
     * resources it shows a cached preview or loads one; PDF previews go into the thumbnail view,
     * and other previews go into the glass pane with the settings' timeout.
     */
    @SuppressLint("NewApi")
    public void initPreview(boolean forceReinit)
    {
        if ((!_isLoadedPreview || forceReinit) && _currentPage != null)
        {
            if (_currentPage.getStatus().isResourcesAvailable() == false)
            {
                if (_taskProgressiveDownload == null)
                {
                    _taskProgressiveDownload = new Task<Object, Bitmap>(null)
                    {
                        @Override
                        public Bitmap doInBackground()
                        {
                            if (isCancelled())
                                return null;
                            Bitmap bmp = null;
                            if (_currentPage.getReaderSettings().getDocumentType() == Constants.AVEDocumentType.AVEDocumentTypePdf)
                                bmp = getThumbnailBitmap();
                            else
                                bmp = getPreviewBitmap();

                            try
                            {
                                // Blurred with radius 2; if the blur runs out of memory the
                                // unblurred bitmap is shown instead.
                                if (bmp != null && !isCancelled())
                                    return BitmapUtils.fastblur(LayoutContainer.this.getContext(), bmp, 2);
                            }
                            catch (OutOfMemoryError e)
                            {
                                e.printStackTrace();
                                return bmp;
                            }
                            return null;

                        }

                        @Override
                        public void postExecute(Bitmap result)
                        {
                            // Checked again on completion because resources may have arrived while
                            // the blur ran.
                            if (_currentPage.getStatus().isResourcesAvailable() == false && _glassPanView != null && result != null)
                            {
                                _glassPanView.showGlassPan(result, 0);
                            }
                        }
                    };
                    _taskProgressiveDownload.executeOnExecutor(Executors.getMultipleExecutor());
                }
            }
            else
            // File downloaded, display preview
            {
                // The cache key uses only the article index.
                Bitmap bmp = BitmapCache.getInstance(getContext()).get("preview-" + _currentPage.getArticleIndex());

                if (bmp != null)
                {
                    if (Build.VERSION.SDK_INT >= 11)
                        _backGroundThumbView.setAlpha(1);
                    setPreviewBitmap(bmp);
                }
                else if (_taskPreview == null && (_currentPage.getReaderSettings().getDocumentType() != Constants.AVEDocumentType.AVEDocumentTypePdf || _currentPage.hasConcatPreview()))
                {
                    _taskPreview = new Task<Object, Bitmap>(null)
                    {
                        @Override
                        public Bitmap doInBackground()
                        {
                            Bitmap result = getPreviewBitmap();

                            if (result != null)
                            {
                                // limit the size of the bitmap to 2048 on small displays
                                int previewMaxSize = Math.max(result.getWidth(), result.getHeight());

                                Point displaySize = DeviceUtils.getDisplaySize(LayoutContainer.this.getContext());
                                int maxDimension = Math.max(displaySize.x, displaySize.y);

                                // Previews larger than 2048 are cut to 2048 only when the
                                // display's larger side is under 2048. Example: 4096x3000 on a
                                // 1920x1080 display gives scale 0.5, so 2048x1500.
                                if (previewMaxSize > 2048 && maxDimension < 2048)
                                {
                                    float scale = 2048 / (previewMaxSize * 1.0f);
                                    result = Bitmap.createScaledBitmap(result, (int) (result.getWidth() * scale), (int) (result.getHeight() * scale), true);
                                }
                            }

                            // Falls back to the thumbnail when no preview could be read.
                            return result == null ? getThumbnailBitmap() : result;
                        }

                        @SuppressLint("NewApi")
                        @Override
                        public void postExecute(Bitmap result)
                        {
                            if (result != null)
                            {
                                if (_currentPage.getReaderSettings().getDocumentType() == Constants.AVEDocumentType.AVEDocumentTypePdf)
                                {
                                    BitmapCache.getInstance(LayoutContainer.this.getContext()).put("preview-" + _currentPage.getArticleIndex(), result);
                                    LayoutContainer.this.setPreviewBitmap(result);
                                    // The thumbnail view fades in from transparent over 300 ms.
                                    if (Build.VERSION.SDK_INT >= 11)
                                    {
                                        _backGroundThumbView.setAlpha(0);
                                        _backGroundThumbView.animate().alpha(1).setDuration(300);
                                    }
                                }
                                else
                                {
                                    if (_glassPanView != null)
                                        _glassPanView.showGlassPan(result, _currentPage.getReaderSettings().getGlassPanTimeOut());
                                }
                                _isLoadedPreview = true;
                            }
                        }
                    };
                    _taskPreview.executeOnExecutor(Executors.getMultipleExecutor());
                }
            }
        }

        if (_currentPage != null && _currentPage.getReaderSettings() != null)
        {
            if (_currentPage.getReaderSettings().getDocumentType() == Constants.AVEDocumentType.AVEDocumentTypePdf)
                _backGroundThumbView.setBackgroundColor(Color.TRANSPARENT);
        }

    }

    /**
     * Reads the preview file, or the thumbnail when the preview path is null or its file is
     * missing. The path may hold several files that SpreadHelper splits and joins side by side.
     * Only .jpg and .png are decoded, at the configured preview resolution when set. Returns null
     * on any failure, and an out-of-memory error also empties the bitmap cache.
     */
    public Bitmap getPreviewBitmap()
    {
        if (_currentPage == null)
            return null;

        Bitmap resBitmap = null;

        try
        {
            String filePath = _currentPage.getPreviewFilePath();
            if (filePath == null || !(new File(filePath)).exists())
                filePath = _currentPage.getThumbnailFilePath();
            if (filePath != null)
            {
                List<String> filePaths = SpreadHelper.splitString(filePath);

                if (filePaths.get(0).endsWith(".jpg") || filePaths.get(0).endsWith(".png"))
                {
                    if (_currentPage.getReaderSettings() != null)
                    {
                        Point previewResolution = _currentPage.getReaderSettings().getPreviewsResolution();
                        // A missing or zero preview resolution means the preview size constraint
                        // alone sizes the bitmap.
                        if (previewResolution == null || previewResolution.x == 0 || previewResolution.y == 0)
                            resBitmap = SpreadHelper.concatBitmaps(filePaths, _previewSize);
                        else
                            resBitmap = SpreadHelper.concatBitmaps(filePaths, _previewSize, _currentPage.getReaderSettings().getPreviewsResolution());
                    }
                    else
                    {
                        resBitmap = SpreadHelper.concatBitmaps(filePaths, _previewSize);
                    }
                }
            }

        }
        catch (OutOfMemoryError e)
        {
            BitmapCache.getInstance(getContext()).clear();
        }
        catch (Exception e)
        {
            Log.e("LayoutContainer ", "getPreviewBitmap : " + e);
        }
        return resBitmap;
    }

    public void setPreviewBitmap(Bitmap result)
    {
        // Passing null clears the thumbnail view and marks the preview as not ready.
        _previewIsReady = (result != null);
        _backGroundThumbView.setImageBitmap(result);
    }

    public Bitmap getThumbnailBitmap()
    {
        // Null when there is no page or no thumbnail path; otherwise the split thumbnail files
        // joined at the preview size.
        return (_currentPage == null || _currentPage.getThumbnailFilePath() == null) ? null : SpreadHelper.concatBitmaps(SpreadHelper.splitString(_currentPage.getThumbnailFilePath()), _previewSize);
    }

    public HashMap<String, LayoutElement<?>> getChildrenCollection()
    {
        return _childrenCollection;
    }

    private void optimizationBackground()
    {
        LEPDFDescription newBackgroundLayoutElement = null;
        if (_optimisationBackground != null)
            newBackgroundLayoutElement = _optimisationBackground.getLayoutElementDescription();

        LEPDFDescription lepdfDescription = null;

        boolean flagLEPDF = false;
        for (LayoutElementDescription lepdfd : _currentPage.getLayoutElements())
        {
            if (lepdfd instanceof LEPDFDescription)
            {
                if (flagLEPDF == false)
                {
                    lepdfDescription = (LEPDFDescription) lepdfd;
                    flagLEPDF = true;
                }
            }
        }

        if (lepdfDescription != null && (newBackgroundLayoutElement == null || !lepdfDescription.getID().contentEquals(newBackgroundLayoutElement.getID())))
        {
            Constants.AVEDocumentType documentType = _currentPage.getReaderSettings().getDocumentType();
        }
        else
        {
            // No forced background load is needed when the page has no PDF element, or its first
            // one has the same ID as the background already held.
            _forceLoadBackground = false;
        }
    }


    /**
     * Moves one page through a portrait PDF spread that is not in Fit mode. The index is clamped
     * to the spread, and on a change it animates to that page's relative rect at scale 1, blocks
     * input until the animation ends, and notifies the index listener. Example: index 1 of two
     * going next stays 1, so false is returned.
     */
    public boolean changePage(boolean isGoingNext, final AnimationMultiple.AnimationMultipleListener animationMultipleListener){

        boolean pageChanged = false;
        if((_currentPage.getReaderSettings().getDocumentType() == Constants.AVEDocumentType.AVEDocumentTypePdf
                && getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT))
        {
            if(_currentPage instanceof Spread && _currentPage.getReaderSettings().getPageDisplay() != Constants.PageDisplay.PageDisplayFit) {
                Spread currentSpread = (Spread)_currentPage;
                final int currentPageIndex = getCurrentPageIndexInSpread();
                _currentPageIndex = 0;
                if(isGoingNext)
                {
                    _currentPageIndex = Math.min(currentPageIndex + 1, currentSpread.getPages().size() - 1);
                }
                else
                {
                    _currentPageIndex =  Math.max(currentPageIndex - 1, 0);
                }
                if(_currentPageIndex != currentPageIndex) {
                    EventWellLayout.getInstance(getContext()).desactivate();
                    Constants.Rect rectToAnimateTo = getRelativePageBoundsInSpread(_currentPageIndex);
                    // Tile rendering is stopped before the move.
                    stopPDFTile();
                    getAnimationsManager().startAnimationMoveToRect(rectToAnimateTo, 1.0);
                    final LayoutContainer that = this;
                    AnimationMultiple.AnimationMultipleListener listener = new AnimationMultiple.AnimationMultipleListener() {
                        @Override
                        public void onAnimationMultipleStarted(Object o) {
                        }

                        @Override
                        public void onAnimationMultipleStopped(Object o) {
                        }

                        @Override
                        public void onAnimationMultipleChanged(Object o, float[] fs) {
                        }

                        @Override
                        public void onAnimationMultipleEnded(Object o) {
                            that.getAnimationsManager().setAnimationMultipleListener(null);
                            EventWellLayout.getInstance(getContext()).activate();
                        }
                    };
                    getAnimationsManager().setAnimationMultipleListener(listener);
                    notifyPageIndexChangeListener(_currentPageIndex);
                    pageChanged = true;
                }
            }
        }
        return  pageChanged;
    }

	/**
	 * Like changePage but to a given index, with an optional non-animated jump and a caller
	 * listener told when it ends. In other orientations or modes a PDF spread only records a valid
	 * index, without moving, and false is returned.
	 */
	public boolean goToPage(final int selectedPage, final AnimationMultiple.AnimationMultipleListener listener, final boolean animate)
	{
        boolean pageChanged = false;
        if((_currentPage.getReaderSettings().getDocumentType() == Constants.AVEDocumentType.AVEDocumentTypePdf
                && getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT))
        {
            if(_currentPage instanceof Spread && _currentPage.getReaderSettings().getPageDisplay() != Constants.PageDisplay.PageDisplayFit) {
                Spread currentSpread = (Spread)_currentPage;
                _currentPageIndex = selectedPage;
                if(currentSpread.getPages().size() > _currentPageIndex) {
                    EventWellLayout.getInstance(getContext()).desactivate();
                    Constants.Rect rectToAnimateTo = getRelativePageBoundsInSpread(_currentPageIndex);
                    stopPDFTile();

                    animateGoToPageInSpread(animate, rectToAnimateTo, new AnimationMultiple.AnimationMultipleListener() {
                        @Override
                        public void onAnimationMultipleStarted(Object o) {
                        }

                        @Override
                        public void onAnimationMultipleStopped(Object o) {
                        }

                        @Override
                        public void onAnimationMultipleChanged(Object o, float[] fs) {
                        }

                        @Override
                        public void onAnimationMultipleEnded(Object o) {
                            getAnimationsManager().setAnimationMultipleListener(null);
                            EventWellLayout.getInstance(getContext()).activate();
                            if(listener != null) {
                                listener.onAnimationMultipleEnded(o);
                            }
                        }
                    });
                    pageChanged = true;
                }
            }
        } else {
            if (_currentPage.getReaderSettings().getDocumentType() == Constants.AVEDocumentType.AVEDocumentTypePdf && _currentPage instanceof Spread)
            {
                Spread spread = (Spread)_currentPage;
                if (spread.getPages().size() > selectedPage)
                {
                    _currentPageIndex = selectedPage;
                }
            }
        }
        return  pageChanged;
	}
	
	/**
	 * The listener is set before the animation starts so its end callback cannot be missed; the
	 * non-animated path calls the three-argument overload with 1.
	 */
	private void animateGoToPageInSpread(boolean animate, Constants.Rect rectToAnimateTo, AnimationMultiple.AnimationMultipleListener listener)
	{
        getAnimationsManager().setAnimationMultipleListener(listener);
	
		if(animate){
			getAnimationsManager().startAnimationMoveToRect(rectToAnimateTo, 1.0);
		}
		else{
			getAnimationsManager().startAnimationMoveToRect(rectToAnimateTo, 1.0, 1);
		}
		notifyPageIndexChangeListener(_currentPageIndex);
	}

    /**
     * Preloads _optimisationBackground and its tiles; called by BackgroundLoadThread off the UI
     * thread before addBackground.
     */
    protected void loadBackground()
    {
        _forceLoadBackground = false;
        _optimisationBackground.initBounds();
        _optimisationBackground.preload();
        _optimisationBackground.preloadTiles();
    }

    protected void addBackground()
    {
        // re-add the background view so it is attached only once
        removeView(_optimisationBackground);
        addView(_optimisationBackground);
        _optimisationBackground.invalidate();
        // Records that the background view is attached.
        _loadedBackground = true;
    }

    public void onPause()
    {
        // Passes the activity pause to every element while holding the list lock.
        synchronized (_layoutElements)
        {
            for (LayoutElement<? extends LayoutElementDescription> layoutElement : _layoutElements)
            {
                layoutElement.onActivityPause();
            }
        }
    }

    public void onResume()
    {
        // A container hidden as GONE is shown again on resume.
        if (getVisibility() == View.GONE)
        {
            setVisibility(View.VISIBLE);
        }
        synchronized (_layoutElements)
        {
            for (LayoutElement<? extends LayoutElementDescription> layoutElement : _layoutElements)
            {
                layoutElement.onActivityResume();
            }
        }
    }

    /**
     * Replaces the debug zone list with this single rect.
     */
    public void setDebugReadingMotion(final Constants.Rect rect)
	{
		_debugZone.clear();
		_debugZone.add(rect);
	}
	
	/**
	 * Draws a zone in screen coordinates: filled when colorFill is not negative, then outlined.
	 * draw passes 0, which is transparent, to turn off either the fill or the stroke.
	 */
	private void drawZone(Canvas canvas, Constants.Rect zone, int colorStroke, int colorFill)
	{
		if (zone != null)
		{
			Constants.Rect rectScreen = computeRelativeRectToScreen(zone, getScale());
			if (colorFill > -1)
			{
				_paintDebug.setColor(colorFill);
	            _paintDebug.setStyle(Paint.Style.FILL);
				canvas.drawRect((float) rectScreen.origin.x, (float) rectScreen.origin.y, (float) (rectScreen.origin.x + rectScreen.size.width), (float) (rectScreen.origin.y + rectScreen.size.height), _paintDebug);
			}
			
			_paintDebug.setColor(colorStroke);
            _paintDebug.setStyle(Paint.Style.STROKE);
			canvas.drawRect((float) rectScreen.origin.x, (float) rectScreen.origin.y, (float) (rectScreen.origin.x + rectScreen.size.width), (float) (rectScreen.origin.y + rectScreen.size.height), _paintDebug);
		}
	}

	public void reinitBounds()
	{
		// Lays out again inside the last parent bounds, for example after a display-mode change.
		initBounds(_parentBounds);
	}

	/**
	 * Resets layout for a parent rect. The parent's size must be positive and a model must be
	 * bound. It sets the bounds to the parent at scale 1, computes paddings for the display mode,
	 * places the view at the entry side, runs updateBounds and then initBounds on every element.
	 * Example: scroll limit 1500 wide, parent 1000, entry RIGHT gives origin.x -500.
	 */
	public void initBounds(Constants.Rect parentBounds)
	{
        if(_currentPage != null)
        {
            if (parentBounds.size.width > 0 && parentBounds.size.height > 0)
            {
                _parentBounds = parentBounds;

                // getParentBoundsInScreen has to be called in order to initialize correctly
                // all the layoutElements
                getParentBoundsInScreenUpdate();

                // bounds -----
                _bounds.origin.x = 0;
                _bounds.origin.y = 0;
                _bounds.size.width = _parentBounds.size.width;
                _bounds.size.height = _parentBounds.size.height;

                //
                // Init
                //
                _parentScale = 1;
                _scale = 1;
                _isOriginalSize = true;

                if(_bounds.size.width != 0 && _currentPage != null)
                {
                    computePadding();
                }

                // Content mode 1 always starts at the top-left whatever the entry side.
                if (_currentPage.getPageContentMode() != 1)
                {
                    if (_snapArticleDirection.equals(SnapDirectionType.RIGHT))
                    {
                        _bounds.origin.x = -(_scrollLimit.size.width - _parentBounds.size.width);
                    }
                    else if (_snapArticleDirection.equals(SnapDirectionType.BOTTOM))
                    {
                        _bounds.origin.y = -(_scrollLimit.size.height - _parentBounds.size.height);
                    }
                }

                // Special case for SubLayout based pages
                if (_currentPage instanceof LESubLayoutPageDescription){
                    LESubLayoutPageDescription lesubLayoutPage = (LESubLayoutPageDescription)_currentPage;
                    // Flipped sub-layout pages start at the far end of their scroll axis.
                    if (lesubLayoutPage.isFlipped()){
                        if (lesubLayoutPage.isVertical()){
                            _bounds.origin.y = -(_bounds.size.height - _parentBounds.size.height);
                        } else {
                            _bounds.origin.x = -(_bounds.size.width - _parentBounds.size.width);
                        }
                    }
                }

                updateBounds();


                //
                // Call initBounds on each layout elements
                //
                for (LayoutElement<? extends LayoutElementDescription> layoutElement : _layoutElements)
                {
                    layoutElement.initBounds();
                }
                _isInitializedBounds = true;
            }
            // Runs even when the parent size was not usable, so marker channels are still checked.
            onBoundsInitialized();
        }

	}

    protected void onBoundsInitialized()
    {
        initMarkerChannels();
    }

    protected void initMarkerChannels()
    {
        // Requires the parent to be a LayoutPagerPage; only containers that are loaded or started,
        // with a known parent width, build marker channels.
        if (_parentBounds.size.width > 0 && (_stateType == ILayoutPager.ComponentStateType.Loaded || _stateType == ILayoutPager.ComponentStateType.Started))
            ((LayoutPagerPage)getParent()).initMarkerChannels();
    }

    /**
     * Picks the display mode and computes the paddings, fit scale, bounds and scroll limit for it,
     * then applies them as view padding. When best-layout fit applies, the best layout is first
     * fitted into the parent, and its frame becomes the target for the display-mode step.
     */
    protected void computePadding()
    {
        _pageDisplayMode = Constants.PageDisplay.PageDisplayDefault;
        _pageVerticalPadding = 0;
        _pageHorizontalPadding = 0;
        _pageDisplayMode = _currentPage.getReaderSettings().getPageDisplay();
        int pageContentMode = _currentPage.getPageContentMode();
        // Without an explicit display mode, derive it from the page content mode
        if (_pageDisplayMode == null || _pageDisplayMode == Constants.PageDisplay.PageDisplayDefault) {
            if (pageContentMode == 0) {
                _pageDisplayMode = Constants.PageDisplay.PageDisplayFill;
            } else if (pageContentMode == 1) {
                _pageDisplayMode = Constants.PageDisplay.PageDisplayFillWithoutScroll;
            } else if (pageContentMode == 2) {
                _pageDisplayMode = Constants.PageDisplay.PageDisplayFit;
            } else if (pageContentMode == 5) {
                _pageDisplayMode = Constants.PageDisplay.PageDisplayFullscreen;
            }
        }
        if(_pageDisplayMode == null ||  _pageDisplayMode == Constants.PageDisplay.PageDisplayDefault)
        {
            // PDF documents default to smart fit, others to fill
            if(_currentPage.getReaderSettings().getDocumentType() == Constants.AVEDocumentType.AVEDocumentTypePdf){
                _pageDisplayMode = Constants.PageDisplay.PageDisplaySmartFitCenter;
            }
            else{
                _pageDisplayMode = Constants.PageDisplay.PageDisplayFill;
            }
        }
        Constants.Rect boundsToUse = _bounds;

        _isFited = false;
        _isFilled = false;
        _enableHorizontalPaddingDraw = false;
        _enableVerticalPaddingDraw = false;
        _disableFillPadding = false;
        // Skipped for content mode 2. _isFited makes this first computePaddingDisplayFit record
        // its padding as best-layout padding and enable the padding bands.
        if(_currentPage.getReaderSettings().isFitInBestLayout() && pageContentMode != 2)
        {
            LayoutDescription layoutDescription = _currentPage.getBestLayout(getContext());

            if(layoutDescription != null && layoutDescription.getSize().width != 0 && layoutDescription.getSize().height != 0){
                _isFited = true;
                // computePaddingDisplayFit adds to the paddings rather than setting them, so after
                // the second step they hold best-layout padding plus display-mode padding.
                boundsToUse = computePaddingDisplayFit(new Constants.Rect(0, 0, layoutDescription.getSize().width, layoutDescription.getSize().height), _parentBounds);
                _pageContainer = new Constants.Rect(boundsToUse);
                _pageContainer.origin.x = _bestLayoutHorizontalPadding;
                _pageContainer.origin.y = _bestLayoutVerticalPadding;
                _initalPageContainer = new Constants.Rect(_pageContainer);
            }
        }
        _spreadCanSnap = false;
        _enableCache = false;
        switch (_pageDisplayMode)
        {
            case PageDisplayFill:
                computePaddingDisplayFill(new Constants.Rect(0, 0, _currentPage.getSize().width, _currentPage.getSize().height), boundsToUse, true);
                break;
            case PageDisplayFit:
                //
                // Calculate page constraints: bounds & scale values.
                //
                computePaddingDisplayFit(new Constants.Rect(0, 0, _currentPage.getSize().width, _currentPage.getSize().height),boundsToUse);
                break;


            case PageDisplaySmartFit:
                computePaddingSmartFit(boundsToUse, false);
                break;
            case PageDisplaySmartFitCenter:
                computePaddingSmartFit(boundsToUse, true);
                break;
            case PageDisplaySmartFill:
                computePaddingSmartFill(boundsToUse);
                break;
            case PageDisplayFillWithoutScroll:
                computePaddingDisplayFill( new Constants.Rect(0, 0, _currentPage.getSize().width, _currentPage.getSize().height), boundsToUse, false);
                break;
            case PageDisplayFullscreen:
                computePaddingDisplayFullscreen();
                break;
            default:
                computePaddingSmartFit(boundsToUse, true);
                break;
        }
        // View padding must follow the new paddings before the content size is cached.
        applyPadding();

        _contentWidth = getContentWidth();
        _contentHeight = getContentHeight();
    }

    public Constants.Rect getPageContainer() {
        return _pageContainer;
    }

    public void setPageContainer(Constants.Rect pageContainer) {
        _pageContainer = pageContainer;
    }

    public void applyPadding(){
        if(_currentPage != null)
        {
            if(_currentPage.getPageContentMode() != 5)
            {
                // Left and top are the page padding at scale; right and bottom are what remains
                // after the page content at fit scale times scale. Example: width 1200, page 500,
                // fit 2, scale 1, left 100 gives right 1200 - 1000 - 100 = 100.
                int leftPadding = (int)Math.round(_pageHorizontalPadding * getScale());
                double rightPadding = Math.round(_bounds.size.width)
                        - Math.round(_currentPage.getSize().width * _screenFitScale * getScale()) - leftPadding;
                int topPadding = (int) Math.round(_pageVerticalPadding * getScale());
                double bottomPadding = Math.round(_bounds.size.height)
                        - Math.round(_currentPage.getSize().height * _screenFitScale * getScale()) - topPadding;
                _cacheLeft = leftPadding;
                _cacheRight = (int) Math.round(rightPadding);
                setPadding(leftPadding, topPadding, (int)Math.round(rightPadding) , (int) Math.round(bottomPadding));
            }
            else
            {
                // Content mode 5 draws edge to edge with no padding.
                setPadding(0, 0, 0, 0);
            }
        }
    }

    /**
     * Fills using the parent layout's size as the area that must be visible. The plain fit is used
     * when that size is unknown and the page ratio is within a factor of 2 of the frame ratio, or
     * when that size covers the whole page. Example: frame 1000x1600 (0.625) and a square page
     * (1.0) give a fit, because 0.3125 < 1.0 < 1.25.
     */
    private void computePaddingSmartFill(Constants.Rect bounds) {
        double pageWidth = _currentPage.getSize().width;
        double pageHeight = _currentPage.getSize().height;

        double boundsRatio = (bounds.size.width * 1.0) / bounds.size.height ;
        double pageRatio =  (pageWidth * 1.0) / pageHeight;

        LayoutDescription layoutDescription = _currentPage.getParentLayout().getLayoutDescription();

        double connectedWidth = layoutDescription.getSize().width;
        double connectedHeight = layoutDescription.getSize().height;

        if (((connectedWidth == 0 || connectedHeight == 0) && (pageRatio < boundsRatio * 2 && pageRatio > boundsRatio / 2))
                || (connectedWidth >= pageWidth && connectedHeight >= pageHeight))
        {
            computePaddingDisplayFit(new Constants.Rect(0, 0, _currentPage.getSize().width, _currentPage.getSize().height), bounds);
        }
        else if (connectedHeight > 0)
        {
            // For a landscape layout its height fills the bounds height and the page is centred
            // horizontally.
            if (connectedHeight < connectedWidth)
            {
                _screenFitScale = _bounds.size.height * 1.0 / connectedHeight;
                double width = _screenFitScale * pageWidth;
                double height = _screenFitScale * pageHeight;

                _previewSize = new PreviewConstraint(PreviewConstraint.PREVIEW_CONSTRAINT_WIDTH, (int) width, false);

                _pageVerticalPadding = 0;
                _pageHorizontalPadding = (_parentBounds.size.width - width) / 2;

                // update bounds
                double contentWidth = width + _pageHorizontalPadding * 2;
                _bounds.size.height = height;
                _bounds.size.width = contentWidth;

            }
            else
            {
                // Otherwise its width fills the bounds width, and the vertical padding is whatever
                // height the layout leaves unused.
                _screenFitScale = _bounds.size.width * 1.0 / connectedWidth;
                double width = _screenFitScale * pageWidth;
                double height = _screenFitScale * pageHeight;

                _previewSize = new PreviewConstraint(PreviewConstraint.PREVIEW_CONSTRAINT_WIDTH, (int) width, false);

                double connectedHeightInPage = connectedHeight * _screenFitScale;

                _pageVerticalPadding = _bounds.size.height - connectedHeightInPage;
                _pageHorizontalPadding = 0;

                // update bounds
                double contentWidth = width + _pageHorizontalPadding * 2;
                double contentHeight = height + _pageVerticalPadding * 2;

                _bounds.size.height = contentHeight;
                _bounds.size.width = contentWidth;
            }
        }
        else if (connectedWidth < _bounds.size.width)
        {
            _screenFitScale = connectedWidth * 1.0 / _bounds.size.width;
            double height = _screenFitScale * pageHeight;
            _previewSize = new PreviewConstraint(PreviewConstraint.PREVIEW_CONSTRAINT_WIDTH, (int) connectedWidth, false);


            _pageVerticalPadding = 0;
            _pageHorizontalPadding = (_parentBounds.size.width - connectedWidth) / 2;


            // update bounds
            double contentWidth = connectedWidth + _pageHorizontalPadding * 2;

            _bounds.size.height = height;
            _bounds.size.width = contentWidth;
        }
        else
        {
            computePaddingDisplayFill(new Constants.Rect(0, 0, _currentPage.getSize().width, _currentPage.getSize().height), _bounds, true);
        }

        // The scroll limit becomes the final bounds, so the whole laid-out page can be scrolled.
        _scrollLimit.origin.x = _bounds.origin.x;
        _scrollLimit.origin.y = _bounds.origin.y;
        _scrollLimit.size.width = _bounds.size.width;
        _scrollLimit.size.height = _bounds.size.height;

    }

    /**
     * Compute size & position for the simple and smart mobile view.
     */
    private void computePaddingSmartFit(Constants.Rect toBounds, boolean isSimpleFit) {
        // Uses a plain fit for landscape frames and non-spread pages. For portrait spreads it
        // enables snapping and either gives each page the full parent width, when pages are wider
        // than the frame, or fits the spread's height and lays pages side by side. Example: two
        // 600-wide pages in a 1000 parent give fit scale 2000/1200 ≈ 1.67 and a bounds width of
        // 2000.
        if (_bounds.size.width == 0) {
            return;
        }
        // Also covers spreads without pages, to avoid reading the first page of an empty list.
        boolean checkSpread = toBounds.size.width > toBounds.size.height || !(_currentPage instanceof Spread) || ((Spread) _currentPage).getPages().size() <= 0;

        if (checkSpread) {
            computePaddingDisplayFit(new Constants.Rect(0, 0, _currentPage.getSize().width, _currentPage.getSize().height), toBounds);
        } else {
            _spreadCanSnap = true;
            _bounds.origin.x = 0;
            _bounds.origin.y = 0;
            Constants.Size pageSize = ((Spread) _currentPage).getPages().get(0).getSize();
            double pageWidth = pageSize.width;
            double pageHeight = ((Spread) _currentPage).getSize().height;

            double pageRatio = pageSize.width / pageSize.height;
            double frameRatio = _parentBounds.size.width / _parentBounds.size.height;

            // Should look the biggest
            if (pageRatio > frameRatio) {
                _enableCache = false;
                // First check the width
                double pdfWidth = 0;
                for (Page p : ((Spread) _currentPage).getPages()) {
                    pdfWidth += p.getSize().width;
                }
                double pdfHeight = pageHeight;
                _screenFitScale = _parentBounds.size.width * ((Spread) _currentPage).getPages().size() / pdfWidth;
                _previewSize = new PreviewConstraint(PreviewConstraint.PREVIEW_CONSTRAINT_WIDTH, (int) (_screenFitScale * pdfWidth), false);
                double pdfScale = pdfHeight * _screenFitScale;
                // The spread is centred vertically inside the parent height.
                _pageVerticalPadding = (_bounds.size.height - pdfScale) / 2;
                _pageHorizontalPadding = 0;
                // Fix the bounds
                _bounds.size.height = _parentBounds.size.height;
                _bounds.size.width = pdfWidth * _screenFitScale;
            }
            // Should look the smallest
            else {
                // Second check the height ( This is the basic )
                if (isSimpleFit) {
                    // The view should look landscape width
                    _enableCache = true;
                    double pdfHeight;
                    double pdfWidth;
                    double pdfScale;
                    pdfHeight = _bounds.size.height;
                    _previewSize = new PreviewConstraint(PreviewConstraint.PREVIEW_CONSTRAINT_HEIGHT, (int) pdfHeight, false);
                    _screenFitScale = pdfHeight / pageHeight;
                    pdfWidth = pageWidth * _screenFitScale;
                    pdfScale = pdfWidth;
                    _pageVerticalPadding = 0;
                    // The first page is centred horizontally; the padding is dropped again when
                    // the whole spread at fit scale is wider than the parent.
                    _pageHorizontalPadding = (_parentBounds.size.width - pdfWidth) / 2;
                    if (pdfScale < _parentBounds.size.width) {
                        pdfWidth = _currentPage.getSize().width;
                        if (_screenFitScale * pdfWidth > _parentBounds.size.width) {
                            _pageHorizontalPadding = 0;
                        }
                    }
                    // Fix the bounds
                    pdfWidth = ((Spread) _currentPage).getSize().width * _screenFitScale + _pageHorizontalPadding * 2;
                    _bounds.size.height = pdfHeight;
                    _bounds.size.width = pdfWidth;
                } else {
                    // The view should look landscape height
                    double pdfHeight;
                    double pdfWidth;
                    pdfHeight = _bounds.size.height;
                    _previewSize = new PreviewConstraint(PreviewConstraint.PREVIEW_CONSTRAINT_HEIGHT, (int) pdfHeight, false);
                    _screenFitScale = pdfHeight / pageHeight;
                    pdfWidth = pageWidth * _screenFitScale;
                    _pageVerticalPadding = 0;
                    // This variant puts the whole free width on each side instead of half of it.
                    _pageHorizontalPadding = _parentBounds.size.width - pdfWidth;
                    pdfWidth = ((Spread) _currentPage).getSize().width * _screenFitScale + _pageHorizontalPadding * 2;
                    // Fix the bounds
                    _bounds.size.height = pdfHeight;
                    _bounds.size.width = pdfWidth;
                }
            }
        }

        _scrollLimit.origin.x = _bounds.origin.x;
        _scrollLimit.origin.y = _bounds.origin.y;
        _scrollLimit.size.width = _bounds.size.width;
        _scrollLimit.size.height = _bounds.size.height;
    }

    /**
     * Compute the bounds for simple mobile fcase ("Original size" mode).
     */
    protected void computePaddingDisplayFullscreen() {
        // Draws the page at model pixels: fit scale 1, no padding and no bands; the bounds keep
        // their parent size.
        _enableHorizontalPaddingDraw = false;
        _enableVerticalPaddingDraw = false;
        _pageVerticalPadding = 0;
        _pageHorizontalPadding = 0;
        _screenFitScale = 1;
    }

    /**
     * Compute the bounds for simple mobile case ("Fill" mode).
     */
    protected void computePaddingDisplayFill(Constants.Rect fromBounds, Constants.Rect toBounds, boolean constrainDestination) {
        // Scales the page so it covers the frame on one axis and overflows on the other. Bounds,
        // scroll limit, preview size and, when bands are on, scroll paddings are set, then the
        // origin is moved per the page's alignment code. constrainDestination true gives a scroll
        // limit at (0,0) covering the bounds plus scroll padding.
        if (toBounds.size.width == 0) {
            return;
        }
        _verticalScrollPadding = 0;
        _horizontalScrollPadding = 0;
        double pdfWidth = fromBounds.size.width;
        double pdfHeight = fromBounds.size.height;
        double frameWidth = Math.round(toBounds.size.width);
        double frameHeight = Math.round(toBounds.size.height);

        if (!_currentPage.getReaderSettings().isFitInBestLayout()) {
            _pageVerticalPadding = 0;
            _pageHorizontalPadding = 0;
        }
        _bounds.origin.x = 0;
        _bounds.origin.y = 0;
        _screenFitScale = 1;

        // Ratios rounded to two decimals
        float frameRatio = Math.round(frameWidth / frameHeight * 100.0) / 100.0F;
        float pageRatio = Math.round(pdfWidth / pdfHeight * 100.0) / 100.0F;

        double scaledWidth;
        double scaledHeight;
        boolean fitWidth;
        // A frame no wider than the page fits the height and overflows horizontally. Example:
        // frame 1000x1600 and page 1000x1000 give scale 1.6, width 1600 and 600 px of horizontal
        // overflow.
        if (!(frameRatio > pageRatio) && (frameRatio != pageRatio || !_enableHorizontalPaddingDraw)) {
            _previewSize = new PreviewConstraint(PreviewConstraint.PREVIEW_CONSTRAINT_HEIGHT, (int) frameHeight, false);
            // The view should look landscape height
            _screenFitScale = frameHeight / pdfHeight;
            scaledWidth = pdfWidth * _screenFitScale;
            _bounds.size.width = scaledWidth;
            _scrollLimit.size.height = Math.round(_bounds.size.height);
            _scrollLimit.size.width = Math.round(frameWidth);
            fitWidth = false;
            scaledHeight = frameHeight;
        } else {
            _previewSize = new PreviewConstraint(PreviewConstraint.PREVIEW_CONSTRAINT_WIDTH, (int) frameWidth, false);
            // The view should look landscape width
            _screenFitScale = frameWidth / pdfWidth;
            scaledHeight = pdfHeight * _screenFitScale;
            _bounds.size.height = scaledHeight;
            _scrollLimit.size.height = Math.round(frameHeight);
            _scrollLimit.size.width = Math.round(_bounds.size.width);
            scaledWidth = frameWidth;
            fitWidth = true;
        }

        // Check is the view is all equal to the frame. The view should be equal to the
        // parent
        if (frameRatio == pageRatio) {
            if (!_enableHorizontalPaddingDraw && !fitWidth) {
                _bounds.size.height = _parentBounds.size.height;
            } else {
                _bounds.size.width = _parentBounds.size.width;
            }
        }
        _isFilled = true;

        double verticalOffset;
        double horizontalOffset;
        if (_enableVerticalPaddingDraw && frameRatio > pageRatio) {
            // The band height is added. If the result exceeds the parent the page scrolls by one
            // band; otherwise it is fill-smaller, and the offset adds the negative half shortfall.
            // Example: 1400 + 100 in a 1600 parent gives fill padding -50 and offset 50.
            scaledHeight += _bestLayoutVerticalPadding;
            if (scaledHeight > _parentBounds.size.height) {
                _verticalScrollPadding = _bestLayoutVerticalPadding;
                verticalOffset = _verticalScrollPadding / 2;
            } else {
                _isFillSmaller = true;
                _pageVerticalFillPadding = (scaledHeight - _parentBounds.size.height) / 2;
                verticalOffset = _bestLayoutVerticalPadding + _pageVerticalFillPadding;
                _verticalScrollPadding = verticalOffset;
                _initVerticalScrollPadding = _verticalScrollPadding;
            }
            _bounds.size.height += _verticalScrollPadding;
            if (!constrainDestination) {
                _scrollLimit.size.height = _verticalScrollPadding * 2 + frameHeight;
            }
            horizontalOffset = 0;
        } else if (_enableHorizontalPaddingDraw && frameRatio < pageRatio) {
            scaledWidth += _bestLayoutHorizontalPadding;
            if (scaledWidth > _parentBounds.size.width) {
                _horizontalScrollPadding = _bestLayoutHorizontalPadding;
                horizontalOffset = _horizontalScrollPadding / 2;
            } else {
                _isFillSmaller = true;
                _pageHorizontalFillPadding = (scaledWidth - _parentBounds.size.width) / 2;
                horizontalOffset = _bestLayoutHorizontalPadding + _pageHorizontalFillPadding;
                _horizontalScrollPadding = horizontalOffset;
                _initHorizontalScrollPadding = _horizontalScrollPadding;
            }
            _bounds.size.width += _horizontalScrollPadding;
            if (!constrainDestination) {
                _scrollLimit.size.width = _horizontalScrollPadding * 2 + frameWidth;
            }
            verticalOffset = 0;
        } else {
            if (_enableVerticalPaddingDraw || _enableHorizontalPaddingDraw) {
                _disableFillPadding = true;
            }
            verticalOffset = 0;
            horizontalOffset = 0;
        }

        // Offset the bounds according to the page alignment position
        switch (_currentPage.getAlignmentPosition()) {
            case 1:
                _bounds.origin.x = -(scaledWidth - frameWidth) / 2 + horizontalOffset;
                break;
            case 2:
                _bounds.origin.x = -(scaledWidth - frameWidth) + horizontalOffset;
                break;
            case 3:
                _bounds.origin.y = -(scaledHeight - frameHeight) / 2 + verticalOffset;
                break;
            case 4:
                _bounds.origin.x = -(scaledWidth - frameWidth) / 2 + horizontalOffset;
                _bounds.origin.y = -(scaledHeight - frameHeight) / 2 + verticalOffset;
                break;
            case 5:
                _bounds.origin.x = -(scaledWidth - frameWidth) + horizontalOffset;
                _bounds.origin.y = -(scaledHeight - frameHeight) / 2 + verticalOffset;
                break;
            case 6:
                _bounds.origin.y = -(scaledHeight - frameHeight) + verticalOffset;
                break;
            case 7:
                _bounds.origin.x = -(scaledWidth - frameWidth) / 2 + horizontalOffset;
                _bounds.origin.y = -(scaledHeight - frameHeight) + verticalOffset;
                break;
            case 8:
                _bounds.origin.x = -(scaledWidth - frameWidth) + horizontalOffset;
                _bounds.origin.y = -(scaledHeight - frameHeight) + verticalOffset;
                break;
            default:
                break;
        }

        _scrollLimit.origin.x = Math.round(_bounds.origin.x);
        _scrollLimit.origin.y = Math.round(_bounds.origin.y);
        if (constrainDestination) {
            _scrollLimit.origin.x = 0;
            _scrollLimit.origin.y = 0;
            _scrollLimit.size.width = Math.round(_bounds.size.width + _horizontalScrollPadding);
            _scrollLimit.size.height = Math.round(_bounds.size.height + _verticalScrollPadding);
        }
    }

    public boolean isEnablePaddingDraw() {
        return _enableHorizontalPaddingDraw || _enableVerticalPaddingDraw;
    }

    public boolean isEnableVerticalPaddingDraw() {
        return _enableVerticalPaddingDraw;
    }

    public boolean isEnableHorizontalPaddingDraw() {
        return _enableHorizontalPaddingDraw;
    }

    /**
     * Compute the displayed bounds when the view is in fit to screen mode.
     *
     * @param fromBounds - Bounds of the pdf in fit to screen.
     * @param toBounds   - Bounds of the frame the pdf is going to be drawn into.
     * @return Returns the frame bounds after the paddings have been computed.
     */
    protected Constants.Rect computePaddingDisplayFit(Constants.Rect fromBounds, Constants.Rect toBounds) {
        // Scales the page to fit inside the frame and centres it by adding padding on the free
        // axis; returns the page's scaled frame. Example: page 1000x1000, frame 1000x1600 gives
        // scale 1, vertical padding += 300 and a returned frame of 1000x1000. A zero bounds width
        // returns the frame untouched.
        if (_bounds.size.width == 0) {
            return toBounds;
        }
        Constants.Rect computedFrame = new Constants.Rect();
        double pdfWidth = Math.round(fromBounds.size.width);
        double pdfHeight = Math.round(fromBounds.size.height);
        double frameWidth = Math.round(toBounds.size.width);
        double frameHeight = Math.round(toBounds.size.height);

        double pdfScale;
        _screenFitScale = 1;
        double pdfRatio = pdfWidth / pdfHeight;
        double frameRatio = frameWidth / frameHeight;
        // Check if the view should look landscape height or if it has to be portrait width
        if (frameRatio > pdfRatio) {
            _previewSize = new PreviewConstraint(PreviewConstraint.PREVIEW_CONSTRAINT_HEIGHT, (int) frameHeight, false);
            _screenFitScale = frameHeight / pdfHeight;
            pdfWidth = pdfWidth * _screenFitScale;
            _pageHorizontalPadding += (frameWidth - pdfWidth) / 2;

            // During the best-layout step the padding is also stored as best-layout padding and
            // the bands are turned on.
            if (_isFited) {
                _enableHorizontalPaddingDraw = true;
                _bestLayoutHorizontalPadding = _pageHorizontalPadding;
                _initBestLayoutHorizontalPadding = _bestLayoutHorizontalPadding;
            }

        } else {
            _previewSize = new PreviewConstraint(PreviewConstraint.PREVIEW_CONSTRAINT_WIDTH, (int) frameWidth, false);
            _screenFitScale = frameWidth / pdfWidth;

            pdfScale = pdfHeight * _screenFitScale;

            _pageVerticalPadding += (frameHeight - pdfScale) / 2;
            if (_isFited) {
                _enableVerticalPaddingDraw = true;
                _bestLayoutVerticalPadding = _pageVerticalPadding;
                _initBestLayoutVerticalPadding = _pageVerticalPadding;
            }
            frameHeight = pdfScale;
            pdfWidth = frameWidth;
        }

        computedFrame.size.height = frameHeight;
        computedFrame.size.width = pdfWidth;

        _scrollLimit.origin.x = 0;
        _scrollLimit.origin.y = 0;

        // The scroll limit is the current bounds at (0,0); the fit does not resize _bounds.
        _scrollLimit.size.width = Math.round(_bounds.size.width);
        _scrollLimit.size.height = Math.round(_bounds.size.height);

        // Cleared so only the first call after computePadding sets it counts as the best-layout
        // step.
        _isFited = false;

        return computedFrame;
    }

    /**
     * Update the layout params and the visible rect according the element bounds.
     */
    public void updateBounds() {
        // Pushes _bounds into the layout params, recomputes the visible rect for every element,
        // mirrors the origin to a bound partner and then refreshes padding and layout. Rounding
        // adds 0.5 and truncates, so 10.6 becomes 11 and -10.6 becomes -10.
        final int leftMargin = (int) (_bounds.origin.x + 0.5);
        final int topMargin = (int) (_bounds.origin.y + 0.5);
        final int width = (int) (_bounds.size.width + 0.5);
        final int height = (int) (_bounds.size.height + 0.5);
        FrameLayout.LayoutParams layoutParam = (FrameLayout.LayoutParams) getLayoutParams();

        layoutParam.width = width;
        layoutParam.height = height;
        layoutParam.setMargins(leftMargin, topMargin, 0, 0);

        // The visible rect starts where the parent's left edge cuts the content past the padding,
        // never below 0, and is at most parent-sized.
        _visibleRect.origin.x = Math.max(0.0, -_bounds.origin.x - getPaddingLeft());
        _visibleRect.origin.y = Math.max(0.0, -_bounds.origin.y - getPaddingTop());
        _visibleRect.size.width = Math.min(_parentBounds.size.width, getBoundsWithoutPadding().size.width);
        _visibleRect.size.height = Math.min(_parentBounds.size.height, getBoundsWithoutPadding().size.height);

        final int layoutSize = _layoutElements.size();
        for (int i = 0; i < layoutSize; ++i) {
            _layoutElements.get(i).onParentVisibleRectChange(_visibleRect, _parentBounds);
        }

        if (_boundContainer != null) {
            if (!_isUpdatedByBoundContainer) {
                // Copies the origin only when both containers are at the same layout scale, after
                // stopping the partner's animations. The partner's flag makes its own updateBounds
                // skip the copy back and then clear the flag.
                if (getLayoutScale() == _boundContainer.getLayoutScale()) {
                    _boundContainer.getAnimationsManager().stopAllAnimations();
                    _boundContainer._isUpdatedByBoundContainer = true;
                    _boundContainer._bounds.origin.x = _bounds.origin.x;
                    _boundContainer._bounds.origin.y = _bounds.origin.y;
                    _boundContainer.updateBounds();
                }
            } else {
                _isUpdatedByBoundContainer = false;
            }
        }

        // Padding and layout requests are made on the main thread; other threads post them.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            applyPadding();
            requestLayout();
        } else {
            _safeHandler.post(requestLayoutRunnable);
        }

        if (_onLayoutContainerScrollPermit != null) {
            performScrollPermitListener();
        }

        onBoundsUpdated();
    }

    /**
     * Notify inheriting class that the view bounds are updated.
     */
    protected void onBoundsUpdated() {
        // Refreshes the mask; markers are checked only in the Loaded stage, and the parent must
        // then be a LayoutPagerPage.
        if (_navigationMask != null) {
            _navigationMask.parentBoundsUpdated();
        }

        if (_stateType == ILayoutPager.ComponentStateType.Loaded) {
            ((LayoutPagerPage) getParent()).checkMarkers();
        }
    }

    /**
     * Method launched when the input layer broadcast a scroll end.
     */
    public void endGesture(ITouchEventWell.GestureType gestureType) {
        // After any gesture except a single tap, and only once per gesture, runs reading-motion
        // detection while guided navigation is idle and in reading-motion mode. When zoomed the
        // detector bar is shown unless the last motion's type is 730; at original size it is
        // hidden. The end-gesture listeners are always told.
        if (!gestureType.equals(ITouchEventWell.GestureType.SingleTapUp) && !_navigationManager.isRunning() && !_endGestureReached && _navigationManager.isRMNavigationMode()) {
            if (detectReadingMotion()) {
                if (!_isOriginalSize) {
                    final ReadingMotionDetectEvent lastRmDetect = _navigationManager.getLastRMDetectEvent();
                    if (lastRmDetect != null && !lastRmDetect.getReadingMotion().getType().equals("730")) {
                        _navigationManager.setDetectorBarVisibility(true);
                    }
                } else {
                    _navigationManager.setDetectorBarVisibility(false);
                }
            }
        }
        performCatchEndGesture(gestureType, null);
        _endGestureReached = true;
    }


    /**
     * Launch the reading motion detection.
     *
     * @return Returns true of a reading motion is detected, false otherwise.
     */
    public boolean detectReadingMotion() {
        // Passes the padding-free content rect, the parent rect and the current view padding,
        // reused through _paddingForRMRecycle; true when a motion was found.
        if (_navigationManager != null && _currentPage != null) {
            final Constants.Rect boundsWithoutPadding = getBoundsWithoutPadding();
            _paddingForRMRecycle.width = getPaddingLeft();
            _paddingForRMRecycle.height = getPaddingTop();
            final ReadingMotionDetectEvent readingMotion = _navigationManager.detectReadingMotion(this, boundsWithoutPadding, _parentBounds, _paddingForRMRecycle);
            if (readingMotion != null && readingMotion.getReadingMotion() != null) {
                return true;
            }
        } else {
            return false;
        }
        return false;
    }

    /**
     * Method launched when ACTION_UP is triggered.
     */
    public void touchUp() {
        // Snaps the spread onto a page after a touch release, unless a snap is already running.
        if (!_animationsManager.animationIsAlreadySnapping()) {
            // Snap if necessary
            if (animationShouldSnap()) {
                _animationsManager.stopAnimationSnap();
                _animationsManager.startAnimationSnap(0.0F, 0.0F, null);
            }
        }
    }

	/**
	 * Snaps toward the gesture direction, then, when nothing is animating, broadcasts the spread
	 * page now under the center.
	 */
	public void touchUp(final GestureType gestureType, final GestureDirection gestureDirection)
	{
		if (!_animationsManager.animationIsAlreadySnapping() && animationShouldSnap())
		{
			_animationsManager.stopAnimationSnap();
			_animationsManager.startAnimationSnap(0, 0, gestureDirection);
		}

		if (!_animationsManager.isRunning())
		{
			// dispatch when page is visible
			DispatchListenersManager.getInstance().perform(new DispatchEvent<OnPageVisibleListener.Consolidator>(OnPageVisibleListener.Consolidator.class) {
				@Override
				public void dispatch(OnPageVisibleListener.Consolidator listener)
				{
					listener.onPagePositionLocationSpreadEvent(LayoutContainer.this, getCurrentPageIndexInSpread());
				}
			});
		}
	}

	/**
	 * True when a portrait spread with snapping on, not zoomed, rests with the current page's left
	 * edge more than 1 px from the view's left edge and the page's right side usable. Example: fit
	 * 1, page x 600, origin.x -550 gives a 50 px gap, and 600 > 550, so it snaps.
	 */
	public boolean animationShouldSnap()
	{
		if (_currentPage instanceof Spread && ((Spread) _currentPage).getPages().size() != 0)
		{
			int indexOfCurrentPage = getCurrentPageIndexInSpread();
			boolean canCheckSnap = _currentPage.getReaderSettings().isSnapActivated() && _spreadCanSnap && !isScaled();
			double posForPage = ((Spread) _currentPage).getXPositionForPage(indexOfCurrentPage) * _screenFitScale;
			boolean isInLeftSnap = Math.abs(posForPage - -getBounds().origin.x) > 1;
			boolean isInRightSnap;

			Constants.Rect bounds = getBounds();
			Constants.Rect parentBounds = getParentBounds();
			Page page = getPageModel();
			double scale = getScreenFitScale();

			// A page starting right of the view's left edge, a page narrower than the parent, or a
			// right edge inside the parent all allow the snap.
			if (posForPage > -bounds.origin.x)
				isInRightSnap = true;
			else
			{
				double pageWidth = ((Spread) page).getPages().get(indexOfCurrentPage).getSize().width * scale;
				isInRightSnap = pageWidth <= parentBounds.size.width;
				isInRightSnap |= Math.round(pageWidth + (posForPage + bounds.origin.x)) < parentBounds.size.width;
			}

			return canCheckSnap && isInLeftSnap && isInRightSnap;
		}

		return false;
	}

	public boolean currentSpreadCanSnap()
	{
		return _spreadCanSnap && _currentPage.getReaderSettings().isSnapActivated();
	}

	/**
	 * Return true if the page is scaled
	 */
	public boolean isScaled()
	{
		// Only zoom above 1 counts; a zoom-out below 1 is not scaled.
		return _parentScale > 1 || _scale > 1;
	}

	/**
	 * return if the current spread has more than one page. if currentPage is not a spread return false
	 */
	public boolean isSpreadWithMultiplePage()
	{
		// Non-spread pages count as one page.
		return ((_currentPage instanceof Spread) ? ((Spread) _currentPage).getPages().size() : 1) > 1;
	}

	public Constants.Rect getRelativeCurrentPageBoundsInSpread()
	{
		return getRelativePageBoundsInSpread(getCurrentPageIndexInSpread());
	}

	/**
	 * Gives a spread page's rect as fractions of the spread, defaulting to (0,0,1,1) for
	 * landscape, non-spreads or pages not found. Example: 1200-wide spread, page 1 at x 600 and
	 * 600 wide gives x 0.5 and width 0.5.
	 */
	public Constants.Rect getRelativePageBoundsInSpread(int pageIndex)
	{
		Constants.Rect rect = new Constants.Rect(0, 0, 1, 1);

		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT && _currentPage instanceof Spread)
		{
			Spread spread = ((Spread) _currentPage);
			Page page = getPageModelInSpread(pageIndex);

			int pageIndexInSpread = spread.getPages().indexOf(page);
			if (pageIndexInSpread != -1)
			{
				rect.origin.x = spread.getXPositionForPage(pageIndexInSpread) / _currentPage.getSize().width;
				rect.size.width = page.getSize().width / spread.getSize().width;
				rect.size.height = page.getSize().height / spread.getSize().height;
			}
		}
		return rect;
	}

	/**
	 * Return the page model in a spread if current page is a spread, otherwise return current page model
	 */
	public Page getPageModelInSpread(int index)
	{
		// Outside portrait, for non-spreads or for an index out of range, the page itself is
		// returned.
		Page page = _currentPage;

		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT && _currentPage instanceof Spread)
		{
			Spread spread = (Spread) _currentPage;

			if (index >= 0 && index < spread.getPages().size())
				page = spread.getPages().get(index);
		}

		return page;
	}

	public int getCurrentPageIndexInSpread()
	{
		// In landscape the spread is one unit, so index 0 is returned.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
			return getPageIndexInSpread(_parentBounds, _currentPage);
		else
			return 0;
	}

	/**
	 * Return the current spread page index. Return 0 if the center of the given rect is not on a page
	 * 
	 * @param rect
	 *            the rect where the page index must be found, not null
	 * @param page
	 *            the parent page, could be a spread or simple page
	 */
	public int getPageIndexInSpread(Constants.Rect rect, Page page)
	{
		// Lays the spread's pages left to right from the content's left edge at fit times zoom,
		// and returns the last page whose rect holds the center of the given size; 0 when none
		// does. Example: parent 1000x1600, origin.x -700, pages 960 wide: page 1 spans 260..1220
		// and holds x 500.
		int pageIndex = 0;

		if (page instanceof Spread)
		{
			Spread spread = (Spread) page;
			double xOffset = getBoundsWithoutPadding().origin.x;
			Constants.Point point = new Constants.Point(rect.size.width / 2, rect.size.height / 2);
			double finalScale = getScreenFitScale() * getScale();

			int index = 0;
			for (Page internalPage : spread.getPages())
			{
				double w = internalPage.getSize().width * finalScale;
				double h = internalPage.getSize().height * finalScale;
				Constants.Rect pageRect = new Constants.Rect(xOffset, _pageVerticalPadding, w, h);
				if (pageRect.contains(point))
					pageIndex = index;
				xOffset += pageRect.size.width;
				index++;
			}
		}

		return pageIndex;
	}

	public int getNumberOfPagesInSpread()
	{
		return _currentPage instanceof Spread ? ((Spread) _currentPage).getNumberOfPages() : 1;
	}

	/**
	 * Stop the PDF Tile.
	 */
	public void stopPDFTile()
	{
		// Stops tile rendering on every PDF element.
		int nbView = _layoutElements.size();

		for (int i = 0; i < nbView; i++)
		{
			LayoutElement<?> view = _layoutElements.get(i);
			if (view instanceof AbsLEPDF)
			{
				((AbsLEPDF) view).stopTile();
			}
		}
	}

	/**
	 * Resume the PDF Tile.
	 */
	public void resumePDFTile()
	{
		int nbView = _layoutElements.size();

		for (int i = 0; i < nbView; i++)
		{
			LayoutElement<?> view = _layoutElements.get(i);
			if (view instanceof AbsLEPDF)
			{
				((AbsLEPDF) view).resumeTile();
			}
		}
	}

	/**
	 * Enable/Disable the PDF Fast Render.
	 */
	public void enablePDFFastRender(boolean enable)
	{
		int nbView = _layoutElements.size();

		for (int i = 0; i < nbView; i++)
		{
			LayoutElement<?> view = _layoutElements.get(i);
			if (view instanceof AbsLEPDF)
			{
				((AbsLEPDF) view).enableFastRender(enable);
			}
		}
	}

	/**
	 * Preload the PDF tiles of the given rect, shifted by the container padding.
	 */
	private void preloadTiles(float scale, Constants.Rect rectOnScreen)
	{
		// Shifts the screen rect into view coordinates by the view padding and asks each PDF
		// element to preload tiles for it at the given scale; an empty rect becomes null.
		DeviceUtils.getDisplaySize(getContext());

		int nbView = _layoutElements.size();
		Constants.Rect rectOnView = null;
		int[] location = new int[2];

		for (int i = 0; i < nbView; i++)
		{
			LayoutElement<?> view = _layoutElements.get(i);
			if (view instanceof AbsLEPDF)
			{
				if (rectOnScreen != null)
				{
					rectOnView = new Constants.Rect(rectOnScreen);
					rectOnView.origin.x -= getPaddingLeft();
					rectOnView.origin.y -= getPaddingTop();

					view.getLocationOnScreen(location);
					if (rectOnView.size.width == 0 && rectOnView.size.height == 0)
						rectOnView = null;
				}
				((AbsLEPDF) view).preloadRect(scale, rectOnView);
			}
		}
	}

	public Constants.Rect computeRelativeRectToScreen(Constants.Rect rectZone, double zoomFactor)
	{
		return computeRelativeRectToScreen(rectZone, zoomFactor, true);
	}

	/**
	 * Converts a relative rect, given as fractions of the content, into pixels at a zoom. strictly
	 * caps the zoom at getZoomMax; otherwise zooms below 1 are raised to 1. Example: x 0.5,
	 * content 600 wide, zoom 2, padding 50 gives 600 + 100 = 700. Absolute rects come back as an
	 * unchanged copy.
	 */
	public Constants.Rect computeRelativeRectToScreen(Constants.Rect rectZone, double zoomFactor, boolean strictly)
	{
		Constants.Rect rectOnScreen = (Constants.Rect) rectZone.clone();
		if (strictly && zoomFactor > getZoomMax())
			zoomFactor = getZoomMax();
		else if (zoomFactor < 1d)
			zoomFactor = 1d;

		if (rectOnScreen.isRelative())
		{
			Constants.Size pageContentSize = getOriginalSize();
			rectOnScreen.origin.x *= pageContentSize.width * zoomFactor;
			rectOnScreen.origin.y *= pageContentSize.height * zoomFactor;
			rectOnScreen.size.width *= pageContentSize.width * zoomFactor;
			rectOnScreen.size.height *= pageContentSize.height * zoomFactor;
			rectOnScreen.origin.x += getPageHorizontalPadding() * zoomFactor;
			rectOnScreen.origin.y += getPageVerticalPadding() * zoomFactor;
		}

		return rectOnScreen;
	}

	/**
	 * Same conversion with the caller's maximum; here both the cap and the floor of 1 apply.
	 */
	public Constants.Rect computeRelativeRectToScreen(Constants.Rect rectZone, double zoomFactor, double zoomMax)
	{
		Constants.Rect rectOnScreen = (Constants.Rect) rectZone.clone();

		if (zoomFactor > zoomMax)
			zoomFactor = zoomMax;
		else if (zoomFactor < 1d)
			zoomFactor = 1d;

		if (rectOnScreen.isRelative())
		{
			Constants.Size pageContentSize = getOriginalSize();
			rectOnScreen.origin.x *= pageContentSize.width * zoomFactor;
			rectOnScreen.origin.y *= pageContentSize.height * zoomFactor;
			rectOnScreen.size.width *= pageContentSize.width * zoomFactor;
			rectOnScreen.size.height *= pageContentSize.height * zoomFactor;
			rectOnScreen.origin.x += getPageHorizontalPadding() * zoomFactor;
			rectOnScreen.origin.y += getPageVerticalPadding() * zoomFactor;
		}
		return rectOnScreen;
	}

	/**
	 * A null zone makes a SmartNavigator preload tiles for every new reading zone at that zone's
	 * zoom and redraw; a given zone is preloaded at the current scale.
	 */
	public void preloadPDFTiles(Constants.Rect rectZone)
	{
		if (rectZone == null)
		{

			if (this._navigationManager.getNavigator() != null)
			{
				INavigator navigator = this._navigationManager.getNavigator();
				if (navigator instanceof SmartNavigator)
				{
					((SmartNavigator) navigator).setOnReadingMotionChangedListener(new OnReadingMotionChangedListener() {
						@Override
						public void onReadingZoneChanged(ReadingZone readingZone, Constants.Rect rectZone, double zoomFactor)
						{
							Constants.Rect rectOnScreen = computeRelativeRectToScreen(rectZone, zoomFactor);
							preloadTiles((float) zoomFactor, rectOnScreen);
							invalidate();
						}
					});
				}
			}
		}
		else
			preloadTiles((float) getScale(), rectZone);
	}

	/**
	 * Return the sceneID of the page at a specified point in the view coordinates space.
	 * 
	 * @param point
	 *            The specified point in the view coordinates space.
	 * @return The sceneID of the page at a specified point; <code>null</code> if there is not scene id at the specified point.
	 */
	public String getSceneId(Constants.Point point)
	{
		// Locates the content at the bounds origin with the padding-free size, passing the view
		// padding separately.
		return ReadingMotionDetector.detectSceneId(this, new Constants.Rect(_bounds.origin.x, _bounds.origin.y, getContentWidth(), getContentHeight()), point, new Constants.Size(getPaddingLeft(),
				getPaddingTop()));
	}

	/**
	 * Return true if there is a reading motion at the specified point.
	 * 
	 * @param point
	 *            The specified point in the view coordinates space.
	 * @return <code>true</code> if there is a reading motion at the specified point; <code>false</code> otherwise.
	 */
	public boolean isAvailableReadingMotion(Constants.Point point)
	{
		// False when there is no navigation manager.
		boolean available = false;
		if (this._navigationManager != null)
		{
			Constants.Rect pageBounds = new Constants.Rect(_bounds.origin.x, _bounds.origin.y, getContentWidth(), getContentHeight());
			Constants.Size padding = new Constants.Size(getPaddingLeft(), getPaddingTop());
			available = this._navigationManager.isAvailableReadingMotion(this, pageBounds, point, padding);
		}
		return available;
	}

	/**
	 * Look for and return the {@link ReadingMotion} at the specified point, or <code>null</code> if no motion is found.
	 * 
	 * @param point
	 *            The specified point in the view coordinates space.
	 * @return the {@link ReadingMotion} at the specified point, or <code>null</code> if no motion is found.
	 */
	public ReadingMotion getReadingMotion(Constants.Point point)
	{
		ReadingMotionDetectEvent readingMotionEvent = ReadingMotionDetector.detectReadingMotion(this, new Constants.Rect(_bounds.origin.x, _bounds.origin.y, getContentWidth(),
				getContentHeight()), point, new Constants.Size(getPaddingLeft(), getPaddingTop()));
		return readingMotionEvent != null ? readingMotionEvent.getReadingMotion() : null;
	}

	/**
	 * Add or not the specified catcher if it isn't already into the list.
	 * 
	 * @param onCatchEventWellListener
	 *            the catcher.
	 */
	public void addOnCatchEventWellListener(OnCatchEventWellListener onCatchEventWellListener)
	{
		// Duplicates are ignored; unload clears the list.
		if (!_onCatchEventWellListeners.contains(onCatchEventWellListener))
		{
			_onCatchEventWellListeners.add(onCatchEventWellListener);
		}
	}

	public void removeOnEventWellListener(OnCatchEventWellListener onCatchEventWellListener)
	{
		_onCatchEventWellListeners.remove(onCatchEventWellListener);
	}

	public void performCatchBeginGesture(GestureType gestureType, GestureDirection gestureDirection, Constants.Point point)
	{
		// Re-arms endGesture for the new gesture. Local listeners are told before the glass pane
		// is hidden and before the global broadcast.
		_endGestureReached = false;
		for (OnCatchEventWellListener listener : _onCatchEventWellListeners)
			listener.onCatchBeginGesture(this, gestureType, gestureDirection, point);

		// Hide glasspane for any gesture other than a touch up
		hideGlasspane(gestureType);

		DispatchListenersManager.getInstance().perform(_onCatchBeginGestureEvent, this, gestureType, gestureDirection, point);
	}

	public void performCatchEndGesture(GestureType gestureType, GestureDirection gestureDirection)
	{
		for (OnCatchEventWellListener listener : _onCatchEventWellListeners)
			listener.onCatchEndGesture(this, gestureType, gestureDirection);

		DispatchListenersManager.getInstance().perform(_onCatchEndGestureEvent, this, gestureType, gestureDirection);

		// A scroll or fling that leaves another page under the center updates the index and tells
		// the index listener.
		if (_currentPageIndex != getCurrentPageIndexInSpread()
				&& (gestureType == GestureType.Fling || gestureType == GestureType.ScrollHorizontal || gestureType == GestureType.ScrollVertical))
		{
			_currentPageIndex = getCurrentPageIndexInSpread();

			notifyPageIndexChangeListener(_currentPageIndex);
		}
	}

	public boolean performHorizontalPageScrolled(float scrollX)
	{
		boolean canInterceptTouch = true;
		for (OnCatchEventWellListener listener : _onCatchEventWellListeners)
		{
		}
		return canInterceptTouch;
	}

	public boolean performVerticalPageScrolled(float scrollY)
	{
		boolean canInterceptTouch = true;
		for (OnCatchEventWellListener listener : _onCatchEventWellListeners)
		{
		}
		return canInterceptTouch;
	}

	public void performHorizontalScrollFinished()
	{
		for (OnCatchEventWellListener listener : _onCatchEventWellListeners)
			listener.onCatchHorizontalScrollFinished();
	}

	public boolean performPageFlinged(float velocityX, float velocityY)
	{
		boolean canInterceptTouch = true;
		for (OnCatchEventWellListener listener : _onCatchEventWellListeners)
		{
		}
		return canInterceptTouch;
	}

	private void hideGlasspane(GestureType gestureType)
	{
		// Every gesture other than a touch up, including a null type, broadcasts
		// requestFeatureVisibility(0, false, true, null).
		if (gestureType == null || gestureType != GestureType.TouchUp)
		{

			DispatchListenersManager.getInstance().perform(new DispatchEvent<OnGlasspaneChangeRequest>(OnGlasspaneChangeRequest.class) {
				@Override
				public void dispatch(OnGlasspaneChangeRequest listener)
				{
					listener.requestFeatureVisibility(0, false, true, null);
				}
			});
		}
	}

	public void onGuidedReadingStateChanged(boolean guidedReadingStarted)
	{
		// A starting guided reading clears any shown annotation by sending a null selection.
		if (guidedReadingStarted)
			performAnnotationClicked(null, null);
	}

	/**
	 * Resolves an annotation tap into a ComicsAnnotationData holding every annotation ID on the
	 * page plus the translations and first/last IDs of the current context. Listeners hear about
	 * it only when the ID is in both the ID list and the translation map, and only then is true
	 * returned. A null ID sends a null selection, when comics settings exist, and returns false.
	 */
	public boolean performAnnotationClicked(String idTranslation, ComicsAnnotationListener comicsAnnotationListener)
	{
		if (idTranslation != null)
		{
			if (getPageModel() != null)
			{
				List<ReadingMotion> readingMotions = getPageModel().getReadingMotions();
				ReadingZone currentRZ = null;
				List<ReadingZone> currentReadingZonesMerged = null;

				if (_navigationManager != null && _navigationManager.getNavigator() != null && _navigationManager.getNavigator().getCurrentRZ() != null)
				{
					currentRZ = _navigationManager.getNavigator().getCurrentRZ();
					if (_navigationManager.getNavigator().getCurrentReadingZonesMerged() != null && (!_navigationManager.getNavigator().getCurrentReadingZonesMerged().isEmpty()))
					{
						currentReadingZonesMerged = _navigationManager.getNavigator().getCurrentReadingZonesMerged();
					}
				}

				if (readingMotions != null && !readingMotions.isEmpty())
				{
					Map<String, AnnotationTranslation> allAnnotation = new HashMap<String, AnnotationTranslation>();
					List<String> allIdTranslations = new ArrayList<String>();

					for (ReadingMotion readingmotion : readingMotions)
					{
						// Translations come from every motion only when there is no current zone
						// with a scene; otherwise the zone supplies them below.
						if (currentRZ == null || (currentRZ != null && currentRZ.getSceneID() == null))
						{
							allAnnotation.putAll(readingmotion.getAllAnnotationTranslations());
						}
						allIdTranslations.addAll(readingmotion.getAllAnnotation());
					}

					ComicsAnnotationData comicsAnnotationData = new ComicsAnnotationData(idTranslation, allIdTranslations, allAnnotation);

					if (currentRZ != null && currentRZ.getSceneID() != null)
					{

						if (currentReadingZonesMerged != null)
						{
							for (ReadingZone readingZoneMerged : currentReadingZonesMerged)
							{
								allAnnotation.putAll(readingZoneMerged.getAnnotationTranslations());
								// Across merged zones the first ID is kept from the earliest zone
								// that has one, and the last ID from the latest zone that has one.
								if (readingZoneMerged.getFirstAnnotationId() != null && comicsAnnotationData.getFirstAnnotation() == null)
								{
									comicsAnnotationData.setFirstAnnotation(readingZoneMerged.getFirstAnnotationId());
								}
								String lastAnnotationId = readingZoneMerged.getLastAnnotationId();
								if (lastAnnotationId != null)
								{
									comicsAnnotationData.setLastAnnotation(lastAnnotationId);
								}
							}
						}
						else
						{
							allAnnotation.putAll(currentRZ.getAnnotationTranslations());
							comicsAnnotationData.setFirstAnnotation(currentRZ.getFirstAnnotationId());
							comicsAnnotationData.setLastAnnotation(currentRZ.getLastAnnotationId());
						}

					}
					else
					{
						// Without a scene zone the first and last IDs span the whole page's list.
						if (!allIdTranslations.isEmpty())
						{
							comicsAnnotationData.setFirstAnnotation(allIdTranslations.get(0));
							comicsAnnotationData.setLastAnnotation(allIdTranslations.get(allIdTranslations.size() - 1));
						}
					}

					if (allIdTranslations.contains(idTranslation) && allAnnotation.containsKey(idTranslation))
					{
						comicsAnnotationData.setListener(comicsAnnotationListener);
						for (OnCatchEventWellListener listener : _onCatchEventWellListeners)
						{
							listener.onComicsAnnotationSelected(comicsAnnotationData);
						}

						return true;
					}
				}
			}

		}

		else
		{
			if (ReaderEngineSettings.COMICS_SETTINGS != null)
			{
				for (OnCatchEventWellListener listener : _onCatchEventWellListeners)
				{
					listener.onComicsAnnotationSelected(null);
				}
			}
		}
		return false;
	}

	public void setOnPageSizeListener(OnPageSizeListener onPageSizeListener)
	{
		_onPageSizeListener = onPageSizeListener;
	}

	/**
	 * setScaleFactor passes whether both scales are 1, together with the live _bounds rect.
	 */
	public void performPageSizeChanged(boolean isZoomMax, Constants.Rect pageToScreen)
	{
		if (_onPageSizeListener != null)
		{
			_onPageSizeListener.onPageSizeChanged(isZoomMax, pageToScreen);
		}
	}

	/**
	 * Add or not the specified listener if it isn't already into the list.
	 * 
	 * @param onLoadingListener
	 *            the listener.
	 */
	public void addOnLoadingListener(OnLoadingListener onLoadingListener)
	{
		// All listener-list access locks the list, since loading callbacks may come from other
		// threads.
		synchronized (_onLoadingListener)
		{
			if (!_onLoadingListener.contains(onLoadingListener))
			{
				_onLoadingListener.add(onLoadingListener);
			}
		}
	}

	public void removeAllOnLoadingListener()
	{
		synchronized (_onLoadingListener)
		{
			_onLoadingListener.clear();
		}
	}

	public void removeOnLoadingListener(OnLoadingListener onLoadingListener)
	{
		synchronized (_onLoadingListener)
		{
			_onLoadingListener.remove(onLoadingListener);
		}
	}

	/**
	 * Each perform* method tells local listeners under the list lock, then broadcasts the same
	 * event globally.
	 */
	protected void performFinishedLECreated(final List<LayoutElement<? extends LayoutElementDescription>> arrLayoutElement)
	{
		synchronized (_onLoadingListener)
		{
			for (OnLoadingListener listener : _onLoadingListener)
				listener.onFinishedLECreated(this, arrLayoutElement);
		}
		DispatchListenersManager.getInstance().perform(new DispatchEvent<OnLoadingListener>(OnLoadingListener.class) {
			@Override
			public void dispatch(OnLoadingListener listener)
			{
				listener.onFinishedLECreated(LayoutContainer.this, arrLayoutElement);
			}
		});
	}

    protected void performFinishedLELoading(final List<LayoutElement<? extends LayoutElementDescription>> layoutElements) {

        synchronized (_onLoadingListener) {
            for (OnLoadingListener listener : _onLoadingListener) {
                listener.onFinishedLELoading(LayoutContainer.this, layoutElements);
            }
        }
        DispatchListenersManager.getInstance().perform(new DispatchEvent<LayoutContainer.OnLoadingListener>(LayoutContainer.OnLoadingListener.class) {

            @Override
            public void dispatch(OnLoadingListener eventListener) {
                eventListener.onFinishedLELoading(LayoutContainer.this, layoutElements);
            }
        });
        // The preloading and starting notifications set this flag too, so isLELoaded is already
        // true once preload finishes.
        _isLELoaded = true;
    }

    protected void performFinishedLEPreloading(final List<LayoutElement<? extends LayoutElementDescription>> layoutElements) {

        synchronized (_onLoadingListener) {
            for (OnLoadingListener listener : _onLoadingListener) {
                listener.onFinishedLEPreloading(LayoutContainer.this, layoutElements);
            }
        }
        DispatchListenersManager.getInstance().perform(new DispatchEvent<LayoutContainer.OnLoadingListener>(LayoutContainer.OnLoadingListener.class) {

            @Override
            public void dispatch(OnLoadingListener eventListener) {
                eventListener.onFinishedLEPreloading(LayoutContainer.this, layoutElements);
            }
        });
        _isLELoaded = true;
    }

    protected void performFinishedLEStarting(final List<LayoutElement<? extends LayoutElementDescription>> layoutElements) {

        synchronized (_onLoadingListener) {
            for (OnLoadingListener listener : _onLoadingListener) {
                listener.onFinishedLEStarting(LayoutContainer.this, layoutElements);
            }
        }
        DispatchListenersManager.getInstance().perform(new DispatchEvent<LayoutContainer.OnLoadingListener>(LayoutContainer.OnLoadingListener.class) {


            @Override
            public void dispatch(OnLoadingListener eventListener) {
                eventListener.onFinishedLEStarting(LayoutContainer.this, layoutElements);
            }
        });
        _isLELoaded = true;
    }

    protected void performFinishedUnloading() {

        synchronized (_onLoadingListener) {
            for (OnLoadingListener listener : _onLoadingListener) {
                listener.onFinishedUnloading(LayoutContainer.this);
            }
        }
        DispatchListenersManager.getInstance().perform(new DispatchEvent<LayoutContainer.OnLoadingListener>(LayoutContainer.OnLoadingListener.class) {

            @Override
            public void dispatch(OnLoadingListener eventListener) {
                eventListener.onFinishedUnloading(LayoutContainer.this);
            }
        });
    }

    protected void performFinishedPreloading() {

        synchronized (_onLoadingListener) {
            for (OnLoadingListener listener : _onLoadingListener) {
                listener.onFinishedPreloading(LayoutContainer.this);
            }
        }
        DispatchListenersManager.getInstance().perform(new DispatchEvent<LayoutContainer.OnLoadingListener>(LayoutContainer.OnLoadingListener.class) {

            @Override
            public void dispatch(OnLoadingListener eventListener) {
                eventListener.onFinishedPreloading(LayoutContainer.this);
            }
        });
    }

    protected void performFinishedLoading() {

        synchronized (_onLoadingListener) {
            for (OnLoadingListener listener : _onLoadingListener) {
                listener.onFinishedLoading(LayoutContainer.this);
            }
        }
        DispatchListenersManager.getInstance().perform(new DispatchEvent<LayoutContainer.OnLoadingListener>(LayoutContainer.OnLoadingListener.class) {

            @Override
            public void dispatch(OnLoadingListener eventListener) {
                eventListener.onFinishedLoading(LayoutContainer.this);
            }
        });
    }

    @Override
    public void onLoadingEnd(SyncLoadLayoutElement<?> layoutElement) {
        // Each synchronous element that finishes loading lowers the pending count.
        decrPDFLoadedSync();
    }

    /**
     * Wakes waitLELoadedSync when the count reaches 0; counts that go below 0 wake no one.
     */
    public void decrPDFLoadedSync() {
        synchronized (_lockSyncLoading) {
            _nbrLESyncLoading--;
            if (_nbrLESyncLoading == 0) {
                _lockSyncLoading.notify();
            }
        }
    }

    public void incrLoadedSync() {
        synchronized (_lockSyncLoading) {
            _nbrLESyncLoading++;
        }
    }

    /**
     * Blocks the caller until every synchronous element has loaded or the timeout passes. A
     * delayed wake-up on _safeHandler lets the loop recheck the time, so a caller on that
     * handler's own thread delays the wake-up until the wait ends. Returns true unless
     * interrupted, including on timeout; a timeout of 0 returns true at once.
     */
    public boolean waitLELoadedSync(final int timeout) {
        boolean isLoaded = false;
        boolean isTimedOut = true;
        if (timeout > 0) {
            long tStart = System.currentTimeMillis();

            // launch a runnable to notify when the timeout has been reached
            _safeHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    synchronized (_lockSyncLoading) {
                        _lockSyncLoading.notify();
                    }
                }
            }, timeout);

            isTimedOut = false;
            try {
                synchronized (_lockSyncLoading) {
                    while (_nbrLESyncLoading != 0 && !isTimedOut) {
                        _lockSyncLoading.wait();
                        isTimedOut = System.currentTimeMillis() - tStart > timeout;
                    }
                }
                isLoaded = true;
            } catch (InterruptedException e) {
                Log.w(TAG, "waitLELoadedSync interrupted : " + e.toString());
            }
        } else {
            // No timeout has been set so no need to wait PDF loaded
            isLoaded = true;
        }
        if (isTimedOut) {
            Log.w(TAG, "waitLELoadedSync Timed Out after " + timeout + " ms");
        }

        return isLoaded;
    }

    /**
     * Resets the count before a new batch is counted with incrLoadedSync.
     */
    public void initLELoadedSync() {
        synchronized (_lockSyncLoading) {
            _nbrLESyncLoading = 0;
        }
    }

    /**
     * Reacts to reader-settings changes. A lower zoom maximum clamps the current scale to it, and
     * disabling zoom returns the layout scale to 1 before _canZoom is stored. The reset must come
     * first, because applyLimitScale rejects any factor once _canZoom is false. A display-mode
     * change lays the page out again, and enabling snap snaps at once.
     */
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        if (evt.getSource() instanceof ReaderSettings) {
            // Clamp the current scale to the new zoom max if
            // lesser
            if (evt.getPropertyName().equals(ReaderSettings.Properties.ZOOMMAX.toString())) {
                if (_currentPage.getReaderSettings().getZoomMax() < getScale())
                    setScale(_currentPage.getReaderSettings().getZoomMax());
                // Use it to change the can zoom property
            } else if (evt.getPropertyName().equals(ReaderSettings.Properties.CANZOOM.toString())) {
                if (_currentPage.getReaderSettings().canZoom() == false) {
                    setScaleFactor(1.0 / _scale, 0, 0, false);
                }
                _canZoom = _currentPage.getReaderSettings().canZoom();
                // Use it to keep and maintain the boundaries
            } else if (evt.getPropertyName().equals(ReaderSettings.Properties.PAGEDISPLAY.toString())) {
                reinitBounds();
            } else if (evt.getPropertyName().equals(ReaderSettings.Properties.SNAPACTIVATED.toString())) {
                if (_currentPage.getReaderSettings().isSnapActivated()) {
                    touchUp();
                }
            }
        }
    }

    public double getPageHorizontalPadding() {
        return _pageHorizontalPadding;
    }

    public double getPageVerticalPadding() {
        return _pageVerticalPadding;
    }

    /**
     * Indicates if LayoutContainer has loaded its LayoutElements
     *
     * @return
     */
    public boolean isLELoaded() {
        return _isLELoaded;
    }

    /**
     * Indicates if onStart has been called
     *
     * @return
     */
    public boolean isOnStartCalled() {
        return _isOnStartCalled;
    }

    public void setLongPressEnded(boolean isLongPressEnded) {
        _isLongPressEnded = isLongPressEnded;
    }

    public boolean isLongPressEnded() {
        return _isLongPressEnded;
    }

    public boolean isEndGestureReached() {
        return _endGestureReached;
    }

    /**
     * Draws over the children in order: cache overlay, padding bands, scene highlights, debug
     * zones and the navigation mask, each on top of the one before.
     */
    @SuppressLint("NewApi")
    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        drawCache(canvas);
        drawPadding(canvas);
        drawHighlight(canvas);

        if (ReaderEngineConstants.DEBUG_GUIDED_READING && _currentPage != null) {
            int color = Color.argb(100, 255, 0, 0);
            for (Constants.Rect rect : _debugZone) {
                drawZone(canvas, rect, Color.argb(100, 255, 0, 0), 0);
            }
            for (ReadingMotion motion : _currentPage.getReadingMotions()) {
                // Debug colors depend on the motion type string; types other than 730 and 711 keep
                // the previous color.
                if (motion.getType().equals("730")) {
                    color = Color.argb(100, 255, 0, 0);
                } else if (motion.getType().equals("711")) {
                    color = Color.argb(100, 0, 0, 255);
                }
                for (ReadingZone readingZone : motion.getReadingZones()) {
                    drawZone(canvas, readingZone.getZone(), 0, color);
                }
            }


        }

        this.drawMask(canvas);
    }

    private void drawMask(Canvas canvas) {

        // The mask shows only while guided navigation runs and its navigator asks for it.
        if (_navigationMask != null && _displayMask && _navigationManager != null
                && _navigationManager.isRunning() && _navigationManager.getNavigator() != null
                && _navigationManager.getNavigator().isMaskEnabled()) {
            _navigationMask.draw(canvas);
        }
    }


    /**
     * Turns relative highlight rects into pixels using the size captured by
     * setRelativeHighlightRects, at the current scale, and shifts them by the padding. Example: x
     * 0.25, width 800, scale 2 and padding 50 give 400 + 100 = 500.
     */
    private void drawHighlight(Canvas canvas) {
        if (_isSceneHighlightEnabled) {
            _highlightPaint.setAlpha(_alphaHighlight);
            for (Constants.Rect rect : _relativeHighlightRects) {
                int x = (int) (rect.origin.x * _pageOriginalSize.width * getScale());
                int y = (int) (rect.origin.y * _pageOriginalSize.height * getScale());
                int width = (int) (rect.size.width * _pageOriginalSize.width * getScale());
                int height = (int) (rect.size.height * _pageOriginalSize.height * getScale());
                double dx = x + (_pageHorizontalPadding * getScale());
                double dy = y + (_pageVerticalPadding * getScale());
                int intX = (int) dx;
                int intY = (int) dy;

                canvas.drawRect(intX, intY, intX + width, intY + height, _highlightPaint);
            }
        }
    }

    /**
     * Paints the best-layout bands where the parent viewport sits inside the view: negating the
     * origin cancels the scroll, so the bands stay fixed on screen. Each band reaches 2 px past
     * its edges, and vertical bands take priority over horizontal ones.
     */
    private void drawPadding(Canvas canvas) {
        if (_enableVerticalPaddingDraw) {
            /*
			 * top padding
			 */
            canvas.drawRect((float) (-_bounds.origin.x) - 2, (float) (-_bounds.origin.y) - 2, (float) (-_bounds.origin.x + _bounds.size.width) + 2, (float) (-_bounds.origin.y + _bestLayoutVerticalPadding) + 2, _paddingPaint);
			/*
			 * bottom padding
			 */
            canvas.drawRect((float) -_bounds.origin.x - 2, Math.round(-_bounds.origin.y + Math.round(_parentBounds.size.height - _bestLayoutVerticalPadding)) - 2, (float) (-_bounds.origin.x + _bounds.size.width) + 2, (float) (-_bounds.origin.y + _parentBounds.size.height) + 2, _paddingPaint);
        } else if (_enableHorizontalPaddingDraw) {
			/*
			* left padding
			*/
            canvas.drawRect((float) (-_bounds.origin.x) - 2, (float) (-_bounds.origin.y) - 2, (float) (-_bounds.origin.x + _bestLayoutHorizontalPadding) + 2, (float) (-_bounds.origin.y + _bounds.size.height) + 2, _paddingPaint);
			/*
			 * right padding
			 */
            canvas.drawRect(Math.round(-_bounds.origin.x + Math.round(_parentBounds.size.width - _bestLayoutHorizontalPadding)) - 2, (float) (-_bounds.origin.y) - 2, (float) (-_bounds.origin.x + _parentBounds.size.width) + 2, (float) (-_bounds.origin.y + _bounds.size.height) + 2, _paddingPaint);
        }
    }

    /**
     * Paints an overlay band when page overlay and cache are on and the content is wider than the
     * screen. At original size the band is opaque and its rect is recorded by scroll position;
     * when zoomed the recorded rect is redrawn shifted by the scroll while the fade lowers the
     * paint's alpha.
     */
    private void drawCache(Canvas canvas) {
        final int y;
        final int height;
        final int x;
        final int x2;
        final int width;
        if (_isPageOverlayEnabled && _enableCache && _contentWidth > _screenSize.x) {
            y = (int) _bounds.origin.y;
            height = (int) _bounds.size.height; // Take the screen height

            if (_isOriginalSize) {
                _cachePaint.setAlpha(255);
                if (Math.round(Math.abs(_bounds.origin.x)) <= getPaddingLeft()) {
                    x = (int) (getPaddingRight() + (_contentWidth / 2) + Math.abs(_bounds.origin.x) * 2);
                    x2 = x + getPaddingLeft() + 20;
                    canvas.drawRect(x, y, x2, y + height, _cachePaint);
                    _cacheRect.set(x, y, x2, y + height);
                } else if (Math.round(Math.abs(_bounds.origin.x)) >= Math.round(Math.abs(_contentWidth / 2)) - getPaddingRight()) {
                    x = (int) Math.round(Math.abs(_bounds.origin.x));
                    width = (int) (getPaddingRight() - Math.round(Math.abs(_contentWidth / 2 - Math.abs(_bounds.origin.x))));
                    x2 = x + width;
                    canvas.drawRect(x, y, x2, y + height, _cachePaint);
                    _cacheRect.set(x, y, x2, y + height);
                }
            } else {
                final int screenX = (int) Math.abs(_bounds.origin.x);
                if (Math.round(Math.abs(_bounds.origin.x)) < Math.round(Math.abs(_contentWidth / 4))) {
                    canvas.drawRect(_cacheRect.left + screenX, y, _cacheRect.right + screenX, y + height, _cachePaint);
                } else if (Math.round(Math.abs(_bounds.origin.x)) > Math.round(Math.abs(_contentWidth / 4))) {
                    canvas.drawRect(screenX, y, screenX + (_cacheRect.right - _cacheRect.left), y + height, _cachePaint);
                }
            }
        }
    }

    private void startCacheFadeOut() {
        // Each fade starts from fully opaque.
        _cachePaint.setAlpha(255);
        _animationFadeOut.startAnimation();
    }

    public void setSceneAlphaHighlight(int alpha) {
        this._alphaHighlight = alpha;
    }

    public void setRelativeHighlightRects(List<Constants.Rect> rects) {
        _relativeHighlightRects.clear();
        _relativeHighlightRects.addAll(rects);
        // Captures the unscaled content size now; drawHighlight keeps using it until the next
        // call.
        _pageOriginalSize = getOriginalSize();
    }

    public Constants.PageDisplay getPageDisplayMode() {
        return _pageDisplayMode;
    }

    public void setPageDisplayMode(Constants.PageDisplay pageDisplayMode) {
        _pageDisplayMode = pageDisplayMode;
    }

    /**
     * Set a pageIndexChange listener it will be notify when the current page
     * index change.
     *
     * @param listener
     */
    public void setPageIndexChangeListener(OnPageIndexChangeListener listener) {
        _pageIndexChangeListener = listener;
    }

    /**
     * Notify to the {@link OnPageIndexChangeListener} the changing of the
     * page index.
     */
    public void notifyPageIndexChangeListener(int navigateTo) {
        if (_pageIndexChangeListener != null) {
            _pageIndexChangeListener.onPageIndexChange(this, navigateTo);
        }
    }

    public Constants.Rect getScrollLimit() {
        return _scrollLimit;
    }

    public void setScrollLimit(Constants.Rect scrollLimit) {
        this._scrollLimit = scrollLimit;
    }

    /**
     * @return the currentPageIndex
     */
    public int getCurrentPageIndex() {
        return _currentPageIndex;
    }

    /**
     * Animate the scale from its current value to the maximum zoom value.
     * If an animation is already started, nothing is done.
     * If the current scale is not greater than the zoomMax nothing is done
     */
    public void applyLimitScaleAnimation() {
        // When the scale is above the maximum and no such animation is running, blocks input and
        // eases the scale down to the maximum over 500 ms about the last pivot. Each frame turns
        // the absolute value into a factor against the current scale.
        double limitZoom = this.getZoomMax();
        if (this.getScale() > limitZoom && _zoomLimitAnimation == null) {
            EventWellLayout.getInstance(getContext()).desactivate();

            _zoomLimitAnimation = new AnimationMultiple();
            _zoomLimitAnimation.setAnimationEasing(Easing.CUBIC_OUT);

            final double centerX = _lastScaleCenterX;
            final double centerY = _lastScaleCenterY;

            _zoomLimitAnimation.addAnimationMultipleListener(new AnimationMultiple.AnimationMultipleListener() {

                @Override
                public void onAnimationMultipleStopped(Object obj) {
                    EventWellLayout.getInstance(getContext()).activate();
                }

                @Override
                public void onAnimationMultipleStarted(Object obj) {

                }

                @Override
                public void onAnimationMultipleEnded(Object obj) {
                    EventWellLayout.getInstance(getContext()).activate();
                    _zoomLimitAnimation = null;
                }

                @Override
                public void onAnimationMultipleChanged(Object obj, float[] value) {
                    setScaleFactor((float) (value[0] / getScale()), centerX, centerY, true);
                }
            });
            _zoomLimitAnimation.startAnimation((float) getScale(), (float) limitZoom, 500);
        }
    }

    public OnLayoutContainerScrollPermit getOnLayoutContainerScrollPermit() {
        return _onLayoutContainerScrollPermit;
    }

    public void setOnLayoutContainerScrollPermit(OnLayoutContainerScrollPermit onLayoutContainerScrollPermit) {
        this._onLayoutContainerScrollPermit = onLayoutContainerScrollPermit;

        // The new listener gets the current permits at once.
        performScrollPermitListener();
    }

    public void onAnimationStart(double xTarget, double yTarget, double duration, double factor, double dx, double dy) {
        // Only background PDF elements are told that an animation starts.
        for (int i = 0, size = _layoutElements.size(); i < size; i++) {
            LayoutElement<?> layoutElement = _layoutElements.get(i);
            if (layoutElement instanceof LEBackgroundPDF) {
                ((AbsLEPDF) layoutElement).onAnimationStart(xTarget, yTarget, duration, factor, dx, dy);
            }
        }
    }

    public void bindSubLayout(LESubLayout sublayout) {
        // One-way: this container mirrors to the sub-layout's container, and the reverse link
        // exists only if the other side binds too.
        _boundContainer = sublayout.getCurrentLayoutContainer();
    }

    /**
     * @return the {@link Page} in case you need to access its attributes
     */
    public Page getPage() {
        return _currentPage;
    }

    public INavigationManager getNavigationManager() {
        return _navigationManager;
    }

    public void setNavigationManager(INavigationManager navigationManager) {
        this._navigationManager = navigationManager;
    }

    public interface OnAnimationEndedListener
    {
        void onAnimationEnded(LayoutContainer layoutContainer);
    }

    /*
     * INTERNAL CLASSES
     */

    public class AddElementRunnable implements Runnable
    {

        /**
         * Queue filled by worker tasks and drained on the UI thread by run. Cancelling stops
         * further additions; elements already added stay.
         */
        protected boolean _isCancelled;

        protected LinkedBlockingQueue<LayoutElement<?>> _queue;

        public AddElementRunnable()
        {
            _isCancelled = false;
            _queue = new LinkedBlockingQueue<LayoutElement<?>>();
        }

        @Override
        public void run()
        {
            try
            {
                int size = _queue.size();

                for (int i = 0; i < size; i++)
                {
                    // The size is read first and, in this code, only run removes items, so take
                    // never blocks; items queued during the pass wait for a later post.
                    LayoutElement<?> elt = _queue.take();
                    // Skip elements that are already attached, or everything once cancelled
                    if (elt.getParent() == null && !isCancelled())
                    {
                        _layoutElements.add(elt);
                        addView(elt);

                        // Each addition brings the glass pane back on top of the new element.
                        if (_glassPanView != null)
                            _glassPanView.bringToFront();

                        elt.initBounds();
                    }
                }
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }
        }

        public void addLayoutElement(LayoutElement<?> layoutElement)
        {
            _queue.add(layoutElement);
        }

        public synchronized boolean isCancelled()
        {
            return _isCancelled;
        }

        public synchronized void cancel()
        {
            _isCancelled = true;
        }
    }

    public class LayoutContainerOnlyLoadThread extends Task<String, List<LayoutElement<?>>>
    {
        /**
         * Pause state for the UI thread; resume signals notPaused.
         */
        boolean paused;

        final Lock lock = new ReentrantLock();
        final Condition notPaused = lock.newCondition();

        Runnable resumeRunnable = new Runnable()
        {
            @Override
            public void run()
            {
                resume();
            }
        };

        AddElementRunnable _addElement;

        private boolean _isRunning;

        public LayoutContainerOnlyLoadThread(String name)
        {
            super(name);
            _addElement = new AddElementRunnable();
            _isRunning = true;
        }

        public boolean isRunning()
        {
            return _isRunning;
        }

        /**
         * Only the main thread can pause, and every pause schedules its own resume 500 ms later,
         * cancelling any resume already queued.
         */
        public void pause()
        {
            if (Looper.getMainLooper() == Looper.myLooper())
            {
                lock.lock();
                try
                {
                    paused = true;
                    _handler.removeCallbacks(resumeRunnable);
                    _handler.postDelayed(resumeRunnable, 500);
                }
                finally
                {
                    lock.unlock();
                }
            }
        }

        public void resume()
        {
            lock.lock();
            try
            {
                paused = false;
                notPaused.signal();
            }
            finally
            {
                lock.unlock();
            }
        }

        /**
         * Builds an element for each description in the page model, stopping when cancelled.
         * Descriptions the factory cannot build are skipped. Each built element is registered by
         * ID, given this container as parent, told the visible rect and sized.
         */
        private List<LayoutElement<?>> buildLayoutElement()
        {
            List<LayoutElement<?>> layoutElements = new ArrayList<LayoutElement<?>>();

            _childrenCollection = new HashMap<String, LayoutElement<?>>();

            for (LayoutElementDescription layoutElementModel : _currentPage.getLayoutElements())
            {
                if (isCancelled())
                    break;

                LayoutElement<?> layoutElement = LayoutElementFactory.getLayoutElement(layoutElementModel, getContext());

                if ((layoutElement != null) && !isCancelled())
                {
                    _childrenCollection.put(layoutElementModel.getID(), layoutElement);
                    layoutElement.setLayoutContainerParent(LayoutContainer.this);
                    layoutElements.add(layoutElement);

                    layoutElement.onParentVisibleRectChange(_visibleRect, _parentBounds);

                    layoutElement.initBounds();
                }
            }
            return layoutElements;
        }

        /**
         * Builds the elements, then has the UI thread refresh bounds and announce creation through
         * SafeHandler.postAndWait. Each element is then preloaded on this thread and queued for
         * attaching; one element's failure is logged and the rest continue.
         */
        @Override
        public List<LayoutElement<?>> doInBackground()
        {

            final List<LayoutElement<?>> layoutElements = new ArrayList<LayoutElement<?>>();
            _isRunning = true;

            if (Debug.LOGENABLED)
            {
                Log.i("LayoutContainer",
                        "--LayoutContainerOnlyLoadThread (doInBackground) => "
                                + ((LayoutContainer.this instanceof SubLayoutContainer) ? "SublayoutContainer" : "LayoutContainer")
                                + " : parent article ID (" + _currentPage.getArticleIndex() + ")  & page index ("
                                + _currentPage.getIndexInArticle() + ") ");
            }

            if (!isCancelled())
            {
                try
                {
                    try
                    {
                        layoutElements.clear();
                        layoutElements.addAll(buildLayoutElement());
                    }
                    catch (Exception e)
                    {
                        Log.e("LayoutContainer", e.toString());
                        e.printStackTrace();
                    }

                    SafeHandler.getInstance().postAndWait(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            updateBounds();
                            performFinishedLECreated(layoutElements);
                        }
                    });

                    for (LayoutElement<?> element : layoutElements)
                    {
                        if (isCancelled())
                        {
                            break;
                        }
                        try
                        {
                            // Preload
                            element.preload();
                            _addElement.addLayoutElement(element);

                            if (!isCancelled())
                            {
                                // A post follows each element, so elements appear one by one as
                                // they finish preloading.
                                _handler.post(_addElement);
                            }

                        }
                        catch (Exception e)
                        {
                            Log.e("LayoutContainer", "LayoutContainerOnlyLoadThread : " + e.toString());
                            e.printStackTrace();
                        }
                    }
                }
                catch (Exception e)
                {
                    Log.e("LayoutContainer", "LayoutContainerOnlyLoadThread : " + e.toString());
                    e.printStackTrace();
                }
                _isRunning = false;
            }
            return layoutElements;
        }

        /**
         * Cancels the task, stops the adder and drops its pending post, and signals any thread
         * waiting on the pause condition.
         */
        @Override
        public synchronized void cancel()
        {
            super.cancel();

            if (_addElement != null)
            {
                _addElement.cancel();
            }

            _handler.removeCallbacks(_addElement);

            lock.lock();
            try
            {
                notPaused.signal();
            }
            finally
            {
                lock.unlock();
            }
        }

        @Override
        public void postExecute(List<LayoutElement<? extends LayoutElementDescription>> result)
        {
            // Notifies with the attached list, which may hold fewer elements than the task built.
            updateBounds();
            performFinishedLEPreloading(_layoutElements);

            // Set before the deferred load runs, so load(true) afterwards runs at once.
            _preloaded = true;

            // Action post preload
            if (_postLoad != null)
                _postLoad.run();
        }
    }

    /**
     * Class used for processing the background loading off the UI thread.
     */
    public class LoadLEBackgroundThread extends Task<String, List<LayoutElement<?>>>
    {
        /**
         * Builds the page's background elements hidden and transparent, waits on the latch until
         * every one reports Loaded, then attaches them all and fades them in together.
         */
        AddElementRunnable _addElement;
        private final CountDownLatch _countDownLatch;

        public LoadLEBackgroundThread(String name)
        {
            super(name);
            _addElement = new AddElementRunnable();

            int size = _currentPage.getBackgroundElements().size();

            // One count per background element; each element's Loaded state lowers it, and cancel
            // lowers all of them.
            _countDownLatch = new CountDownLatch(size);
        }

        @SuppressLint("NewApi")
        private List<LayoutElement<?>> buildBackgroundElement()
        {

            final List<LayoutElement<?>> layoutElements = new ArrayList<LayoutElement<?>>();

            List<LayoutElementDescription> bgLayoutElements = _currentPage.getBackgroundElements();

            final int length = bgLayoutElements.size() - 1;

            if (length < 0)
                return layoutElements;

            boolean rightDirection = (_snapArticleDirection == SnapDirectionType.RIGHT);

            // Walk the background elements in reverse order when snapping to the right
            for (int i = 0; i <= length; i++)
            {
                if (isCancelled())
                {
                    break;
                }

                // Entering from the right walks the list backwards. Example: three elements give
                // indexes 2, 1 and 0.
                int j = rightDirection ? (length - i) : i;

                final LayoutElementDescription layoutElementModel = bgLayoutElements.get(j);

                LayoutElement<?> layoutElement = LayoutElementFactory.getLayoutElement(layoutElementModel, getContext());
                if ((layoutElement != null) && !isCancelled())
                {

                    layoutElement.setVisibility(View.GONE);
                    layoutElement.setLayoutContainerParent(LayoutContainer.this);
                    layoutElements.add(layoutElement);

                    layoutElement.onParentVisibleRectChange(_visibleRect, _parentBounds);

                    _addElement.addLayoutElement(layoutElement);

                    layoutElement.initBounds();

                    layoutElement.disablePreloadingFade();

                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
                    {
                        layoutElement.setAlpha(0.0f);
                    }

                    layoutElementModel.getStatus().addPropertyChangeListener(
                            LayoutElementStatus.Properties.STATE.toString(),
                            new PropertyChangeListener()
                            {
                                @Override
                                public void propertyChange(PropertyChangeEvent evt)
                                {
                                    Status.LoadState state = (Status.LoadState) evt.getNewValue();

                                    if (state.equals(Status.LoadState.Loaded))
                                    {
                                        // Each Loaded state change lowers the count, so the wait
                                        // ends once all elements have loaded.
                                        _countDownLatch.countDown();
                                    }
                                }
                            });

                    layoutElement.preload();
                }

            }

            try
            {
                if (!isCancelled())
                {
                    // Waits on the worker thread; cancel releases it by counting the latch down to
                    // 0.
                    _countDownLatch.await();
                }
                _handler.post(_addElement);

                if (!isCancelled())
                {
                    _handler.post(new Runnable()
                    {

                        @Override
                        public void run()
                        {
                            try
                            {
                                for (LayoutElement<?> element : layoutElements)
                                {
                                    if (isCancelled())
                                    {
                                        break;
                                    }

                                    try
                                    {
                                        element.setVisibility(View.VISIBLE);

                                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
                                        {
                                            // Attached elements fade in over 300 ms; unattached
                                            // ones become opaque at once.
                                            if (element.getParent() != null)
                                            {
                                                element.animate().alpha(1.0f).setDuration(300);
                                            }
                                            else
                                            {
                                                element.setAlpha(1.0f);
                                            }
                                        }
                                    }
                                    catch (Exception e)
                                    {
                                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB
                                                && element != null)
                                        {
                                            element.setAlpha(1.0f);
                                        }
                                    }
                                }
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }

            return layoutElements;
        }

        @Override
        public List<LayoutElement<?>> doInBackground()
        {
            return buildBackgroundElement();
        }

        @Override
        public synchronized void cancel()
        {
            super.cancel();

            if (_addElement != null)
            {
                _addElement.cancel();
            }

            int size = _currentPage.getBackgroundElements().size();

            for (int i = 0; i < size; i++)
            {
                _countDownLatch.countDown();
            }

            _handler.removeCallbacks(_addElement);
        }

        @Override
        public void postExecute(List<LayoutElement<?>> result)
        {
        }
    }

    /**
     * GlassPanView. View shown over the layout container until its layout elements are loaded.
     */
    private class GlassPanView extends FrameLayout
    {

        /**
         * Overlay image shown over the container while the page loads; hide fades the whole pane
         * out.
         */
        protected ImageView _glassPanImageView;

        protected Page _pageModel;

        int _currentPageIndexInSpread = 0;

        PropertyChangeListener _changeGlassPanAlphaListener = new PropertyChangeListener()
        {
            @SuppressLint("NewApi")
            @Override
            public void propertyChange(PropertyChangeEvent evt)
            {
                hide();
                _pageModel.getStatus().removePropertyChangeListener(this);
            }
        };

        /**
         * For magazine pages: hides once more than 80% of the elements report loaded, or at once
         * when the page has a preview, unless the page must keep its preview. Example: 9 of 10
         * gives 0.9, so it hides. Both listeners are then removed.
         */
        PropertyChangeListener _changeGlassPanAlphaListenerNbEltLoaded = new PropertyChangeListener()
        {
            @SuppressLint("NewApi")
            @Override
            public void propertyChange(PropertyChangeEvent evt)
            {
                Page page = (Page) evt.getSource();

                int newValue = ((Integer) evt.getNewValue()).intValue();
                int layoutElementSize = page.getLayoutElements().size();

                if (((((newValue * 1f) / layoutElementSize) > 0.8) || page.hasPreview())
                        && !page.shouldKeepPreview())
                {
                    hide();
                    _pageModel.getStatus().removePropertyChangeListener(this);
                    _pageModel.getStatus().removePropertyChangeListener(_changeGlassPanAlphaListener);
                }
            }
        };

        Runnable _glassPanFadeOut = new Runnable()
        {

            @SuppressLint("NewApi")
            @Override
            public void run()
            {
                hide();
            }
        };

        /**
         * Default constructor
         *
         * @param context context
         */
        public GlassPanView(Context context)
        {
            // Builds the image child at once, so showGlassPan can be called right after
            // construction.
            super(context);

            buildUI();
        }

        protected void buildUI()
        {

            LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

            /*
             * Init the Glass Pan
             */
            _glassPanImageView = new ImageView(getContext());
            _glassPanImageView.setLayoutParams(layoutParams);
            _glassPanImageView.setScaleType(ImageView.ScaleType.FIT_XY);
            addView(_glassPanImageView);
        }

        /**
         * Fades the pane out over one second and sets the thumbnail background to the page color.
         * Once alpha reaches 0 the pane is hidden and its bitmap released 250 ms later, whether
         * the fade ended or was cancelled.
         */
        void hide()
        {
            post(new Runnable()
            {

                @Override
                public void run()
                {
                    _backGroundThumbView.setBackgroundColor(_backgroundColor);
                }
            });

            animate().setInterpolator(new AccelerateInterpolator()).alpha(0.0f).setDuration(1000)
                    .setListener(new Animator.AnimatorListener()
                    {

                        @Override
                        public void onAnimationStart(Animator animation)
                        {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation)
                        {
                        }

                        @Override
                        public void onAnimationEnd(Animator animation)
                        {
                            if (getAlpha() == 0f)
                            {
                                postDelayed(new Runnable()
                                {

                                    @Override
                                    public void run()
                                    {
                                        setVisibility(View.GONE);
                                        _glassPanImageView.setImageBitmap(null);

                                    }
                                }, 250);
                            }
                        }

                        @Override
                        public void onAnimationCancel(Animator animation)
                        {
                            if (getAlpha() == 0f)
                            {
                                postDelayed(new Runnable()
                                {

                                    @Override
                                    public void run()
                                    {
                                        setVisibility(View.GONE);
                                        _glassPanImageView.setImageBitmap(null);

                                    }
                                }, 250);
                            }
                        }
                    });
        }

        /**
         * Drops any timed fade and resets to opaque but hidden, so the next show starts from a
         * visible alpha.
         */
        @SuppressLint("NewApi")
        private void cancelGlassPanAnim()
        {

            _handler.removeCallbacks(_glassPanFadeOut);

            animate().cancel();
            setAlpha(1);
            setVisibility(GONE);
            _glassPanImageView.setImageBitmap(null);
        }

        /**
         * Shows a bitmap unless the settings ignore glass-pane previews. The image fades in to the
         * alpha of the glass-pan color resource, and a timed fade is scheduled only when
         * alphaDuration is positive, resources exist and the preview need not be kept.
         */
        @SuppressLint("NewApi")
        public void showGlassPan(Bitmap bitmap, int alphaDuration)
        {

            if (_currentPage.getReaderSettings().ignoreGlasspanPreview())
                return;

            _glassPanImageView.setImageBitmap(bitmap);
            _glassPanImageView.setAlpha(0);

            // Target alpha is taken from the glass pan color resource
            float glassPanAlpha = (float) Color.alpha(getContext().getResources().getColor(
                    com.ralvavan.dp.reader.R.color.afdpreaderengine_glasspan_color)) / 255f;

            _glassPanImageView.animate().alpha(glassPanAlpha).setDuration(ViewConfiguration.getScrollBarFadeDuration());

            setVisibility(View.VISIBLE);

            // Background color behind the bitmap
            _glassPanImageView.setBackgroundColor(_backgroundColor);

            if (alphaDuration > 0 && _pageModel.getStatus().isResourcesAvailable() && !_pageModel.shouldKeepPreview())
            {
                _handler.postDelayed(_glassPanFadeOut, alphaDuration);
            }
        }

        /**
         * Magazine pages hide by loaded-element count; other pages hide when resource availability
         * changes.
         */
        public void updateModel(Page model)
        {
            _pageModel = model;
            if (_pageModel != null)
            {
                if (_pageModel.getReaderSettings().getDocumentType() == Constants.AVEDocumentType.AVEDocumentTypeMag)
                {
                    _pageModel.getStatus().addPropertyChangeListener(PageStatus.Properties.NBLELOADED.toString(),
                            _changeGlassPanAlphaListenerNbEltLoaded);
                }
                else
                {
                    _pageModel.getStatus().addPropertyChangeListener(PageStatus.Properties.RESOURCESAVAILABLE.toString(),
                            _changeGlassPanAlphaListener);
                }
            }
        }

        /**
         * Removes the listener chosen in updateModel by the same document-type test.
         */
        public void destroy()
        {
            cancelGlassPanAnim();
            if ((_pageModel != null) && _changeGlassPanAlphaListenerNbEltLoaded != null)
            {
                if (_pageModel.getReaderSettings().getDocumentType() == Constants.AVEDocumentType.AVEDocumentTypeMag)
                {
                    _pageModel.getStatus().removePropertyChangeListener(
                            PageStatus.Properties.NBLELOADED.toString(),
                            _changeGlassPanAlphaListenerNbEltLoaded);
                }
                else
                {
                    _pageModel.getStatus().removePropertyChangeListener(
                            PageStatus.Properties.RESOURCESAVAILABLE.toString(), _changeGlassPanAlphaListener);
                }
            }
        }
    }

    /*
     * SETTERS
     */

    public void setMaskTarget(Constants.Rect focusRect)
    {
        // Turns a relative focus rect into pixels of the unscaled content for the mask; null
        // clears the focus.
        if (_navigationMask != null)
        {
            if (focusRect != null)
            {
                double width1f = getOriginalSize().width;
                double height1f = getOriginalSize().height;
                int left = (int) (focusRect.left() * width1f);
                int top = (int) (focusRect.top() * height1f);
                int right = (int) (focusRect.right() * width1f);
                int bottom = (int) (focusRect.bottom() * height1f);

                Rect currentFocus = new Rect(left, top, right, bottom);

                _navigationMask.setCurrentFocus(currentFocus);
            }
            else
            {
                _navigationMask.setCurrentFocus(null);
            }
        }
    }

    public void forceMaskUpdate()
    {
        if (_navigationMask != null)
        {
            _navigationMask.forceUpdate();
        }
    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        // A detached container stops building, so no more elements are queued for attaching.
        if (_layoutContainerLoadThread != null)
        {
            _layoutContainerLoadThread.cancel();
        }
    }

    public void disableQuality()
    {

    }

    public void enableQuality()
    {

    }

    public interface OnPageIndexChangeListener
    {
        /**
         * Called with the new spread page index from changePage, goToPage and the end of a scroll
         * or fling.
         */
        public void onPageIndexChange(LayoutContainer layoutContainer, int pageIndex);
    }

}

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

public class LayoutContainer extends FrameLayout implements OnPagerScrollListener, SyncLoadLayoutElement.LayoutElementSyncLoadListener, PropertyChangeListener
{

    static boolean firstInit = true;
    private static final String LOG_TAG = "LayoutContainer";

    public static final String NAVIGATION_MANAGER_EXTRA = "Navigation_Manager_Extra";

    protected ReadingMotionDetector _RMDetector;

    protected INavigationManager _navigationManager;
    protected List<LayoutElement<? extends LayoutElementDescription>> _layoutElements;
    private final List<LayoutElement<? extends LayoutElementDescription>> _debugReadingMotions;
    private HashMap<String, LayoutElement<?>> _childrenCollection;
    protected List<OnLoadingListener> _onLoadingListener;

    private final int[] _locationOnScreenRecycle;
    private final Constants.Rect _pageRectForRMRecycle;
    private Constants.Rect _boundsLimitWithoutPadding;
    private final Constants.Size _paddingForRMRecycle;

    protected Page _currentPage;

    protected Constants.Rect _bounds;
    private Constants.Rect _scrollLimit;
    protected Constants.Rect _visibleRect;
    protected Constants.Rect _parentBounds;
    protected Constants.Rect _parentBoundsInScreen;
    protected double _parentScale;

    protected List<Pager> _parentPagers;

    protected double _screenFitScale = 1.0;

    protected double _scale;
    private Constants.Size _pageOriginalSize;
    protected int _backgroundColor = Color.WHITE;
    private final Paint _paddingPaint;
    protected int _paddingPaintColor = Color.BLACK;
    private double _contentWidth;
    private double _contentHeight;

    protected int _bottomOffset;
    protected boolean _isOriginalSize;

    private int _currentPageIndex;

    private BackgroundLoadThread _bakcgroundLoadThread;
    private LoadLEBackgroundThread _leBackgroundLoadThread;
    private LayoutContainerOnlyLoadThread _layoutContainerLoadThread;

    protected Handler _safeHandler = SafeHandler.getInstance().createHandler();

    private LEPDF _optimisationBackground;

    protected SnapDirectionType _snapArticleDirection;

    private boolean _isFillSmaller;
    protected double _pageVerticalPadding;
    protected double _pageHorizontalPadding;
    private Rect _cacheRect;
    private Paint _cachePaint;
    private int _cacheLeft;
    private int _cacheRight;
    private boolean _enableCache;
    private Paint _paintFillDebug;
    private AnimationMultiple _animationFadeOut;
    private double _pageVerticalFillPadding;
    private double _pageHorizontalFillPadding;
    private boolean _isFilled;
    private boolean _disableFillPadding;

    private Constants.Rect _pageContainer;
    private double _verticalScrollPadding;
    private double _horizontalScrollPadding;
    private double _initVerticalScrollPadding;
    private double _initHorizontalScrollPadding;
    private double _bestLayoutHorizontalPadding;
    private double _bestLayoutVerticalPadding;
    private double _initBestLayoutHorizontalPadding;
    private double _initBestLayoutVerticalPadding;
    private double _scaledBestLayoutHorizontalRemoved;
    private double _scaledBestLayoutVerticalRemoved;

    private Constants.Rect _boundsWithoutPadding;
    private Constants.Rect _initalPageContainer;
    private Constants.Rect _scrollLimitBeforGoToMarker;

    private Runnable _postLoad;

    private final Object _lockSyncLoading = new Object();

    private int _nbrLESyncLoading;

    private ILayoutPager.ComponentStateType _stateType;
    private boolean _isActivatedParallaxAnimation;

    public LayoutContainer _boundContainer;
    public boolean _isUpdatedByBoundContainer = false;

    private boolean _isScaleLimited;
    protected boolean _isAutorizedScale;
    private boolean _isLongPressEnded;

    private OnLayoutContainerScrollPermit _onLayoutContainerScrollPermit;
    protected OnPageSizeListener _onPageSizeListener;
    private OnPageIndexChangeListener _pageIndexChangeListener;
    private Constants.PageDisplay _pageDisplayMode;
    protected PreviewConstraint _previewSize;

    private final List<Constants.Rect> _debugZone = new ArrayList<>();

    private boolean _spreadCanSnap = false;
    private boolean _isInitializedBounds = false;
    private boolean _preloaded = false;
    private boolean _applyLimit = true;
    private boolean _endGestureReached = false;
    private boolean _canZoom = true;
    private double _lastScaleCenterX = 0.0;
    private double _lastScaleCenterY = 0.0;

    private AnimationMultiple _zoomLimitAnimation = null;

    // --- Thumbs vars ---

    private boolean _isFited;
    private final Point _screenSize;
    private boolean _isLoadedPreview;

    Task<Object, Bitmap> _taskPreview;
    Task<Object, Bitmap> _taskProgressiveDownload;

    private boolean _isOnStartCalled;
    private boolean _isLEAdded;

    private final int _leContentloaded;

    protected LayoutContainerEventWellListener _eventWellListener;
    protected List<OnCatchEventWellListener> _onCatchEventWellListeners;

    private final Constants.Rect _rectInScreenPhone;

    private final Constants.Rect _rectLimitRecycle;
    private final Constants.Rect _rectContentBoundsRecycle;

    private final ReflowDetector _reflowDetector;

    protected LayoutContainerAnimManager _animationsManager;
    protected ImageView _backGroundThumbView;

    protected RectMask _navigationMask;
    private final Handler _handler;
    private final Paint _highlightPaint;
    private int _alphaHighlight;
    private final List<Constants.Rect> _relativeHighlightRects;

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

    public interface OnPageSizeListener
    {
        /**
         * Method called when a page size changed.
         */
        public void onPageSizeChanged(boolean aspectRatioPreserved, Constants.Rect newPageSize);
    }

    public class BackgroundLoadThread extends Thread
    {
        @Override
        public void run()
        {
            boolean loaded = false;
            try
            {
                // Background loading waits one second before starting, so a container that is
                // created and quickly discarded can be interrupted before any loading work begins.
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

            // addBackground runs on the UI thread only after loadBackground finished without an
            // exception; an interrupt or failure leaves the background absent. The cast assumes
            // the context is an Activity.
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

    private static Paint _paintDebug = new Paint();
    static
    {
        _paintDebug.setStrokeWidth(2);
        _paintDebug.setColor(Color.RED);
        _paintDebug.setStyle(Paint.Style.STROKE);
    }

    Runnable _enableQualityTimeOut = new Runnable()
    {
        @Override
        public void run()
        {
            enableQuality();
        }
    };

    @Override
    protected FrameLayout.LayoutParams generateDefaultLayoutParams()
    {
        // Default params take size and top-left margin from _bounds, so _bounds must be assigned
        // before any view is added or setLayoutParams is called; the constructor creates it just
        // before calling this.
        LayoutParams layoutParams = new FrameLayout.LayoutParams((int) _bounds.size.width, (int) _bounds.size.height, 0);
        layoutParams.setMargins((int) _bounds.origin.x, (int) _bounds.origin.y, 0, 0);
        return layoutParams;
    }

    private void initVideoView(Context context)
    {
        // Runs once per process because firstInit is static: only the first container ever built
        // adds the hidden VideoView, and later instances skip it.
        if (firstInit)
        {
            _video = new VideoView(context);
            _video.setVisibility(View.INVISIBLE);
            FrameLayout.LayoutParams vidParam = new FrameLayout.LayoutParams(0, 0, Gravity.CENTER);

            _video.setLayoutParams(vidParam);

            addView(_video);

            // The VideoView is removed on a later pass of the handler, not at once, so it stays
            // attached for at least one message cycle before being dropped.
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
                // The fade runs from the paint's current alpha down to 0 over 300 ms; each step
                // writes the animated alpha back into the paint and redraws.
                _cachePaint.setAlpha((int) (values[0]));
                invalidate();
            }
        });

    }

    private GlassPanView _glassPanView;

    protected void buildGlassPan()
    {
        int glassPanColor = getContext().getResources().getColor(R.color.afdpreaderengine_glasspan_color);

        FrameLayout.LayoutParams glassPanParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

        _glassPanView = new GlassPanView(getContext());
        // Only the RGB of the resource colour is kept; alpha is forced to 255, so any transparency
        // in the resource is dropped and the glass pan is always opaque.
        _glassPanView.setBackgroundColor(Color.argb(255, Color.red(glassPanColor), Color.green(glassPanColor), Color.blue(glassPanColor)));

        // When resources are already available the glass pan is added but starts GONE, so it
        // covers nothing until shown.
        if (isResourceAvailable()){
            _glassPanView.setVisibility(View.GONE);
        }
        addView(_glassPanView, glassPanParam);
    }

    private boolean _previewIsReady = false;

    private boolean _displayMask = true;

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

    Runnable _loadRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            // This runnable touches views and the event well, so it must run on the main looper;
            // from any other thread it only dumps a stack trace and then continues anyway.
            if(Looper.getMainLooper() != Looper.myLooper())
            {
                Thread.dumpStack();
            }
            int viewToReceiveEventPosition = 0;

            EventWellLayout eventWell = EventWellLayout.getInstance(getContext());

            _isLEAdded = true;

            // A sub-container registers its elements at its parent event well's position; if that
            // parent is not found (negative index) the position falls back to 0.
            if (LayoutContainer.this instanceof SubLayoutContainer)
            {

                viewToReceiveEventPosition = eventWell.getViewToReceiveEventPosition(((SubLayoutContainer) LayoutContainer.this).getParentEventWell());
                if (viewToReceiveEventPosition < 0)
                {
                    Log.e(LOG_TAG, "Parent View haven't been found for the popup.");
                    viewToReceiveEventPosition = 0;
                }

            }

            // Each element is registered with the event well before it is loaded, in list order,
            // all at the same position.
            for (LayoutElement<? extends LayoutElementDescription> layoutElement : _layoutElements)
            {
                eventWell.addViewToReceiveEvents(viewToReceiveEventPosition, layoutElement.getEventWellListener());
                layoutElement.load();
            }

            launchPendingActions();

            performFinishedLELoading(_layoutElements);

            // Elements are started here only if start was requested while they were still being
            // added; _isOnStartCalled makes sure they are started once only, and marker channels
            // are set up afterwards.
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

    PropertyChangeListener _resourcesListener = new PropertyChangeListener()
    {
        @Override
        @SuppressLint("NewApi")
        public void propertyChange(PropertyChangeEvent evt)
        {
            // The event's new value is unboxed straight into a boolean, so it must be a non-null
            // Boolean.
            boolean isAvailable = (Boolean) evt.getNewValue();
            if (isAvailable)
            {
                // The current page is fully brought up with preload, load and start; any other
                // page is only preloaded.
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

    private boolean _enableHorizontalPaddingDraw = false;
    private boolean _enableVerticalPaddingDraw = false;
    private boolean _forceLoadBackground = true;
    private boolean _loadedBackground = false;

    private final Runnable requestLayoutRunnable = new Runnable()
    {

        @Override
        public void run()
        {
            // Padding is applied before requestLayout so the next layout pass measures with the
            // new padding.
            applyPadding();
            requestLayout();
        }
    };
    private boolean _isSceneHighlightEnabled = false;
    private boolean _isPageOverlayEnabled = false;

    AnimationMultiple.AnimationMultipleListener _goToMarkerListener = new AnimationMultiple.AnimationMultipleListener()
    {
        @Override
        public void onAnimationMultipleStopped(Object source)
        {
            // A stopped animation also reactivates the event well, so input is never left blocked
            // after an interrupted marker animation.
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
            // The limit is reapplied after bounds and scroll limit are updated, so the final
            // position is clamped against the restored values.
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
     * The navigation manager comes from the class name in the launching Intent's extras when
     * present; in every other case, including a non-Activity context, no extras or a missing name,
     * the GuidedNavigationManager is used.
     */
    public LayoutContainer(Context context)
    {
        super(context);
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

        if (_navigationManager == null)
        {
            _navigationManager = NavigationManagerFactory.getInstance().getNavigationManager(GuidedNavigationManager.class.getName());
        }

        // FrameLayout skips onDraw by default; turning this off lets the container draw its
        // padding, cache and highlights.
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

        // _bounds is still an empty rect here, so the initial layout params have zero size and
        // origin until bounds are set later.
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
        // The highlight colour has alpha 0, so _alphaHighlight starts at 0.
        _highlightPaint.setColor(Color.parseColor("#006666FA"));
        _alphaHighlight = _highlightPaint.getAlpha();
        _paddingPaint = new Paint();
        _paddingPaint.setColor(_paddingPaintColor);
        _relativeHighlightRects = new ArrayList<Constants.Rect>();

        // The thumbnail view is added first so it sits beneath every child added after it.
        addView(_backGroundThumbView);

        _screenSize = DeviceUtils.getDisplaySize(getContext());
        _displayMask = ReaderEngineSettings.MASK_ENABLED;
        // The mask is created and subscribed to navigation animations only when enabled in the
        // reader settings; otherwise _navigationMask stays null.
        if (_animationsManager != null && _displayMask)
        {
            _navigationMask = new RectMask(this);
            _animationsManager.addNavigationAnimationListener(_navigationMask);
        }

        // The cache paint takes _paddingPaintColor, so it must be built after that colour is set.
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

}

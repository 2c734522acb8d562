/*
 * Hosts the document reader: a horizontal pager of articles, each article holding its own page
 * pager of layout containers, wrapped in a shared event well that sees touches before the pager.
 * Navigation requests for articles, pages, pages inside spreads, scenes, anchors and locations
 * pick a pager animation, an animation frame drawn between the old and new page, or a fade.
 * Requests that the target page cannot serve yet are stored in maps keyed by article and page,
 * then replayed from the container callbacks (isAtIndex, LE preloading, LE starting, LE created).
 * The view also reports visible page positions to listeners, drives the end-of-reading panel on
 * the last screen, manages orientation locks and fullscreen bitmap flights, and releases many
 * shared singletons on release.
 */
package com.ralvavan.dp.reader.engine;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.MailTo;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.ralvavan.dp.reader.R;
import com.ralvavan.dp.reader.ReaderActivity;
import com.ralvavan.dp.reader.engine.clipping.ClippingToolActivity;
import com.ralvavan.dp.reader.engine.endofreading.EndOfReadingViewInterface;
import com.ralvavan.dp.reader.engine.endofreading.EndOfReadingViewListener;
import com.ralvavan.dp.reader.engine.navigation.GuidedReadingEndOfAnimationListener;
import com.ralvavan.dp.reader.engine.navigation.ILayoutPager;
import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.engine.navigation.LayoutContainerAnimManager;
import com.ralvavan.dp.reader.engine.navigation.LayoutPagerPage;
import com.ralvavan.dp.reader.engine.navigation.OnPageVisibleListener;
import com.ralvavan.dp.reader.engine.navigation.OnPagerChangeListener;
import com.ralvavan.dp.reader.engine.navigation.Pager;
import com.ralvavan.dp.reader.engine.navigation.PagerType;
import com.ralvavan.dp.reader.engine.navigation.SnapDirectionType;
import com.ralvavan.dp.reader.engine.navigation.SubLayoutContainer;
import com.ralvavan.dp.reader.engine.navigation.overlay.ILayoutPagerPageOverlayFactory;
import com.ralvavan.dp.reader.engine.search.ZaveIndex;
import com.ralvavan.dp.reader.gallery.GalleryControler;
import com.ralvavan.dp.reader.layoutelements.FullscreenLEActivity;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.LayoutElementFactory;
import com.ralvavan.dp.reader.layoutelements.LayoutElementMedia;
import com.ralvavan.dp.reader.layoutelements.image.LEImage;
import com.ralvavan.dp.reader.layoutelements.image.tile.TileLoader;
import com.ralvavan.dp.reader.layoutelements.map.MapCameraPosition;
import com.ralvavan.dp.reader.layoutelements.pdf.LEBackgroundPDF;
import com.ralvavan.dp.reader.layoutelements.pdf.tile.DocumentPage;
import com.ralvavan.dp.reader.layoutelements.popup.LEPopupContainer;
import com.ralvavan.dp.reader.layoutelements.slice.LESlice;
import com.ralvavan.dp.reader.layoutelements.sublayout.LESubLayout;
import com.ralvavan.dp.reader.layoutelements.visitor.LESubLayoutVisitor;
import com.ralvavan.dp.reader.layoutelements.visitor.LayoutElementMediaVisitor;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Anchor;
import com.ralvavan.dp.reader.model.Article;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.LayoutDescription;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.ReadingMotion;
import com.ralvavan.dp.reader.model.Spread;
import com.ralvavan.dp.reader.model.SpreadHelper;
import com.ralvavan.dp.reader.model.actions.AveActionChangeContentIndex;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.actions.AveActionGoToMarker;
import com.ralvavan.dp.reader.model.actions.AveActionGoToWeb;
import com.ralvavan.dp.reader.model.actions.AveActionMapGoToLocation;
import com.ralvavan.dp.reader.model.actions.AveActionMediaGoTo;
import com.ralvavan.dp.reader.model.actions.AveActionShowPopup;
import com.ralvavan.dp.reader.model.events.reader.PageChangedEvent;
import com.ralvavan.dp.reader.model.gui.SideToolbarDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEImageCollectionDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEVideoDescription;
import com.ralvavan.dp.reader.model.layoutelements.map.LEMapDescription;
import com.ralvavan.dp.reader.model.layoutelements.states.LayoutElementState;
import com.ralvavan.dp.reader.model.locations.AnchorLocation;
import com.ralvavan.dp.reader.model.locations.ElementLocation;
import com.ralvavan.dp.reader.model.locations.InternalPagePositionLocation;
import com.ralvavan.dp.reader.model.locations.PagePositionLocation;
import com.ralvavan.dp.reader.model.locations.ReaderLocation;
import com.ralvavan.dp.reader.model.locations.SceneLocation;
import com.ralvavan.dp.reader.persistance.Persistor;
import com.ralvavan.dp.reader.persistance.ReaderPDFPersistance;
import com.ralvavan.dp.reader.persistance.ReaderPersistance;
import com.ralvavan.dp.reader.readingmotion.INavigationManager;
import com.ralvavan.dp.reader.readingmotion.ReadingMotionDetectEvent;
import com.ralvavan.dp.reader.readingmotion.navigator.INavigator;
import com.ralvavan.dp.reader.services.rendering.RenderPreviewsEngine;
import com.ralvavan.dp.reader.widget.pager.PagerAnimationFrame;
import com.ralvavan.dp.reader.widget.pager.PagerLayout;
import com.ralvavan.dp.reader.widget.pager.adapter.PagerAdapterArticle;
import com.ralvavan.dp.reader.widget.pager.eventwell.EffectDecorator;
import com.ralvavan.events.DispatchEvent;
import com.ralvavan.events.DispatchListenersManager;
import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.utils.AnimationMultiple;
import com.ralvavan.utils.DeviceUtils;
import com.ralvavan.utils.DialogUtils;
import com.ralvavan.utils.SafeHandler;
import com.ralvavan.utils.ServiceLocator;
import com.ralvavan.utils.cache.BitmapCache;
import com.ralvavan.utils.cache.ReusedBitmapCache;
import com.ralvavan.utils.square.BusProviderInterface;
import com.ralvavan.utils.wrapper.AFMultiOSWrapper;
import com.github.garlatro.dwiinaar.bitmapmanager.BitmapBin;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Receives pager, layout container, orientation, fullscreen, bitmap translation and page-visible
 * callbacks; the constructor registers it with DispatchListenersManager for six of these listener
 * types. Navigation state lives in flags and pending maps, so a goTo call often completes in a
 * later callback rather than immediately.
 */
@SuppressLint("ViewConstructor")
public class ReaderView extends ReaderViewAbs implements LESlice.BitmapTranslationListener, PagerLayout.OnScreenSwitchListener,
        LayoutContainer.OnLoadingListener, LayoutContainer.OnAnimationEndedListener, OrientationLockListener, DialogUtils.SimpleQuestionListener, PropertyChangeListener,
        FullscreenLEActivity.FullscreenLEActivityRequestListener, OnPageVisibleListener.Consolidator {

    static {
        // LOW_PERF is decided once per class load from whether the build model string contains a
        // fixed device model substring; every reader instance shares the result.
        ReaderEngineConstants.LOW_PERF = Build.MODEL.contains("arc 7HD");
    }

    /**
     * Variables de comportement / opérationnelles
     */
    private final Activity _context;

    /**
     * Handler obtained from SafeHandler, used for the fade-out timeout, the delayed scene jump
     * after a page turn and the animation frame clean-up posts.
     */
    private final Handler _handler;

    /**
     * Handles every AVE action raised by attached layout elements, and also runs the actions
     * rebuilt from child activity results.
     */
    private final AveActionController _aveActionController;
    /**
     * Set as the multiple-animation listener on the current container's animation manager right
     * before move or zoom animations start.
     */
    private ReaderViewAnimationMultipleListener _animationMultipleListener;

    /**
     * Top-level pager whose pages are articles; each article exposes its own page pager through
     * getLayoutPager. Almost every query here (current article, current page, layout containers)
     * goes through it.
     */
    private Pager _pagerForArticles;

    private final ReaderGlobalListener _readerGlobalListeners;

    /**
     * False until the first isAtIndex; while false, goTo methods force withAnimation off because
     * no displayed page exists to animate from.
     */
    private boolean _isReaderInitialized;
    /**
     * Last popup shown by showPopup, kept so a type 0 popup is not reopened while showing and so
     * it can be dismissed on page switch or configuration change.
     */
    private LEPopupContainer _lePopup;

    /**
     * Set by overideLockCurrentOrientation; while true, lockCurrentOrientation and
     * unlockCurrentOrientation do nothing, so only onOrientationUnlocked or the clean-up in
     * animateBitmap releases a forced orientation.
     */
    private boolean _isLocked;

    /**
     * Navigation Manager
     */
    private INavigationManager _navigationManager;

    /**
     * Map contenant les action à faire lors du load d'une page.
     * la clef est un point constitué de l'index de l'article (X) et de l'index de la page (Y)
     */
    private final Map<Point, AveActionGoToMarker> _pagePendingAveActions;

    /**
     * Set when goToAnchor navigates towards a container that is already LE-loaded, marking the
     * marker launch as deferred; cleared when the displayed container finishes LE preloading or
     * starting.
     */
    private boolean _launchMarkerInIsAtIndex;

    /**
     * Scene ids waiting for their article, keyed by article index; a later request for the same
     * article replaces the earlier one. Consumed by launchGoToSceneAfterIsAtIndex and by the
     * runnable posted from _pageListener.
     */
    private final Map<Integer, String> _goToSceneIdPending;
    /**
     * Raised with each queued scene; onFinishedLEPreloading checks it, or the map itself, to run
     * launchGoToSceneAfterIsAtIndex and then clears it.
     */
    private boolean _goToSceneCalled;
    /**
     * Animation flag of the last goToScene call; when false and the device is in landscape, a
     * loaded page is not zoomed onto the scene by the navigation manager.
     */
    private boolean _goToSceneWithScaleAnimation;

    /**
     * Restores and saves the reader settings; used only while isReaderPeristanceEnabled returns
     * true.
     */
    private final ReaderPDFPersistance _readerSettingsPersistor;
    private PagerAdapterArticle _readerAdapter;
    /**
     * Animation flag replayed by launchGoToPageInSpreadAfterIsAtIndex for the queued spread page;
     * every queuing path shown sets it to false.
     */
    private boolean _isGoToPageInSpreadWithAnimation;
    /**
     * Raised whenever an entry is put into _goToPageInSpreadPending; onFinishedLECreated clears it
     * after replaying that entry.
     */
    private boolean _goToPageInSpreadCalled;
    /**
     * Queued spread pages keyed by (article index, page index inside the spread); values are
     * completion listeners and are null on every path in this view. Lookups match on the article
     * index only.
     */
    private final Map<Point, AnimationMultiple.AnimationMultipleListener> _goToPageInSpreadPending;
    /**
     * Page-load listeners keyed by (article index, page index); keyed lists are removed once
     * fired, while the (-1, -1) list holds listeners fired on every current page load until
     * removed.
     */
    private final Map<Point, List<OnPageLoadListener>> _onPageLoadListener;
    /**
     * Shared EventWellLayout instance that wraps the article pager and receives touches before it;
     * navigation deactivates it and page loads or animation ends reactivate it.
     */
    private EventWellLayout _eventWellLayout;
    /**
     * Animation frame view added over the pager during long jumps; the pager switches page behind
     * it once its animation starts.
     */
    private PagerAnimationFrame _animFrame;
    /**
     * Listener of the animation frame in flight; while non-null and not ended,
     * onFinishedLEPreloading defers performOnPageLoad until the frame ends.
     */
    private AnimFrameListener _animFrameListener;
    /**
     * Slide animations for the end-of-reading panel, loaded by updateEndOfReadingUI and null until
     * the panel has been measured.
     */
    private Animation _endOfReadingFadeInAnimation, _endOfReadingFadeOutAnimation;

    /**
     * _endOfReadingViewPositionInitial is the negative x at which the end-of-reading panel is
     * hidden, 0 being fully shown; _currentIndexPageToGo holds the article index whose pending
     * scene _pageListener runs; _alphaEndOfReadingViewBackground is the alpha of the panel
     * background colour and the highest alpha the container background reaches while dragging.
     */
    private int _endOfReadingViewPositionInitial, _currentIndexPageToGo, _alphaEndOfReadingViewBackground;

    // Registers the global media listeners on each media layout element
    private final LayoutElementMediaVisitor _leMediaVisitor = new LayoutElementMediaVisitor() {
        @Override
        public void visit(LayoutElementMedia<?> media) {
            // The global listener lists are read at visit time, so elements preloaded later also
            // receive listeners added after this reader was built.
            for (LayoutElementMedia.MediaEventListener listener : ReaderView.this._readerGlobalListeners.getMediaListeners()) {
                media.addMediaEventListener(listener);
            }
        }
    };

    // Registers the global sublayout listeners on each sublayout element
    private final LESubLayoutVisitor _leSubLayoutVisitor = new LESubLayoutVisitor() {
        @Override
        public void visit(LESubLayout subLayout) {
            for (LESubLayout.SubLayoutEventListener listener : ReaderView.this._readerGlobalListeners.getSubLayoutListeners()) {
                subLayout.addSubLayoutListener(listener);
            }
        }
    };

    /**
     * Fallback for fadeOutReaderView: posted 3000 ms after a fade-out starts and cancelled by
     * fadeInReaderView, so the reader becomes visible again even if no page load fades it back in.
     */
    private final Runnable _fadeOutTimeOutRunnable = new Runnable() {
        @Override
        public void run() {
            fadeInReaderView();
        }
    };

    /**
     * 200 ms alpha animations applied to the whole reader, used only when the document enables
     * fade transitions.
     */
    private AlphaAnimation _fadeInAnimation, _fadeOutAnimation;

    /**
     * Position resolved by the document from _currentProbableLocation in
     * computeCurrentProbableLocation; null until the first computation, and cloned before being
     * handed out or dispatched.
     */
    private PagePositionLocation _currentPagePositionLocation;

    /**
     * Section, spread and page numbers of the displayed page; setReaderId fills in the reader id,
     * and getCurrentPage reads its page number for portrait PDF.
     */
    private InternalPagePositionLocation _currentProbableLocation = new InternalPagePositionLocation(null, 0, 0, 0);
    /**
     * Copy of the last list sent to OnPageVisibleListener; an equal list is not sent again.
     */
    private List<PagePositionLocation> _lastDispatchedVisibleLoction = null;

    /**
     * Stays true until updateEndOfReadingUI has computed positions from a measured panel;
     * onMeasure and onLayout retry the set-up while it is true.
     */
    private boolean _needToUpdateEndOfReadingView = true;
    /**
     * Set when a fling opens or closes the end-of-reading panel so onHorizontalScrollFinished does
     * not snap it a second time; any drag of the panel resets it.
     */
    private boolean _endOfReadingViewFlinged = false;
    private ViewGroup _endOfReadingViewContainer;
    private EndOfReadingViewInterface _endOfReadingView;

    /**
     * True from onConfigurationChanged until the next onFinishedLECreated; dispatchOnPageVisible
     * drops every dispatch meanwhile, so positions computed during the relayout are not reported.
     */
    private boolean _configurationChanging = false;

    /**
     * Dialog tag whose answer or cancellation finishes the activity in dialogResponse and
     * dialogCancelled.
     */
    public final static String ACTION_DIALOG_ERROR = "ActionDialogError";

    /**
     * Builds the reader for one document, and the order matters: the shared bitmap cache is
     * released before this document's disk cache is set up, settings are restored before this view
     * listens to them (propertyChange saves on every change), dispatch listeners are registered
     * before the UI exists, and the document orientation is applied before buildUI. The context is
     * cast to Activity, so it must be one.
     */
    public ReaderView(Context context, AVEDocument document) {
        super(context, document);
        if (ReaderEngineConstants.DEBUG_MODE) {
            Log.d("ReaderView", "Starting with document " + document.getDocumentPath());
        }
        BitmapCache.releaseInstance();
        this._context = (Activity) getContext();
        this._handler = SafeHandler.getInstance().createHandler();
        this._aveActionController = new AveActionController(this);
        this._animationMultipleListener = new ReaderViewAnimationMultipleListener(this._context, this);
        this._readerGlobalListeners = new ReaderGlobalListener();
        this._isReaderInitialized = false;
        this._lePopup = null;
        this._isLocked = false;
        this._pagePendingAveActions = new HashMap<>();
        this._goToSceneIdPending = new HashMap<>();
        this._goToPageInSpreadPending = new HashMap<>();
        this._onPageLoadListener = new HashMap<>();

        buildDiskCache();

        this._readerSettingsPersistor = ReaderPDFPersistance.getInstance(context);
        // Persistence is tied to menu bar item 2 being present; the same check guards saving in
        // propertyChange.
        if (isReaderPeristanceEnabled()) {
            this._readerSettingsPersistor.restore(this._document.getReaderSettings());
            this._document.getReaderSettings().addPropertyChangeListener(this);
        }

        // The dispatch manager is global, so after these six registrations any container or layout
        // element can reach this view through it.
        DispatchListenersManager.getInstance().addListener(LayoutContainer.OnLoadingListener.class, this);
        DispatchListenersManager.getInstance().addListener(LayoutContainer.OnAnimationEndedListener.class, this);
        DispatchListenersManager.getInstance().addListener(OrientationLockListener.class, this);
        DispatchListenersManager.getInstance().addListener(FullscreenLEActivity.FullscreenLEActivityRequestListener.class, this);
        DispatchListenersManager.getInstance().addListener(LESlice.BitmapTranslationListener.class, this);
        DispatchListenersManager.getInstance().addListener(OnPageVisibleListener.Consolidator.class, this);

        // Creates the gallery controller singleton for this document's gallery; the returned
        // instance is not kept here.
        GalleryControler.getInstance(this._context, this._document.getGallery());

        // previews are rendered for large screens or when some of them are missing
        Point displaySize = DeviceUtils.getDisplaySize(getContext());
        int maxSide = Math.max(displaySize.x, displaySize.y);
        // Example: a 1920×1080 display gives maxSide 1920 > 1280, so previews render even when all
        // exist; on a 1280×800 display they render only if some are missing. isSkipPreviews
        // disables both cases.
        if (!this._document.getReaderSettings().isSkipPreviews() && (maxSide > 1280 || !document.hasAllPreviews(getContext()))) {
            RenderPreviewsEngine.getInstance().render(context, document);
        }

        ReaderViewUtils.applyOrientation(this._context, this._document);
        buildUI();
        buildAnimation();
    }

    /**
     * Static: the factory applies to every LayoutPagerPage, not only to this reader's pages.
     */
    public static void setProgressBarFactory(ILayoutPagerPageOverlayFactory factory) {
        LayoutPagerPage.setOverlayFactory(factory);
    }

    /**
     * Animation frames are off by default; while off, long jumps switch directly, fading where
     * fade transitions are enabled.
     */
    public void activateAnimationFrame(boolean activate) {
        this._animFrameEnabled = activate;
    }

    /**
     * Settings persistence is on only when the document's menu bar contains item 2.
     */
    public boolean isReaderPeristanceEnabled() {
        return this._document.getMenuBar().containsItem(2);
    }

    /**
     * With fade transitions the reader starts invisible and appears when the first displayed page
     * reaches onFinishedLEPreloading, which calls fadeInReaderView. Swipe uses the document's
     * article navigation only when swipe is enabled, else NONE; right-to-left documents invert
     * reading and force snapping towards the end direction.
     */
    protected void buildUI() {

        if (this._document.hasFadeTransitionEnable())
            setVisibility(View.INVISIBLE);

        this._readerAdapter = new PagerAdapterArticle(this._document);
        this._readerAdapter.setPagerChangeListener(this);
        this._readerAdapter.setScreenSwitchListener(this);

        this._pagerForArticles = new Pager(this._context, this._document.isSwipeEnabled() ? this._document.getArticleNavigation() : AVEDocument.NavigationModeType.NONE);
        this._pagerForArticles.addOnPagerChangeListener(this);
        this._pagerForArticles.addOnScreenSwitchListener(this);

        if (this._document.isSwipeEnabled()) {
            this._pagerForArticles.addEffect(EffectDecorator.EffectType.ELLASTIC);
        }

        this._pagerForArticles.setPagerType(PagerType.PagerArticle);
        this._pagerForArticles.setForceClearEventWell(true);
        this._pagerForArticles.setOrientation(PagerLayout.HORIZONTAL);
        if (this._document.getPagingMode() == AVEDocument.PAGING_MODE_LINEAR) {
            this._pagerForArticles.showScrollBars(false);
        }

        if (!this._document.isRightToLeftMode()) {
            this._pagerForArticles.setInversedReading(false);
        } else {
            this._pagerForArticles.setInversedReading(true);
            this._pagerForArticles.setForceSnapEndDirection(true);
        }

        this._pagerForArticles.setMarginViews(Pixels.convertPixelsToDips(12));
        this._pagerForArticles.setAdapter(this._readerAdapter, false);

        // EventWellLayout is a shared instance that may still sit in a previous reader, so it is
        // detached first; adding a view that already has a parent throws.
        this._eventWellLayout = EventWellLayout.getInstance(this._context);

        if (this._eventWellLayout.getParent() != null) {
            ((ViewGroup) this._eventWellLayout.getParent()).removeView(this._eventWellLayout);
        }

        // permet au EventWell de remplir tout l'espace disponible
        this._eventWellLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // The pager's own event well is registered as the last receiver, so the other views of the
        // outer well get events before it.
        this._eventWellLayout.addViewLastToReceiveEvents(this._pagerForArticles.getPagerLayoutEventWell());
        this.addView(this._eventWellLayout); // ajout d'une ViewWell avant le layoutPager pour capturer les events en premier
        this._eventWellLayout.addView(this._pagerForArticles);
    }

    /**
     * Fade-in decelerates and fade-out accelerates; a fade-out and fade-in around a jump together
     * take about 400 ms plus the page load.
     */
    protected void buildAnimation() {
        // créé les animations de fade -> global document
        this._fadeInAnimation = new AlphaAnimation(0.f, 1.f);
        this._fadeInAnimation.setDuration(200);
        this._fadeInAnimation.setInterpolator(new DecelerateInterpolator());

        this._fadeOutAnimation = new AlphaAnimation(1.f, 0.f);
        this._fadeOutAnimation.setDuration(200);
        this._fadeOutAnimation.setInterpolator(new AccelerateInterpolator());
    }

    /**
     * Detaches the shared event well from this view and hands it to the caller, who must attach it
     * elsewhere if it is still needed.
     */
    public EventWellLayout removeEventWellLayout() {
        this.removeView(_eventWellLayout);
        return _eventWellLayout;
    }

    public INavigationManager getNavigationManager() {
        return this._navigationManager;
    }

    public void setNavigationManager(INavigationManager gestionManager) {
        this._navigationManager = gestionManager;
    }

    public AveActionController getAveActionController() {
        return this._aveActionController;
    }

    /**
     * Null when no navigation manager has been set.
     */
    public INavigator getReadingMotionNavigator() {
        if (this._navigationManager != null) {
            return this._navigationManager.getNavigator();
        }
        return null;
    }

    public ReaderGlobalListener getGlobalListener() {
        return this._readerGlobalListeners;
    }

    public String getReaderId() {
        return this._readerId;
    }

    /**
     * Also stamps the id on the probable location, so positions built from it carry this reader
     * id.
     */
    public void setReaderId(String readerId) {
        this._readerId = readerId;
        this._currentProbableLocation.setReaderId(_readerId);

    }

    private String _readerId;

    /**
     * Answer from dialogs shown with this view as listener: the error tag finishes the activity
     * whatever the answer; an AveActionGoToWeb tag opens the link externally only on a positive
     * answer; other tags are ignored.
     */
    @Override
    public void dialogResponse(boolean answer, Object tag) {
        if (tag.equals(ACTION_DIALOG_ERROR)) {
            this._context.finish();
        } else {
            if (tag instanceof AveActionGoToWeb) {
                if (answer) {
                    this.goToWebExternal((AveActionGoToWeb) tag);
                }
            }
        }
    }

    /**
     * Cancelling the error dialog also closes the activity; cancelling a web confirmation does
     * nothing.
     */
    @Override
    public void dialogCancelled(Object tag) {
        if (tag.equals(ACTION_DIALOG_ERROR)) {
            this._context.finish();
        }
    }

    /**
     * Callback run when the displayed page finishes preloading; performOnPageLoad decides which
     * registered listeners fire.
     */
    public interface OnPageLoadListener {
        void currentPageLoaded(LayoutContainer layoutContainer, int indexArticle);
    }

    /*
     * navigation dans les pages
     */

    /**
     * On appelle le {@link #goToPageInArticle(int, int)} avec l'article en cours moins 1.
     */
    public void goToPreviousArticle() {
        // Page -1 carries no page index, which goToPageInArticle turns into internalGoToArticle;
        // an index before the first article fails its range check and nothing happens.
        goToPageInArticle(this.getCurrentArticleIndex() - 1, -1);
    }

    /**
     * On appelle le {@link #goToPageInArticle(int, int)} avec l'article en cours plus 1.
     */
    public void goToNextArticle() {
        goToPageInArticle(this.getCurrentArticleIndex() + 1, -1);
    }

    /**
     * <p>
     * Permet d'aller à la prochaine page, en tenant compte des Spread. <br/>
     * Hors paysage, un document PDF avance page par page à l'intérieur du Spread.
     * </p>
     */
    public void goToNextPage() {
        // Outside landscape a PDF spread is shown one page at a time, so the index inside the
        // spread moves first. Example, left-to-right, 2-page spread on page 1: the index becomes
        // 2, which is >= 2, so the next article opens; on page 0 it becomes 1 and
        // goToPageInSpreadInArticle stays in the article. In right-to-left mode the index
        // decreases and leaves the spread below 0.
        if (this.getAveDocument().getDocumentType() == Constants.AVEDocumentType.AVEDocumentTypePdf) {
            boolean shouldForceNavigation = getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;

            if (shouldForceNavigation) {
                boolean isRightToLeftMode = _document.isRightToLeftMode();
                int currentSpreadIndex = 0;
                final LayoutContainer layoutContainer = this.getCurrentLayoutContainer();
                if (layoutContainer != null) {
                    currentSpreadIndex = layoutContainer.getCurrentPageIndexInSpread();
                    currentSpreadIndex = _document.isRightToLeftMode() ? currentSpreadIndex - 1 : currentSpreadIndex + 1;
                }
                Page currentPage = this.getCurrentLayoutContainer().getPageModel();

                Spread spread = currentPage instanceof Spread ? (Spread) currentPage : null;
                if (spread != null) {
                    if ((!isRightToLeftMode && currentSpreadIndex >= spread.getNumberOfPages())
                            || (isRightToLeftMode && currentSpreadIndex < 0)) {
                        this.goToNextArticle();
                    } else {
                        this.goToPageInSpreadInArticle(this.getCurrentArticleIndex(), this.getCurrentPageIndex(), currentSpreadIndex, null, true);
                    }
                } else {
                    this.goToNextArticle();
                }
            } else {
                // In landscape the whole spread is visible, so the next page is the next article.
                this.goToNextArticle();
            }
        } else {
            // Non-PDF documents step through the page pager of the current article.
            this.goToPageInArticle(this.getCurrentArticleIndex(), this.getCurrentPageIndex() + 1);
        }

    }

    /**
     * <p>
     * Permet d'aller à la page précédente, en tenant compte des Spread. <br/>
     * Hors paysage, un document PDF recule page par page à l'intérieur du Spread.
     * </p>
     */
    public void goToPreviousPage() {
        // Mirror of goToNextPage: left-to-right, page 0 of a spread gives -1 and opens the
        // previous article; right-to-left, the index grows and reaching getNumberOfPages opens the
        // previous article.
        if (this.getAveDocument().getDocumentType() == Constants.AVEDocumentType.AVEDocumentTypePdf) {
            boolean shouldForceNavigation = getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;

            if (shouldForceNavigation) {
                boolean isRightToLeftMode = _document.isRightToLeftMode();
                int currentSpreadIndex = 0;
                final LayoutContainer layoutContainer = this.getCurrentLayoutContainer();
                if (layoutContainer != null) {
                    currentSpreadIndex = layoutContainer.getCurrentPageIndexInSpread();
                    currentSpreadIndex = _document.isRightToLeftMode() ? currentSpreadIndex + 1 : currentSpreadIndex - 1;
                }
                Page currentPage = this.getCurrentLayoutContainer().getPageModel();

                Spread spread = currentPage instanceof Spread ? (Spread) currentPage : null;
                if (spread != null) {
                    if ((isRightToLeftMode && currentSpreadIndex >= spread.getNumberOfPages())
                            || (!isRightToLeftMode && currentSpreadIndex < 0)) {
                        goToPreviousArticle();
                    } else {
                        this.goToPageInSpreadInArticle(this.getCurrentArticleIndex(), this.getCurrentPageIndex(), currentSpreadIndex, null, true);
                    }
                } else {
                    this.goToPreviousArticle();
                }
            } else {
                this.goToPreviousArticle();
            }
        } else {
            this.goToPageInArticle(this.getCurrentArticleIndex(), this.getCurrentPageIndex() - 1);
        }

    }

    /**
     * Animated by default; the three-argument overload decides whether the jump is short enough to
     * animate in the pager.
     */
    @Override
    public void goToPageInArticle(int indexArticle, int indexPage) {
        goToPageInArticle(indexArticle, indexPage, true);
    }

    /**
     * Chooses how to reach (article, page), page -1 meaning the article without a page index; an
     * article outside the document range is silently dropped. Long jumps while the activity runs
     * use the animation frame when enabled, otherwise switch without animation; short jumps, and
     * any jump while paused, use pager animations. Before the first isAtIndex everything runs
     * unanimated.
     */
    public void goToPageInArticle(final int indexArticle, final int indexPage, boolean withAnimation) {

        // animation on article
        if (indexArticle >= 0 && indexArticle < this._document.getArticles().size()) {
            final boolean wasInitialized = this._isReaderInitialized;


            if (!wasInitialized) {
                withAnimation = false;
            }

            int currentArticleIndex = this.getCurrentArticleIndex();
            int currentPageIndex = this.getCurrentPageIndex();

            final ILayoutPager layoutPager = this._pagerForArticles.getLayoutPager(indexArticle);
            final Pager pagerForPages = layoutPager != null ? layoutPager.getPager() : null;
            // Target page is the page already shown by the target article's page pager when that
            // pager exists, otherwise the requested page.
            final int destinationIndexPage = pagerForPages != null ? pagerForPages.getCurrentPage() : indexPage;


            // saut court avec animation : on reste dans le même article ou on change d'un seul article
            final boolean isShortJump = withAnimation
                    && ((indexArticle == currentArticleIndex && Math.abs(currentPageIndex - destinationIndexPage) < 2) //si on jump de moins de 2 cases depuis le même article
                    || (indexPage == destinationIndexPage && Math.abs(currentArticleIndex - indexArticle) < 2)); //si on jump de moins de 2 articles sur la même page


            // Short jump example: from article 3 page 2, a request (4, -1) with no page pager for
            // article 4 gives destinationIndexPage -1, equal to indexPage, and an article gap of
            // 1, so the pager animates; if article 4 is paged and shows page 0, -1 differs from 0
            // and the jump counts as long.
            if (!isShortJump) {
                if (!this._activityPaused) {
                    // inject the animation frame in between current page and new page
                    if (wasInitialized) {
                        if (_animFrameEnabled) {
                            if (getCurrentLayoutContainer() != null) {
                                this._animFrame = new PagerAnimationFrame(getContext(), getAveDocument(), currentArticleIndex,
                                        currentPageIndex, getCurrentLayoutContainer().getCurrentPageIndexInSpread(), indexArticle,
                                        indexPage, -1);
                                // The frame sits over the pager; the switch below runs in
                                // onAnimationStart, so the new page loads behind the frame.
                                addView(this._animFrame);
                                this._animFrameListener = new AnimFrameListener(this._animFrame) {

                                    @Override
                                    public void onAnimationStart(Animation animation) {
                                        super.onAnimationStart(animation);
                                        if (_pagerForArticles != null) {
                                            // The article pager moves first; the internal call
                                            // then repeats the request without animation, which
                                            // fires the go-to listeners when the target is already
                                            // current.
                                            _pagerForArticles.goToPageInArticle(indexArticle, indexPage);
                                            if (indexPage != -1) {
                                                internalGoToPageInArticle(indexArticle, indexPage, false);
                                            } else {
                                                internalGoToArticle(indexArticle, false);
                                            }
                                        }
                                    }
                                };
                                this._animFrame.setAnimationListener(this._animFrameListener);
                            }
                        } else {
                            // animation disabled
                            if (indexPage != -1) {
                                internalGoToPageInArticle(indexArticle, indexPage, false);
                            } else {
                                internalGoToArticle(indexArticle, false);
                            }
                        }
                    } else {
                        // Before initialization no page is displayed, so the target is reached
                        // directly without animation.
                        if (indexPage != -1) {
                            internalGoToPageInArticle(indexArticle, indexPage, false);
                        } else {
                            // On va sans animation sur le nouvelle article.
                            internalGoToArticle(indexArticle, false);
                        }
                    }
                } else {
                    // Si on est sur le même article, on simule un goToPageInCurrentArticle.
                    if (indexArticle == currentArticleIndex) {
                        this.internalGoToPageInCurrentArticle(indexPage, true);
                    }
                    else {
                        // Si on ne connait pas l'index de page on assume qu'on veut la première
                        if (indexPage == 0) {
                            this.internalGoToArticle(indexArticle, true);
                        } else if (indexPage > 0) {
                            this.internalGoToPageInArticle(indexArticle, indexPage, false);
                        }
                        // Sinon on ne vas nulle part en animation.
                        else {
                            this.internalGoToArticle(indexArticle, true);
                        }
                    }
                }
            } else {
                if (indexArticle == currentArticleIndex) {
                    this.internalGoToPageInCurrentArticle(indexPage, true);
                } else {
                    // Si on ne connait pas l'index de page on assume qu'on veut la première
                    if (indexPage == 0) {
                        this.internalGoToArticle(indexArticle, true);
                    } else if (indexPage > 0) {
                        this.internalGoToPageInArticle(indexArticle, indexPage, false);
                    }
                    // Sinon on ne vas nulle part en animation.
                    else {
                        this.internalGoToArticle(indexArticle, true);
                    }
                }
            }


        }

    }

    /**
     * Navigates to the article, then asks the navigation manager to frame the scene with the given
     * reading motions at once, without waiting for the article to load.
     */
    public void goToSceneInArticle(String idScene, int indexArticle, List<ReadingMotion> listReadingMotion) {

        goToPageInArticle(indexArticle, -1);
        if (this._navigationManager != null) {
            this._navigationManager.goToScene(idScene, listReadingMotion);
        }
    }

    /**
     * When the scene's article is not displayed, or displayed but not yet LE-loaded, the scene id
     * is queued under the article index and replayed by launchGoToSceneAfterIsAtIndex from
     * onFinishedLEPreloading; otherwise the navigation manager frames it now with the spread's
     * reading motions.
     */
    public void goToSceneInArticle(String idScene, int indexArticle) {
        if (indexArticle != this._currentArticleIndex) {
            this._goToSceneCalled = true;
            this._goToSceneIdPending.put(indexArticle, idScene);
            goToPageInArticle(indexArticle, -1);
        } else {
            final LayoutContainer layoutContainer = this.getCurrentLayoutContainer();

            // si le le Page n'est pas chargé, on attend le isAtIndex pour charger les rm et l'animManager
            if (!layoutContainer.isLELoaded()) {
                this._goToSceneCalled = true;
                this._goToSceneIdPending.put(indexArticle, idScene);
            } else {
                // si la page est chargé, l'isAtIndex a deja été appelé,
                // on vas donc charger et accéder à l'AnimationManager directement
                Page currentPage = layoutContainer.getPageModel();
                if (this._navigationManager != null && currentPage instanceof Spread) {
                    Spread spread = ((Spread) currentPage);
                    this._navigationManager.goToScene(idScene, spread.getReadingMotions());
                }
            }
        }
    }


    /**
     * Permet de cadrer une scène.
     * @param idScene
     */
    public void goToScene(String idScene, boolean withAnimation, boolean withAnimationPageSwitch) {
        // Frames a scene: finds its spread, then the spread page that contains it, then either
        // switches article with the scene queued or, on the displayed and loaded article, zooms
        // directly. The direct zoom happens only when animated or outside landscape; a landscape
        // unanimated request on a loaded page does nothing more. An unknown scene id does nothing.
        Spread spread = this.getAveDocument().getScenes().get(idScene);
        if (spread!=null) {
            Constants.Rect sceneRect = new Constants.Rect();


            int i = 0;
            // On cherche la page du spread qui contient la scène, en coordonnées relatives au spread
            boolean find=false;
            // Page rectangles are fractions of the spread and each step shifts x by the previous
            // width. Example with two equal pages: step 1 tests x 0, width 0.5; step 2 tests x
            // 0.5, width 0.5. The loop stops after the first page whose rectangle intersects the
            // scene rectangle.
            while (i < spread.getPages().size() && !find) {
                Page page = spread.getPages().get(i);
                sceneRect.origin.x += sceneRect.size.width;
                sceneRect.size.height = page.getSize().height / spread.getSize().height;
                sceneRect.size.width = page.getSize().width / spread.getSize().width;

                if (sceneRect.isIntersect(this.getAveDocument().getSceneRect().get(idScene))) {
                    find=true;
                }
                i++;
            }

            // i was incremented after the match, so i - 1 is the matching page; without any match
            // it is the last page of the spread.
            int pageIndex = i - 1;

            this._goToSceneWithScaleAnimation=withAnimation;


            if (spread != null) {
                int indexArticle = spread.getArticleIndex();
                if (indexArticle != this._currentArticleIndex) {
                    this._goToSceneCalled = true;
                this._goToSceneIdPending.put(indexArticle, idScene);
                    // Page 0 of the article is opened with pageIndex inside its spread; the queued
                    // scene is replayed once the article loads.
                    this.goToPageInSpreadInArticle(indexArticle,0, pageIndex, null, withAnimationPageSwitch);
                } else {
                    final LayoutContainer layoutContainer = this.getCurrentLayoutContainer();

                    // si le le Page n'est pas chargé, on attend le isAtIndex pour charger les rm et l'animManager
                    if (!layoutContainer.isLELoaded()) {
                        this._goToSceneCalled = true;
                    this._goToSceneIdPending.put(indexArticle, idScene);
                    } else if(_goToSceneWithScaleAnimation ||  getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
                    // si la page est chargé, l'isAtIndex a deja été appelé,
                    // on vas donc charger et accéder à l'AnimationManager directement
                    final Page currentPage = layoutContainer.getPageModel();
                        if (this._navigationManager != null && currentPage instanceof Spread) {

                            this._navigationManager.goToScene(this.getAveDocument().getSceneRect().get(idScene));
                        }
                }

                }
            }
        }
    }

    /**
     * Peut aller  à de X à X articles
     * Ou de X à Y pages dans une article
     * Et de X à Y pages dans un spread.
     *
     * @param indexArticle
     * @param indexPage
     * @param indexPageInSpread
     * @param animationNotificationListener
     * @param withAnimation
     */
    public void goToPageInSpreadInArticle(final int indexArticle, final int indexPage, final int indexPageInSpread, final AnimationMultiple.AnimationMultipleListener animationNotificationListener, boolean withAnimation) {
        // Reaches a page inside a spread. The article page must be a Spread: a plain Page, a null
        // spread or one without pages falls back to goToPageInArticle. When no animation is wanted
        // and the pager has no current container yet, the spread page is queued under (article,
        // pageInSpread) and the article is opened; onFinishedLECreated replays the queued page.
        final boolean wasInitialized = this._isReaderInitialized;

        if (!wasInitialized) {
            withAnimation = false;
        }

        Spread spread = null;
        try {
            // getPage can return a plain Page; the failing cast is how a non-spread page is
            // detected.
            spread = (Spread) this._document.getArticles().get(indexArticle).getPage(getContext(), indexPage);
        } catch (ClassCastException e) {
            Log.d("ReaderView","goToPageInSpreadInArticle called on a Page instead of a spread.");
            goToPageInArticle(indexArticle,indexPage,withAnimation);
            return;
        }
        if (spread == null || spread.getPages() == null) {
            Log.d("ReaderView","goToPageInSpreadInArticle called on bad spread");
            goToPageInArticle(indexArticle,indexPage,withAnimation);
            return;
        }
        if (!withAnimation && (_pagerForArticles == null || _pagerForArticles.getCurrentLayoutPager() == null || this.getCurrentLayoutContainer() == null)) {
            Log.d("ReaderView", "goToPageInSpreadInArticle called while in wrong state (reader probably starting), queued spread anim");
            // on ajoute l'article en cours de chargement à la liste de ceux dont le chargement doit provoquer la transition
            _goToPageInSpreadCalled = true;
            _goToPageInSpreadPending.put(new Point(indexArticle, indexPageInSpread), null);
            this._isGoToPageInSpreadWithAnimation = false;
            goToPageInArticle(indexArticle, indexPage, false);
            return;
        }

        final int currentArticle = this.getCurrentArticleIndex();
        final int currentPage = this.getCurrentPageIndex();
        final int currentPageInSpread = this.getCurrentLayoutContainer().getCurrentPageIndexInSpread();
        final int currentNbPageInSpread = this.getCurrentLayoutContainer().getNumberOfPagesInSpread();


        final int nbPageInSpread = spread.getPages().size();

        // On verifie si c'est le prochain SPREAD que l'utilisateur va
        final boolean isNextPage = isNextPage(currentArticle, currentPageInSpread, currentNbPageInSpread, indexArticle, indexPageInSpread, nbPageInSpread);
        // isNextPage tells whether the target is the neighbouring spread page across an article
        // border; combined with portrait it allows a plain animated article switch.
        final boolean isPortrait = DeviceUtils.isInPortrait(getContext());

        this._isGoToPageInSpreadWithAnimation = withAnimation;


        // Without animation, or while paused, the four-argument overload does the work.
        if (!withAnimation || (this._activityPaused)) {
            this.goToPageInSpreadInArticle(indexArticle, indexPage, indexPageInSpread, animationNotificationListener);

        } else {

            // Branches: same article, other page → animated page pager; same article and page →
            // in-spread animation with the caller's listener; adjacent spread page in portrait, or
            // an article gap below 2 outside portrait → animated article switch; anything else →
            // animation frame, or a direct switch with the spread page queued.
            if (indexArticle == currentArticle && indexPage != currentPage) {
                this.internalGoToPageInCurrentArticle(indexPage, true);
            } else if (indexArticle == currentArticle && indexPage == currentPage) {
                this.internalGoToPageInSpread(indexPageInSpread, indexArticle, animationNotificationListener, true);
            } else if (isNextPage && isPortrait) {
                this.internalGoToArticle(indexArticle, true);
            } else if (!isPortrait && (Math.abs(indexArticle - currentArticle) < 2)) {
                this.internalGoToArticle(indexArticle, true);
            } else {
                if (this._animFrameEnabled) {
                    // inject the animation frame in between current page and new page
                    this._animFrame = new PagerAnimationFrame(getContext(), this.getAveDocument(), currentArticle,
                            currentPage, currentPageInSpread, indexArticle, indexPage, indexPageInSpread);
                    this.addView(this._animFrame);
                    this._animFrameListener = new AnimFrameListener(this._animFrame) {

                        @Override
                        public void onAnimationStart(Animation animation) {
                            super.onAnimationStart(animation);
                            if (_pagerForArticles != null) {
                                // load target page without animation
                                _goToPageInSpreadCalled = true;
                                // The spread page is queued without animation and replayed by
                                // onFinishedLECreated when the target article's elements are
                                // created.
                                _isGoToPageInSpreadWithAnimation = false;
                                _goToPageInSpreadPending.put(new Point(indexArticle, indexPageInSpread), null);
                                _pagerForArticles.goToPageInArticle(indexArticle, indexPage);
                            }
                        }

                    };
                    this._animFrame.setAnimationListener(this._animFrameListener);
                } else {
                    // animation disabled
                    _goToPageInSpreadCalled = true;
                    _goToPageInSpreadPending.put(new Point(indexArticle, indexPageInSpread), null);
                    _pagerForArticles.goToPageInArticle(indexArticle, indexPage);
                }
            }
        }
    }

    /**
     * True only for articles one apart; articleDif is current minus target, so isNext is true when
     * the target is the previous article. With Fit page display any neighbour counts. Example,
     * left-to-right: current article 5 on spread page 0, target article 4 with a 2-page spread and
     * page 1 → articleDif 1, isNext true, XOR gives true → 0 == 0 and 1 == 1 → true. Otherwise the
     * current page must be the last of its spread and the target page 0.
     */
    public boolean isNextPage(int currentArticle, int currentPageInSpread, int currentNbPageInSpread,int indexArticle, int indexPageInSpread, int nbPageInSpread) {
        int articleDif = currentArticle - indexArticle;
        if (Math.abs(articleDif) != 1) {
            return false;
        }
        boolean isNext = articleDif == 1;
        boolean isRight2Left = this._document.isRightToLeftMode();

        if (this._document.getReaderSettings().getPageDisplay() == Constants.PageDisplay.PageDisplayFit) {
            return true;
        }

        if (isNext ^ isRight2Left) {
            return currentPageInSpread == 0 && indexPageInSpread == nbPageInSpread - 1;
        } else {
            return currentPageInSpread == currentNbPageInSpread - 1 && indexPageInSpread == 0;
        }
    }

    /***
     * Permet d'aller sur une page précise en prenant en compte le Spread.
     *
     * @param indexArticle
     * @param indexPage
     * @param indexPageInSpread
     * @param animationNotificationListener
     */
    public void goToPageInSpreadInArticle(int indexArticle, int indexPage, int indexPageInSpread, AnimationMultiple.AnimationMultipleListener animationNotificationListener) {

        // Unanimated spread navigation: another article snaps to the page from the RIGHT when the
        // spread index is 1 and from the LEFT otherwise; the current article without a container
        // or not LE-loaded queues the spread page; a loaded current container goes straight to it.
        // Page -1 opens the article.
        final int currentArticleIndex = this.getCurrentArticleIndex();

        if (indexPage != -1) {

            if (indexArticle != this.getCurrentArticleIndex()) {
                this.internalGoToPageInArticle(indexArticle, indexPage, indexPageInSpread == 1 ? SnapDirectionType.RIGHT : SnapDirectionType.LEFT);
            } else if (indexArticle == this.getCurrentArticleIndex() && (this._pagerForArticles.getLayoutPager(currentArticleIndex).getLayoutContainer() == null || !_pagerForArticles.getLayoutPager(currentArticleIndex).getLayoutContainer().isLELoaded())) {
                // le layoutContainer n'est pas chargé, on attend le isAtIndex pour charger les rm et l'animManager
                this._goToPageInSpreadCalled = true;
                this._goToPageInSpreadPending.put(new Point(indexArticle, indexPageInSpread), null);
            } else {
                // le layoutContainer est deja chargé, on peut y accéder
                this.internalGoToPageInSpread(indexPageInSpread, currentArticleIndex, null, false);
            }
        } else {
            this.internalGoToArticle(indexArticle, false);
        }

    }

    /**
     * The second argument is an article index, and the request is dropped when that article is no
     * longer current, so replays from the pending map do nothing once the user has moved on. A
     * running guided navigation is stopped first and the page change runs from its end callback,
     * so the two animations never overlap.
     */
    private void internalGoToPageInSpread(int indexPageInSpread, int smoothedCurrentPage,
                                          final AnimationMultiple.AnimationMultipleListener animationNotificationListener, final boolean withAnimation) {
        if (smoothedCurrentPage != this.getCurrentArticleIndex()) {
            return;
        }
        final LayoutContainer layoutContainer = this._pagerForArticles.getLayoutPager(smoothedCurrentPage).getLayoutContainer();

        if (getNavigationManager() != null && getNavigationManager().isRunning()) {
            getNavigationManager().stop(true, new GuidedReadingEndOfAnimationListener() {

                @Override
                public void animationEnded() {
                    layoutContainer.goToPage(indexPageInSpread, animationNotificationListener, withAnimation);
                }
            });
        } else {
            layoutContainer.goToPage(indexPageInSpread, animationNotificationListener, withAnimation);
        }
    }

    /**
     * Permet d'aller sur une page précise.
     *
     * @param indexArticle
     * @param indexPage
     * @param withAnimation
     */
    private void internalGoToPageInArticle(final int indexArticle, final int indexPage, boolean withAnimation) {

        // currentPageIndex holds getCurrentArticleIndex and currentPage the page index. If the
        // target is already shown only the go-to listeners fire and the reader fades in. Otherwise
        // touches are disabled for the switch; unanimated switches fade out first and move the
        // pager once hidden, animated ones within one page or one article use the pager, and
        // longer ones the animation frame.
        final int currentPageIndex=this.getCurrentArticleIndex();
        final int currentPage= this.getCurrentPageIndex();

        // Si page demandé deja activement visible, alors
        if(currentPageIndex == indexArticle && currentPage == indexPage){
            final LayoutContainer layoutContainer = this._pagerForArticles.getLayoutPager(indexArticle).getLayoutContainer();
            this._readerGlobalListeners.performGoToPageInArticle(layoutContainer, indexArticle, indexPage);
            fadeInReaderView();
        }else {
            EventWellLayout.getInstance(this._context).desactivate();
            if (!withAnimation) {
                fadeOutReaderView(new Runnable() {
                    @Override
                    public void run() {
                        ReaderView.this._pagerForArticles.goToPageInArticle(indexArticle, indexPage);
                    }

                });
            } else {
                if ((currentPageIndex == indexArticle && Math.abs(currentPage - indexPage) < 2) ||
                        Math.abs(currentPageIndex - indexArticle) < 2) {
                    this._pagerForArticles.goToPageInArticle(indexArticle, indexPage);
            } else {
                if (this._animFrameEnabled) {
                    // inject the animation frame in between current page and new page
                    this._animFrame = new PagerAnimationFrame(getContext(), this.getAveDocument(), currentPageIndex,
                            currentPage, getCurrentLayoutContainer().getCurrentPageIndexInSpread(), indexArticle, indexPage, -1);
                    this.addView(this._animFrame);
                    this._animFrameListener = new AnimFrameListener(this._animFrame) {

                        @Override
                        public void onAnimationStart(Animation animation) {
                            super.onAnimationStart(animation);
                            if (_pagerForArticles!=null) {
                                _pagerForArticles.goToPageInArticle(indexArticle, indexPage);
                            }
                        }

                    };
                    this._animFrame.setAnimationListener(this._animFrameListener);
                } else {
                    // animation disabled
                    this._pagerForArticles.goToPageInArticle(indexArticle, indexPage);
                }
            }
        }
    }
    }


    /**
     * Snap-direction variant used by the unanimated spread path: same already-visible shortcut,
     * otherwise fade out and let the pager snap to the page from the given side.
     */
    private void internalGoToPageInArticle(final int indexArticle, final int indexPage, final SnapDirectionType directionType) {
        // Si page demandé deja activement visible, alors
        final int currentArticleIndex = this.getCurrentArticleIndex();
        final int currentPageIndex = this.getCurrentPageIndex();

        if (currentArticleIndex == indexArticle && currentPageIndex == indexPage) {
            final LayoutContainer layoutContainer = this._pagerForArticles.getLayoutPager(currentArticleIndex).getLayoutContainer();
            this._readerGlobalListeners.performGoToPageInArticle(layoutContainer, indexArticle, indexPage);
            fadeInReaderView();
        } else {
            EventWellLayout.getInstance(this._context).desactivate();
            fadeOutReaderView(new Runnable() {
                @Override
                public void run() {
                    ReaderView.this._pagerForArticles.goToPageInArticle(indexArticle, indexPage, directionType);
                }

            });
        }
    }

    /**
     * Permet d'aller sur un article précis.
     *
     * @param indexArticle
     * @param withAnimation
     */
    private void internalGoToArticle(final int indexArticle, boolean withAnimation) {


        // Already visible here means the target article with page 0 shown; then only listeners
        // fire. Otherwise touches are disabled and the article pager moves: after a fade when
        // unanimated, with a pager animation for gaps up to one article, or behind an animation
        // frame for longer jumps when frames are on and the activity runs.
        final int currentArticle = this.getCurrentArticleIndex();
        final int currentPageIndex = this.getCurrentPageIndex();

        if(this._pagerForArticles == null){
            return;
        }

        // Si page demandé deja activement visible, alors
        if (currentArticle == indexArticle && currentPageIndex == 0) {
            final ILayoutPager layoutPager = this._pagerForArticles.getLayoutPager(currentArticle);
            if(layoutPager != null){
                final LayoutContainer layoutContainer = layoutPager.getLayoutContainer();
                if(layoutContainer !=null){
                    this._readerGlobalListeners.performGoToPageInArticle(layoutContainer, indexArticle, 0);
                    fadeInReaderView();
                }
            }

        } else {
            EventWellLayout.getInstance(this._context).desactivate();
            if (!withAnimation) {

                fadeOutReaderView(new Runnable() {
                    @Override
                    public void run() {
                        ReaderView.this._pagerForArticles.goToArticle(indexArticle, false);
                    }

                });
            } else {

                // Si on est à au plus 1 article de l'article demandé
                if ((Math.abs(currentArticle - indexArticle) < 2)) {
                    this._pagerForArticles.goToArticle(indexArticle, true);
                } else {
                    if (this._animFrameEnabled && !this._activityPaused) {
                        // inject the animation frame in between current page and new page
                        this._animFrame = new PagerAnimationFrame(getContext(), this.getAveDocument(), currentArticle,
                                currentPageIndex, getCurrentLayoutContainer().getCurrentPageIndexInSpread(), indexArticle, 0, -1);
                        this.addView(this._animFrame);
                        this._animFrameListener = new AnimFrameListener(this._animFrame) {

                            @Override
                            public void onAnimationStart(Animation animation) {
                                super.onAnimationStart(animation);
                                if (_pagerForArticles != null) {
                                    _pagerForArticles.goToArticle(indexArticle, false);
                                }
                            }

                        };
                        this._animFrame.setAnimationListener(this._animFrameListener);
                    } else {
                        // animation disabled
                        this._pagerForArticles.goToArticle(indexArticle, false);
                    }
                }
            }
        }
    }

    /**
     * Page -1 carries no page, so nothing happens. Unanimated or paused: the already-visible case
     * fires listeners, otherwise the page pager jumps without animation and without fading.
     * Animated: one-page steps animate in the pager, longer ones go behind the animation frame
     * when enabled.
     */
    private void internalGoToPageInCurrentArticle(final int newPage, boolean withAnimation) {
        if (newPage == -1) {
            return;
        }

        final int currentArticle = this.getCurrentArticleIndex();
        final int currentPage = this.getCurrentPageIndex();

        if (!withAnimation || this._activityPaused) {
            if (currentPage == newPage) {
                final LayoutContainer layoutContainer = this._pagerForArticles.getLayoutPager(currentArticle).getLayoutContainer();
                this._readerGlobalListeners.performGoToPageInArticle(layoutContainer, currentArticle, newPage);
                fadeInReaderView();
            } else {
                EventWellLayout.getInstance(this._context).desactivate();
                this._pagerForArticles.goToPageInCurrentArticle(newPage, false);
            }
        } else {
            if (Math.abs(currentPage - newPage) < 2) {
                // the wellLayout is going to be desactivated during animation
                this._pagerForArticles.goToPageInCurrentArticle(newPage, true);
            } else {
                if (this._animFrameEnabled) {
                    // inject the animation frame in between current page and new page
                    this._animFrame = new PagerAnimationFrame(getContext(), this.getAveDocument(), currentArticle,
                            currentPage, getCurrentLayoutContainer().getCurrentPageIndexInSpread(), currentArticle, newPage, -1);
                    this.addView(this._animFrame);
                    this._animFrameListener = new AnimFrameListener(this._animFrame) {

                        @Override
                        public void onAnimationStart(Animation animation) {
                            super.onAnimationStart(animation);
                            if (_pagerForArticles != null) {
                                _pagerForArticles.goToPageInCurrentArticle(newPage, false);
                            }
                        }

                    };
                    this._animFrame.setAnimationListener(this._animFrameListener);
                } else {
                    // animation disabled
                    this._pagerForArticles.goToPageInCurrentArticle(newPage, false);
                }
            }
        }
    }

    /**
     * Acts only with fade transitions: cancels the pending fade-out timeout first, then fades in
     * only if the reader is INVISIBLE, so repeated calls while visible do nothing.
     */
    private void fadeInReaderView() {
        if (this._document.hasFadeTransitionEnable()) {
            this._handler.removeCallbacks(_fadeOutTimeOutRunnable);
            if (this.getVisibility() != View.INVISIBLE) {
                return;
            }
            this.setVisibility(View.VISIBLE);
            this.startAnimation(this._fadeInAnimation);
        }
    }

    /**
     * Runs the action once the reader is hidden: at once when fades are off or the reader is not
     * VISIBLE, else at the end of the 200 ms fade-out, which leaves the reader INVISIBLE. The 3000
     * ms timeout brings the reader back if no fade-in follows.
     */
    private void fadeOutReaderView(final Runnable onHiddenRunnable) {
        if (!this._document.hasFadeTransitionEnable()) {
            onHiddenRunnable.run();
            return;
        }

        if (this.getVisibility() == VISIBLE) {

            this._fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    ReaderView.this.setVisibility(View.INVISIBLE);
                    onHiddenRunnable.run();
                }
            });

            this.startAnimation(this._fadeOutAnimation);
            this._handler.postDelayed(this._fadeOutTimeOutRunnable, 3000);
        } else {
            onHiddenRunnable.run();
        }
    }

    /**
     * Obtenir le pager des pages d'un article globale.
     *
     * @param indexArticleGlobal
     * @return
     */
    public Pager getPagerPages(int indexArticleGlobal) {
        // Null when the article has no layout pager or that pager has no page pager.
        Pager pagerForPages = null;
        ILayoutPager iLayoutPager = this._pagerForArticles.getLayoutPager(indexArticleGlobal);
        if (iLayoutPager != null) {
            pagerForPages = iLayoutPager.getPager();
        }
        return pagerForPages;
    }

    /**
     * Retourne le LayoutContainer de l'article en cours.
     *
     * @return
     */
    public LayoutContainer getCurrentLayoutContainer() {
        // Null while the pager or its current layout pager does not exist.
        return this._pagerForArticles != null && this._pagerForArticles.getCurrentLayoutPager() != null ? this._pagerForArticles.getCurrentLayoutPager().getLayoutContainer() : null;
    }

    /**
     * Retourne le LayoutContainer de l'article N+1.
     *
     * @return
     */
    public LayoutContainer getNextLayoutContainer() {
        // Null when the pager holds no next layout pager.
        return this._pagerForArticles != null && this._pagerForArticles.getNextLayoutPager() != null ? this._pagerForArticles.getNextLayoutPager().getLayoutContainer() : null;
    }

    /**
     * Retourne le LayoutContainer de l'article N-1.
     *
     * @return
     */
    public LayoutContainer getPreviousLayoutContainer() {
        // Null when the pager holds no previous layout pager.
        return this._pagerForArticles != null && this._pagerForArticles.getPreviousLayoutPager() != null ? this._pagerForArticles.getPreviousLayoutPager().getLayoutContainer() : null;
    }

    /**
     * Refreshes the section (article), spread (page in article) and page-in-spread numbers of the
     * probable location, page 0 when no container exists, and asks the document to map them to a
     * PagePositionLocation. Callers run it before dispatching _currentPagePositionLocation so the
     * dispatched value matches the screen.
     */
    public void computeCurrentProbableLocation() {
        final LayoutContainer layoutContainer = this.getCurrentLayoutContainer();
        final int numSection = this.getCurrentArticleIndex();
        final int numSpread = this.getCurrentPageIndex();
        this._currentProbableLocation.setNumSection(numSection);
        this._currentProbableLocation.setNumSpread(numSpread);

        int numPage = layoutContainer != null ? layoutContainer.getCurrentPageIndexInSpread() : 0;
        this._currentProbableLocation.setNumPage(numPage);

        this._currentPagePositionLocation = this._document.getPagePositionLocation(_context, this._currentProbableLocation);


    }

    /**
     * Path of the probable location; onAnimationEnded compares it with the last notified one to
     * detect page changes.
     */
    public String getCurrentPageReference() {
        return this._currentProbableLocation.getPath();
    }

    /**
     * Returns the current container's page model, narrowed in portrait PDF to the spread page at
     * the probable location's page number. Example: a 2-page spread with page number 1 yields its
     * second page, while a page number of 2 or more leaves the whole spread. Null without a
     * container.
     */
    public Page getCurrentPage() {
        Page page = null;
        final LayoutContainer layoutContainer = this.getCurrentLayoutContainer();
        if (layoutContainer != null) {
            page = layoutContainer.getPageModel();
            if (page instanceof Spread) {
                Spread spread = ((Spread) page);
                int spreadSize = spread.getPages().size();
                if (spreadSize > 0) {
                    int currentOrientation = getResources().getConfiguration().orientation;
                    if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
                        if (_document.getDocumentType().equals(Constants.AVEDocumentType.AVEDocumentTypePdf)) {
                            // PDF in portrait mode: the page inside the spread is taken from the
                            // page index ("NumPage") of the probable current location.
                            int numPageInLoc = this._currentProbableLocation.getNumPage();
                            if (spread.getPages() != null && numPageInLoc < spread.getPages().size()) {
                                page = spread.getPages().get(numPageInLoc);
                            }
                        }
                    }
                }
            }
        }
        return page;
    }

    /**
     * Adds 1 to the spread helper's index of the shown page; -1 when there is no container.
     */
    public int getCurrentGlobalPageIndex() {
        int ret = -1;
        LayoutContainer layoutContainer = getCurrentLayoutContainer();
        if (layoutContainer != null) {
            final int currentPageInSpread = layoutContainer.getCurrentPageIndexInSpread();
            final int currentRelativeIndex = SpreadHelper.getPageIndex(layoutContainer.getPageModel(), currentPageInSpread);
            ret = currentRelativeIndex + 1;
        }
        return ret;
    }

    @Override
    public int getCurrentArticleIndex() {
        // Current page of the article pager, which buildUI always creates.
        return this._pagerForArticles.getCurrentPage();
    }

    @Override
    public int getCurrentPageIndex() {
        // Falls back to page 0 while the current article has no page pager.
        ILayoutPager iLayoutPager = this._pagerForArticles.getLayoutPager(this.getCurrentArticleIndex());
        Pager pagerPages = iLayoutPager != null ? iLayoutPager.getPager() : null;
        return pagerPages != null ? pagerPages.getCurrentPage() : 0;
    }

    public Pager getPagerArticles() {
        return this._pagerForArticles;
    }

    @Override
    public void onStart() {
    }

    /**
     * Marks the activity paused, which makes later goTo calls skip animation frames and
     * animations, and releases the reader persistence instance that onResume recreates.
     */
    @Override
    public void onPause() {
        this._activityPaused = true;
        this._pagerForArticles.onPause();
        if(_navigationManager != null){
            _navigationManager.onPause();
        }
        ReaderPersistance.releaseInstance();
    }

    @Override
    public void onDestroy() {

    }

    /**
     * Persistor is initialised for this document before ReaderPersistance is rebuilt, undoing the
     * release done in onPause.
     */
    @Override
    public void onResume() {
        this._activityPaused = false;
        Persistor.getInstance().initialize(getAveDocument().getDocumentPath());
        ReaderPersistance.getInstance(this, this.getAveDocument());
        this._pagerForArticles.onResume();
        if(_navigationManager != null){
            _navigationManager.onResume();
        }
    }

    /**
     * Stops background tile loading when the activity stops.
     */
    @Override
    public void onStop() {

        TileLoader.getInstance().stopAnyTask();
    }

    /**
     * Tears the reader down: global listeners are told first, the pager drops its containers at
     * -1, 1 and 0 and its views, the frame listener is detached so a late animation end does not
     * act on the frame, the view is paused, and the shared singletons are released.
     */
    public void release() {
        if (_endOfReadingView != null)
            _endOfReadingView.removeAllListeners();
        this._readerGlobalListeners.performOnReleased(this);
        this._pagerForArticles.unload();
        this._pagerForArticles.unload();
        // Neighbour pages are destroyed before the current one.
        this._pagerForArticles.destroy(-1);
        this._pagerForArticles.destroy(1);
        this._pagerForArticles.destroy(0);
        this._pagerForArticles.removeAllViews();

        if (this._animFrame != null) {
            this._animFrame.setAnimationListener(null);
        }

        this._readerGlobalListeners.release();
        this.removeAllViews();
        this.onPause();

        Executors.release();

        LayoutElementFactory.releaseInstance();
        GalleryControler.release();
        BitmapCache.releaseInstance();
        DispatchListenersManager.releaseInstance();
        EventWellLayout.getInstance(getContext()).releaseInstance();
        ReusedBitmapCache.releaseInstance();
        RenderPreviewsEngine.releaseInstance();
        DocumentPage.release();
        LEBackgroundPDF.release();
        ZaveIndex.release();
    }

    /**
     * Called when a pager settles on an index: marks the reader initialized so later navigation
     * may animate, reactivates touches when a navigation manager exists and is idle, and hands the
     * new spread to the preview renderer unless previews are skipped.
     */
    @Override
    public void isAtIndex(Pager pager, int index, ITouchEventWell eventWell) {
        if(!_isReaderInitialized)
        this._isReaderInitialized = true;

        super.isAtIndex(pager, index, eventWell);

        if(this._navigationManager  != null){
            if(!this._navigationManager.isRunning()){
                EventWellLayout.getInstance(this._context).activate();
            }
        }

        if (getCurrentLayoutContainer() != null && getCurrentLayoutContainer().getPageModel() != null) {
            final Page currentPage = getCurrentLayoutContainer().getPageModel();
            if (currentPage instanceof Spread) {
                if (!this._document.getReaderSettings().isSkipPreviews()) {
                    RenderPreviewsEngine.getInstance().changeCurrentPage(currentPage);
                }
            }
        }
    }

    /**
     * Permet d'exécuter la navigation à une page precise après le {@link #isAtIndex(Pager pager, int index, ITouchEventWell eventWell)}
     * par contre il faut valider que l'on passe bien sur la page stocké dans {@link #_goToPageInSpreadPending}
     */
    public void launchGoToPageInSpreadAfterIsAtIndex() {

        // Takes the queued spread page of the current article (with several, the last one met
        // while iterating the map), removes it and moves the container there with the stored
        // animation flag. Then visible positions go out: in portrait the probable page number is
        // updated and the stored position dispatched; otherwise a clone of each location of the
        // current page is dispatched.
        final int currentIndex = getCurrentArticleIndex();
        Point p = null;
        AnimationMultiple.AnimationMultipleListener animNotificationListener = null;

        for (Map.Entry<Point, AnimationMultiple.AnimationMultipleListener> map : this._goToPageInSpreadPending.entrySet()) {
            Point p2 = map.getKey();
            if (currentIndex == p2.x) {
                p = p2;
                animNotificationListener = map.getValue();
            }
        }

        if (p != null) {
            this._goToPageInSpreadPending.remove(p);
            this.internalGoToPageInSpread(p.y, p.x, animNotificationListener, this._isGoToPageInSpreadWithAnimation);
        }
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (p != null) {
                this._currentProbableLocation.setNumPage(p.y);
            }
            dispatchOnPageVisible(this._currentPagePositionLocation);
        } else {
            List<PagePositionLocation> list = new ArrayList<>();
            Page currentPage = getCurrentPage();
            for (ReaderLocation readerLocation : currentPage.getLocationList()) {
                list.add((PagePositionLocation)((PagePositionLocation) readerLocation).clone());
            }
            dispatchOnPageVisible(list);
        }
    }

    /**
     * True when any queued spread page targets that article index; the page inside the spread is
     * not checked.
     */
    public boolean didCallGoToPageInSpreadAt(int integer) {
        boolean ret = false;

        for (Map.Entry<Point, AnimationMultiple.AnimationMultipleListener> map : this._goToPageInSpreadPending.entrySet()) {
            Point p2 = map.getKey();
            if (integer == p2.x) {
                ret = true;
                break;
            }
        }

        return ret;
    }

    /**
     * Replays the queued scene of an article. On a spread, if the shown page intersects the scene
     * rectangle and the jump is animated or not in landscape, the manager frames it and the entry
     * is removed. Otherwise the container turns to the mirrored page (size - 1 - current, so page
     * 0 of a 2-page spread gives 1) and _pageListener frames the scene after the turn. Non-spread
     * pages are framed at once.
     */
    public void launchGoToSceneAfterIsAtIndex(LayoutContainer layoutContainer, final int indexCurrentPage) {

        if(this._navigationManager != null){

            boolean containsScene = this._goToSceneIdPending.containsKey(indexCurrentPage);
            if(containsScene){
                String idScene = this._goToSceneIdPending.get(indexCurrentPage);
                Page currentPage = getCurrentLayoutContainer().getPageModel();
                if (currentPage instanceof Spread) {
                    Spread spread = ((Spread) currentPage);
                    int currentIndexPageInSpread = this.getCurrentLayoutContainer().getCurrentPageIndexInSpread();
                    Constants.Rect pageRectInSpread = this.getCurrentLayoutContainer().getRelativePageBoundsInSpread(currentIndexPageInSpread);
                    if(pageRectInSpread.isIntersect(this.getAveDocument().getSceneRect().get(idScene)) && (_goToSceneWithScaleAnimation ||  getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE)) {
                        this._navigationManager.goToScene(this.getAveDocument().getSceneRect().get(idScene));
                        this._goToSceneIdPending.remove(indexCurrentPage);
                    }else{
                        this._currentIndexPageToGo  = indexCurrentPage;
                        getCurrentLayoutContainer().goToPage(spread.getPages().size()-1-currentIndexPageInSpread,this._pageListener,false );

                    }
                }else{
                    this._navigationManager.goToScene(this.getAveDocument().getSceneRect().get(idScene));
                    this._goToSceneIdPending.remove(indexCurrentPage);
                }


            }

        }

    }
    /**
     * End of the mirrored page turn: detaches itself from the animation manager and, 350 ms later,
     * frames the scene stored under _currentIndexPageToGo and removes that entry. The other
     * callbacks do nothing.
     */
    AnimationMultiple.AnimationMultipleListener _pageListener = new AnimationMultiple.AnimationMultipleListener() {

        @Override
        public void onAnimationMultipleStarted(Object object) {

        }

        @Override
        public void onAnimationMultipleStopped(Object object) {

        }

        @Override
        public void onAnimationMultipleEnded(Object object) {
            if(_navigationManager != null) {
                final LayoutContainerAnimManager animManager = (LayoutContainerAnimManager) object;
                animManager.setAnimationMultipleListener(null);
                Runnable changePage = new Runnable() {
                    @Override
                    public void run() {
                        String idScene = ReaderView.this._goToSceneIdPending.get(_currentIndexPageToGo);
                        ReaderView.this._navigationManager.goToScene(ReaderView.this.getAveDocument().getSceneRect().get(idScene));
                        ReaderView.this._goToSceneIdPending.remove(_currentIndexPageToGo);
                    }
                };
                _handler.postDelayed(changePage,350);
            }
        }

        @Override
        public void onAnimationMultipleChanged(Object object, float[] values) {

        }
    };

    /**
     * Off by default; activateAnimationFrame switches animation frames on.
     */
    private boolean _animFrameEnabled = false;

    /**
     * AnimationListener for the animation frame
     *
     */
    private class AnimFrameListener implements Animation.AnimationListener {

        /**
         * _isEnded tells onFinishedLEPreloading whether the frame has finished; _performPageLoad
         * records that the page loaded while the frame ran, so the page-load listeners fire when
         * it ends.
         */
        public boolean _isEnded = false;
        public boolean _performPageLoad = false;
        public PagerAnimationFrame _animFrameView;

        public AnimFrameListener(PagerAnimationFrame animFrame) {

            this._animFrameView = animFrame;
        }


        /**
         * Subclasses call this first, so touches stay blocked from the frame start until the
         * posted clean-up at its end.
         */
        @Override
        public void onAnimationStart(Animation animation) {
            EventWellLayout.getInstance(ReaderView.this._context).desactivate();
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        /**
         * Clean-up runs on the handler after this callback returns: mark ended, remove the frame
         * view, clear _animFrameListener only if no newer frame replaced it, fire a deferred page
         * load, and reactivate touches.
         */
        @Override
        public void onAnimationEnd(Animation animation) {
            _handler.post(new Runnable() {
                @Override
                public void run() {

                    AnimFrameListener.this._isEnded = true;
                    ReaderView.this.removeView(AnimFrameListener.this._animFrameView);
                    if (_animFrameListener == AnimFrameListener.this) {
                        _animFrameListener = null;
                    }

                    if (AnimFrameListener.this._performPageLoad) {

                        performOnPageLoad(ReaderView.this.getCurrentLayoutContainer());

                    }
                    EventWellLayout.getInstance(ReaderView.this._context).activate();

                }

            });

        }

    }

    private StringBuilder _builder = new StringBuilder();

    /**
     * A page swipe starting locks the current orientation and closes any popup; onScreenSwitched
     * unlocks when guided navigation is idle.
     */
    @Override
    public void onScreenBeginSwitching(PagerLayout layout, int designIndex, ITouchEventWell eventWell) {
        this.lockCurrentOrientation();
        this.dismissPopup();
    }

    /**
     * After a swipe snaps back, in reading motion mode with guided navigation stopped, the
     * detector bar is shown when the zoomed container still detects a reading motion (except when
     * the last detection is of type 730) and hidden when the container is at original size.
     */
    @Override
    public void onScreenReturnToCurrent(PagerLayout layout, int designIndex, ITouchEventWell eventWell) {
        if (this._navigationManager != null) {
            final LayoutContainer layoutContainer = this.getCurrentLayoutContainer();

            if (layoutContainer != null && !this._navigationManager.isRunning() && this._navigationManager.isRMNavigationMode()) {
                if (layoutContainer.detectReadingMotion()) {
                    if (!layoutContainer.isOriginalSize()) {
                        ReadingMotionDetectEvent event = this._navigationManager.getLastRMDetectEvent();

                        // Ne pas montrer la BarDetector si le type du dernier RM détecté est 730.
                        if (event != null && !event.getReadingMotion().getType().equals("730")) {
                            this._navigationManager.setDetectorBarVisibility(true);
                        }
                    } else {
                        this._navigationManager.setDetectorBarVisibility(false);
                    }
                }
            }
        }
    }

    /**
     * Orientation is unlocked only when a navigation manager exists and is idle; the glass pane is
     * hidden on every switch.
     */
    @Override
    public void onScreenSwitched(PagerLayout layout, int designIndex, ITouchEventWell eventWell) {
        if (this._navigationManager != null && !this._navigationManager.isRunning()) {
            unlockCurrentOrientation();
        }
        hideGlasspane();
    }

    /**
     * On the last screen the scroll may move the end-of-reading panel: at the right scroll bound,
     * negative offsets pull it in, and positive offsets push it back while it is not at its hidden
     * x. Returns false when the panel took the scroll or is animating, true otherwise; other
     * screens just hide the glass pane.
     */
    @Override
    public boolean onScreenScrolled(PagerLayout layout, int index, ITouchEventWell eventWell, float offset) {

        // scroll the end of reading view
        if (layout != null && layout.isLastScreen()) {
            if (_endOfReadingView != null) {
                if(endOfReadingAnimationRunning())
                    return false;

                if (offset < 0) {
                    if (layout.getScrollX() == layout.getScrollBounds().right) {
                        _endOfReadingViewFlinged = false;
                        scrollEndOfReadingView(offset);
                        return false;
                    }
                } else {
                    if (((View) _endOfReadingView).getX() > _endOfReadingViewPositionInitial) {
                        _endOfReadingViewFlinged = false;
                        scrollEndOfReadingView(offset);
                        return false;
                    }
                }
            } else {
                hideGlasspane();
            }
        } else {
            hideGlasspane();
        }
        return true;
    }

    /**
     * After a drag, not a fling, on the last screen, a panel between its hidden x and 0 snaps open
     * or closed. The threshold is 75% of the hidden x: with hidden x -800 it is -600, and
     * left-to-right shows the panel when x < -600, right-to-left when x > -600.
     */
    @Override
    public void onHorizontalScrollFinished() {
        if (_pagerForArticles != null && _pagerForArticles.isLastScreen() && _endOfReadingView != null && !_endOfReadingViewFlinged) {
            final View v = (View) _endOfReadingView;
            if (v.getX() >= _endOfReadingViewPositionInitial && v.getX() <= 0) {
                float thresold = _endOfReadingViewPositionInitial * 0.75f;
                boolean showEndOfReading = _document.isRightToLeftMode() ? (v.getX() > thresold) : (v.getX() < thresold);
                animateEndOfReadingBackground(showEndOfReading, v, -1);
                animateEndOfReadingView(showEndOfReading, v);
            }
        }
    }

    /**
     * Same rules as onScreenScrolled for a scroll inside the container; pulling the panel in
     * starts only when the container's scrollX equals its x.
     */
    public boolean onHorizontalPageScrolled(LayoutContainer layoutContainer, float distanceX) {
        // scroll the end of reading view
        if (_pagerForArticles != null && _pagerForArticles.isLastScreen()) {
            if (_endOfReadingView != null ) {
                if(endOfReadingAnimationRunning())
                    return false;

                if (distanceX < 0) {
                    if (layoutContainer.getScrollX() == layoutContainer.getX()) {
                        _endOfReadingViewFlinged = false;
                        scrollEndOfReadingView(distanceX);
                        return false;
                    }
                } else {
                    if (((View) _endOfReadingView).getX() > _endOfReadingViewPositionInitial) {
                        _endOfReadingViewFlinged = false;
                        scrollEndOfReadingView(distanceX);
                        return false;
                    }
                }
            } else {
                hideGlasspane();
            }
        } else {
            hideGlasspane();
        }
        return true;
    }

    /**
     * Vertical scrolls are refused while the end-of-reading panel is at least partly shown or
     * animating.
     */
    public boolean onVerticalPageScrolled(LayoutContainer layoutContainer, float offset) {
        // scroll the end of reading view
        if (_pagerForArticles != null && _pagerForArticles.isLastScreen()) {
            if (_endOfReadingView != null) {
                if(endOfReadingAnimationRunning())
                    return false;

                if (((View) _endOfReadingView).getX() > _endOfReadingViewPositionInitial) {
                    return false;
                }
            } else {
                hideGlasspane();
            }
        } else {
            hideGlasspane();
        }
        return true;
    }


    /**
     * A mostly horizontal fling on the last screen, with the container at its left edge, opens or
     * closes the end-of-reading panel: opening on a fling with velocityX < 0 left-to-right,
     * velocityX > 0 right-to-left. The fling flag blocks a second snap from
     * onHorizontalScrollFinished. Returns false when the fling was taken.
     */
    @Override
    public boolean onScreenFlinged(float velocityX, float velocityY) {

        if (_pagerForArticles != null && _pagerForArticles.isLastScreen() && getCurrentLayoutContainer() != null
                && getCurrentLayoutContainer().getScrollX() == getCurrentLayoutContainer().getX()
                && _endOfReadingView != null && Math.abs(velocityX) > Math.abs(velocityY) && !_endOfReadingViewFlinged) {
            if(endOfReadingAnimationRunning() || _endOfReadingViewFlinged)
                return false;

            _endOfReadingViewFlinged = true;

            View v = (View) _endOfReadingView;

            animateEndOfReadingBackground(_document.isRightToLeftMode() ? (velocityX > 0) : (velocityX < 0), v, -1);

            animateEndOfReadingView(_document.isRightToLeftMode() ? (velocityX > 0) : (velocityX < 0), v);
            return false;
        }
        hideGlasspane();
        return true;
    }

    /**
     * Moves the panel by the scroll distance, clamped between the hidden x and 0, and fades the
     * container background along with it. Example: hidden x -400, background alpha 200, new x -100
     * → alpha (400 - 100) / 400 × 200 = 150.
     */
    private void scrollEndOfReadingView(float distanceX) {
        final View v = (View) _endOfReadingView;
        v.setVisibility(View.VISIBLE);
        float dx = v.getX() - (distanceX);
        int size = Math.abs(_endOfReadingViewPositionInitial); // popup size
        if (dx > 0)
            dx = 0;
        if (dx < (_endOfReadingViewPositionInitial))
            dx = (_endOfReadingViewPositionInitial);
        v.setTranslationX(dx);

        if(_endOfReadingViewContainer != null) {
            // Win background alpha
            int bg = Color.argb((int) (((float) size - Math.abs(dx)) / (float) size * _alphaEndOfReadingViewBackground), Color.red(_endOfReadingView.getBackgroundColor()), Color.green(_endOfReadingView.getBackgroundColor()),
                    Color.blue(_endOfReadingView.getBackgroundColor()));
            _endOfReadingViewContainer.setBackgroundColor(bg);
        }
    }

    /**
     * When the new screen is the last one, the end-of-reading panel is reset to its hidden x and
     * made GONE.
     */
    private void initializeEndOfReadingViewOnPageChange(PagerLayout screens) {
        // scroll the end of reading view
        if (_endOfReadingView != null) {
            final View v = (View) _endOfReadingView;
            if (screens.isLastScreen()) {
                v.setVisibility(View.INVISIBLE);
                v.setX(_endOfReadingViewPositionInitial);
                v.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Cross-fades the container background from bgColor to the panel colour when opening, or to
     * transparent when closing. A negative bgColor, such as the -1 passed by the scroll handlers,
     * makes the start colour the one scrollEndOfReadingView would give at the current x. The
     * transition drawable is set on the container only above Lollipop.
     */
    private void animateEndOfReadingBackground(boolean opening, View v, int bgColor) {

        if(bgColor < 0) {
            int size = Math.abs(_endOfReadingViewPositionInitial); // popup size
            float dx = Math.abs(v.getX());
            // Win background alpha
            bgColor = Color.argb((int) (((float) size - dx) / (float) size * _alphaEndOfReadingViewBackground), Color.red(_endOfReadingView.getBackgroundColor()), Color.green(_endOfReadingView.getBackgroundColor()),
                    Color.blue(_endOfReadingView.getBackgroundColor()));
        }

        ColorDrawable[] drawables = new ColorDrawable[]{new ColorDrawable(bgColor),
                opening ? new ColorDrawable(_endOfReadingView.getBackgroundColor()) : new ColorDrawable(Color.TRANSPARENT)};
        TransitionDrawable td = new TransitionDrawable(drawables);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP)
            _endOfReadingViewContainer.setBackground(td);
        td.setCrossFadeEnabled(true);
        td.startTransition(getContext().getResources().getInteger(R.integer.end_of_reading_animation_duration));
    }

    /**
     * Translates the panel from where it is to 0 when opening or to the hidden x when closing,
     * then fixes x and clears the animation. Example: hidden -800, x -300: opening moves +300,
     * closing moves -500. The quit action is off during the move and on after opening; closing
     * ends with the panel GONE.
     */
    private void animateEndOfReadingView(final boolean opening, final View v) {
        v.setVisibility(View.VISIBLE);
        int size = Math.abs(_endOfReadingViewPositionInitial); // popup size
        float dx = Math.abs(v.getX());
        TranslateAnimation translateAnimation = new TranslateAnimation(0, opening ? dx : -(size - dx), 0, 0);
        translateAnimation.setDuration(getContext().getResources().getInteger(R.integer.end_of_reading_animation_duration));
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP)
            translateAnimation.setInterpolator(opening ? new DecelerateInterpolator() : new AccelerateInterpolator());
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                _endOfReadingView.toggleQuitAction(false);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                v.clearAnimation();
                v.setX(opening ? 0 : _endOfReadingViewPositionInitial);
                _endOfReadingView.toggleQuitAction(opening);
                if (!opening)
                    v.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        v.startAnimation(translateAnimation);
    }

    /**
     * True while the panel has an animation that has started and not ended; used to ignore
     * scrolls, flings and show requests during it.
     */
    private boolean endOfReadingAnimationRunning() {
        View v = (View) _endOfReadingView;
        if (v != null) {
            if (v.getAnimation() != null) {
                if (v.getAnimation().hasStarted() && !v.getAnimation().hasEnded()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Notifies listeners only when the probable location path differs from the one last notified,
     * so repeated animation ends on the same page fire once.
     */
    @Override
    public void onAnimationEnded(LayoutContainer layoutContainer) {
        if(!this._lastCurrentPage.equals(getCurrentPageReference())){
            this._lastCurrentPage = getCurrentPageReference();
            this._readerGlobalListeners.performLayoutContainerAnimationEnded(layoutContainer);
        }

    }

    private String _lastCurrentPage = "";


    /**
     * Set by onPause and cleared by onResume; while set, goTo methods skip animation frames and
     * animation.
     */
    private boolean _activityPaused = false;

    /*
     * Orientation
     */
    public void lockCurrentOrientation() {
        // Locks to the sensor variant of the current orientation unless a forced lock is active;
        // an undefined orientation clears the request instead.
        if (!this._isLocked) {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                this._context.setRequestedOrientation(AFMultiOSWrapper.getScreenOrientationLandscapeSensor());
            } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                this._context.setRequestedOrientation(AFMultiOSWrapper.getScreenOrientationPortraitSensor());
            } else {
                this._context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            }
        }
    }

    /**
     * Forces the exact current orientation and sets _isLocked, turning ordinary lock and unlock
     * calls into no-ops until onOrientationUnlocked.
     */
    public void overideLockCurrentOrientation() {
        this._isLocked = true;

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            this._context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            this._context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            this._context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    }

    /**
     * Goes back to the document's orientation rule unless a forced lock is active.
     */
    public void unlockCurrentOrientation() {
        if (!this._isLocked) {
            ReaderViewUtils.applyOrientation(this._context, this.getAveDocument());
        }
    }

    /*
     * Animation
     */
    public void startPageAnimationMoveTo(final Constants.Rect bounds,  final double scale) {
        this.startPageAnimationMoveTo(bounds,  scale, true);
    }

    /**
     * Requires a current container; the reader's animation listener is set on its manager before
     * the move starts, as in the zoom variant.
     */
    public void startPageAnimationMoveTo(final Constants.Rect bounds,  final double scale, boolean withAnimation) {
        LayoutContainer layoutContainer = this.getCurrentLayoutContainer();
        layoutContainer.getAnimationsManager().setAnimationMultipleListener(this._animationMultipleListener);
        layoutContainer.getAnimationsManager().startAnimationMoveToRect(bounds,scale, withAnimation);
    }

    /**
     * Zooms to scale around the centre of bounds.
     */
    public void startPageAnimationZoomTo(final Constants.Rect bounds,  final double scale, boolean easeInOut) {
        LayoutContainer layoutContainer = this.getCurrentLayoutContainer();
        layoutContainer.getAnimationsManager().setAnimationMultipleListener(this._animationMultipleListener);
        layoutContainer.getAnimationsManager().startAnimationZoomTo( scale, bounds.getCenter().x,bounds.getCenter().y);
    }

    /*
     * Pager
     */
    public void snapTo(OnPagerChangeListener listener, String pageId) {
        // Looks up the article holding the page id, adds the listener to the article pager where
        // it stays registered, disables the pager's load call and animates to that article. A null
        // id does nothing.
        if (pageId != null) {
            // je retrouve l'index de l'article par l'id
            int index = this.getArticleIndexForPageID(pageId);
            // j'effectue le snapto
            this._pagerForArticles.addOnPagerChangeListener(listener);
            this._pagerForArticles.enableLoadCalled(false);
            this._pagerForArticles.goToArticle(index, true);
        }
    }

    /**
     * Scans every page of every article in the display's best layout. The last article with a
     * matching page wins, and an unknown id gives 0, the same result as a match in the first
     * article.
     */
    public int getArticleIndexForPageID(String pageUID) {
        int index = 0;
        int articleIndex = 0;
        final LayoutDescription layoutDescription = this._document.getBestLayout(_context);
        for (Article article : this._document.getArticles()) {
            for (Page page : article.getLayout(layoutDescription).getPages()) {
                if (page.getIndex().equals(pageUID)) {
                    index = articleIndex;
                }
            }
            ++articleIndex;
        }
        return index;
    }

    @Override
    public void onFinishedPreloading(LayoutContainer layoutContainer) {
    }

    @Override
    public void onFinishedUnloading(LayoutContainer layoutContainer) {
    }

    /**
     * Main hook after a container's elements are preloaded: attaches global media and sublayout
     * listeners, unlocks orientation when navigation is not swipe and guided navigation is idle,
     * and for the displayed container launches a pending marker (never for sublayouts) and fires
     * page-load listeners. It then replays a pending scene and fades the reader in.
     */
    @Override
    public void onFinishedLEPreloading(LayoutContainer layoutContainer, List<LayoutElement<? extends LayoutElementDescription>> list) {

        // Gestion du media listener
        for (LayoutElement<?> layoutElement : list) {
            layoutElement.accept(this._leMediaVisitor);
            layoutElement.accept(this._leSubLayoutVisitor);
        }

        if (this._navigationManager != null) {

            if (this._pagerForArticles.getSwitchPageEventType() != AVEDocument.NavigationModeType.SWIPE) {
                if (!this._navigationManager.isRunning()) {
                    unlockCurrentOrientation();
                }
            }

        }

        // Gestion du launchPagePending
        final int currentIndex = getCurrentArticleIndex();
        final int indexCurrentPage = getCurrentPageIndex();

        // on vérifie que le layoutContainer chargé est bien celui affiché.
        if (layoutContainer.getPageModel().getArticleIndex() == currentIndex && layoutContainer.getPageModel().getIndexInArticle() == indexCurrentPage) {
            if (_launchMarkerInIsAtIndex) {
                _launchMarkerInIsAtIndex = false;
            }
            // Ne pas lancer le marker pending si c'est un Sublayout dès le preloading.
            if (!(layoutContainer instanceof SubLayoutContainer)) {

                this.launchPagePendingAveAction();
            }


            // While the animation frame is running, the page load notification is deferred to its end.
            if (this._animFrameListener != null) {
                if (!this._animFrameListener._isEnded) {
                    this._animFrameListener._performPageLoad = true;
                } else {

                    performOnPageLoad(layoutContainer);
                    // The frame already finished, so the listeners fire now and the frame listener
                    // is forgotten.
                    this._animFrameListener = null;
                }
            } else {

                performOnPageLoad(layoutContainer);
            }
        }

        // The check uses the container's own article, so a neighbour container finishing first
        // also replays a scene queued for its article.
        if (this._goToSceneCalled || this._goToSceneIdPending.containsKey(layoutContainer.getPageModel().getArticleIndex())) {
            this.launchGoToSceneAfterIsAtIndex(layoutContainer, layoutContainer.getPageModel().getArticleIndex());
            this._goToSceneCalled = false;
        }

        fadeInReaderView();

    }

    /**
     * Fires the listeners keyed by the current (article, page), removing them so they run once,
     * then the (-1, -1) listeners over a copy so a listener may unregister itself while called.
     * Nothing runs while the map is empty.
     */
    private void performOnPageLoad(LayoutContainer layoutContainer) {
        if (this._onPageLoadListener != null && this._onPageLoadListener.size() > 0) {
            List<OnPageLoadListener> listForIndex = this.launchPagePendingOnPageLoadListener();
            if (listForIndex != null) {
                for (OnPageLoadListener onPageLoadListener : listForIndex) {
                    onPageLoadListener.currentPageLoaded(layoutContainer, this.getCurrentArticleIndex());
                }
            }
            List<OnPageLoadListener> globalListeners = this._onPageLoadListener.get(new Point(-1, -1));
            if (globalListeners != null) {
                List<OnPageLoadListener> listener = new ArrayList<>(globalListeners);
                for (OnPageLoadListener onPageLoadListener : listener) {
                    onPageLoadListener.currentPageLoaded(layoutContainer, this.getCurrentArticleIndex());
                }
            }
        }
    }

    public void showScrollBars(boolean showScrollBars) {
        this._pagerForArticles.showScrollBars(showScrollBars);
    }

    /**
     * Second chance to launch a pending marker, once the displayed container starts its elements.
     */
    @Override
    public void onFinishedLEStarting(LayoutContainer layoutContainer, List<LayoutElement<? extends LayoutElementDescription>> list) {
        final int currentIndex = getCurrentArticleIndex();
        final int indexCurrentPage = getCurrentPageIndex();

        if (layoutContainer.getPageModel().getArticleIndex() == currentIndex && layoutContainer.getPageModel().getIndexInArticle() == indexCurrentPage) {
            if (_launchMarkerInIsAtIndex) {
                _launchMarkerInIsAtIndex = false;
            }
            // Ne pas lancer le marker pending si c'est un Sublayout.
            if (!(layoutContainer instanceof SubLayoutContainer)) {
                this.launchPagePendingAveAction();
            }
        }
    }

    /**
     * Article pager first, then that article's page pager when present, so the list holds one or
     * two pagers.
     */
    public List<Pager> getPagers(int index) {
        List<Pager> pagers = new ArrayList<>();

        final Pager pArticle = this._pagerForArticles;
        pagers.add(pArticle);

        final ILayoutPager layoutPager = this._pagerForArticles.getLayoutPager(index);
        if (layoutPager != null) {
            final Pager pPage = layoutPager.getPager();
            if (pPage != null) {
                pagers.add(pPage);
            }
        }

        return pagers;
    }

    /**
     * Requires a current container.
     */
    public boolean isAnimationRunning() {
        return this.getCurrentLayoutContainer().getAnimationsManager().isRunning();
    }

    public void setPreviewsResolution(Point px) {
    }

    @Override
    public void onFinishedLoading(LayoutContainer layoutContainer) {

    }

    @Override
    public void onFinishedLELoading(LayoutContainer layoutContainer, List<LayoutElement<? extends LayoutElementDescription>> layoutElements) {

    }

    /**
     * Attaches the action controller to the new elements, closes the configuration-change window
     * opened by onConfigurationChanged, and replays a queued spread page when one targets this
     * container's article.
     */
    @Override
    public void onFinishedLECreated(LayoutContainer layoutContainer, List<LayoutElement<? extends LayoutElementDescription>> layoutElements) {
        attachLayoutElements((List) layoutElements);
        if (this._configurationChanging) {
            this._configurationChanging = false;
        }

        // Si un goToPageInSpread a provoqué un changement d'article, la page du spread
        // est en attente : on la charge ici.
        if (_goToPageInSpreadCalled && didCallGoToPageInSpreadAt(layoutContainer.getPageModel().getArticleIndex())) {
            launchGoToPageInSpreadAfterIsAtIndex();
            _goToPageInSpreadCalled = false;
        }
    }

    public void attachLayoutElements(List<LayoutElement<?>> layoutElements) {
        for (LayoutElement<?> layoutElement : layoutElements) {
            attachLayoutElement(layoutElement);
        }
    }

    public void attachLayoutElement(LayoutElement<?> layoutElement) {
        ReaderViewUtils.attachLayoutElement(layoutElement, this._aveActionController);
    }

    /**
     * Rebuilds the pager cells and returns, unanimated, to the same article, page and container
     * page index; nothing happens without a current container.
     */
    public void forceRefresh() {
        int index = getCurrentArticleIndex();
        int pageIndex = getCurrentPageIndex();

        LayoutContainer layoutContainer = getCurrentLayoutContainer();
        if (layoutContainer != null) {
            int currentIndexPageInSpread = layoutContainer.getCurrentPageIndex();
            this._pagerForArticles.refreshCells();
            goToPageInSpreadInArticle(index, pageIndex, currentIndexPageInSpread, null, false);
        }
    }

    public void refresh() {
        this._pagerForArticles.refresh();
    }

    /**
     * Refreshes the previous, current and next containers, each only when present.
     */
    public void hardRefreshContainers() {
        if (this.getPreviousLayoutContainer() != null) {
            this.getPreviousLayoutContainer().hardRefresh();
        }
        if (this.getCurrentLayoutContainer() != null) {
            this.getCurrentLayoutContainer().hardRefresh();
        }
        if (this.getNextLayoutContainer() != null) {
            this.getNextLayoutContainer().hardRefresh();
        }
    }

    /**
     * Refreshes the previous, current and next containers, each only when present.
     */
    public void softRefreshContainers() {
        if (this.getPreviousLayoutContainer() != null) {
            this.getPreviousLayoutContainer().softRefresh();
        }
        if (this.getCurrentLayoutContainer() != null) {
            this.getCurrentLayoutContainer().softRefresh();
        }
        if (this.getNextLayoutContainer() != null) {
            this.getNextLayoutContainer().softRefresh();
        }
    }

    public void removeBottomOffset() {
        getCurrentLayoutContainer().removeBottomOffset();
    }

    public void setBottomOffset(int height) {
        getCurrentLayoutContainer().setBottomOffset(height);
    }

    /**
     * Opens the link, then notifies global listeners only for in-app links: external mode, mailto:
     * and tel: links are not reported, nor sources that are not layout elements.
     */
    public void goToWeb(View view, AveActionGoToWeb action) {
        ReaderViewUtils.goToWeb(this._context, action);
        final String url = action.getUrl();
        if (!action.isExternMode() && !MailTo.isMailTo(url) && (url == null || !url.startsWith("tel:"))
                && view instanceof LayoutElement<?>) {
            this._readerGlobalListeners.performGoToWeb((LayoutElement<?>) view, action);
        }
    }

    public void goToWebExternal(AveActionGoToWeb action) {
        ReaderViewUtils.goToWebExternal(this._context, action);
    }

    /**
     * Page size is the page model size truncated to ints, or 0×0 when no page model or size is
     * known.
     */
    protected void showActivityPopup(AveActionShowPopup action, boolean switchPageAllowed, boolean autorotationAllowed, boolean forceLandscapeInZoom) {
        final Point pageSize = new Point();
        if (getCurrentLayoutContainer() != null && getCurrentLayoutContainer().getPageModel() != null && getCurrentLayoutContainer().getPageModel().getSize() != null) {
            pageSize.set((int) getCurrentLayoutContainer().getPageModel().getSize().width, (int) getCurrentLayoutContainer().getPageModel().getSize().height);
        }
        ReaderViewUtils.showActivityPopup(this._context, action, this.getAveDocument(), switchPageAllowed, autorotationAllowed, forceLandscapeInZoom, pageSize, this._aveActionController);
    }

    // Open a ReaderActivity in FullScreen mode
    protected void showActivityPopupFullScreen(AveActionShowPopup action) {
        ReaderViewUtils.showActivityPopupFullScreen(this._context, action, this.getAveDocument(), this._aveActionController);
    }

    /**
     * Basic implementation of showing popups
     * @param le : the layout element that issued the action
     * @param action : the aveaction describing what to show
     */
    protected void showPopup(View le, AveActionShowPopup action) {
        // Type 3 asks the glass pane to toggle feature 20 with a side toolbar built from the
        // action, its side decoded from the action and 200 dp wide. Any other type opens a popup,
        // except that type 0 is not reopened while the last popup still shows.
        int popupType = action.getPopupType();
        if (popupType == 3) { // this will request the ReaderActivity to show a sidetoolbar
            final SideToolbarDescription desc = new SideToolbarDescription();
            desc._side = SideToolbarDescription.Side.decodeFromShowPopupSide(action.getSide());
            desc._layoutElements.add(action.getContent());
            desc._dpSize = 200; // default size

            DispatchListenersManager.getInstance().perform(new DispatchEvent<OnGlasspaneChangeRequest>(OnGlasspaneChangeRequest.class) {
                @Override
                public void dispatch(OnGlasspaneChangeRequest listener) {
                    listener.requestToggleFeatureWithAnimation(20, desc);
                }});
        } else if (popupType != 0 || _lePopup == null || !_lePopup.isShowing()) {
            // a popup of type 0 is not shown again while one is already showing
            _lePopup = ReaderViewUtils.showPopup(_context, le, action, getAveDocument(), _aveActionController, getCurrentLayoutContainer().getPageModel().getSize());
        }
    }


    private void dismissPopup() {
        if(_lePopup != null && _lePopup.isShowing()) {
            _lePopup.dismiss();
        }
    }

    public void showToast(int message){
        Toast.makeText(getContext(),message,Toast.LENGTH_SHORT).show();
    }

    /**
     * Asks glass pane listeners to hide feature 0; called on most scrolls, flings and screen
     * switches.
     */
    private void hideGlasspane () {
        DispatchListenersManager.getInstance().perform(new DispatchEvent<OnGlasspaneChangeRequest>(OnGlasspaneChangeRequest.class) {
            @Override
            public void dispatch(OnGlasspaneChangeRequest listener) {
                listener.requestFeatureVisibility(0, false,true, null);
            }
        });
    }

    /**
     * Guided navigation is stopped and the detector bar hidden before the layout reacts.
     * _configurationChanging is raised before super so position dispatches made during the change
     * are dropped. After super the current container is hidden until it is rebuilt and the popup
     * closes.
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {

        if(this._isReaderInitialized && this._navigationManager != null){
            // On stoppe l'animation avant l'exécution de onConfigurationChanged.
            if (_navigationManager.isRunning()) {
                this._navigationManager.stop(false);
            }

            if(_navigationManager.isDetectorBarVisibility()){
                this._navigationManager.setDetectorBarVisibility(false);
            }
        }

        // Avant le super.
        _configurationChanging = true;

        super.onConfigurationChanged(newConfig);

        if(_isReaderInitialized){
            getCurrentLayoutContainer().setVisibility(GONE);
            dismissPopup();
        }

    }



    /**
     * Turns child activity results back into AVE actions for the controller: 5113 carries a video
     * description, position and playing flag, giving a media go-to with fullscreen off; 4900 an
     * image collection and index (0 by default), giving a content index change; 6000 a map
     * description and camera, giving a go-to location; 1 a serialized action run with this view as
     * source. Results other than RESULT_OK or without data are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 5113) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    LEVideoDescription videoDescription = (LEVideoDescription) data.getSerializableExtra("ExtraDescription");
                    int videoPosition = data.getExtras().getInt("resultPosition");
                    boolean isPlaying = data.getExtras().getBoolean("resultIsPlaying");

                    if (videoDescription != null) {
                        AveActionMediaGoTo aveAction = new AveActionMediaGoTo();
                        aveAction.setContentId(videoDescription.getID());
                        aveAction.setTargetPosition(videoPosition);
                        aveAction.setPlaying(isPlaying);
                        aveAction.setAllowedFullScreen(false);
                        getAveActionController().onAveActionHappened(null, aveAction);
                    }
                }

            }
        } else if (requestCode == 4900) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {

                    //Get back the result from the extra.
                    LEImageCollectionDescription desc = (LEImageCollectionDescription) data
                            .getSerializableExtra("ExtraDescription");

                    int index = data.getIntExtra("ExtraDiaporamaIndex", 0);

                    if (desc != null) {
                        AveActionChangeContentIndex aveAction = new AveActionChangeContentIndex();
                        aveAction.setContentId(desc.getID());
                        aveAction.setIndex(index);
                        getAveActionController().onAveActionHappened(null, aveAction);
                    }
                }
            }

        } else if(requestCode == 6000) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    //Get back the result from the extra.
                    LEMapDescription desc = (LEMapDescription) data.getSerializableExtra("ExtraDescription");
                    MapCameraPosition position = (MapCameraPosition)data.getSerializableExtra("ExtraCameraPosition");

                    if (desc != null) {
                        AveActionMapGoToLocation aveAction = new AveActionMapGoToLocation();
                        aveAction.setContentId(desc.getID());
                        aveAction.setLatitude(position.getLat());
                        aveAction.setLongitude(position.getLng());
                        aveAction.setZoom(position.getZoom());
                        aveAction.setMapType(position.getMapType());
                        getAveActionController().onAveActionHappened(null, aveAction);
                    }
                }
            }
        } else if(requestCode == 1) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                AveActionDescription aveAction = (AveActionDescription)data.getSerializableExtra("EXTRA_RESULT_AVEACTION");
                this._aveActionController.onAveActionHappened(this, aveAction);
            }
        }
    }

    /**
     * Every change of the reader settings is saved at once while persistence is enabled.
     */
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        if (isReaderPeristanceEnabled()) {
            this._readerSettingsPersistor.save(this._document.getReaderSettings());
        }
    }

    public EventWellLayout getEventWellLayout(){
        return this._eventWellLayout;
    }

    /**
     * Places the bitmap disk cache in a .cache directory inside the document folder, created with
     * mkdir so the document folder must exist, capped at 50 × 1024 × 1024 = 52,428,800 bytes.
     */
    protected void buildDiskCache() {
        if (_document != null) {
            final String patchDirectoryPath = _document.getDocumentPath() + File.separator + ".cache";
            File pathDirectory = new File(patchDirectoryPath);
            if (!pathDirectory.exists()) {
                pathDirectory.mkdir();
            }
            BitmapCache.getInstance(_context).initDiskCache(patchDirectoryPath, "issueCache", 50 * 1024 * 1024);
        }
    }

    /**
     * Sublayout marker anchors register a go-to-marker action on their page; other anchor types
     * only navigate. If the page is already shown the action runs at once; otherwise the reader
     * navigates and launchPagePendingAveAction runs the action when the page preloads or starts.
     * Unknown anchor names do nothing.
     */
    public void goToAnchor(String anchorName,boolean withAnimation){

        final Anchor anchor = this.getAveDocument().getAnchor(anchorName);
        if (anchor != null) {
            int articleIndex = anchor.getArticleIndex();
            int pageIndex = anchor.getPageIndexInArticle();
            AveActionGoToMarker action = null;
            if (anchor.getAnchorType() == Anchor.AnchorType.SublayoutMarker) {
                action = new AveActionGoToMarker();
                action.setTriggerType(AveActionDescription.TriggerType.FinishedGoToArticlePage);
                action.setContentId(anchor.getLayoutElementID());
                action.setMarkerId(anchor.getName());
            }
            if (action != null) {
                this.registerPageChangeAction(articleIndex, pageIndex, action);
            }

            if (articleIndex == this.getCurrentArticleIndex()
                    && pageIndex == this.getCurrentPageIndex()) {
                this.launchPagePendingAveAction();
            } else {
                // Etant donné que le {@link #registerPageChangeAction(int, int, AveActionGoToMarker)}
                // est ajouté à {@link #_pagePendingAveActions} alors sa deviens un lancé en
                // différé. On met donc ici le boolean {@link #_launchMarkerInIsAtIndex} à true
                // pour l'identifier.
                if (this._pagerForArticles.getLayoutPager(articleIndex) != null
                        && this._pagerForArticles.getLayoutPager(articleIndex).getLayoutContainer().isLELoaded()) {
                    this.goToPageInArticle(articleIndex, pageIndex, withAnimation);
                    this._launchMarkerInIsAtIndex = true;
                } else {
                    this.goToPageInArticle(articleIndex, pageIndex, withAnimation);
                }
            }
        }

    }

    /**
     * Page -1 is stored as 0, matching the clamp in launchPagePendingAveAction; a second action
     * for the same (article, page) replaces the first.
     */
    public void registerPageChangeAction(int indexArticle, int indexPage, AveActionGoToMarker action) {
        int securePage = indexPage < 0 ? 0 : indexPage;
        this._pagePendingAveActions.put(new Point(indexArticle, securePage), action);

    }

    /**
     * Runs and removes the action registered for the current (article, page), the page clamped to
     * 0.
     */
    private void launchPagePendingAveAction() {

        final int currentIndex = getCurrentArticleIndex();
        int indexCurrentPage = getCurrentPageIndex();
        indexCurrentPage = indexCurrentPage < 0 ? 0 : indexCurrentPage;

        Point p = null;
        AveActionGoToMarker action = null;


        for (Map.Entry<Point, AveActionGoToMarker> map : this._pagePendingAveActions.entrySet()) {
            Point p2 = map.getKey();

            if (currentIndex == p2.x && indexCurrentPage == p2.y) {
                p = p2;
                action = map.getValue();
            }
        }

        if (p != null && action != null) {
            this._pagePendingAveActions.remove(p);

            this.executeGoToMarker(this, action);

        }
    }

    /**
     * Removes and returns the keyed list for the current (article, page), page clamped to 0; null
     * when none was registered.
     */
    private List<OnPageLoadListener> launchPagePendingOnPageLoadListener() {

        final int currentIndex = getCurrentArticleIndex();
        int indexCurrentPage = getCurrentPageIndex();
        indexCurrentPage = indexCurrentPage < 0 ? 0 : indexCurrentPage;


        Point point = new Point(currentIndex, indexCurrentPage);
        List<OnPageLoadListener> listPoint = this._onPageLoadListener.get(point);
        if (listPoint != null) {
            this._onPageLoadListener.remove(point);
        }
        return listPoint;
    }

    /**
     * When ReaderViewUtils does not handle the marker, it falls back to framing, unanimated, the
     * scene of the anchor's layout element; that path needs an anchor registered under the marker
     * id.
     */
    public void executeGoToMarker(View view, AveActionGoToMarker aveAction){
        if(!ReaderViewUtils.executeGoToMarker(this._aveActionController, view, this.getAveDocument(), aveAction)){
            String markerName = aveAction.getMarkerId();
            Anchor anchor = this.getAveDocument().getAnchors().get(markerName);

            String scene = this.getAveDocument().getSceneIdOfLayoutElement(anchor.getLayoutElementID());
            this.goToScene(scene,false, false);
        }
    }

    /**
     * Steps the article pager to its next page.
     */
    public void next(boolean animated){
        this._pagerForArticles.nextPage(animated);
    }

    public void previous(boolean animated){
        this._pagerForArticles.previousPage(animated);

    }



    /**
     * Registers for page 0 of the article holding the named page; an unknown name lands on article
     * 0 through getArticleIndexForPageID. The listener fires once.
     */
    public void addOnPageLoadListener(String customContentAreaNameInArticle, OnPageLoadListener listener) {

        int indexArticle = getArticleIndexForPageID(customContentAreaNameInArticle);

        Point point = new Point(indexArticle, 0);

        List<OnPageLoadListener> list = this._onPageLoadListener.get(point);
        if (list != null) {
            list.add(listener);
        } else {
            list = new ArrayList<>();
            list.add(listener);
            this._onPageLoadListener.put(point, list);
        }
    }

    /**
     * Fires once, on the next load of that exact article and page as the current page.
     */
    public void addOnPageLoadListener(int articleIndex, int pageIndex, OnPageLoadListener listener) {
        Point point = new Point(articleIndex, pageIndex);
        List<OnPageLoadListener> list = this._onPageLoadListener.get(point);
        if (list != null) {
            list.add(listener);
        } else {
            list = new ArrayList<OnPageLoadListener>();
            list.add(listener);
            this._onPageLoadListener.put(point, list);
        }
    }

      /**
       * Global listener: fires on every current page load until removed.
       */
      public void addOnPageLoadListener(OnPageLoadListener listener) {
        Point point = new Point(-1, -1);
        List<OnPageLoadListener> list = this._onPageLoadListener.get(point);
        if (list != null) {
            list.add(listener);
        } else {
            list = new ArrayList<OnPageLoadListener>();
            list.add(listener);
            this._onPageLoadListener.put(point, list);
        }
    }

    /**
     * Removes the listener from the global list only.
     */
    public void removeOnCurrentPageLoadListener(OnPageLoadListener listener){
        List<OnPageLoadListener> list = this._onPageLoadListener.get(new Point(-1, -1));
        if(list != null){
            list.remove(listener);
        }
    }

    /**
     * Removes the first occurrence from every list, keyed or global; emptied lists stay in the
     * map.
     */
    public void removeAllOnCurrentPageLoadListeners(OnPageLoadListener listener){
        Iterator<Map.Entry<Point, List<OnPageLoadListener>>> it2 = this._onPageLoadListener.entrySet().iterator();
        while (it2.hasNext()) {
            Map.Entry<Point, List<OnPageLoadListener>> next = it2.next();
            final List<OnPageLoadListener> list = next.getValue();

            int indexOf = list.indexOf(listener);
            if (indexOf != -1) {
                list.remove(indexOf);
            }

        }
    }

    public int[] goToLocation(ReaderLocation locReq) {
        return goToLocation(locReq, false);
    }

    /**
     * Maps the request to an internal location and navigates by its type, returning {article,
     * page, total pages of the article}, or null for unknown anchors, scenes or elements and for
     * other types. Page positions beyond the article count fall back to article 0, page 0, and
     * their second value is the page inside the spread. Elements outside any scene return 0 as the
     * third value.
     */
    public int[] goToLocation(ReaderLocation locReq, boolean withAnimation) {
        ReaderLocation loc = this.getAveDocument().mapToInternalLocation(locReq);

        if (loc instanceof AnchorLocation) {
            AnchorLocation al = (AnchorLocation) loc;

            AVEDocument doc = this.getAveDocument();
            Anchor anchor = doc.getAnchor(al.getAnchorName());
            if (anchor != null) {
                goToAnchor(al.getAnchorName(), withAnimation);
                int indexArticle = anchor.getArticleIndex();
                return new int[]{indexArticle, anchor.getPageIndexInArticle(),
                        doc.getArticle(indexArticle).getNbrTotalPages()};
            }
            return null;
        }

        if (loc instanceof InternalPagePositionLocation) {
            InternalPagePositionLocation ppl = (InternalPagePositionLocation) loc;

            AVEDocument doc = this.getAveDocument();
            int articleIndex = ppl.getNumSection();
            int pageIndexInSpread = ppl.getNumPage();
            int pageIndexInArticle = ppl.getNumSpread();
            if (articleIndex >= doc.getArticles().size()) {
                articleIndex = pageIndexInSpread = pageIndexInArticle = 0;
            }
            final int nbrTotalPages = doc.getArticle(articleIndex).getNbrTotalPages();
            this.goToPageInSpreadInArticle(articleIndex, pageIndexInArticle, pageIndexInSpread, null, withAnimation);

            return new int[]{articleIndex, pageIndexInSpread, nbrTotalPages};
        }

        if (loc instanceof SceneLocation) {
            SceneLocation sl = (SceneLocation) loc;

            Spread spread = this.getAveDocument().getScenes().get(sl.getSceneId());

            if (spread != null) {
                goToScene(sl.getSceneId(), withAnimation, withAnimation);
                AVEDocument doc = this.getAveDocument();
                int indexArticle = spread.getArticleIndex();
                return new int[]{indexArticle, spread.getIndexInArticle(), doc.getArticle(indexArticle).getNbrTotalPages()};
            }
            return null;
        }

        if (loc instanceof ElementLocation) {
            ElementLocation el = (ElementLocation) loc;
            String sceneId = this.getAveDocument().getSceneIdOfLayoutElement(el.getElementID());

            Spread spread = this.getAveDocument().getScenes().get(sceneId);
            Point pagePos = this.getAveDocument().getLayoutElementByPage().get(el.getElementID());

            if (spread != null) {
                goToScene(sceneId, withAnimation, withAnimation);
                AVEDocument doc = this.getAveDocument();
                int indexArticle = spread.getArticleIndex();
                return new int[]{indexArticle, spread.getIndexInArticle(), doc.getArticle(indexArticle).getNbrTotalPages()};
            } else if (pagePos != null) {
                goToElement(el.getElementID(), withAnimation);
                return new int[]{pagePos.x, pagePos.y, 0};
            }
            return null;
        }

        return null;
    }

    /**
     * Elements with a page position go to that page animated whatever withAnimation says; other
     * elements frame their scene.
     */
    public void goToElement(String elementID, boolean withAnimation) {
        Point pagePos = this.getAveDocument().getLayoutElementByPage().get(elementID);
        if (pagePos != null) {
            this.goToPageInArticle(pagePos.x, pagePos.y);
        } else {
            String sceneId = this.getAveDocument().getSceneIdOfLayoutElement(elementID);
            this.goToScene(sceneId, false, withAnimation);
        }
    }

    /**
     * External request for a forced orientation lock.
     */
    @Override
    public void onOrientationLocked() {
        overideLockCurrentOrientation();
    }

    @Override
    public void onOrientationUnlocked() {
        // The lock flag is cleared first, so the document orientation can then be applied.
        _isLocked = false;
        unlockCurrentOrientation();
    }

    /**
     * Flies a bitmap from originalBounds to finalBounds on an ImageView over the reader, with
     * orientation locked and touches disabled. Example: 100×50 at (10,20) to 400×200 at (0,0)
     * gives tX -10, tY -20 and scale 4 × 4. At the end callback runs at once; after
     * timeAfterAnimation ms the preview is removed, touches return and the lock is cleared.
     * Nothing happens unless the parent is a ViewGroup.
     */
    public void animateBitmap(final Bitmap bmpToAnimate, Rect originalBounds, final Rect finalBounds, final int animationDuration, final int timeAfterAnimation, final Runnable callback) {

        if (getParent() instanceof ViewGroup) {

            lockCurrentOrientation();
            lockCurrentOrientation();

            // Defining variables for animation
            final float tX = finalBounds.left - originalBounds.left;
            final float tY = finalBounds.top - originalBounds.top;
            final float sX = finalBounds.width() / (float) originalBounds.width();
            final float sY = finalBounds.height() / (float) originalBounds.height();
            final ImageView animationPreview = new ImageView(getContext()); // Creating the preview

            animationPreview.setScaleType(ImageView.ScaleType.FIT_XY); // Setting the preview
            animationPreview.setLayoutParams(new FrameLayout.LayoutParams(originalBounds.width(), originalBounds.height()));
            ((FrameLayout.LayoutParams) animationPreview.getLayoutParams()).setMargins(originalBounds.left, originalBounds.top, 0, 0);
            animationPreview.setImageBitmap(bmpToAnimate);
            animationPreview.bringToFront();
            ReaderView.this.addView(animationPreview); // Adding the preview to the ReaderView

            final ScaleAnimation sA = new ScaleAnimation(1, sX, 1, sY); // Initializing scale animation
            sA.setDuration(animationDuration);
            sA.setInterpolator(new LinearInterpolator());

            final TranslateAnimation tA = new TranslateAnimation(0, tX, 0, tY); // Initializing translate animation
            tA.setDuration(animationDuration);
            tA.setInterpolator(new LinearInterpolator());

            final AnimationSet animSet = new AnimationSet(true); // Adding the animation to a set
            animSet.addAnimation(sA);
            animSet.addAnimation(tA);
            // Fill-after keeps the final frame drawn until the preview is removed after the delay.
            animSet.setFillAfter(true);
            animSet.setFillEnabled(true);

            animSet.setAnimationListener(new Animation.AnimationListener() { // Defining the animation listener
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (animation == animSet) { // Removes the preview when animation is over
                        callback.run();

                        ReaderView.this.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                animationPreview.clearAnimation();

                                ReaderView.this.removeView(animationPreview);
                                EventWellLayout.getInstance(ReaderView.this.getContext()).activate();

                                // _isLocked is cleared before unlocking so even a forced lock is
                                // released.
                                _isLocked = false;
                                unlockCurrentOrientation();
                                _isLocked = false;
                                unlockCurrentOrientation();
                            }
                        }, timeAfterAnimation);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });

            animationPreview.startAnimation(animSet); // Starting animation

            EventWellLayout.getInstance(this.getContext()).desactivate(); // Disable interactions during the animation
        }
    }

    /**
     * Snapshots the element into a bitmap claimed from BitmapBin, hides it, flies the snapshot to
     * a centred aspect-fit rectangle, starts the activity when the flight ends, and listens once
     * for that activity finishing to fly back and show the element. An OutOfMemoryError while
     * drawing leaves the element untouched and starts nothing.
     */
    public void animateToFullscreen(final LayoutElement<?> layoutElementToAnimate, final Intent startingIntent, final int maxConserveImageCacheSize,
                                    final int animationTime) {

        // -------------------------------------
        // DETERMINING SIZE OF THE BITMAP
        // -------------------------------------
        if (getParent() instanceof ViewGroup) {

            final Rect originalBounds = new Rect();

            // Taking a screen shot of the layout element
            Bitmap bmpOfLayoutElement = null;
            try {
                bmpOfLayoutElement = layoutElementToAnimate.getSelfBitmap(BitmapBin.getInstance().claim(layoutElementToAnimate.getWidth(), layoutElementToAnimate.getHeight(), Bitmap.Config.ARGB_8888), maxConserveImageCacheSize);
            } catch (OutOfMemoryError oomEx) {
                Log.e("ReaderView", "Error with animateToFullscreen.");
                oomEx.printStackTrace();
            }

            if (bmpOfLayoutElement != null) {

                // Determine the scale
                final float widthScale = getContext().getResources().getDisplayMetrics().widthPixels
                        / (float) layoutElementToAnimate.getWidth();
                final float heightScale = getContext().getResources().getDisplayMetrics().heightPixels
                        / (float) layoutElementToAnimate.getHeight();
                // Aspect-fit scale: a 300×200 element on a 1200×1600 display gives 4 and 8, so 4,
                // and a 1200×800 rectangle centred in this view.
                final float scale = widthScale < heightScale ? widthScale : heightScale;

                // Get the current size of the layout element
                int[] loc = new int[2];
                layoutElementToAnimate.getLocationOnScreen(loc);
                layoutElementToAnimate.setVisibility(GONE);

                originalBounds.set(loc[0], loc[1], loc[0] + layoutElementToAnimate.getWidth(), loc[1]
                        + layoutElementToAnimate.getHeight());

                // Final Bounds

                Rect final_bounds = new Rect(0, 0, getWidth(), getHeight());
                final Rect finalBounds = new Rect();
                Gravity.apply(Gravity.CENTER, ((int) Math.floor(layoutElementToAnimate.getWidth() * scale)),
                        ((int) Math.floor(layoutElementToAnimate.getHeight() * scale)), final_bounds, finalBounds);

                // -------------------------------------
                // ANIMATING THE PREVIEW
                // -------------------------------------

                this.animateBitmap(bmpOfLayoutElement, originalBounds, finalBounds, animationTime, 750, new Runnable() {
                    @Override
                    public void run() {
                        ReaderView.this.getContext().startActivity(startingIntent); // Starting the activity
                    }
                });

                // ---------------------------------------------------------------------------------------------------------------
                // LISTENING THE DISPATCH
                // ---------------------------------------------------------------------------------------------------------------

                final Bitmap finalBmp = bmpOfLayoutElement;

                // The one-shot listener restores the state returned by the fullscreen activity,
                // removes itself, redraws the element into the same bitmap and flies it back with
                // no hold time.
                DispatchListenersManager.getInstance().addListener(FullscreenLEActivity.FullscreenLEActivityFinishedListener.class,
                        new FullscreenLEActivity.FullscreenLEActivityFinishedListener() {

                            @Override
                            public void onFullscreenActivityFinished(LayoutElementState finishedState) {

                                if (finishedState != null) {
                                    layoutElementToAnimate.restoreInstanceState(finishedState);
                                }

                                // ---------------------------------------
                                // Removing the listener
                                // ---------------------------------------
                                DispatchListenersManager.getInstance().removeListener(
                                        FullscreenLEActivity.FullscreenLEActivityFinishedListener.class, this);
                                // Animating back to the page, then showing the layout element again
                                ReaderView.this.animateBitmap(layoutElementToAnimate.getSelfBitmap(finalBmp, maxConserveImageCacheSize), finalBounds, originalBounds, animationTime, 0, new Runnable() {
                                    @Override
                                    public void run() {
                                        layoutElementToAnimate.setVisibility(VISIBLE);
                                    }
                                });
                            }
                        });
            }
        }
    }

    /**
     * Builds the fullscreen intent with the description extra and no launch animation, injects the
     * element's saved state into that description, then animates with 512 as
     * maxConserveImageCacheSize and a 250 ms flight.
     */
    public void animateToFullscreen(final LayoutElement<?> layoutElementToAnimate) {

        // -------------------------------------
        // CREATING THE INTENT
        // -------------------------------------
        Intent startingIntent;
        startingIntent = new Intent(getContext(), FullscreenLEActivity.class);
        startingIntent.putExtra("leDescription",
                layoutElementToAnimate.getLayoutElementDescription());
        startingIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

        LayoutElementDescription stateDescription = layoutElementToAnimate.getLayoutElementDescription();
        LayoutElementState finishedState = layoutElementToAnimate.saveInstanceState();

        stateDescription.injectState(finishedState);
        animateToFullscreen(layoutElementToAnimate, startingIntent, 512, 250);
    }

    /**
     * Notifies fullscreen listeners before each fullscreen request starts its flight.
     */
    private void dispatchFullscreenToReader() {
        DispatchListenersManager.getInstance().perform(new DispatchEvent<OnLEFullscreenListener>(OnLEFullscreenListener.class) {
            @Override
            public void dispatch(OnLEFullscreenListener listener) {
                listener.onLEStartFullscreen();
            }
        });
    }

    @Override
    public void onFullscreenActivityRequest(final LayoutElement<?> layoutElement, final Intent startingIntent, final int maxConserveImageCacheSize, final int animationTime) {
        dispatchFullscreenToReader();
        animateToFullscreen(layoutElement, startingIntent, maxConserveImageCacheSize, animationTime);
    }

    @Override
    public void onFullscreenActivityRequest(final LayoutElement<?> layoutElement) {
        dispatchFullscreenToReader();
        animateToFullscreen(layoutElement);
    }

    /**
     * Flies the translated bitmap from originalRect onto the element with that id in the current
     * container: 1000 ms flight, then 1000 ms before the preview goes. When the flight ends the
     * end callback runs and an LEImage element takes the translated bitmap.
     */
    @Override
    public void onTranslationRequest(Rect originalRect, String translatedImageId, final Bitmap translatedBitmap, final Runnable endCallback) {
        final LayoutElement<?> elmnt = ReaderViewUtils.findLayoutElementByID(translatedImageId, getCurrentLayoutContainer().getLayoutElements());
        int[] location = new int[2];
        elmnt.getLocationOnScreen(location);
        animateBitmap(translatedBitmap, originalRect,
                new Rect(location[0],
                        location[1],
                        elmnt.getWidth() + location[0],
                        elmnt.getHeight() + location[1]),
                1000,
                1000,
                new Runnable() {
                    @Override
                    public void run() {
                        if (endCallback != null) {
                            endCallback.run();
                        }
                        if (elmnt instanceof LEImage) {
                            ((LEImage) elmnt).setImageBitmap(translatedBitmap);
                        }
                    }
                });
    }

    public void startClippingActivity() {
        startClippingActivity(null);
    }

    public void startClippingActivity(Rect rect) {
        ClippingToolActivity.start(getContext(), this, rect);
    }

    // ReaderViewAbs
    @Override
    public void onPagePositionLocationSpreadEvent(LayoutContainer sender, int spreadIndex) {
        // A page change inside the spread: the probable location is recomputed, listeners get the
        // container's page and the new position is dispatched.
        computeCurrentProbableLocation();
        final LayoutContainer layoutContainer = this.getCurrentLayoutContainer();

        if (layoutContainer != null) {
            this._readerGlobalListeners.performGoToPageInArticle(layoutContainer, layoutContainer.getPage().getArticleIndex(), layoutContainer.getPage().getIndexInArticle());
        }

        this.dispatchOnPageVisible(this._currentPagePositionLocation);

    }

    /**
     * After the base handling, listeners get the go-to event and visible positions are dispatched:
     * outside portrait a spread with pages yields one clone per spread page, numbered 0 to n-1, so
     * a 2-page landscape spread sends two; otherwise a single clone of the current position is
     * sent.
     */
    @Override
    protected void performPageSelected(int articleIndex, int pageIndex, boolean isParentAdapter, ReaderViewAbs.NavigationDirection direction) {
        super.performPageSelected(articleIndex, pageIndex, isParentAdapter, direction);

        this._readerGlobalListeners.performGoToPageInArticle(this.getCurrentLayoutContainer(), articleIndex, pageIndex);
        computeCurrentProbableLocation();
        if (this.getCurrentLayoutContainer() != null && this.getCurrentLayoutContainer().getPageModel() != null && this._currentProbableLocation != null) {
            List<PagePositionLocation> listOfLocations = new ArrayList<>();
            Page page = this.getCurrentLayoutContainer().getPageModel();

            boolean isSpread = page instanceof Spread;
            boolean isNonPortraitSpread = getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT
                    && isSpread && (!isSpread || !((Spread) page).getPages().isEmpty());

            if (isNonPortraitSpread) {
                // Outside portrait, one location is sent for each page of the spread.
                final PagePositionLocation baseLocation = _currentPagePositionLocation;

                Spread spread = (Spread) page;
                int numPages = spread.getPages().size();
                for (int i = 0; i < numPages; i++) {
                    PagePositionLocation pagePositionLocation = (PagePositionLocation) baseLocation.clone();
                    pagePositionLocation.setNumPage(i);
                    listOfLocations.add(pagePositionLocation);
                }
                _currentProbableLocation.setNumPage(this.getCurrentLayoutContainer().getCurrentPageIndexInSpread());
            } else {
                // Otherwise only the current location is sent.
                _currentProbableLocation.setNumPage(this.getCurrentLayoutContainer().getCurrentPageIndexInSpread());
                listOfLocations.add((PagePositionLocation) _currentPagePositionLocation.clone());
            }
            dispatchOnPageVisible(listOfLocations);
        }

    }

    /**
     * Wraps one position as a one-element list holding its clone; null is ignored.
     */
    void dispatchOnPageVisible(final PagePositionLocation currentPageVisible) {
        if (currentPageVisible != null) {
            dispatchOnPageVisible(new ArrayList<PagePositionLocation>() {{add((PagePositionLocation) currentPageVisible.clone());}});

        }
    }

    /**
     * Drops dispatches during a configuration change and lists equal to the last one sent.
     * Otherwise posts a PageChangedEvent on the bus when a bus service exists, stores a copy as
     * the last dispatch and sends the list to every OnPageVisibleListener. A null list only posts
     * the bus event.
     */
    void dispatchOnPageVisible(final List<PagePositionLocation> currentPageVisible) {
        if (_configurationChanging)
            return;

        if(currentPageVisible != null && currentPageVisible.equals(_lastDispatchedVisibleLoction)) {
            return; //No change
        }

        final BusProviderInterface bus = ServiceLocator.getInstance().getService(BusProviderInterface.class);
        if (bus != null) {
            bus.post(new PageChangedEvent(this.getCurrentPage()));
        }

        if (currentPageVisible != null) {
            _lastDispatchedVisibleLoction = new ArrayList<>(currentPageVisible); //Copy of current location list
            DispatchListenersManager.getInstance().perform(new DispatchEvent<OnPageVisibleListener>(OnPageVisibleListener.class) {
                @Override
                public void dispatch(OnPageVisibleListener listener) {
                    if (listener != null) {
                        listener.onPageVisible(currentPageVisible, getAveDocument());
                    }
                }

            });

        }
    }

    /**
     * Returns the stored copy itself, not a new list.
     */
    public List<PagePositionLocation> getLastDispatchedVisibleLocations() {
        return _lastDispatchedVisibleLoction;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    /**
     * Installs the end-of-reading panel, only when the context is a ReaderActivity. The container
     * is inflated into the activity root once and reused, cleared, on later calls. The panel's
     * listeners are replaced: quitView hides it animated, quitReader finishes the activity.
     * Positions are computed now if the panel is measured, otherwise on the next measure or
     * layout. Null does nothing.
     */
    public void setEndOfReadingView(EndOfReadingViewInterface endOfReadingView) {
        if (endOfReadingView != null) {
            if(!(_context instanceof ReaderActivity)) {
                Log.d(ReaderView.class.getSimpleName(), "Activity not of class ReaderActivity.");
                return;
            }

            if (_endOfReadingViewContainer != null) {
                _endOfReadingViewContainer.clearAnimation();
                ((View)_endOfReadingView).clearAnimation();
                _endOfReadingViewContainer.removeAllViews();
                _endOfReadingViewContainer.setBackgroundColor(Color.TRANSPARENT);
            } else {
                LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                //Add a container to the layout root
                View containerLayout = inflater.inflate(R.layout.afdpreader_endofreading_container, ((ReaderActivity)_context).getRootLayout(), true);
                _endOfReadingViewContainer = (ViewGroup) containerLayout.findViewById(R.id.endofreading_container);
            }

            _endOfReadingView = endOfReadingView;
            final View v = (View) _endOfReadingView;

            _alphaEndOfReadingViewBackground = Color.alpha(_endOfReadingView.getBackgroundColor());

            _endOfReadingView.removeAllListeners();
            _endOfReadingView.addListener(new EndOfReadingViewListener() {

                @Override
                public void quitView() {
                    ReaderView.this.showEndOfReadingView(false, true);
                }

                @Override
                public void quitReader() {
                    ReaderView.this._context.finish();
                }
            });

            v.setVisibility(INVISIBLE);
            _endOfReadingViewContainer.addView(v);

            _needToUpdateEndOfReadingView = true;
            updateEndOfReadingUI();
        }
    }

    /**
     * Runs once the panel has a measured width and popup width. Example: measured 1000, popup 600
     * → hidden x -(1000 - (1000 - 600) / 2) = -800, so the panel's right edge sits at 200. The
     * fade-in ends shown with full background and quit enabled; the fade-out ends hidden,
     * transparent, and notifies the panel. Without sizes the flag stays true while a panel exists.
     */
    private void updateEndOfReadingUI() {
        if (_needToUpdateEndOfReadingView && _endOfReadingView != null && ((View) _endOfReadingView).getMeasuredWidth() > 0 && _endOfReadingView.getPopupWidth() > 0) {
            _needToUpdateEndOfReadingView = false;
            final View v = (View) _endOfReadingView;

            final int popupWidthPx = v.getMeasuredWidth();
            final int popupFinalWidthPx = _endOfReadingView.getPopupWidth();
            _endOfReadingViewPositionInitial = -(popupWidthPx - (popupWidthPx - popupFinalWidthPx)/2);

            v.setX(_endOfReadingViewPositionInitial);

            // Animations
            _endOfReadingFadeInAnimation = AnimationUtils.loadAnimation(_context, R.anim.afdpreader_endofreading_fadein_fromleft);
            _endOfReadingFadeInAnimation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                    v.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    v.setX(0);
                    _endOfReadingViewContainer.setBackgroundColor(_endOfReadingView.getBackgroundColor());
                    _endOfReadingView.toggleQuitAction(true);
                }

            });
            _endOfReadingFadeOutAnimation = AnimationUtils.loadAnimation(_context, R.anim.afdpreader_endofreading_fadeout_toleft);
            _endOfReadingFadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    v.setX(_endOfReadingViewPositionInitial);
                    v.setVisibility(View.GONE);
                    _endOfReadingViewContainer.setBackgroundColor(Color.TRANSPARENT);
                    _endOfReadingView.animationEnded();
                    _endOfReadingView.toggleQuitAction(false);
                }
            });
            v.setVisibility(View.GONE);
        } else
            _needToUpdateEndOfReadingView = _endOfReadingView != null ? true : false;
    }

    /**
     * Retries the deferred end-of-reading set-up once the panel has measured sizes.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (_needToUpdateEndOfReadingView && _endOfReadingView != null && ((View) _endOfReadingView).getMeasuredWidth() > 0 && _endOfReadingView.getPopupWidth() > 0) {
            updateEndOfReadingUI();
        }
    }

    /**
     * Same retry after layout, for panels measured only during layout.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        if (_needToUpdateEndOfReadingView && _endOfReadingView != null && ((View) _endOfReadingView).getMeasuredWidth() > 0 && _endOfReadingView.getPopupWidth() > 0) {
            updateEndOfReadingUI();
        }
    }

    /**
     * Shows or hides the panel, with the loaded slide animation when asked and available,
     * otherwise at once. Requests are ignored without a panel or while its animation runs.
     */
    public void showEndOfReadingView(boolean display, boolean animate) {
        if (_endOfReadingView == null) {
            Log.d(ReaderView.class.getSimpleName(), "No end of reading view.");
            return;
        }

        if (endOfReadingAnimationRunning()) {
            Log.d(ReaderView.class.getSimpleName(), "Animation on end of reading view already running.");
            return;
        }

        final View v = (View) _endOfReadingView;
        if (display) {
            if (animate && _endOfReadingFadeInAnimation != null) {
                v.setX(0);
                v.startAnimation(_endOfReadingFadeInAnimation);
                animateEndOfReadingBackground(true, v, 0);
            } else {
                _endOfReadingView.toggleQuitAction(true);
                v.setX(0);
                v.setVisibility(View.VISIBLE);
                _endOfReadingViewContainer.setBackgroundColor(_endOfReadingView.getBackgroundColor());
            }
        } else {
            if (animate && _endOfReadingFadeOutAnimation != null) {
                v.setX(0);
                v.startAnimation(_endOfReadingFadeOutAnimation);
                animateEndOfReadingBackground(false, v, _endOfReadingView.getBackgroundColor());
            } else {
                _endOfReadingView.toggleQuitAction(false);
                _endOfReadingViewContainer.setBackgroundColor(Color.TRANSPARENT);
                v.setX(_endOfReadingViewPositionInitial);
                v.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Returns a clone so callers cannot change the stored position; null before the first
     * computation.
     */
    public PagePositionLocation getProbableCurrentLocation() {
        return this._currentPagePositionLocation != null ? (PagePositionLocation) this._currentPagePositionLocation.clone() : null;
    }

    /**
     * Tells whether the request code is one handled by {@link #onActivityResult(int, int, Intent)}.
     * @param requestCode
     * @return
     */
    public boolean isRequestCodeTargeted(int requestCode) {
        // Lists the same four codes that onActivityResult handles; a code added there needs adding
        // here too.
        boolean targeted = false;
        targeted |= (requestCode == 5113);
        targeted |= (requestCode == 4900);
        targeted |= (requestCode == 6000);
        targeted |= (requestCode == 1);
        return targeted;
    }
}

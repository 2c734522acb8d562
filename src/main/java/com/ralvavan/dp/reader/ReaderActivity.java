package com.ralvavan.dp.reader;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.widget.FrameLayout;

import com.ralvavan.dp.reader.annotations.AnnotationsUtils;
import com.ralvavan.dp.reader.annotations.NotesActivity;
import com.ralvavan.dp.reader.engine.AveActionController;
import com.ralvavan.dp.reader.engine.EventWellLayout;
import com.ralvavan.dp.reader.engine.OnClippingRequest;
import com.ralvavan.dp.reader.engine.navigation.NavigationManagerFactory;
import com.ralvavan.dp.reader.engine.OnReaderQuitRequest;
import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.engine.ZaveDownloadManager;
import com.ralvavan.dp.reader.engine.clipping.ClippingToolActivity;
import com.ralvavan.dp.reader.engine.navigation.OnCatchEventWellListener;
import com.ralvavan.dp.reader.gesture.GlasspaneGesture;
import com.ralvavan.dp.reader.gesture.NavigatorGesture;
import com.ralvavan.dp.reader.engine.search.SearchResult;
import com.ralvavan.dp.reader.glasspane.Glasspane;
import com.ralvavan.dp.reader.gallery.GalleryControler;
import com.ralvavan.dp.reader.gui.browsebar.BrowseBar;
import com.ralvavan.dp.reader.guidednavigation.GuidedNavigationManager;
import com.ralvavan.dp.reader.gui.menubar.MenuBar;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.pdf.LEBackgroundPDF;
import com.ralvavan.dp.reader.model.Article;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.utils.DisplayStateType;
import com.ralvavan.dp.reader.layoutelements.webview.LEWebView;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Reader;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.annotations.AnnotationsEntities;
import com.ralvavan.dp.reader.model.annotations.AnnotationsManager;
import com.ralvavan.dp.reader.model.annotations.data.AnnotationDataBridge;
import com.ralvavan.dp.reader.model.locations.ReaderLocation;
import com.ralvavan.dp.reader.model.stats.StatSettings;
import com.ralvavan.dp.reader.parser.AVEDocumentController;
import com.ralvavan.dp.reader.persistance.Persistor;
import com.ralvavan.dp.reader.persistance.ReaderPersistance;
import com.ralvavan.dp.reader.readingmotion.INavigationManager;
import com.ralvavan.dp.reader.gesture.ReflowGesture;
import com.ralvavan.dp.reader.gesture.GuidedReadingGesture;
import com.ralvavan.dp.reader.engine.OnPageChangeListener;
import com.ralvavan.dp.reader.engine.ReaderGlobalListener;
import com.ralvavan.dp.reader.engine.ReaderViewAbs;
import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.low_connection.ReaderNetworkBroadcastReceiver;
import com.ralvavan.dp.reader.model.locations.PagePositionLocation;
import com.ralvavan.dp.reader.services.search.IndexationManager;
import com.ralvavan.dp.reader.engine.IReaderFactory;
import com.ralvavan.utils.web.server.WebServerControllerListener;
import com.ralvavan.dp.reader.overlay.OverlayView;
import com.ralvavan.dp.reader.reflow.OnReflowPopupListener;
import com.ralvavan.dp.reader.reflow.OnReflowTitleBarListener;
import com.ralvavan.dp.reader.reflow.ReflowController;
import com.ralvavan.dp.reader.reflow.ReflowManager;
import com.ralvavan.dp.reader.reflownextgen.ReflowNextGenLayout;
import com.ralvavan.dp.reader.reflownextgen.ReflowNextGenServiceImpl;
import com.ralvavan.dp.reader.gui.browsebar.matriceview.MatriceViewActivity;
import com.ralvavan.dp.reader.layoutelements.webview.LETextResizable;
import com.ralvavan.dp.reader.model.LayoutDescription;
import com.ralvavan.dp.reader.model.actions.AveActionStartGallery;
import com.ralvavan.dp.reader.model.actions.AveGenAction;
import com.ralvavan.dp.reader.model.gui.BrowseBarDescription;
import com.ralvavan.dp.reader.model.gui.SpreadBarDescription;
import com.ralvavan.utils.ActivityExtraReference;
import com.ralvavan.dp.reader.util.ReaderNextgenUtil;
import com.ralvavan.dp.reader.sdk.AVEReaderContext;
import com.ralvavan.dp.reader.sdk.ThemeUtils;
import com.ralvavan.dp.reader.sdk.UserInterfaceService;
import com.ralvavan.dp.reader.util.BookmarkUtil;
import com.ralvavan.dp.reader.widget.ReaderSearchResultReceiver;
import com.ralvavan.events.DispatchEvent;
import com.ralvavan.events.DispatchListenersManager;
import com.ralvavan.framework.interfaces.OnReaderFinish;
import com.ralvavan.framework.interfaces.OnReaderPause;
import com.ralvavan.framework.model.ReadingHistoryData;
import com.ralvavan.utils.ServiceLocator;
import com.ralvavan.utils.crypto.InputStreamFactory;
import com.ralvavan.utils.web.stream.ZaveStreamManager;
import com.ralvavan.utils.square.BusProviderInterface;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

/**
 * The reader: opens the document named by the intent (ExtraDocumentPath), shows it in a
 * {@link ReaderView} under the glasspane, and hands the reading history back to the kiosk through
 * {@link OnReaderPause} / {@link OnReaderFinish}.
 */
public class ReaderActivity extends AVEReaderContext implements AVEDocumentController.OnAVEDocumentParsedListener,
        CheckHashAsyncTask.OnHashCheckedListener, OnReaderQuitRequest, OnUIChangeRequestListener,
        BrowseBar.BrowseBarListener, MenuBar.MenuBarListener, MenuBar.CreateMenuItemListener,
        OnReflowPopupListener, OnReflowTitleBarListener, OnClippingRequest
{
    private static final String LOG_TAG = "ReaderActivity";
    private static final int GEOLOCATION_REQUEST_BASE = 0x4000;
    private static final int MATRICE_VIEW_REQUEST = 0x3F00;

    protected FrameLayout _rootLayout;
    protected AVEDocument _aveDocument;
    protected List<Reader> _readers = new ArrayList<>();
    protected ReaderView _readerView;
    protected Glasspane _glasspane;
    protected BookmarkController _bookmarkController;
    protected ReflowController _reflowController;
    protected ReflowNextGenServiceImpl _reflowNextGenService;
    protected ReflowNextGenLayout _reflowNextGenLayout;
    protected OverlayView _overlayView;
    protected ReaderNetworkBroadcastReceiver _networkBroadcastReceiver;
    protected ZaveDownloadManager _zaveDownloadManager;
    protected ReaderSearchResultReceiver _readerSearchResultReceiver;
    protected UserInterfaceService.Theme _readerTheme;
    protected GestureDetector.OnGestureListener _glasspaneGestureListener;
    protected final List<NavigatorGesture> _gestures = new ArrayList<>();
    protected GlasspaneGesture _glasspaneGesture;
    protected ReflowGesture _reflowGesture;
    protected GuidedReadingGesture _guidedReadingGesture;
    private final List<GeolocationPermissions.Callback> _geolocationCallbacks = new ArrayList<>();
    private final List<String> _geolocationOrigins = new ArrayList<>();
    private final List<LEWebView> _geolocationWebViews = new ArrayList<>();
    private TrapOutOfMemoryError _trapOutOfMemoryError;
    private String _documentPath;
    private String _issueId;
    private String[] _glasspaneBars;
    private long _sessionStartTimestamp;
    private String _articleTitle;
    private boolean _finishing = false;
    private Point _screenSize;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        ReaderExtraOptions.getInstance().readExtras(extras);

        _documentPath = extras.getString("ExtraDocumentPath");
        _issueId = extras.getString("ExtraIssueID");
        // the kiosk names the issue in its issue data (ExtraIssueData), not in ExtraIssueID
        if (_issueId == null && ReaderExtraOptions.getInstance().getIssueData() != null)
        {
            _issueId = ReaderExtraOptions.getInstance().getIssueData().getIssueId();
        }
        _sessionStartTimestamp = extras.getLong("ExtraOptionSessionStartTimestamp", System.currentTimeMillis());
        _glasspaneBars = extras.getStringArray("ExtraGlasspaneBars");
        if (_glasspaneBars == null)
        {
            _glasspaneBars = Glasspane.defaultBars;
        }
        // the clipping screen the launcher names (the kiosk's one saves its clips to the kiosk's clippings list), and the clipping gesture
        String clippingActivity = extras.getString("ExtraOptionClippingActivity", ClippingToolActivity.class.getName());
        try
        {
            ClippingToolActivity.setDefaultClippingToolActivity(Class.forName(clippingActivity));
        }
        catch (ClassNotFoundException e)
        {
            Log.e(LOG_TAG, "No clipping activity " + clippingActivity, e);
        }
        EventWellLayout.enableClippingGesture(extras.getBoolean("ExtraOptionClippingGestureEnable", false));

        // the issue's saved state (last page, content key) is kept beside the document
        Persistor.getInstance().initialize(_documentPath);
        // the content key: decrypts the crypted files of the issue
        String decryptKey = extras.getString("ExtraDecryptKey");
        if (!TextUtils.isEmpty(decryptKey))
        {
            ReaderPersistance.setKey(decryptKey);
        }
        // the launcher (ReaderIntent, ReaderFactory) set up the stream manager; a restarted reader keeps a local one
        ZaveStreamManager.initializePoorInstance(this);
        // each issue is read with its own path and key
        InputStreamFactory.release();
        InputStreamFactory.getInstance(_documentPath, decryptKey);

        _rootLayout = new FrameLayout(this);
        _rootLayout.addView(new MainLayoutInitialization(this, this),
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(_rootLayout);

        _readerSearchResultReceiver = new ReaderSearchResultReceiver(new Handler(Looper.getMainLooper()));
        _readerSearchResultReceiver.setReaderActivity(this);

        DispatchListenersManager.getInstance().addListener(OnReaderQuitRequest.class, this);
        DispatchListenersManager.getInstance().addListener(OnUIChangeRequestListener.class, this);
        DispatchListenersManager.getInstance().addListener(OnClippingRequest.class, this);

        _trapOutOfMemoryError = new TrapOutOfMemoryError(this);
        BusProviderInterface bus = ServiceLocator.getInstance().getService(BusProviderInterface.class);
        if (bus != null)
        {
            bus.register(_trapOutOfMemoryError);
        }

        if (TextUtils.isEmpty(_documentPath))
        {
            Log.e(LOG_TAG, "No document path given");
            finish();
            return;
        }

        // The integrity check only runs when the hash is given (the kiosk path gives none).
        String androidHash = extras.getString("ExtraAndroidHash");
        if (!TextUtils.isEmpty(androidHash))
        {
            new CheckHashAsyncTask(this, this, _documentPath, _issueId, androidHash).execute();
        }
        else
        {
            openDocument();
        }
    }

    @Override
    public void onHashChecked(boolean isValid)
    {
        if (isValid)
        {
            openDocument();
        }
        else
        {
            Log.e(LOG_TAG, "The document does not match its hash");
            finish();
        }
    }

    protected void openDocument()
    {
        AVEDocumentController.Options options = new AVEDocumentController.Options();
        options.ignoreGuiXML = getIntent().getBooleanExtra("ExtraIgnoreGUIXML", false);
        AVEDocumentController controller = new AVEDocumentController(this, _documentPath, options);
        controller.setGuiXmlPath(ReaderExtraOptions.getInstance().getGuiXmlPath());
        _aveDocument = controller.parseDocument();
        if (controller.getReaders() != null)
        {
            _readers = controller.getReaders();
        }
        onAVEDocumentParsed(_aveDocument != null, _aveDocument);
    }

    @Override
    public void onAVEDocumentParsed(boolean success, AVEDocument document)
    {
        if (!success || document == null || isFinishing())
        {
            Log.e(LOG_TAG, "Couldn't open the document " + _documentPath);
            finish();
            return;
        }
        _aveDocument = document;
        if (_issueId == null)
        {
            _issueId = document.getIssueId();
        }

        _readerView = new ReaderView(this, document);
        if (!_readers.isEmpty())
        {
            _readerView.setReaderId(_readers.get(0).getId());
        }
        _rootLayout.addView(_readerView,
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        _readerTheme = ThemeUtils.generateThemeFromColors(document.getMenuBar().getBackgroundColor(),
                com.ralvavan.utils.graphics.AQColorUtils.getVibrantColorFromBackground(document.getMenuBar().getBackgroundColor()));

        // "no internet" and request timeout messages over the reader; a retry reloads the shown pages
        _networkBroadcastReceiver = new ReaderNetworkBroadcastReceiver(this, _readerTheme.getUIBackgroundColor())
        {
            @Override
            public void onUpdate(android.content.Context context, Intent intent)
            {
                _readerView.hardRefreshContainers();
            }

            @Override
            public View getContainer()
            {
                return _rootLayout;
            }
        };
        _networkBroadcastReceiver.register();

        // the issue's bookmarks and notes, kept in the annotations database
        com.ralvavan.dp.reader.model.UserData userData = ReaderExtraOptions.getInstance().getUserData();
        document.setAnnotationsManager(new AnnotationsManager(this, ReaderExtraOptions.getInstance().getAnnotationsData(), _issueId,
                userData != null ? userData.getCryptedLogin() : null, _readerView.getReaderId(),
                new AnnotationsEntities(AnnotationDataBridge.getInstance(this)), document.isRightToLeftMode()));
        // the quiz elements send their answers with the connection data that the launcher gave
        document.getReaderSettings().setQuizzConnectionData(ReaderExtraOptions.getInstance().getQuizzConnectionData());
        // and send their statements through the request controller the launcher names
        String quizzRequestController = getIntent().getStringExtra(IReaderFactory.READER_EXTRA_OPTION_QUIZZ_REQUEST_CONTROLLER);
        if (quizzRequestController != null)
        {
            try
            {
                document.getReaderSettings().setWebServerControllerListener((WebServerControllerListener) Class.forName(quizzRequestController)
                        .getConstructor(android.content.Context.class).newInstance(getApplicationContext()));
            }
            catch (ReflectiveOperationException e)
            {
                Log.e(LOG_TAG, "Couldn't build the quiz request controller " + quizzRequestController, e);
            }
        }
        // without a prebuilt search database the issue is indexed in the background, its progress told to the search bar
        if (!document.hasSearchIndexDB())
        {
            new IndexationManager(this, _readerSearchResultReceiver).requestCentralization(_documentPath, true);
        }

        _zaveDownloadManager = new ZaveDownloadManager(this, document, _issueId);
        _bookmarkController = new BookmarkController(this, _readerView, _issueId);

        StatController statController = StatController.getInstance(_readerView, document, _issueId);
        if (document.getStatsSettings() != null)
        {
            for (StatSettings statSettings : document.getStatsSettings())
            {
                statController.register(statSettings);
            }
        }

        // guided navigation: the detector and navigation bars take the manager when they are built
        GuidedNavigationManager guidedNavigationManager = (GuidedNavigationManager) NavigationManagerFactory.getInstance()
                .getNavigationManager(GuidedNavigationManager.class.getName());
        _readerView.setNavigationManager(guidedNavigationManager);

        // the toolbar's title: the one the launcher gives, else the title of the document's info
        String docTitle = getIntent().getStringExtra("ExtraDocTitle");
        if (docTitle == null && document.getDocumentDescription() != null)
        {
            docTitle = document.getDocumentDescription().getTitle();
        }
        document.setDocTitle(docTitle);
        if (docTitle != null)
        {
            // the activity's title: the support action bar (the toolbar bar) takes it once the activity is created
            setTitle(docTitle);
        }

        if (ReaderExtraOptions.getInstance().displayGlassPan())
        {
            _glasspane = new Glasspane(this, _issueId != null ? _issueId : "", document, _readers, _readerView, _glasspaneBars, _readerTheme);
            _rootLayout.addView(_glasspane,
                    new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // the bars take the reader's colours (the toolbar's background, title and subtitle)
            _glasspane.onApplyTheme(_readerTheme);
            _glasspaneGesture = new GlasspaneGesture(this, _glasspane, new GestureDetector.SimpleOnGestureListener()
            {
                @Override
                public boolean onSingleTapUp(android.view.MotionEvent e)
                {
                    return _glasspaneGestureListener != null && _glasspaneGestureListener.onSingleTapUp(e);
                }
            }, null);
            registerGesture(_glasspaneGesture);
            // the bars follow the shown page (the toolbar's article subtitle or page label, the spread bar's article), a spread's pages too
            _readerView.getGlobalListener().addOnGoToPageInArticleListener(new ReaderGlobalListener.OnGoToPageInArticleListener()
            {
                @Override
                public void onGoToPageInArticle(LayoutContainer current, int articleIndex, int pageIndex)
                {
                    _glasspane.dispatchNewDocumentPosition(articleIndex, pageIndex, current != null ? current.getCurrentPageIndexInSpread() : 0);
                }
            });
        }

        guidedNavigationManager.initialize(_readerView, guidedNavigationBar(10), guidedNavigationBar(11));

        // reflow (legacy HTML article view): popup, title bar and gestures over the reader view
        if (ReaderExtraOptions.getInstance().isReflowEnable())
        {
            ReflowManager reflowManager = new ReflowManager(this, _readerView, document, _glasspane);
            _reflowController = new ReflowController(_readerView, _readers, document, reflowManager, getIntent().getStringExtra("ExtraCustomShare"));
            reflowManager.setReflowManagerListener(this, this);
            guidedNavigationManager.setReflowController(_reflowController);
            _reflowGesture = new ReflowGesture(this, reflowManager, _reflowController, guidedNavigationManager);
            registerGesture(_reflowGesture);
            // each page's detector drops its listener when the page unloads: the shown page gets it again
            _readerView.addPageChangeListener(new OnPageChangeListener()
            {
                @Override
                public void onPageSelected(ReaderViewAbs readerView, int articleIndex, int pageIndex, boolean isPageSelectedByUser,
                        ReaderViewAbs.NavigationDirection navigationDirection)
                {
                    LayoutContainer current = _readerView.getCurrentLayoutContainer();
                    if (current != null)
                    {
                        current.getReflowDetector().setOnReflowDetectorListener(_reflowController);
                    }
                }
            });
        }
        // a double tap on a reading motion starts the guided reading
        _guidedReadingGesture = new GuidedReadingGesture(this, guidedNavigationManager, null);
        registerGesture(_guidedReadingGesture);
        // reflow next-gen: its web application (in the issue's webReflow folder) served on loopback
        if (ReaderNextgenUtil.hasReflowNextGen(_readers))
        {
            _reflowNextGenService = ReflowNextGenServiceImpl.getInstance(this,
                    ReaderNextgenUtil.getReader(_readers, Constants.ReaderType.ReaderTypeReflowNextgen).getId(),
                    Locale.getDefault().getLanguage());
            _reflowNextGenService.addReflowPath(document.getReflowNextGenPath());
            _reflowNextGenService.initReflowNextgenService();
        }

        goToStartLocation();

        // the quick-action overlay (bookmark / note buttons) and the overlays the launcher added,
        // between the pages and the glasspane; its buttons read the reader's persistance
        String[] overlayFactories = getIntent().getStringArrayExtra("ExtraOverlayFactories");
        _overlayView = new OverlayView(this, overlayFactories != null ? overlayFactories : OverlayView.defaultFactories);
        _rootLayout.addView(_overlayView, _rootLayout.indexOfChild(_readerView) + 1);
        _overlayView.onApplyTheme(_readerTheme);
    }

    private GuidedNavigationManager.IBarManager guidedNavigationBar(int featureCode)
    {
        Glasspane.GlasspaneBar bar = _glasspane != null ? _glasspane.getBarByFeatureID(featureCode) : null;
        return bar instanceof GuidedNavigationManager.IBarManager ? (GuidedNavigationManager.IBarManager) bar : null;
    }

    /**
     * Opens at the location given by the intent (the kiosk's last read page), else at the last
     * page the reader saved, else at the first page.
     */
    protected void goToStartLocation()
    {
        // made first: the quick actions and the saving of the last read page read it, whatever the start location
        ReaderPersistance persistance = ReaderPersistance.getInstance(_readerView, _aveDocument);
        ReaderLocation location = null;
        try
        {
            location = (ReaderLocation) getIntent().getSerializableExtra("readerLocation");
        }
        catch (Exception e)
        {
            Log.e(LOG_TAG, "Bad start location", e);
        }
        if (location != null)
        {
            _readerView.goToLocation(location, false);
            return;
        }
        // the pager loads no page by itself: the first move (to the first page too) starts it
        _readerView.goToPageInSpreadInArticle(persistance.getArticleIndex(), persistance.getPageIndex(), persistance.getPageIndexInSpread(), null, false);
    }

    // region lifecycle

    @Override
    protected void onResume()
    {
        super.onResume();
        if (_readerView != null)
        {
            _readerView.onResume();
            // a reader opened and ended over this one released the readers' gallery controller: taken again as the view's init takes it
            GalleryControler.getInstance(this, _aveDocument.getGallery());
        }
    }

    @Override
    protected void onPause()
    {
        // saved before the reader view's pause releases the persistance
        ReaderPersistance persistance = ReaderPersistance.getInstance();
        if (persistance != null)
        {
            persistance.saveLastReadPage();
        }
        if (_readerView != null)
        {
            _readerView.onPause();
        }
        final Intent data = buildResultData();
        DispatchListenersManager.getInstance().perform(new DispatchEvent<OnReaderPause>(OnReaderPause.class)
        {
            @Override
            public void dispatch(OnReaderPause listener)
            {
                listener.onReaderPause(data);
            }
        });
        // a finished reader lets its pages, their loading, the readers' shared parts and its statistics go here: Android
        // starts the next activity (the kiosk's next reader, a modal reader) after this pause and before this reader's onDestroy
        if (isFinishing())
        {
            if (_readerView != null)
            {
                _readerView.release();
            }
            StatController.releaseInstance();
        }
        super.onPause();
    }

    @Override
    public void finish()
    {
        if (!_finishing)
        {
            _finishing = true;
            final Intent data = buildResultData();
            setResult(RESULT_OK, data);
            DispatchListenersManager.getInstance().perform(new DispatchEvent<OnReaderFinish>(OnReaderFinish.class)
            {
                @Override
                public void dispatch(OnReaderFinish listener)
                {
                    listener.onReaderFinish(data);
                }
            });
        }
        super.finish();
    }

    @Override
    protected void onDestroy()
    {
        DispatchListenersManager.getInstance().removeListener(OnReaderQuitRequest.class, this);
        DispatchListenersManager.getInstance().removeListener(OnUIChangeRequestListener.class, this);
        DispatchListenersManager.getInstance().removeListener(OnClippingRequest.class, this);
        BusProviderInterface bus = ServiceLocator.getInstance().getService(BusProviderInterface.class);
        if (bus != null)
        {
            bus.unregister(_trapOutOfMemoryError);
        }
        if (_glasspaneGesture != null)
        {
            unregisterGesture(_glasspaneGesture);
        }
        // the bars let go of the listeners they hold on shared managers
        if (_glasspane != null)
        {
            _glasspane.dispatchCleanUp();
        }
        if (_reflowGesture != null)
        {
            unregisterGesture(_reflowGesture);
        }
        if (_guidedReadingGesture != null)
        {
            unregisterGesture(_guidedReadingGesture);
        }
        servicesNotifyFinish();
        if (_networkBroadcastReceiver != null)
        {
            _networkBroadcastReceiver.unregister();
        }
        if (_overlayView != null)
        {
            _overlayView.dispatchFinish();
        }
        if (_reflowNextGenLayout != null)
        {
            _reflowNextGenLayout.release();
        }
        if (_reflowNextGenService != null)
        {
            _reflowNextGenService.release();
        }
        if (_readerView != null)
        {
            _readerView.onDestroy();
        }
        // a finished reader released them in its pause: the next reader may hold them by now
        if (!isFinishing())
        {
            ReaderPersistance.releaseInstance();
            // the next reader's statistics go through a StatController of its own
            StatController.releaseInstance();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed()
    {
        String listenerClass = getIntent().getStringExtra("ExtraOnBackPressedListener");
        if (listenerClass != null)
        {
            try
            {
                OnReaderBackPressed listener = (OnReaderBackPressed) Class.forName(listenerClass).newInstance();
                if (listener.onReaderBackPressed(this))
                {
                    return;
                }
            }
            catch (Exception e)
            {
                Log.e(LOG_TAG, "Can't build the back pressed listener " + listenerClass, e);
            }
        }
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == MATRICE_VIEW_REQUEST && resultCode == RESULT_OK && data != null && _readerView != null)
        {
            // the grid lists the pages of the articles in order: its position counts them; a spread opens at its first page
            int position = data.getIntExtra(MatriceViewActivity.PARAM_ARTICLE_INDEX, 0);
            LayoutDescription layout = _aveDocument.getBestLayout(this);
            for (int article = 0; article < _aveDocument.getArticles().size(); article++)
            {
                int pages = _aveDocument.getArticles().get(article).getLayout(layout).getPages().size();
                if (position < pages)
                {
                    _readerView.goToPageInSpreadInArticle(article, position, 0, null, true);
                    return;
                }
                position -= pages;
            }
            return;
        }
        if (_readerView != null)
        {
            _readerView.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * The intent handed back to the kiosk: the reading history received at launch.
     */
    protected Intent buildResultData()
    {
        Intent data = new Intent();
        ReadingHistoryData history = (ReadingHistoryData) getIntent().getSerializableExtra("ExtraOptionReadingHistoryData");
        if (history != null)
        {
            // the page the reader stops at, where the next launch takes it up
            PagePositionLocation current = _readerView != null ? _readerView.getProbableCurrentLocation() : null;
            if (current != null)
            {
                ReadingHistoryData.LocationInfos location = new ReadingHistoryData.LocationInfos();
                location._location = current.getLocation();
                location._type = "position";
                location._reader = _readerView.getReaderId();
                history.setLocation(location);
            }
            data.putExtra("ExtraOptionReadingHistoryData", history);
        }
        if (_issueId != null)
        {
            data.putExtra("ExtraIssueID", _issueId);
        }
        return data;
    }

    // endregion

    // region OnReaderQuitRequest / OnUIChangeRequestListener

    @Override
    public void onQuitCurrentReaderRequest()
    {
        finish();
    }

    @Override
    public void onQuitNestedReadersRequest()
    {
        // only a reader opened from another one (a modal AVE, given its opener's history) is nested
        if (getIntent().hasExtra("ExtraHistoryEntry"))
        {
            finish();
        }
    }

    @Override
    public void onQuitAllReadersRequest()
    {
        finish();
    }

    /**
     * The clipping gesture: the clipping tool on its rectangle (the tool gives the event well its events back when it closes).
     */
    @Override
    public void requestClippingTool(Rect selectedRect)
    {
        if (_readerView != null)
        {
            ClippingToolActivity.start(this, _readerView, selectedRect);
        }
    }

    /**
     * The reflow popup's button: opens the article of the detected scene in the reflow view.
     */
    @Override
    public void onGoToReflow()
    {
        _reflowController.performGoToReflow();
    }

    @Override
    public void toggleReaderUI()
    {
        if (_glasspane != null)
        {
            _glasspane.toggleVisibilityWithAnimation();
        }
    }

    /**
     * Leaves the reader for a modal AVE: the reader it opens takes over this one's session.
     */
    public void finishForModalAVE()
    {
        finish();
    }

    // endregion

    // region accessors used by the bars, services and elements

    public AVEDocument getAveDocument()
    {
        return _aveDocument;
    }

    public List<Reader> getReaders()
    {
        return _readers;
    }

    public Reader getCurrentReader()
    {
        if (_readers.isEmpty())
        {
            return null;
        }
        String readerId = _readerView != null ? _readerView.getReaderId() : null;
        for (Reader reader : _readers)
        {
            if (reader.getId() != null && reader.getId().equals(readerId))
            {
                return reader;
            }
        }
        return _readers.get(0);
    }

    public ReaderView getReaderView()
    {
        return _readerView;
    }

    public ViewGroup getRootLayout()
    {
        return _rootLayout;
    }

    public Glasspane getGlasspane()
    {
        return _glasspane;
    }

    public void invalidateGlasspane()
    {
        if (_glasspane != null)
        {
            _glasspane.invalidate();
            _glasspane.requestLayout();
        }
    }

    public boolean isGlasspaneEnabled()
    {
        return _glasspane != null;
    }

    public String[] getGlasspaneBars()
    {
        return _glasspaneBars;
    }

    public long getSessionStartTimestamp()
    {
        return _sessionStartTimestamp;
    }

    public INavigationManager getGuidedNavigationManager()
    {
        return _readerView != null ? _readerView.getNavigationManager() : null;
    }

    public UserInterfaceService.Theme getReaderTheme()
    {
        return _readerTheme;
    }

    public void setReaderTheme(UserInterfaceService.Theme theme)
    {
        _readerTheme = theme;
        if (_glasspane != null)
        {
            _glasspane.dispatchApplyTheme(theme, -1);
        }
    }

    public BookmarkController getBookmarkController()
    {
        return _bookmarkController;
    }

    public ReflowController getReflowController()
    {
        return _reflowController;
    }

    /**
     * The old bar system runs only when the glasspane is off; this reader always builds the
     * glasspane, so there is none.
     */
    public ReaderBarManager getReaderBarManager()
    {
        return null;
    }

    public ReaderSearchResultReceiver getReaderSearchResultReceiver()
    {
        return _readerSearchResultReceiver;
    }

    public ZaveDownloadManager getZaveDownloadManager()
    {
        return _zaveDownloadManager;
    }

    public boolean isBrowserBarShowed()
    {
        return _glasspane != null && _glasspane.getVisibility() == View.VISIBLE;
    }

    /**
     * @return true when the current page is shown at its fitting scale (not zoomed)
     */
    public boolean isOriginalSize()
    {
        if (_readerView == null || _readerView.getCurrentLayoutContainer() == null)
        {
            return true;
        }
        return _readerView.getCurrentLayoutContainer().getScale() <= _readerView.getCurrentLayoutContainer().getScreenFitScale();
    }

    public void setArticleTitle(String title)
    {
        _articleTitle = title;
        if (getSupportActionBar() != null)
        {
            getSupportActionBar().setTitle(title);
        }
    }

    public void hideStackBar()
    {
        // no stack bar is built by this reader
    }

    public void initializeScreenSize(int width, int height)
    {
        _screenSize = new Point(width, height);
    }

    @Override
    public String getPageLabelDisplay()
    {
        if (_readerView == null)
        {
            return "";
        }
        return String.valueOf(_readerView.getCurrentGlobalPageIndex() + 1);
    }

    // endregion


    // region old bar system (BrowseBar / MenuBar listener)

    @Override
    public List<String> getPagesNames()
    {
        return _aveDocument.getPagesNames();
    }

    @Override
    public int getNumberOfPages()
    {
        int pages = 0;
        for (Article article : _aveDocument.getArticles())
        {
            pages += article.getNbrTotalPages();
        }
        return pages;
    }

    @Override
    public int getNumberOfArticles()
    {
        return _aveDocument.getArticles().size();
    }

    @Override
    public Article getArticle(int index)
    {
        return _aveDocument.getArticles().get(index);
    }

    @Override
    public Page getPage(int articleIndex, int pageIndex)
    {
        return getArticle(articleIndex).getPage(this, pageIndex);
    }

    @Override
    public String getFormatedPageIndex(int index)
    {
        return String.valueOf(index + 1);
    }

    @Override
    public String getDisplayFormat()
    {
        return null;
    }

    /**
     * The thumbnail (else the preview) of the current page of the article, read from its file.
     */
    private File getThumbnailFile(int articleIndex)
    {
        Page page = getArticle(articleIndex).getCurrentPage(this);
        if (page == null)
        {
            return null;
        }
        File file = _aveDocument.getThumbnailForLocation(this, page.getLocation());
        return (file != null && file.isFile()) ? file : null;
    }

    @Override
    public Bitmap getThumbnailBitmap(int articleIndex, int height)
    {
        File file = getThumbnailFile(articleIndex);
        if (file == null)
        {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        while (height > 0 && options.outHeight / (options.inSampleSize * 2) >= height)
        {
            options.inSampleSize *= 2;
        }
        return BitmapFactory.decodeFile(file.getPath(), options);
    }

    @Override
    public Bitmap getThumbnailBitmap(int articleIndex, float scalingRatio)
    {
        Bitmap bitmap = getThumbnailBitmap(articleIndex, 0);
        if (bitmap == null || scalingRatio == 1f)
        {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * scalingRatio)),
                Math.max(1, (int) (bitmap.getHeight() * scalingRatio)), true);
    }

    /**
     * The size of the thumbnail fitted in maxSize x maxSize, keeping its ratio.
     */
    @Override
    public Constants.Size getThumbnailBitmapSize(int articleIndex, int maxSize)
    {
        File file = getThumbnailFile(articleIndex);
        if (file == null)
        {
            return new Constants.Size(maxSize, maxSize);
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        if (options.outWidth <= 0 || options.outHeight <= 0)
        {
            return new Constants.Size(maxSize, maxSize);
        }
        double scale = Math.min((double) maxSize / options.outWidth, (double) maxSize / options.outHeight);
        return new Constants.Size(options.outWidth * scale, options.outHeight * scale);
    }

    @Override
    public void goToArticle(int articleIndex)
    {
        if (_readerView != null)
        {
            _readerView.goToPageInArticle(articleIndex, 0);
        }
    }

    /**
     * Shows the result's page and marks the searched text on its PDF and web elements.
     */
    @Override
    public void highlightSearch(final SearchResult searchResult)
    {
        if (_readerView == null)
        {
            return;
        }
        _readerView.goToPageInArticle(searchResult.getArticleIndex(), searchResult.getPageIndex());
        if (_readerView.getCurrentLayoutContainer() != null)
        {
            for (LayoutElement<?> element : _readerView.getCurrentLayoutContainer().getLayoutElements())
            {
                if (element instanceof LEBackgroundPDF)
                {
                    ((LEBackgroundPDF) element).highlightText(searchResult.getSearchedText());
                }
                else if (element instanceof LEWebView)
                {
                    ((LEWebView) element).highlightText(searchResult.getSearchedText());
                }
            }
        }
    }

    @Override
    public void onSeekChanged(int articleIndex)
    {
        // the spread bar shows the thumbnail itself; the page changes on release (goToArticle)
    }

    @Override
    public void onBrowserBarStateTypeChanged(DisplayStateType displayStateType)
    {
        invalidateGlasspane();
    }

    /**
     * The bookmark / note buttons of the old menu bar.
     */
    @Override
    public View createView(int type)
    {
        return _bookmarkController != null ? _bookmarkController.createView(type) : null;
    }

    // endregion

    // region navigation and menus

    @Override
    public void goToLocation(ReaderLocation location, boolean withAnimation)
    {
        if (_readerView != null)
        {
            _readerView.goToLocation(location, withAnimation);
        }
    }

    @Override
    public void goToLocation(ReaderLocation location, boolean withAnimation, Point point)
    {
        goToLocation(location, withAnimation);
    }

    /**
     * A menu item was chosen: page moves, closing, the glasspane features, or the item's actions.
     */
    @Override
    public void onMenuAction(View view, int itemType, Collection<AveActionDescription> actions)
    {
        switch (itemType)
        {
            case -1:
                if (_readerView != null) _readerView.goToPreviousPage();
                return;
            case -2:
                if (_readerView != null) _readerView.goToNextPage();
                return;
            case 1:
                finish();
                return;
            case 2:
                requestFeature(101);
                return;
            case 3:
                requestFeature(100);
                return;
            case 4:
            case 14:
                requestFeature(2);
                return;
            case 16:
                requestFeature(4);
                return;
            case 20:
                requestFeature(3);
                return;
            case -1338:
            case 13:
                requestFeature(6);
                return;
            case -1337:
                requestFeature(5);
                return;
            case 11:
                if (_readerView != null && _readerView.getCurrentPage() != null)
                {
                    BookmarkUtil.toogleBookmarks(_aveDocument.getAnnotationsManager(), _readerView.getCurrentPage().getLocationList(), this, _readerView);
                }
                return;
            case 12:
                if (_readerView != null && _readerView.getCurrentPage() != null)
                {
                    NotesActivity.startNoteActivity(this, _aveDocument.getAnnotationsManager(), _readerView.getCurrentPage(), 0, null, AnnotationsUtils.createMetadata(_readerView));
                }
                return;
            case 7:
                if (_readerView != null)
                {
                    _readerView.getAveActionController().onAveActionHappened(view, new AveActionDescription(AveActionDescription.SPECIAL_ACTION_TYPE_GOTO_ROOT_SUMMARY));
                }
                return;
            case 24:
                if (_readerView != null)
                {
                    ClippingToolActivity.start(this, _readerView, null);
                }
                return;
            case 30:
                toggleReflowNextGen();
                return;
            case 19:
                if (_readerView != null)
                {
                    _readerView.getAveActionController().onAveActionHappened(view, new AveActionStartGallery());
                }
                return;
            case 22:
                zoomText("zoomOutText");
                return;
            case 23:
                zoomText("zoomInText");
                return;
            case -10:
                startMatriceView();
                return;
            default:
                break;
        }
        if (actions != null && !actions.isEmpty() && _readerView != null)
        {
            AveActionController controller = _readerView.getAveActionController();
            controller.onAveActionsHappened(view, new ArrayList<>(actions));
        }
    }

    /**
     * The toolbar bar of the glasspane fills the action bar's menu and answers its items.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        Glasspane.ToolbarController toolbar = _glasspane != null ? _glasspane.getToolbarController() : null;
        return toolbar != null ? toolbar.onActivityPrepareOptionsMenu(menu) : super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        Glasspane.ToolbarController toolbar = _glasspane != null ? _glasspane.getToolbarController() : null;
        return (toolbar != null && toolbar.onActivityOptionsItemSelected(item)) || super.onOptionsItemSelected(item);
    }

    /**
     * Runs the text zoom action (action.zoomInText / action.zoomOutText) on the resizable texts of the shown page.
     */
    private void zoomText(String actionName)
    {
        if (_readerView == null || _readerView.getCurrentLayoutContainer() == null)
        {
            return;
        }
        AveGenAction zoom = new AveGenAction(actionName);
        zoom.setTypeId("action." + actionName);
        zoom.setActionXml("<action name=\"" + actionName + "\" typeId=\"action." + actionName + "\"/>");
        for (LayoutElement<?> element : _readerView.getCurrentLayoutContainer().getLayoutElements())
        {
            if (element instanceof LETextResizable)
            {
                ((LETextResizable) element).executeGenAction(zoom);
            }
        }
    }

    /**
     * Shows the reflow next-gen application (the service's web view) over the pages, or hides it.
     */
    private void toggleReflowNextGen()
    {
        if (_reflowNextGenLayout != null)
        {
            _rootLayout.removeView(_reflowNextGenLayout);
            _reflowNextGenLayout.release();
            _reflowNextGenLayout = null;
        }
        else if (_reflowNextGenService != null)
        {
            _reflowNextGenLayout = new ReflowNextGenLayout(this);
            _rootLayout.addView(_reflowNextGenLayout, _rootLayout.indexOfChild(_readerView) + 1);
            _reflowNextGenLayout.showContent(true, false);
        }
    }

    /**
     * The grid of all pages (MatriceViewActivity), on the shown page; the chosen page is shown on its result.
     */
    private void startMatriceView()
    {
        if (_readerView == null || _readerView.getCurrentPage() == null)
        {
            return;
        }
        BrowseBarDescription browseBar = _aveDocument.getBestLayout(this).getBrowseBar();
        ActivityExtraReference.getInstance().putExtras(MatriceViewActivity.class, _aveDocument,
                browseBar instanceof SpreadBarDescription ? ((SpreadBarDescription) browseBar).getSpreadScreenViewDescription() : null);
        Intent intent = new Intent(this, MatriceViewActivity.class);
        intent.putExtra(MatriceViewActivity.INTENT_EXTRA_ARTICLE_INDEX, _readerView.getCurrentPage().getIndex());
        intent.putExtra(MatriceViewActivity.PARAM_RIGHT_TO_LEFT, _aveDocument.isRightToLeftMode());
        startActivityForResult(intent, MATRICE_VIEW_REQUEST);
    }

    private void requestFeature(int featureCode)
    {
        if (_glasspane != null)
        {
            _glasspane.requestToggleFeatureWithAnimation(featureCode, null);
        }
    }

    // endregion

    // region gestures

    public void addNewGesture(NavigatorGesture gesture)
    {
        _gestures.add(gesture);
        registerGesture(gesture);
    }

    public void removeGesture(NavigatorGesture gesture)
    {
        _gestures.remove(gesture);
        unregisterGesture(gesture);
    }

    /**
     * A gesture hears the page gestures (through the dispatcher) and the global ones (through the
     * reader's event well).
     */
    private <G extends OnCatchEventWellListener & EventWellLayout.GlobalGestureListener> void registerGesture(G gesture)
    {
        DispatchListenersManager.getInstance().addListener(OnCatchEventWellListener.class, gesture);
        if (_readerView != null && _readerView.getEventWellLayout() != null)
        {
            _readerView.getEventWellLayout().addViewToHandelGesture(gesture);
        }
    }

    private <G extends OnCatchEventWellListener & EventWellLayout.GlobalGestureListener> void unregisterGesture(G gesture)
    {
        DispatchListenersManager.getInstance().removeListener(OnCatchEventWellListener.class, gesture);
        if (_readerView != null && _readerView.getEventWellLayout() != null)
        {
            _readerView.getEventWellLayout().removeViewToHandelGesture(gesture);
        }
    }

    public void setOnGlasspaneGestureListener(GestureDetector.OnGestureListener listener)
    {
        _glasspaneGestureListener = listener;
    }

    // endregion

    // region geolocation requests of web elements

    /**
     * Keeps the web view's request until the location permission is answered (the web view asks
     * for it with the returned id).
     *
     * @return the request id
     */
    public int askGeolocationPermissionRequest(LEWebView webView, String origin, GeolocationPermissions.Callback callback)
    {
        _geolocationWebViews.add(webView);
        _geolocationOrigins.add(origin);
        _geolocationCallbacks.add(callback);
        return GEOLOCATION_REQUEST_BASE + _geolocationCallbacks.size() - 1;
    }

    public void removeGeolocationRequests(LEWebView webView)
    {
        for (int i = 0; i < _geolocationWebViews.size(); i++)
        {
            if (_geolocationWebViews.get(i) == webView)
            {
                // kept as empty slots: the ids already handed out stay valid
                _geolocationWebViews.set(i, null);
                _geolocationCallbacks.set(i, null);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        int index = requestCode - GEOLOCATION_REQUEST_BASE;
        if (index >= 0 && index < _geolocationCallbacks.size() && _geolocationCallbacks.get(index) != null)
        {
            boolean granted = grantResults.length > 0 && grantResults[0] == android.content.pm.PackageManager.PERMISSION_GRANTED;
            _geolocationCallbacks.get(index).invoke(_geolocationOrigins.get(index), granted, false);
            _geolocationCallbacks.set(index, null);
        }
    }

    // endregion
}

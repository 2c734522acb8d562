/*
 * Sets up the store layer and reports once whether it could start. It wires KioskKit service,
 * manager and presentation factories into the StoreKit singleton, registers services and
 * tracking-event factories in ServiceLocator, and copies a configuration resource into shared
 * preferences. Control then runs from the constructor through initializeConnection to
 * onKioskKitInitialized, which calls connect. The result comes from either onConnectionEtablished
 * or a delayed network-error runnable. The two boolean flags let whichever of those runs first
 * notify the StoreKitControllerInitializedListener, while the other does nothing.
 */
package com.ralvavan.storekit.controller.implement;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;

import com.ralvavan.dp.connection.ConnectionHelper;
import com.ralvavan.dp.connection.ConnectionHelperKiosk;
import com.ralvavan.dp.connection.error.ConnectionErrorFactory;
import com.ralvavan.dp.connection.listener.OnConnectionEstablishedListener;
import com.ralvavan.dp.connection.request.builder.CCRequestBuilder;
import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.dp.kioskkit.listener.OnKioskKitInitializedListener;
import com.ralvavan.dp.kioskkit.service.KioskKitImageServiceFactoryImpl;
import com.ralvavan.dp.kioskkit.service.KioskKitServiceFactoryImpl;
import com.ralvavan.dp.kioskkit.service.KioskKitServiceFactoryInterface;
import com.ralvavan.dp.kioskwidgets.manager.KioskKitManagerFactoryImpl;
import com.ralvavan.dp.kioskwidgets.manager.KioskKitManagerFactoryInterface;
import com.ralvavan.dp.kioskwidgets.presentation.KioskKitPresentationFactoryImpl;
import com.ralvavan.dp.kioskwidgets.presentation.KioskKitPresentationFactoryInterface;
import com.ralvavan.framework.event.BusEventLoggerImpl;
import com.ralvavan.stitch.domain.service.interfaces.StitchService;
import com.ralvavan.stitch.domain.sharedpref.StitchSharedPreferences;
import com.ralvavan.stitch.presentation.controller.interfaces.StitchControllerInterface;
import com.ralvavan.stitch.presentation.service.StitchCoordinatorImpl;
import com.ralvavan.stitch.presentation.service.interfaces.StitchCoordinatorInterface;
import com.ralvavan.stitch.presentation.service.tracking.AnalyticsLabelServiceInterface;
import com.ralvavan.stitch.presentation.service.tracking.GlobalStitchEvent;
import com.ralvavan.stitch.presentation.service.tracking.ITracking;
import com.ralvavan.stitch.presentation.service.tracking.StitchReferenceEvent;
import com.ralvavan.stitch.presentation.service.tracking.StitchWidgetEvent;
import com.ralvavan.stitch.presentation.service.tracking.VideoEvent;
import com.ralvavan.stitch.presentation.view.bannerview.generic.BannerPlaceHolderViewFactoryInterface;
import com.ralvavan.stitch.presentation.view.bannerview.generic.media.htmlweb.WidgetHtmlBannerWebClientAbstract;
import com.ralvavan.storekit.StoreKit;
import com.ralvavan.storekit.controller.StoreKitControllerFactoryImpl;
import com.ralvavan.storekit.controller.StoreKitControllerFactoryInterface;
import com.ralvavan.storekit.listener.StoreKitControllerInitializedListener;
import com.ralvavan.storekit.service.CCStitchService;
import com.ralvavan.storekit.tracking.KioskElementEvent;
import com.ralvavan.storekit.tracking.SEContainerEvent;
import com.ralvavan.storekit.tracking.SKTrackingImpl;
import com.ralvavan.storekit.tracking.StitchSearchEvent;
import com.ralvavan.storekit.util.tracking.AnalyticsLabelService;
import com.ralvavan.storekit.view.bannerview.generic.BannerPlaceHolderViewFactory;
import com.ralvavan.storekit.view.bannerview.generic.media.htmlweb.WidgetHtmlBannerWebClient;
import com.ralvavan.utils.AQXMLUtils;
import com.ralvavan.utils.LoggerInterface;
import com.ralvavan.utils.SafeHandler;
import com.ralvavan.utils.ServiceLocator;
import com.ralvavan.utils.StringUtils;
import com.ralvavan.utils.service.error.ConnectionError;
import com.ralvavan.utils.service.error.ConnectionErrorFactoryInterface;
import com.ralvavan.utils.service.image.ImageServiceInterface;

import java.util.Map;

/**
 * Implements both listener interfaces so it can pass itself as the callback target to
 * KioskKitController.isInitialized and ConnectionHelper.connect.
 */
public class SplashscreenStoreKitController implements OnKioskKitInitializedListener, OnConnectionEstablishedListener {

    /**
     * May be null; every call to it is guarded, so a null listener simply receives no outcome.
     */
    protected StoreKitControllerInitializedListener _initializedListener;
    /**
     * Holds the application context taken in the constructor, not the caller's context, so the
     * controller doesn't keep an Activity alive.
     */
    protected Context _context;

    protected KioskKitController _kkController;

    /**
     * Set to true just before an outcome is sent to the listener. Both the timeout runnable and
     * the connection callback check it, so the listener hears at most one of success, failure or
     * network error.
     */
    protected boolean _kkConnectionStatusDispatched = false;
    /**
     * Set once the connection callback has run, which lets the timeout runnable skip even if it
     * was not removed from the handler in time.
     */
    protected boolean _onConnectionEstablishedCallback = false;
    /**
     * The pending timeout posted by connect. It is null again after stopNetworkErrorRunnable
     * removes it.
     */
    protected Runnable _networkErrorRunnable;
    /**
     * The handler comes from SafeHandler's UI handler, so the timeout runnable is posted to that
     * handler rather than to the caller's thread.
     */
    protected Handler _uiHandler = SafeHandler.getInstance().createUIHandler();

    public SplashscreenStoreKitController(Context context, StoreKitControllerInitializedListener listener) {
        this._context = context.getApplicationContext();
        this._initializedListener = listener;

        // If KioskKit already reports itself initialized, no services are registered and no
        // connection starts, so this instance never calls its listener.
        _kkController = KioskKitController.getInstance(_context);
        if (!_kkController.isKioskKitControllerInitialized()) {
            initializeServices();
            // Services are registered first, so the StoreKit factories are in place before the
            // KioskKit callback leads to connect.
            initializeConnection();
        }
    }

    protected void initializeKKServices() {
        // The image service is built from the URL in the connection manager's certificate. This
        // method is only called from onKioskKitInitialized, after connect has started.
        ImageServiceInterface imageService = new KioskKitImageServiceFactoryImpl(_kkController.getConnectionManager().getCertificate().getKyashuUrl()).getImageService();
        ServiceLocator.getInstance().register(ImageServiceInterface.class, imageService);
    }

    protected void initializeServices() {

        registerTrackingEventFactories();

        // Installs the bus logger only when no LoggerInterface is registered yet, so an earlier
        // registration is kept.
        if (ServiceLocator.getInstance().getService(LoggerInterface.class) == null) {
            ServiceLocator.getInstance().register(LoggerInterface.class, new BusEventLoggerImpl());
        }

        // Create kioskKit Service Factory
        KioskKitServiceFactoryInterface kioskKitServiceFactory = new KioskKitServiceFactoryImpl(_context);
        // Published on StoreKit at once; the controllers in this package read the service factory
        // from StoreKit in their constructors.
        StoreKit.getInstance().setKioskKitServiceFactory(kioskKitServiceFactory);

        // Create and init the kioskKit Manager Factory
        KioskKitManagerFactoryInterface kioskKitManagerFactory = new KioskKitManagerFactoryImpl(_context);
        // Init
        kioskKitManagerFactory.getIssueManager().setIssueService(kioskKitServiceFactory.getIssueService());
        // The issue, category and title managers receive their services from the same
        // kioskKitServiceFactory created above.
        kioskKitManagerFactory.getCategoryManager().setCategoryService(kioskKitServiceFactory.getCategoryService());
        kioskKitManagerFactory.getTitleManager().setTitleService(kioskKitServiceFactory.getTitleService());
        // Add to storekit
        StoreKit.getInstance().setKioskKitManagerFactory(kioskKitManagerFactory);

        // Create and init the kioskKit presentation Factory
        KioskKitPresentationFactoryInterface kioskKitPresentationFactory = new KioskKitPresentationFactoryImpl(_context);

        // Init
        kioskKitPresentationFactory.getSubscriptionPresentation().setIssueManager(kioskKitManagerFactory.getIssueManager());
        // Each presentation is given managers from kioskKitManagerFactory; the account and restore
        // presentations also receive services straight from kioskKitServiceFactory.
        kioskKitPresentationFactory.getSubscriptionPresentation().setTitleManager(kioskKitManagerFactory.getTitleManager());
        kioskKitPresentationFactory.getSubscriptionPresentation().setSubscriptionManager(kioskKitManagerFactory.getSubscriptionManager());

        kioskKitPresentationFactory.getSearchPresentation().setIssueManager(kioskKitManagerFactory.getIssueManager());
        kioskKitPresentationFactory.getSearchPresentation().setTitleManager(kioskKitManagerFactory.getTitleManager());
        kioskKitPresentationFactory.getSearchPresentation().setCategoryManager(kioskKitManagerFactory.getCategoryManager());

        kioskKitPresentationFactory.getCategoryPresentation().setIssueManager(kioskKitManagerFactory.getIssueManager());
        kioskKitPresentationFactory.getCategoryPresentation().setTitleManager(kioskKitManagerFactory.getTitleManager());
        kioskKitPresentationFactory.getCategoryPresentation().setCategoryManager(kioskKitManagerFactory.getCategoryManager());

        kioskKitPresentationFactory.getAccountPresentation().setAccountService(kioskKitServiceFactory.getAccountService());
        kioskKitPresentationFactory.getAccountPresentation().setIssueManager(kioskKitManagerFactory.getIssueManager());
        kioskKitPresentationFactory.getAccountPresentation().setTitleManager(kioskKitManagerFactory.getTitleManager());
        kioskKitPresentationFactory.getAccountPresentation().setSubscriptionManager(kioskKitManagerFactory.getSubscriptionManager());

        kioskKitPresentationFactory.getRestorePresentation().setIssueManager(kioskKitManagerFactory.getIssueManager());
        kioskKitPresentationFactory.getRestorePresentation().setTitleManager(kioskKitManagerFactory.getTitleManager());
        kioskKitPresentationFactory.getRestorePresentation().setSubscriptionManager(kioskKitManagerFactory.getSubscriptionManager());
        kioskKitPresentationFactory.getRestorePresentation().setRestoreServiceInterface(kioskKitServiceFactory.getRestoreService());

        // Init Stitch Services
        initializeStitchServices();

        // Set factories
        StoreKit.getInstance().setKioskKitPresentationFactory(kioskKitPresentationFactory);
        // getStoreKitControllerFactoryInterface returns a new instance on each call, so it is
        // called once here and the instance is then read back through StoreKit.
        StoreKit.getInstance().setStoreKitControllerFactory(getStoreKitControllerFactoryInterface());

        ServiceLocator.getInstance().register(ITracking.class, StoreKit.getInstance().getStoreKitControllerFactory().getSKTrackingController());

        // Registered as a ServiceFactory, not an instance; each create call asks the StoreKit
        // controller factory for the stitch controller at that moment.
        ServiceLocator.getInstance().register(StitchControllerInterface.class, new ServiceLocator.ServiceFactory<StitchControllerInterface>() {
            @Override
            public StitchControllerInterface create() {
                return StoreKit.getInstance().getStoreKitControllerFactory().getStitchController();
            }
        });

        // Runs last, after all factories and services are registered.
        setStoreKitConfigPreferences(_context);

    }

    /**
     * Initialize Stitch Services.
     */
    protected void initializeStitchServices () {
        // The stitch service sends its requests through the kiosk connection helper for this
        // context.
        ServiceLocator.getInstance().register(StitchService.class, new CCStitchService(ConnectionHelperKiosk.getInstance(_context)));
        StitchCoordinatorImpl stitchCoordinator = new StitchCoordinatorImpl(_context);
        StoreKit.getInstance().setStitchCoordinator(stitchCoordinator);
        ServiceLocator.getInstance().register(StitchCoordinatorInterface.class, stitchCoordinator);
        ServiceLocator.getInstance().register(AnalyticsLabelServiceInterface.class, new AnalyticsLabelService());
        ServiceLocator.getInstance().register(BannerPlaceHolderViewFactoryInterface.class, new BannerPlaceHolderViewFactory());
        ServiceLocator.getInstance().register(WidgetHtmlBannerWebClientAbstract.class, new WidgetHtmlBannerWebClient());

        // The error factory obtained for this context is shared through ServiceLocator as
        // ConnectionErrorFactoryInterface.
        ConnectionErrorFactoryInterface connectionErrorFactoryInterface = ConnectionErrorFactory.getInstance(_context);
        ServiceLocator.getInstance().register(ConnectionErrorFactoryInterface.class, connectionErrorFactoryInterface);
    }

    /**
     * Maps each tracking event type to a ServiceFactory whose create builds a new SKTrackingImpl
     * event, so callers get a separate event object per create. It runs first in
     * initializeServices.
     */
    private void registerTrackingEventFactories() {
        ServiceLocator.getInstance().register(VideoEvent.class, new ServiceLocator.ServiceFactory<VideoEvent>() {
            @Override
            public VideoEvent create() {
                return new SKTrackingImpl.SKVideoEvent();
            }
        });
        ServiceLocator.getInstance().register(StitchSearchEvent.class, new ServiceLocator.ServiceFactory<StitchSearchEvent>() {
            @Override
            public StitchSearchEvent create() {
                return new SKTrackingImpl.SKSearchEvent();
            }
        });
        ServiceLocator.getInstance().register(KioskElementEvent.class, new ServiceLocator.ServiceFactory<KioskElementEvent>() {
            @Override
            public KioskElementEvent create() {
                return new SKTrackingImpl.SKKioskElementEvent();
            }
        });
        ServiceLocator.getInstance().register(SEContainerEvent.class, new ServiceLocator.ServiceFactory<SEContainerEvent>() {
            @Override
            public SEContainerEvent create() {
                return new SKTrackingImpl.SKSEContainerEvent();
            }
        });
        ServiceLocator.getInstance().register(StitchReferenceEvent.class, new ServiceLocator.ServiceFactory<StitchReferenceEvent>() {
            @Override
            public StitchReferenceEvent create() {
                return new SKTrackingImpl.SKStitchRefEvent();
            }
        });
        ServiceLocator.getInstance().register(StitchWidgetEvent.class, new ServiceLocator.ServiceFactory<StitchWidgetEvent>() {
            @Override
            public StitchWidgetEvent create() {
                return new SKTrackingImpl.SKSMWidgetEvent();
            }
        });
        ServiceLocator.getInstance().register(GlobalStitchEvent.class, new ServiceLocator.ServiceFactory<GlobalStitchEvent>() {
            @Override
            public GlobalStitchEvent create() {
                return new SKTrackingImpl.SKStitchEvent();
            }
        });
    }

    /**
     * Looks up the KioskKitController again if it is missing, then registers this object, so
     * onKioskKitInitialized is called once KioskKit is ready.
     */
    public void initializeConnection(){
        if (_kkController == null) {
            _kkController = KioskKitController.getInstance(_context);
        }
        _kkController.isInitialized(this);
    }

    /**
     * Each call builds a new StoreKitControllerFactoryImpl; initializeServices calls it once.
     */
    public StoreKitControllerFactoryInterface getStoreKitControllerFactoryInterface() {
        return new StoreKitControllerFactoryImpl(_context);
    }

    /**
     * KioskKit has been initialized
     * Init others storeKit services
     * @param success boolean
     */
    @Override
    public void onKioskKitInitialized(boolean success) {

        // connect is started first, so the timeout is already armed when the image service is
        // registered.
        connect();
        initializeKKServices();

    }

    /**
     * Arms a timeout and then opens the connection through ConnectionHelper. The runnable is
     * posted before connect, so a callback that arrives at once can still remove it. The delay is
     * the request builder's total timeout plus 10000 ms: for example, a total timeout of 30000
     * fires the runnable after 40000 ms.
     */
    public void connect(){
        _networkErrorRunnable = new Runnable() {
            @Override
            public void run() {
                // Reports a network error only if there has been no connection callback, a
                // listener exists and nothing has been dispatched yet.
                if(!_onConnectionEstablishedCallback && _initializedListener != null && !_kkConnectionStatusDispatched) {
                    _kkConnectionStatusDispatched = true;
                    _initializedListener.storeKitControllerNetworkErrorOnInitialization();
                }
            }
        };
        // Report a network error if the connection callback has not arrived in time
        _uiHandler.postDelayed(_networkErrorRunnable, CCRequestBuilder.getTotalTimeout() + 10000);
        ConnectionHelper.getInstance(_context).connect(this);
    }

    @Override
    public void onConnectionEtablished(ConnectionError error) {
        // Cancels the pending timeout before recording the callback, so the network-error path
        // cannot also fire.
        stopNetworkErrorRunnable();
        _onConnectionEstablishedCallback = true;
        // If the timeout has already dispatched a network error, this later result is dropped.
        if(_initializedListener != null && !_kkConnectionStatusDispatched) {
            _kkConnectionStatusDispatched = true;
            // ConnectionError.isSuccess chooses between the initialized and not-initialized
            // callbacks, and both receive the same error object.
            if (ConnectionError.isSuccess(error)) {
                _initializedListener.storeKitControllerInitialized(error);
            } else {
                _initializedListener.storeKitControllerNotInitialized(error);
            }
        }
    }

    /**
     * Can be called more than once: after the first call the runnable is null, so later calls do
     * nothing.
     */
    protected void stopNetworkErrorRunnable() {
        if(_uiHandler != null && _networkErrorRunnable != null) {
            _uiHandler.removeCallbacks(_networkErrorRunnable);
            _networkErrorRunnable = null;
        }
    }

    /**
     * Reads the key/value map from the StoreKit configuration resource and stores each value under
     * its key with a type found by testing, in order, for boolean, integer, float and otherwise
     * string. The order decides the type: "12" is stored as int 12 even if it would also parse as
     * a float, "1.5" becomes a float, and "true" a boolean.
     */
    protected void setStoreKitConfigPreferences(Context context) {
        //Default configuration
        Map<String, String> defaultConfiguration =
                AQXMLUtils.getMapFromResource(context, StoreKit.getInstance().getStoreKitConfigurationFile());

        for (String key : defaultConfiguration.keySet()) {
            String value = defaultConfiguration.get(key);
            if (StringUtils.isBoolean(value)) {
                StitchSharedPreferences.setBooleanPref(context, key, Boolean.valueOf(value));
            }
            else if (StringUtils.isInteger(value)) {
                StitchSharedPreferences.setIntPref(context, key, Integer.valueOf(value));
            }
            else if (StringUtils.isFloat(value)) {
                StitchSharedPreferences.setFloatPref(context, key, Float.valueOf(value));
            }
            else {
                setStoreKitConfigPreferencesWithString(context, key, value);
            }
        }
    }

    /**
     * Compares without regard to case, so "Left", "RIGHT" and "center" become the int Gravity
     * constants LEFT, RIGHT and CENTER_HORIZONTAL. Any other text, such as "top", is stored
     * unchanged as a string.
     */
    protected void setStoreKitConfigPreferencesWithString(Context context, String key, String value) {
        if ("left".equalsIgnoreCase(value)) {
            StitchSharedPreferences.setIntPref(context, key, Gravity.LEFT);
        }
        else if ("right".equalsIgnoreCase(value)) {
            StitchSharedPreferences.setIntPref(context, key, Gravity.RIGHT);
        }
        else if ("center".equalsIgnoreCase(value)) {
            StitchSharedPreferences.setIntPref(context, key, Gravity.CENTER_HORIZONTAL);
        }
        else {
            StitchSharedPreferences.setStringPref(context, key, value);
        }
    }
}

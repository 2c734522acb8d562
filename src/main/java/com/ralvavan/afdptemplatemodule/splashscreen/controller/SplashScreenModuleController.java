/*
 * Wires up the module's kiosk, content-widget, video and tracking services when the splash screen
 * starts, then manages the connection handshake that reports readiness to the waiting listener.
 * initializeServices registers shared services in the ServiceLocator and on the StoreKit
 * singleton, building the service, manager and presentation factories in dependency order before
 * the widget-related registrations. initializeConnection either asks the KioskKitController to
 * report back through onConnectionEtablished or, if the kiosk is already initialized, jumps
 * straight to onInitializeSucceed. The listener hears of success only after user rights are
 * refreshed and initializeKKServices has run, and hears of either outcome only while the kiosk
 * controller reports itself initialized.
 */
package com.ralvavan.afdptemplatemodule.splashscreen.controller;

import android.app.Activity;
import android.content.Context;
import android.util.LruCache;

import com.ralvavan.afdptemplatemodule.ModuleKiosk;
import com.ralvavan.afdptemplatemodule.ModuleSKControllerFactory;
import com.ralvavan.afdptemplatemodule.tracking.ModuleTrackingImpl;
import com.ralvavan.afdptemplatemodule.utils.KioskParams;
import com.ralvavan.afdptemplatemodule.utils.KioskUtils;
import com.ralvavan.dp.connection.ConnectionHelper;
import com.ralvavan.dp.connection.ConnectionHelperKiosk;
import com.ralvavan.dp.connection.error.ConnectionErrorFactory;
import com.ralvavan.dp.connection.listener.UpdateUserRightsListener;
import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.dp.kioskkit.service.KioskKitServiceFactoryImpl;
import com.ralvavan.dp.kioskkit.service.KioskKitServiceFactoryInterface;
import com.ralvavan.dp.kioskwidgets.manager.KioskKitManagerFactoryImpl;
import com.ralvavan.dp.kioskwidgets.manager.KioskKitManagerFactoryInterface;
import com.ralvavan.dp.kioskwidgets.manager.issue.IssueManagerImpl;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.dp.kioskwidgets.presentation.KioskKitPresentationFactoryImpl;
import com.ralvavan.dp.kioskwidgets.presentation.KioskKitPresentationFactoryInterface;
import com.ralvavan.framework.event.BusEventLoggerImpl;
import com.ralvavan.framework.utils.square.BusProvider;
import com.ralvavan.stitch.domain.service.interfaces.StitchService;
import com.ralvavan.stitch.presentation.controller.interfaces.StitchControllerInterface;
import com.ralvavan.stitch.presentation.service.StitchCoordinatorImpl;
import com.ralvavan.stitch.presentation.service.interfaces.StitchCoordinatorInterface;
import com.ralvavan.stitch.presentation.service.tracking.AnalyticsLabelServiceInterface;
import com.ralvavan.stitch.presentation.service.tracking.GlobalStitchEvent;
import com.ralvavan.stitch.presentation.service.tracking.ITracking;
import com.ralvavan.stitch.presentation.service.tracking.StitchReferenceEvent;
import com.ralvavan.stitch.presentation.service.tracking.StitchWidgetEvent;
import com.ralvavan.stitch.presentation.service.tracking.VideoEvent;
import com.ralvavan.stitch.presentation.videoinbanner.ExoPlayerCellViewBanner;
import com.ralvavan.stitch.presentation.videoinbanner.StitchExoPlayer;
import com.ralvavan.stitch.presentation.videoinbanner.VideoProxy;
import com.ralvavan.stitch.presentation.view.bannerview.generic.BannerPlaceHolderViewFactoryInterface;
import com.ralvavan.stitch.presentation.view.bannerview.generic.media.htmlweb.WidgetHtmlBannerWebClientAbstract;
import com.ralvavan.stitch.presentation.view.generic.IVideoBanner;
import com.ralvavan.storekit.StoreKit;
import com.ralvavan.storekit.controller.implement.SplashscreenStoreKitController;
import com.ralvavan.storekit.listener.StoreKitControllerInitializedListener;
import com.ralvavan.storekit.service.CCStitchService;
import com.ralvavan.storekit.tracking.KioskElementEvent;
import com.ralvavan.storekit.tracking.SEContainerEvent;
import com.ralvavan.storekit.tracking.StitchSearchEvent;
import com.ralvavan.storekit.util.StoreKitParams;
import com.ralvavan.storekit.util.tracking.AnalyticsLabelService;
import com.ralvavan.storekit.view.bannerview.generic.BannerPlaceHolderViewFactory;
import com.ralvavan.storekit.view.bannerview.generic.media.htmlweb.WidgetHtmlBannerWebClient;
import com.ralvavan.utils.LoggerInterface;
import com.ralvavan.utils.ServiceLocator;
import com.ralvavan.utils.service.error.ConnectionError;
import com.ralvavan.utils.service.error.ConnectionErrorFactoryInterface;
import com.ralvavan.utils.square.BusProviderInterface;

import java.util.Map;

/**
 * Module-specific splash screen controller; the base class owns _context, _initializedListener,
 * _kkController and the network-error timer used below.
 */
public class SplashScreenModuleController extends SplashscreenStoreKitController {

    /**
     * Passes both arguments straight to the base controller, which stores the listener later read
     * as _initializedListener.
     */
    public SplashScreenModuleController(Context context,
                                        StoreKitControllerInitializedListener initializedListener) {
        super(context, initializedListener);
    }

    /**
     * True only when the login is forced by the store kit parameters and the kiosk is not linked;
     * for example, forced login with a linked account gives false.
     */
    public static boolean needUserConnection(Context context) {
        return StoreKitParams.isLoginForced(context) && !KioskKitController.getInstance(context).isLinked();
    }

    /**
     * Initialize all the services needed by the module.
     */
    @Override
    protected void initializeServices() {
        // Event factories are registered first, so every tracking type resolves to the module's
        // ModuleTrackingImpl classes before any service built below can request one.
        registerTrackingEventFactories();
        // Registers a bus only when none exists yet, so a bus registered earlier is kept rather
        // than replaced.
        if (ServiceLocator.getInstance().getService(BusProviderInterface.class) == null) {
            ServiceLocator.getInstance().register(BusProviderInterface.class, new BusProvider());
        }

        // Same register-if-absent rule for the logger, defaulting to the bus-backed event logger.
        if (ServiceLocator.getInstance().getService(LoggerInterface.class) == null) {
            ServiceLocator.getInstance().register(LoggerInterface.class, new BusEventLoggerImpl());
        }

        // The service factory is built first because the manager and presentation factories below
        // are wired from its services.
        KioskKitServiceFactoryInterface kioskKitServiceFactory = new KioskKitServiceFactoryImpl(_context);
        StoreKit.getInstance().setKioskKitServiceFactory(kioskKitServiceFactory);

        KioskKitManagerFactoryInterface kioskKitManagerFactory = new KioskKitManagerFactoryImpl(_context);
        // Managers are given their services and initialized before the factory is published on
        // StoreKit.
        initializeKioskKitManagerFactory(kioskKitServiceFactory, kioskKitManagerFactory);
        StoreKit.getInstance().setKioskKitManagerFactory(kioskKitManagerFactory);

        // Presentations are built last since they take both services and the managers prepared
        // above.
        KioskKitPresentationFactoryInterface kioskKitPresentationFactory = new KioskKitPresentationFactoryImpl(_context);
        initializeKioskKitPresentationFactory(kioskKitServiceFactory, kioskKitManagerFactory, kioskKitPresentationFactory);
        StoreKit.getInstance().setKioskKitPresentationFactory(kioskKitPresentationFactory);

        // Runs after the kiosk factories exist; the widget setup reads the StoreKit singleton
        // those calls just filled.
        initializeStitchServices();
    }

    @Override
    protected void initializeStitchServices() {
        // Everything in this block is skipped when the app has no widget content, and the
        // registrations after the block happen in both cases.
        if (KioskParams.doesAppContainStitch(_context)) {
            // The widget content service talks to the backend through the kiosk connection helper.
            ServiceLocator.getInstance().register(StitchService.class, new CCStitchService(ConnectionHelperKiosk.getInstance(_context)));
            // One coordinator instance is both set on StoreKit and registered under its interface,
            // so both lookups return the same object.
            StitchCoordinatorImpl stitchCoordinatorImpl = new StitchCoordinatorImpl(_context);
            StoreKit.getInstance().setStitchCoordinator(stitchCoordinatorImpl);
            ServiceLocator.getInstance().register(StitchCoordinatorInterface.class, stitchCoordinatorImpl);
            // The controller factory must be set before the next line, which reads its tracking
            // controller back from StoreKit.
            ModuleSKControllerFactory skControllerFactory = new ModuleSKControllerFactory(_context);
            StoreKit.getInstance().setStoreKitControllerFactory(skControllerFactory);

            ServiceLocator.getInstance().register(ITracking.class, StoreKit.getInstance().getStoreKitControllerFactory().getSKTrackingController());
            // Registered through a ServiceFactory, so the widget controller is fetched from the
            // StoreKit controller factory only when create() is called, not at registration time.
            ServiceLocator.getInstance().register(StitchControllerInterface.class, new ServiceLocator.ServiceFactory<StitchControllerInterface>() {
                @Override
                public StitchControllerInterface create() {
                    return StoreKit.getInstance().getStoreKitControllerFactory().getStitchController();
                }
            });

            ServiceLocator.getInstance().register(AnalyticsLabelServiceInterface.class, new AnalyticsLabelService());
            ServiceLocator.getInstance().register(BannerPlaceHolderViewFactoryInterface.class, new BannerPlaceHolderViewFactory());
            // Each create() call builds a new web client for HTML banners.
            ServiceLocator.getInstance().register(WidgetHtmlBannerWebClientAbstract.class, new ServiceLocator.ServiceFactory<WidgetHtmlBannerWebClientAbstract>() {
                @Override
                public WidgetHtmlBannerWebClientAbstract create() {
                    return new WidgetHtmlBannerWebClient();
                }
            });

            // Connection errors are produced by the kiosk's error factory for this context.
            ServiceLocator.getInstance().register(ConnectionErrorFactoryInterface.class, ConnectionErrorFactory.getInstance(_context));
            // Store kit preferences are applied only for apps that include widget content, after
            // all widget services are registered.
            setStoreKitConfigPreferences(_context);
        }

        // Video banner cells are created on demand with the module context, whatever the content
        // flag.
        ServiceLocator.getInstance().register(IVideoBanner.class, new ServiceLocator.ServiceFactory<IVideoBanner>() {
            @Override
            public IVideoBanner create() {
                return new ExoPlayerCellViewBanner(_context);
            }
        });

        ServiceLocator.getInstance().register(VideoProxy.class, new VideoProxy());

        // android.util.LruCache with a maximum size of 6; with the default sizeOf of 1 per entry
        // that holds at most six entries before the least recently used one is evicted.
        ServiceLocator.getInstance().register(LruCache.class, new LruCache(6));
        // Each create() call builds a new player bound to _context.
        ServiceLocator.getInstance().register(StitchExoPlayer.class, new ServiceLocator.ServiceFactory<StitchExoPlayer>() {
            @Override
            public StitchExoPlayer create() {
                return new StitchExoPlayer(_context);
            }
        });
    }


    /**
     * Maps seven tracking event interfaces to the module's own event classes, each produced by a
     * ServiceFactory so a caller asking for an event type gets the module subclass.
     */
    private void registerTrackingEventFactories() {
        ServiceLocator.getInstance().register(VideoEvent.class, new ServiceLocator.ServiceFactory<VideoEvent>() {
            @Override
            public VideoEvent create() {
                return new ModuleTrackingImpl.ModuleVideoEvent();
            }
        });
        ServiceLocator.getInstance().register(StitchSearchEvent.class, new ServiceLocator.ServiceFactory<StitchSearchEvent>() {
            @Override
            public StitchSearchEvent create() {
                return new ModuleTrackingImpl.ModuleSearchEvent();
            }
        });

        ServiceLocator.getInstance().register(KioskElementEvent.class, new ServiceLocator.ServiceFactory<KioskElementEvent>() {
            @Override
            public KioskElementEvent create() {
                return new ModuleTrackingImpl.ModuleKioskElementEvent();
            }
        });

        ServiceLocator.getInstance().register(SEContainerEvent.class, new ServiceLocator.ServiceFactory<SEContainerEvent>() {
            @Override
            public SEContainerEvent create() {
                return new ModuleTrackingImpl.ModuleSEContainerEvent();
            }
        });

        ServiceLocator.getInstance().register(StitchReferenceEvent.class, new ServiceLocator.ServiceFactory<StitchReferenceEvent>() {
            @Override
            public StitchReferenceEvent create() {
                return new ModuleTrackingImpl.ModuleStitchRefEvent();
            }
        });

        ServiceLocator.getInstance().register(StitchWidgetEvent.class, new ServiceLocator.ServiceFactory<StitchWidgetEvent>() {
            @Override
            public StitchWidgetEvent create() {
                return new ModuleTrackingImpl.ModuleWidgetEvent();
            }
        });

        ServiceLocator.getInstance().register(GlobalStitchEvent.class, new ServiceLocator.ServiceFactory<GlobalStitchEvent>() {
            @Override
            public GlobalStitchEvent create() {
                return new ModuleTrackingImpl.ModuleStitchEvent();
            }
        });
    }


    /**
     * Static so it holds no reference to the controller; it only forwards reader requests from the
     * issue manager to the module's reader launcher.
     */
    private static class ReaderCalledListener implements IssueManagerImpl.OnReaderCalledListener {

        @Override
        public void onReaderCalled(Activity activity, IssueKiosk issue,
                                   String readerType, String viewType, String shelfCode,
                                   Map<String, Object> parameters) {
            // All six arguments are passed through unchanged.
            KioskUtils.startReader(activity, issue, readerType, viewType, shelfCode, parameters);
        }
    }


    /**
     * Gives each manager its matching service from the service factory and then initializes it;
     * setters come before initialize in every block, so each manager is initialized with its
     * service already set.
     */
    private void initializeKioskKitManagerFactory(KioskKitServiceFactoryInterface kioskKitServiceFactory,
                                                  KioskKitManagerFactoryInterface kioskKitManagerFactory) {
        // Initialize the IssueManager
        kioskKitManagerFactory.getIssueManager().setIssueService(kioskKitServiceFactory.getIssueService());
        // The task info factory comes from the ModuleKiosk singleton, which must already be set up
        // when this runs.
        kioskKitManagerFactory.getIssueManager().setTaskInfoFactory(ModuleKiosk.getInstance().getPushInfoFactory());
        // The reader listener lets the issue manager open a reader without knowing about
        // KioskUtils; the third argument is passed as null.
        kioskKitManagerFactory.getIssueManager().initialize(_context, new ReaderCalledListener(), null);

        // initialize the CategoryManager
        kioskKitManagerFactory.getCategoryManager().setCategoryService(kioskKitServiceFactory.getCategoryService());
        // The title manager receives its service here as well, before the category manager is
        // initialized.
        kioskKitManagerFactory.getTitleManager().setTitleService(kioskKitServiceFactory.getTitleService());
        // Category manager is initialized once its category service is in place.
        kioskKitManagerFactory.getCategoryManager().initialize(_context);

        // initialize the Titlemanager
        kioskKitManagerFactory.getTitleManager().setTitleService(kioskKitServiceFactory.getTitleService());
        // Title manager initialized with the title service set just above.
        kioskKitManagerFactory.getTitleManager().initialize(_context);

        // initialize the Subscriptionmanager
        kioskKitManagerFactory.getSubscriptionManager().setSubscriptionService(kioskKitServiceFactory.getSubscriptionService());
        // Subscription manager initialized last, once its subscription service is set.
        kioskKitManagerFactory.getSubscriptionManager().initialize(_context);
    }


    /**
     * Injects managers, and for two presentations a service too, into each presentation object;
     * the managers must already be initialized by initializeKioskKitManagerFactory, as
     * initializeServices arranges.
     */
    private void initializeKioskKitPresentationFactory(KioskKitServiceFactoryInterface kioskKitServiceFactory,
                                                       KioskKitManagerFactoryInterface kioskKitManagerFactory,
                                                       KioskKitPresentationFactoryInterface kioskKitPresentationFactory) {
        // The subscription screen needs issue, title and subscription managers.
        kioskKitPresentationFactory.getSubscriptionPresentation().setIssueManager(kioskKitManagerFactory.getIssueManager());
        kioskKitPresentationFactory.getSubscriptionPresentation().setTitleManager(kioskKitManagerFactory.getTitleManager());
        kioskKitPresentationFactory.getSubscriptionPresentation().setSubscriptionManager(kioskKitManagerFactory.getSubscriptionManager());

        kioskKitPresentationFactory.getSearchPresentation().setIssueManager(kioskKitManagerFactory.getIssueManager());
        kioskKitPresentationFactory.getSearchPresentation().setTitleManager(kioskKitManagerFactory.getTitleManager());
        kioskKitPresentationFactory.getSearchPresentation().setCategoryManager(kioskKitManagerFactory.getCategoryManager());

        kioskKitPresentationFactory.getCategoryPresentation().setIssueManager(kioskKitManagerFactory.getIssueManager());
        kioskKitPresentationFactory.getCategoryPresentation().setTitleManager(kioskKitManagerFactory.getTitleManager());
        kioskKitPresentationFactory.getCategoryPresentation().setCategoryManager(kioskKitManagerFactory.getCategoryManager());

        // Only the account and restore presentations take a service directly; the rest use
        // managers alone.
        kioskKitPresentationFactory.getAccountPresentation().setAccountService(kioskKitServiceFactory.getAccountService());
        kioskKitPresentationFactory.getAccountPresentation().setIssueManager(kioskKitManagerFactory.getIssueManager());
        kioskKitPresentationFactory.getAccountPresentation().setTitleManager(kioskKitManagerFactory.getTitleManager());
        kioskKitPresentationFactory.getAccountPresentation().setSubscriptionManager(kioskKitManagerFactory.getSubscriptionManager());

        kioskKitPresentationFactory.getRestorePresentation().setIssueManager(kioskKitManagerFactory.getIssueManager());
        kioskKitPresentationFactory.getRestorePresentation().setTitleManager(kioskKitManagerFactory.getTitleManager());
        kioskKitPresentationFactory.getRestorePresentation().setSubscriptionManager(kioskKitManagerFactory.getSubscriptionManager());
        // The restore service completes what the restore presentation needs alongside its three
        // managers.
        kioskKitPresentationFactory.getRestorePresentation().setRestoreServiceInterface(kioskKitServiceFactory.getRestoreService());

        kioskKitPresentationFactory.getIssuePresentation().setIssueManager(kioskKitManagerFactory.getIssueManager());
        kioskKitPresentationFactory.getIssuePresentation().setTitleManager(kioskKitManagerFactory.getTitleManager());
    }

    /**
     * Entry point of the connection handshake, called after the services are set up.
     */
    @Override
    public void initializeConnection() {
        if (!isKioskInitialized()) {
            // Stores the controller and passes this object as the callback, so the result arrives
            // later through onConnectionEtablished.
            _kkController = KioskKitController.getInstance(_context);
            _kkController.isInitialized(this);
        } else {
            // Already initialized: report success at once with NO_ERROR instead of waiting for a
            // callback.
            onInitializeSucceed(ConnectionError.NO_ERROR);
        }
    }

    @Override
    public void onConnectionEtablished(final ConnectionError connectionError) {
        // The network error timer is stopped first so it cannot fire after a result has arrived.
        stopNetworkErrorRunnable();
        // Records that the connection callback has been received, for use by the base controller.
        _onConnectionEstablishedCallback = true;

        // On success, user rights are refreshed before readiness is reported.
        if (ConnectionError.isSuccess(connectionError)) {
            ConnectionHelper connectionHelper = ConnectionHelper.getInstance(_context);
            connectionHelper.updateUserRights(new UpdateUserRightsListener() {
                @Override
                public void onUserRightsUpdated(boolean isSucceed) {
                    // isSucceed is not checked, so initialization proceeds whether or not the
                    // rights update succeeded, carrying the original connection result.
                    onInitializeSucceed(connectionError);
                }
            });
        } else {
            // Failure is reported only when there is a listener and the kiosk controller reports
            // itself initialized; otherwise nothing is sent.
            if (_initializedListener != null && isKioskInitialized()) {
                _initializedListener.storeKitControllerNotInitialized(connectionError);
            }
        }
    }

    /**
     * Reports readiness; with no listener, or with the kiosk not initialized, the call does
     * nothing.
     */
    public void onInitializeSucceed(ConnectionError connectionError) {
        if (_initializedListener != null && isKioskInitialized()) {
            // Kiosk services are initialized before the listener is told, so a listener that
            // starts using them finds them ready.
            initializeKKServices();
            _initializedListener.storeKitControllerInitialized(connectionError);
        }
    }

    /**
     * Reads the initialization state from the KioskKitController singleton on each call rather
     * than caching it.
     */
    public boolean isKioskInitialized() {
        return KioskKitController.getInstance(_context).isKioskKitControllerInitialized();
    }

    /**
     * Performs the same check as isKioskInitialized and returns the same value.
     */
    public boolean isKioskKitInitialized() {
        return KioskKitController.getInstance(_context).isKioskKitControllerInitialized();
    }

    /**
     * True only when identity provider data exists and carries an entity id; if either is null,
     * SAML login is treated as disabled.
     */
    public boolean isSamlLoginEnable() {
        return KioskKitController.getInstance(_context).getIdentityProviderData() != null
                && KioskKitController.getInstance(_context).getIdentityProviderData().getEntityId() != null;
    }

}

/*
 * Sets up the kiosk module at the application level, on top of StoreKit. The constructor installs
 * the kiosk controller factory first. It then reads the analytics flag once and uses it to switch
 * Crashlytics, RAT and Firebase on or off before it logs the splashscreen view. The
 * initializeApplication override fills process-wide statics in KioskKitController, InAppManager,
 * ConnectionGlobals and Pixels, then runs constants, download-manager and push setup in that
 * order. The factory getters downcast superclass fields to module interfaces, so those fields must
 * hold module-typed instances.
 */
package com.ralvavan.afdptemplatemodule;

import android.app.Application;
import android.content.Context;

import com.ralvavan.afdptemplatemodule.factory.KioskControllerFactory;
import com.ralvavan.afdptemplatemodule.factory.KioskControllerFactoryInterface;
import com.ralvavan.afdptemplatemodule.splashscreen.ModuleSplashscreenActivity;
import com.ralvavan.afdptemplatemodule.utils.KioskParams;
import com.ralvavan.afdptemplatemodule.utils.deeplink.ModuleIntentFactoryInterface;
import com.ralvavan.dp.connection.ConnectionGlobals;
import com.ralvavan.dp.connection.model.SourceInfo;
import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.dp.kioskwidgets.kiosk.KioskConstants;
import com.ralvavan.dp.kioskwidgets.manager.KioskKitManagerFactoryInterface;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.dp.kioskwidgets.push.PushController;
import com.ralvavan.dp.kioskwidgets.push.PushReceiver;
import com.ralvavan.dp.kioskwidgets.push.TaskInfoPushFactory;
import com.ralvavan.firebaseanalytics.FirebaseAnalyticsController;
import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.ratlibrary.RatAnalyticsController;
import com.ralvavan.store.inapp.InAppManager;
import com.ralvavan.storekit.StoreKit;
import com.ralvavan.tasks.TaskInfo;
import com.ralvavan.tasks.TasksManagerNotifView;
import com.ralvavan.utils.DeviceUtils;
import com.ralvavan.utils.ServiceLocator;
import com.ralvavan.utils.firebase.FirebaseUtils;
import com.ralvavan.utils.greendroid.ImageLoader;
import com.ralvavan.utils.square.BusProviderInterface;
import com.ralvavan.utils.zave.ZaveDownloadManager;
import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.MyFabric;

/**
 * Module application class.
 * <p/>
 */
public abstract class ModuleKiosk extends StoreKit
{
    /*
     * Members.
     */
    private String[] _orderedCategoriesIdsTab;
    /**
     * Package-private and set through setKioskControllerFactory, which accepts only the first
     * non-null value.
     */
    KioskControllerFactoryInterface _kioskControllerFactory;

    /*
     * Builders.
     */

    protected ModuleKiosk(Application application)
    {
        super(application);
        // Must run before the next statement, because getKioskControllerFactory returns null until
        // a factory is set. Subclasses can swap in their own factory by overriding
        // setControllerFactory, and the first factory set stays in place.
        setControllerFactory();

        // The flag is read once and captured as a final local so that the later Firebase callback
        // uses the same value as Crashlytics and RAT.
        final boolean isAnalyticsEnabled = getKioskControllerFactory().getSharePreferenceController().isAnalyticsEnable();
        initCrashlytics(isAnalyticsEnabled);
        RatAnalyticsController.enableRat(isAnalyticsEnabled);

        // Firebase is enabled or disabled only inside the completion callback, after its
        // initialization has finished.
        FirebaseAnalyticsController.initialize(application, new FirebaseUtils.FirebaseInitListener() {
            @Override
            public void onInitCompleted() {
                FirebaseAnalyticsController.enableFirebase(isAnalyticsEnabled);
            }
        });

        // The view is sent without checking the flag read above.
        getKioskControllerFactory().getAnalyticsController().sendView("splashscreen");
    }

    /**
     * Get the {@link ModuleKiosk} instance.
     *
     * @return the current {@link ModuleKiosk} instance
     */
    public static ModuleKiosk getInstance()
    {
        // sInstance comes from StoreKit, and the cast throws ClassCastException if the running
        // instance is not a ModuleKiosk.
        return (ModuleKiosk) sInstance;
    }

    /*
     * Getters / Setters.
     */

    /**
     * Get the ordered categories ids tab.
     *
     * @return the categories ids
     */
    public String[] getOrderedCategoriesIdsTab()
    {
        // Returns the stored array itself, which is null until setOrderedCategoriesIdsTab is
        // called.
        return _orderedCategoriesIdsTab;
    }

    /**
     * Set the ordered categories ids tab.
     *
     * @param orderedCategoriesIdsTab the categories ids
     */
    public void setOrderedCategoriesIdsTab(String[] orderedCategoriesIdsTab)
    {
        _orderedCategoriesIdsTab = orderedCategoriesIdsTab;
    }

    /**
     * Get the kiosk controller's factory.
     *
     * @return the kiosk controller's factory.
     */
    public KioskControllerFactoryInterface getKioskControllerFactory()
    {
        return _kioskControllerFactory;
    }

    /**
     * Set the kiosk controller's factory. Note that the factory might be instantiated only once an not set otherwise in {@link #setControllerFactory()}.
     *
     * @param kioskControllerFactory the kiosk controller's factory
     */
    public void setKioskControllerFactory(KioskControllerFactoryInterface kioskControllerFactory)
    {
        // The first non-null factory wins. A later call keeps the existing factory and only prints
        // a stack trace; nothing is thrown. Passing null while the field is unset leaves it null,
        // so a later call can still set it.
        if (_kioskControllerFactory == null)
        {
            _kioskControllerFactory = kioskControllerFactory;
        }
        else
        {
            new RuntimeException("Kiosk Controller's factory " + _kioskControllerFactory.getClass() + " should be instantiated only " +
                "once. Think about the right time to instantiate this factory.").printStackTrace();
        }
    }

    @Override
    public void setKioskKitManagerFactory(KioskKitManagerFactoryInterface kioskKitManagerFactory)
    {
        super.setKioskKitManagerFactory(kioskKitManagerFactory);

        // Re-reads the factory through the getter instead of using the parameter. If null was
        // passed, or the superclass did not store it, the issue-manager wiring is skipped.
        if (getKioskKitManagerFactory() != null)
        {
            // getPushInfoFactory builds a new instance on every call, so the issue manager and
            // PushReceiver (set in initializePush) get separate instances of the same factory.
            getKioskKitManagerFactory().getIssueManager().setTaskInfoFactory(getPushInfoFactory());
        }
    }

    /*
     * Protected methods.
     */
    @Override
    public ModuleIntentFactoryInterface getIntentFactory()
    {
        // Throws ClassCastException if _intentFactory is not a ModuleIntentFactoryInterface; a
        // null value passes through unchanged.
        return (ModuleIntentFactoryInterface) _intentFactory;
    }

    @Override
    public ModuleSKControllerFactoryInterface getStoreKitControllerFactory()
    {
        // Needs _storeKitControllerFactory to implement ModuleSKControllerFactoryInterface, as
        // ModuleSKControllerFactory does.
        return (ModuleSKControllerFactoryInterface) _storeKitControllerFactory;
    }

    /**
     * Called from the constructor, so a subclass override runs before the subclass constructor
     * body, while its own fields are still uninitialized.
     */
    protected void setControllerFactory()
    {
        setKioskControllerFactory(new KioskControllerFactory(_context));
    }

    @Override
    protected void initializeApplication()
    {
        KioskKitController.MULTI_PART_ACCESS = true;
        KioskKitController.initHandler();

        InAppManager.INAPP_IS_CONSUMABLE = KioskParams.isPurchaseConsumable(_context);
        ConnectionGlobals.MARKET_TYPE_ID = ConnectionGlobals.getMarketID(_context.getResources().getString(R.string.afdptek_public_market_cfg));
        // Clearing before adding keeps the list at exactly these four entries even if
        // initialization runs more than once.
        ConnectionGlobals.APPLICATION_LICENCE_TYPE.clear();
        ConnectionGlobals.APPLICATION_LICENCE_TYPE.add("com.ralvavan.appfactory.googleplay.nextgenkiosk");
        ConnectionGlobals.APPLICATION_LICENCE_TYPE.add("com.ralvavan.appfactory.amazon.nextgenkiosk");
        ConnectionGlobals.APPLICATION_LICENCE_TYPE.add("com.ralvavan.appfactory.apps.kiosklight");
        ConnectionGlobals.APPLICATION_LICENCE_TYPE.add("com.ralvavan.appfactory.apps.kiosknextgen");

        // Caches pixel conversions from the display metrics current at initialization.
        Pixels.initCache(_context.getResources().getDisplayMetrics());

        // Constants must be set before push and download setup, which read KioskConstants paths.
        initializeConstants();

        initializeZaveDownloadManager();

        initializePush();
    }

    protected void initializeConstants()
    {
        KioskConstants.initPathDir(_context);
        KioskConstants.initCoversDir(_context);
        // Copies COVERS_DIR after initCoversDir has set it. Swapping these two lines would give
        // ImageLoader the value from before initialization, and later changes to COVERS_DIR are
        // not followed.
        ImageLoader.CACHE_SDCARD_DIR_PATH = KioskConstants.COVERS_DIR;
    }

    /**
     * Sets up push handling through static fields of PushReceiver. The PushController.getInstance
     * call is made only for its side effect; its result is discarded.
     */
    protected void initializePush()
    {
        // Initialize PushController
        PushController.getInstance(_context);
        // Initialize parameters for PushReceiver
        PushReceiver.NOTIFICATION_APP_NAME = getNotificationAppName();
        PushReceiver.NOTIFICATION_ICON = getNotificationDrawableResourceId();
        PushReceiver.NOTIFICATION_ICON_SMALL = getSmallNotificationDrawableResourceId();
        // Overridable hook that chooses which activity a notification tap opens; the default is
        // the module splashscreen.
        defineNoticationActivityLauncher();
        PushReceiver.sTaskInfoFactory = getPushInfoFactory();
        PushReceiver.sDownloadParams = getPushReceiverDownloadParams();
    }

    protected void defineNoticationActivityLauncher()
    {
        PushReceiver.NOTIFICATION_ACTIVITY_LAUNCHER_CLASS = ModuleSplashscreenActivity.class;
    }

    /**
     * Public, so setKioskKitManagerFactory and initializePush share one source of push task
     * factories; subclasses override it to build real task info.
     */
    public TaskInfoPushFactory getPushInfoFactory()
    {
        return new TaskInfoPushFactory()
        {
            @Override
            public TaskInfo getTaskInfo(IssueKiosk issue, Context context)
            {
                return new TaskInfo();
            }
        };
    }

    protected PushReceiver.PushReceiverDownloadParams getPushReceiverDownloadParams()
    {
        // Push-triggered downloads are requested as CONTENT in the AVEPDF format.
        return new PushReceiver.PushReceiverDownloadParams(SourceInfo.SourceType.CONTENT, SourceInfo.SourceFormatType.AVEPDF);
    }

    /**
     * Get notification small icon resource id
     *
     * @return {@link Integer}
     */
    protected int getSmallNotificationDrawableResourceId()
    {
        return R.drawable.ic_notification_small;
    }

    /**
     * Get notification icon resource id
     *
     * @return {@link Integer}
     */
    protected int getNotificationDrawableResourceId()
    {
        return R.drawable.ic_notification;
    }

    /**
     * Get notification application name
     *
     * @return {@link String}
     */
    protected String getNotificationAppName()
    {
        // The three notification hooks read resources at the time initializePush runs, so
        // subclasses can override them to rebrand notifications.
        return _context.getString(R.string.afsmt_app_name);
    }

    protected void initializeZaveDownloadManager()
    {
        // Each downloaded id is stored under the issues folder that KioskConstants derives from
        // that id.
        ZaveDownloadManager.getInstance(_context).setZaveDestinationPathBuilder(new ZaveDownloadManager.ZaveDestinationPathBuilder()
        {
            @Override
            public String buildPathFromId(Context context, String id)
            {
                return KioskConstants.getIssuesFolderPath(_context, id);
            }
        });
        // The platform's standard download icon is used for the task-progress notification.
        final int drawableTask = android.R.drawable.stat_sys_download;
        TasksManagerNotifView tasksNotificationsView = new TasksManagerNotifView(_context, drawableTask, "title", "notifTitle...", null);
        ZaveDownloadManager.getInstance(_context).setTasksManagerNotifView(tasksNotificationsView);
    }

    private void initCrashlytics(boolean isAnalyticsEnabled)
    {
        // With analytics disabled, Fabric is not started, no Crashlytics keys are set and no
        // log-event forwarder is registered.
        if(!isAnalyticsEnabled) {
            return;
        }

        // Crashlytics is started as a Fabric kit, with the package name as the app identifier.
        MyFabric.with(new MyFabric.Builder(_context)
            .kits(new Crashlytics())
            .appIdentifier(_context.getApplicationContext().getPackageName())
            .build());

        Crashlytics.setString("git_sha", "936ef7645b");
        Crashlytics.setString("version", "5.14");
        Crashlytics.setString("package_name",_context.getApplicationContext().getPackageName());

        // The same OpenUDID value is used both as a custom key and as the user identifier.
        Crashlytics.setString("device_id", DeviceUtils.getOpenUDID(_context));
        Crashlytics.setUserIdentifier(DeviceUtils.getOpenUDID(_context));

        // The bus service is optional. When the locator has none, ERROR log events are never
        // activated or forwarded, because TrapLogEvent's constructor does the activation and its
        // @Subscribe method does the forwarding to Crashlytics.
        BusProviderInterface busService = ServiceLocator.getInstance().getService(BusProviderInterface.class);
        if (busService != null)
        {
            TrapLogEvent traplogEvent = new TrapLogEvent();
            busService.register(traplogEvent);
        }
    }
}

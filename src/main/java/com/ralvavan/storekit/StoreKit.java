package com.ralvavan.storekit;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.DrawableRes;
import android.support.v4.graphics.ColorUtils;
import android.util.TypedValue;

import com.ralvavan.dp.connection.model.SocialSharingData;
import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.dp.kioskkit.model.Category;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskkit.service.KioskKitImageServiceFactoryInterface;
import com.ralvavan.dp.kioskkit.service.KioskKitServiceFactoryInterface;
import com.ralvavan.dp.kioskwidgets.application.configuration.language.LanguagesManager;
import com.ralvavan.dp.kioskwidgets.manager.KioskKitManagerFactoryInterface;
import com.ralvavan.dp.kioskwidgets.presentation.KioskKitPresentationFactoryInterface;
import com.ralvavan.dp.kioskwidgets.push.TaskInfoPushFactory;
import com.ralvavan.dp.kioskwidgets.view.fresco.draweeview.ColoredThemeDrawable;
import com.ralvavan.framework.utils.AFramework;
import com.ralvavan.framework.utils.square.BusProvider;
import com.ralvavan.kiosk.R;
import com.ralvavan.stitch.presentation.entity.Stitch;
import com.ralvavan.stitch.presentation.entity.enums.StitchWidgetType;
import com.ralvavan.stitch.presentation.factory.interfaces.WidgetFactoryInterface;
import com.ralvavan.stitch.presentation.service.interfaces.StitchCoordinatorInterface;
import com.ralvavan.storekit.controller.StoreKitControllerFactoryInterface;
import com.ralvavan.storekit.controller.StoreKitDeepLinkHandlerInterface;
import com.ralvavan.storekit.controller.interfaces.detailview.StoreKitFragmentFactoryInterface;
import com.ralvavan.storekit.controller.interfaces.detailview.StoreKitIntentFactoryInterface;
import com.ralvavan.storekit.factory.interfaces.StoreKitDTOBuilderFactoryInterface;
import com.ralvavan.storekit.lifecycle.StoreKitLifecycleHandler;
import com.ralvavan.storekit.presenter.WidgetTypeMapper;
import com.ralvavan.utils.ServiceLocator;
import com.ralvavan.utils.square.BusProviderInterface;
import com.ralvavan.utils.theme.KioskThemeInterface;

import org.reactivestreams.Subscription;

/**
 * StoreKit is a Singleton
 * There is one instance each process
 * <p/>
 * StoreKit is is the first class you have to initialize into you custom android {@link android.app.Application} class.
 * <p/>
 * Two method should be implemented :
 * - 1. {@link StoreKit#getBuildConfig()} that should return the R.class of your application
 * <p/>
 * - 2. {@link StoreKit#initializeApplication()} that should :
 * - Set your {@link com.ralvavan.dp.kioskkit.service.KioskKitServiceFactory} to configure the services
 * - Set your {@link com.ralvavan.dp.kioskkit.service.KioskKitImageServiceFactory} to configure the image loader service
 * - Set your {@link com.ralvavan.storekit.controller.StoreKitControllerFactory}
 * - Set your {@link KioskThemeInterface}
 * - Set your {@link com.ralvavan.dp.kioskwidgets.presentation.KioskKitPresentationFactoryInterface}
 * - Set your {@link com.ralvavan.dp.kioskwidgets.manager.KioskKitManagerFactoryInterface}
 * - Set your {@link com.ralvavan.storekit.controller.interfaces.detailview.StoreKitIntentFactoryInterface}
 * - Set your {@link com.ralvavan.storekit.controller.interfaces.detailview.StoreKitFragmentFactoryInterface}
 * - Set your {@link com.ralvavan.stitch.presentation.factory.interfaces.WidgetFactoryInterface}
 * - Set your {@link com.ralvavan.dp.kioskwidgets.push.TaskInfoPushFactory}
 * - Set your {@link com.ralvavan.storekit.controller.StoreKitDeepLinkHandlerInterface}
 */
public abstract class StoreKit {

    /**
     * Static.
     */

    protected static StoreKit sInstance;

    static {
        // Runs once per class load, before any instance exists, so the widget type mapping is
        // ready first.
        WidgetTypeMapper.register(StitchWidgetType.ISSUE, Issue.class);
        WidgetTypeMapper.register(StitchWidgetType.TITLE, Title.class);
        WidgetTypeMapper.register(StitchWidgetType.stitchView, Stitch.class);
        WidgetTypeMapper.register(StitchWidgetType.CATEGORY, Category.class);
        WidgetTypeMapper.register(StitchWidgetType.SUBSCRIPTION, Subscription.class);
    }

    /*
     * =======================================================================================================
     * =======================================================================================================
     * Fields.
     * =======================================================================================================
     * =======================================================================================================
     */

    protected Application _context;

    private LanguagesManager _languagesManager;

    private StitchCoordinatorInterface _stitchCoordinator;

    protected StoreKitControllerFactoryInterface _storeKitControllerFactory;

    private KioskKitManagerFactoryInterface _kioskKitManagerFactory;

    private KioskKitServiceFactoryInterface _kioskKitServiceFactory;

    private KioskKitImageServiceFactoryInterface _kioskKitImageServiceFactory;

    private KioskKitPresentationFactoryInterface _kioskKitPresentationFactory;

    protected StoreKitIntentFactoryInterface _intentFactory;

    private StoreKitFragmentFactoryInterface _fragmentFactory;

    private TaskInfoPushFactory _taskInfoPushFactory;

    private WidgetFactoryInterface _storeKitWidgetFactory;

    protected StoreKitDeepLinkHandlerInterface _deepLinkHandler;

    private KioskThemeInterface _kioskTheme;

    private Drawable _itemPlaceHolderView;

    private Drawable _squareItemPlaceHolderView;

    private Drawable _bannerPlaceHolderView;

    private Drawable _roundItemPlaceHolderView;

    private StoreKitDTOBuilderFactoryInterface _storeKitDTOBuilderFactoryInterface;

    /**
     * These variables are used to replace the _bannerPlaceholderView and allow color overlay based on the theme
     */
    private ColoredThemeDrawable _bannerPlaceHolderViewColored;

    private StoreKitLifecycleHandler _storeKitLifecycleHandler;

    public static final String LANGUAGES_PATH = "com/ralvavan/dp/template/resources/aveappsettings.xml";

    /* =======================================================================================================
         * =======================================================================================================
         * Methods.
         * =======================================================================================================
         * =======================================================================================================
         */
    protected StoreKit(Application context) {
        _context = context;

        AFramework.init(_context);

        // Registers a bus only if none exists, so one registered earlier is kept.
        if (ServiceLocator.getInstance().getService(BusProviderInterface.class) == null) {
            ServiceLocator.getInstance().register(BusProviderInterface.class, new BusProvider());
        }
        // Placeholders are set before initializeApplication, so a subclass may replace them there.
        initStoreKit();
        initializeApplication();

        // Created after initializeApplication, so getLanguagesManager returns null while the
        // subclass initializes.
        _languagesManager = new LanguagesManager(_context);
        _languagesManager.loadConfigurationFromFile(LANGUAGES_PATH);
    }

    public LanguagesManager getLanguagesManager() {
        return _languagesManager;
    }

    /**
     * Gets the instance of StoreKit
     *
     * @return The {@link StoreKit}
     */
    public static StoreKit getInstance() {
        // sInstance is never assigned in this class; a subclass has to set it, or this throws.
        if (sInstance == null) {
            throw new RuntimeException(
                    "StoreKit has not bee initialized. Please call StoreKit.initialize(Context applicationContext) function");
        }

        return sInstance;
    }

    private static int getPrimaryColor(Context context) {
        TypedValue typedValue = new TypedValue();

        Resources.Theme theme = context.getTheme();
        theme.resolveAttribute(R.attr.colorPrimary, typedValue, true);

        // Holds the resolved color value only when colorPrimary resolves to a color.
        return typedValue.data;
    }

    private static int getPlaceholderOverlayThemeColor(Context context) {

        boolean booleanAlphaTheme = context.getResources().getBoolean(R.bool.placeholder_background_enable);
        if (booleanAlphaTheme) {
            //50 corresponds to 20% of opacity
            return ColorUtils.setAlphaComponent(getPrimaryColor(context), 50);
        } else {
            // 0 is a fully transparent color, so no overlay is drawn.
            return 0;
        }
    }


    @SuppressWarnings("deprecation")
    private Drawable getDrawableCompat(@DrawableRes int id) {
        // The theme-aware overload exists from Lollipop onward; older versions use the deprecated
        // call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return _context.getResources().getDrawable(id, _context.getTheme());
        }
        return _context.getResources().getDrawable(id);
    }

    /**
     * Initialize attributes {@link StoreKit}
     */
    private void initStoreKit() {
        setItemPlaceHolderView(getDrawableCompat(R.drawable.wait_cover));
        setBannerPlaceHolderView(getDrawableCompat(R.drawable.placeholder_banner));
    }

    /**
     * Implement your R class from your project
     *
     * @return the {@link Class} that belongs to your project
     */
    public abstract Class getBuildConfig();

    /**
     * Initialize your StoreKit application context, services, etc.
     */
    protected abstract void initializeApplication();


    /**
     * Get the class that handles widgets presentation in StoreKit
     *
     * @return {@link StitchCoordinatorInterface}
     */
    public StitchCoordinatorInterface getStitchCoordinator() {

        return _stitchCoordinator;
    }

    /**
     * Set the implementation of {@link StitchCoordinatorInterface} to allow StoreKit to manage
     * {@link com.ralvavan.stitch.presentation.entity.Stitch} widgets
     *
     * @param stitchCoordinator Your implementation of {@link StitchCoordinatorInterface}
     */
    public void setStitchCoordinator(StitchCoordinatorInterface stitchCoordinator) {
        // Each setter like this keeps the first value; later calls only print a stack trace and
        // never throw.
        if (_stitchCoordinator == null) {

            _stitchCoordinator = stitchCoordinator;
        } else {
            new RuntimeException("Service " + _stitchCoordinator.getClass()
                    + " should be instantiated only once. Think about the right time to instantiate this service.").printStackTrace();
        }
    }

    /**
     * Gets the factory that builds the controller of the store kit
     *
     * @return {@link StoreKitControllerFactoryInterface}
     */
    public StoreKitControllerFactoryInterface getStoreKitControllerFactory() {

        return _storeKitControllerFactory;
    }

    /**
     * Set the factory that will build controllers
     *
     * @param storeKitControllerFactory An implementation of {@link StoreKitControllerFactoryInterface}
     */
    public void setStoreKitControllerFactory(StoreKitControllerFactoryInterface storeKitControllerFactory) {
        if (_storeKitControllerFactory == null) {

            _storeKitControllerFactory = storeKitControllerFactory;
        } else {
            new RuntimeException("StoreKit Controller's factory " + _storeKitControllerFactory.getClass()
                    + " should be instantiated only once. Think about the right time to instantiate this factory.").printStackTrace();
        }
    }

    /**
     * Gets the {@link KioskKitServiceFactoryInterface}
     *
     * @return The current {@link KioskKitServiceFactoryInterface}
     */
    public KioskKitServiceFactoryInterface getKioskKitServiceFactory() {

        return _kioskKitServiceFactory;
    }

    /**
     * Set the {@link KioskKitServiceFactoryInterface}
     *
     * @param kioskKitServiceFactory Implementation of the {@link KioskKitServiceFactoryInterface}
     */
    public void setKioskKitServiceFactory(KioskKitServiceFactoryInterface kioskKitServiceFactory) {
        if (_kioskKitServiceFactory == null) {

            _kioskKitServiceFactory = kioskKitServiceFactory;
        } else {
            new RuntimeException("KioskKit Service's Factory " + _kioskKitServiceFactory.getClass()
                    + " should be instantiated only once. Think about the right time to instantiate this factory.").printStackTrace();
        }
    }

    public KioskKitManagerFactoryInterface getKioskKitManagerFactory() {

        return _kioskKitManagerFactory;
    }

    /**
     * Set the {@link KioskKitManagerFactoryInterface}
     *
     * @param kioskKitManagerFactory An implementation of {@link KioskKitManagerFactoryInterface}
     */
    public void setKioskKitManagerFactory(KioskKitManagerFactoryInterface kioskKitManagerFactory) {
        if (_kioskKitManagerFactory == null) {

            _kioskKitManagerFactory = kioskKitManagerFactory;
        } else {
            new RuntimeException("KioskKit Manager's Factory " + _kioskKitManagerFactory.getClass()
                    + " should be instantiated only once. Think about the right time to instantiate this factory.").printStackTrace();
        }
    }

    public KioskKitImageServiceFactoryInterface getKioskKitImageServiceFactory() {

        return _kioskKitImageServiceFactory;
    }

    /**
     * Set the {@link KioskKitImageServiceFactoryInterface}
     *
     * @param kioskKitImageServiceFactory An implementation of {@link KioskKitImageServiceFactoryInterface}
     */
    public void setKioskKitImageServiceFactory(KioskKitImageServiceFactoryInterface kioskKitImageServiceFactory) {

        // Unlike the other setters, this one overwrites freely.
        _kioskKitImageServiceFactory = kioskKitImageServiceFactory;
    }

    public KioskKitPresentationFactoryInterface getKioskKitPresentationFactory() {

        return _kioskKitPresentationFactory;
    }

    /**
     * Set the {@link KioskKitPresentationFactoryInterface}
     *
     * @param kioskKitPresentationFactory An implementation of {@link KioskKitPresentationFactoryInterface}
     */
    public void setKioskKitPresentationFactory(KioskKitPresentationFactoryInterface kioskKitPresentationFactory) {
        if (_kioskKitPresentationFactory == null) {

            _kioskKitPresentationFactory = kioskKitPresentationFactory;
        } else {
            new RuntimeException("KioskKit Presentation's Factory " + _kioskKitPresentationFactory.getClass()
                    + " should be instantiated only once. Think about the right time to instantiate this factory.").printStackTrace();
        }
    }

    public StoreKitIntentFactoryInterface getIntentFactory() {

        return _intentFactory;
    }

    /**
     * Set the {@link StoreKitIntentFactoryInterface}
     *
     * @param intentFactory An implementation of {@link StoreKitIntentFactoryInterface}
     */
    public void setIntentFactory(StoreKitIntentFactoryInterface intentFactory) {
        if (_intentFactory == null) {

            _intentFactory = intentFactory;
        } else {
            new RuntimeException("Intent factory " + _intentFactory.getClass()
                    + " should be instantiated only once. Think about the right time to instantiate this factory.").printStackTrace();
        }
    }

    public StoreKitFragmentFactoryInterface getFragmentFactory() {

        return _fragmentFactory;
    }

    /**
     * Set the {@link StoreKitFragmentFactoryInterface}
     *
     * @param fragmentFactory An implementation of {@link StoreKitFragmentFactoryInterface}
     */
    public void setFragmentFactory(StoreKitFragmentFactoryInterface fragmentFactory) {
        if (_fragmentFactory == null) {

            _fragmentFactory = fragmentFactory;
        } else {
            new RuntimeException("Fragment factory " + _fragmentFactory.getClass()
                    + " should be instantiated only once. Think about the right time to instantiate this factory.").printStackTrace();
        }
    }

    public TaskInfoPushFactory getTaskInfoPushFactory() {

        return _taskInfoPushFactory;
    }

    /**
     * Set the {@link TaskInfoPushFactory}
     *
     * @param taskInfoPushFactory An implementation of {@link TaskInfoPushFactory}
     */
    public void setTaskInfoPushFactory(TaskInfoPushFactory taskInfoPushFactory) {
        if (_taskInfoPushFactory == null) {

            _taskInfoPushFactory = taskInfoPushFactory;
        } else {
            new RuntimeException("TaskInfoPush factory  " + _taskInfoPushFactory.getClass()
                    + " should be instantiated only once. Think about the right time to instantiate this factory.").printStackTrace();
        }
    }

    public WidgetFactoryInterface getStoreKitWidgetFactory() {

        return _storeKitWidgetFactory;
    }

    /**
     * Set you own {@link WidgetFactoryInterface}
     *
     * @param storeKitWidgetFactory An implementation of {@link WidgetFactoryInterface}
     */
    public void setStoreKitWidgetFactory(WidgetFactoryInterface storeKitWidgetFactory) {
        if (_storeKitWidgetFactory == null) {

            _storeKitWidgetFactory = storeKitWidgetFactory;
        } else {
            new RuntimeException("StoreKitWidget factory  " + _storeKitWidgetFactory.getClass()
                    + " should be instantiated only once. Think about the right time to instantiate this factory.").printStackTrace();
        }
    }

    public StoreKitDeepLinkHandlerInterface getDeepLinkHandler() {

        return _deepLinkHandler;
    }

    /**
     * Set your own {@link StoreKitDeepLinkHandlerInterface}
     *
     * @param deepLinkHandler An implementation of {@link StoreKitDeepLinkHandlerInterface}
     */
    public void setDeepLinkHandler(StoreKitDeepLinkHandlerInterface deepLinkHandler) {
        if (_deepLinkHandler == null) {

            _deepLinkHandler = deepLinkHandler;
        } else {
            new RuntimeException("StoreKit DeepLink handler " + _deepLinkHandler.getClass()
                    + " should be instantiated only once. Think about the right time to instantiate this handler.").printStackTrace();
        }
    }

    /**
     * Get your current {@link KioskThemeInterface}
     *
     * @return The {@link KioskThemeInterface}
     */
    public KioskThemeInterface getKioskTheme() {

        return _kioskTheme;
    }

    public void setKioskTheme(KioskThemeInterface kioskTheme) {
        if (_kioskTheme == null) {

            _kioskTheme = kioskTheme;
        } else {
            new RuntimeException("Kiosk theme " + _kioskTheme.getClass()
                    + " should be instantiated only once. Think about the right time to instantiate this class.").printStackTrace();
        }
    }

    /**
     * Gets the placeholder view used like as the main placeholder view
     *
     * @return
     */
    public Drawable getItemPlaceHolderView() {

        return _itemPlaceHolderView;
    }


    /**
     * Set the item placeholder view
     *
     * @param drawable Drawable that represents the itemPlaceHolderView
     */
    public void setItemPlaceHolderView(Drawable drawable) {

        _itemPlaceHolderView = drawable;
    }

    /**
     * Gets the placeholder view used for the round kioskkitviews
     *
     * @return
     */
    public Drawable getRoundItemPlaceHolderView() {

        return _roundItemPlaceHolderView;
    }

    /**
     * Set the placeholder used for round kioskkitviews
     *
     * @param roundItemPlaceHolderView
     */
    public void setRoundItemPlaceHolderView(Drawable roundItemPlaceHolderView) {

        _roundItemPlaceHolderView = roundItemPlaceHolderView;
    }

    /**
     * Get the default placeholder view used for banners
     *
     * @return
     */
    public Drawable getBannerPlaceHolderView() {

        return _bannerPlaceHolderView;
    }

    /**
     * Set the placeholder used for banners by default
     *
     * @param bannerPlaceHolderView
     */
    public void setBannerPlaceHolderView(Drawable bannerPlaceHolderView) {
        _bannerPlaceHolderView = bannerPlaceHolderView;

        // Wraps a fresh copy from the constant state, so the colored overlay does not alter the
        // plain banner drawable; a null drawable or a null constant state throws here.
        _bannerPlaceHolderViewColored = new ColoredThemeDrawable(_bannerPlaceHolderView.getConstantState().newDrawable());
    }

    public Drawable getSquareItemPlaceHolderView() {

        return _squareItemPlaceHolderView;
    }

    public void setSquareItemPlaceHolderView(Drawable drawable) {

        // Stores a new instance from the constant state, so later state changes do not reach the
        // caller's drawable.
        _squareItemPlaceHolderView = drawable.getConstantState().newDrawable();
    }

    /**
     * Get the default placeholder view used for banners
     *
     * @param context Context needed for theme color
     * @return
     */
    public Drawable getBannerPlaceHolderView(Context context) {
        // Mutates the one shared drawable, so every caller receives the overlay of the latest
        // context.
        _bannerPlaceHolderViewColored.setOverlayColor(getPlaceholderOverlayThemeColor(context));

        return _bannerPlaceHolderViewColored;
    }

    public SocialSharingData getSocialSharingData() {

        // Always reads fresh from KioskKitController; nothing is cached here.
        return KioskKitController.getInstance(_context).getSocialSharingData();
    }

    /**
     * Gets your xml resource that contains the StoreKit configuration
     *
     * @return by default see {@link R.xml#default_app_settings}
     */
    public int getStoreKitConfigurationFile() {

        // Subclasses may override this to supply their own configuration resource.
        return R.xml.default_app_settings;
    }

    public Application getApplicationContext() {

        return _context;
    }
}

/*
 * Central singleton that links the app with the kiosk server, the local ORMLite database and the
 * in-app store. getInstance builds it and starts initialize, which waits for the connection
 * helper, initialises the ConnectionManager off the main thread and then chooses an InAppManager;
 * callers wait for the result through isInitialized. The request methods call ConnectionHelper
 * asynchronously, turn the returned info objects into rows through the save helpers, which keep
 * device-only fields such as the read flag, price and subscription flag, then hand the stored rows
 * to the caller's listener or the registered listener lists. The get methods only read the
 * database, paging either in SQL through applyPage or in memory through page. buyIssue,
 * subscribeForProduct and restoreInAppTransactions have the server validate store receipts and
 * then update the acquired, in-library and subscribed columns.
 */
package com.ralvavan.dp.kioskkit;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.firebase.FirebaseApp;
import com.google.gson.Gson;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.Where;
import com.ralvavan.dp.connection.annotation.model.AnnotationData;
import com.ralvavan.dp.connection.education.model.EducationData;
import com.ralvavan.dp.connection.ConnectionGlobals;
import com.ralvavan.dp.connection.ConnectionHelper;
import com.ralvavan.dp.connection.ConnectionHelperKiosk;
import com.ralvavan.dp.connection.ConnectionManager;
import com.ralvavan.dp.connection.UserData;
import com.ralvavan.dp.connection.callback.Callback;
import com.ralvavan.dp.connection.error.ConnectionErrorFactory;
import com.ralvavan.dp.connection.listener.OnApplicationUserSubscriptionsFinishedListener;
import com.ralvavan.dp.connection.listener.OnConnectionEstablishedListener;
import com.ralvavan.dp.connection.listener.OnConnectionHelperFeaturedItemsListener;
import com.ralvavan.dp.connection.listener.OnConnectionHelperInitializedListener;
import com.ralvavan.dp.connection.listener.OnIssuesInfoRetrievedListener;
import com.ralvavan.dp.connection.listener.UpdateUserRightsListener;
import com.ralvavan.dp.connection.listener.VoucherListener;
import com.ralvavan.dp.connection.listener.account.AccountMetadatasListener;
import com.ralvavan.dp.connection.listener.account.LookUpAccountListener;
import com.ralvavan.dp.connection.listener.account.OnAccountCreationListener;
import com.ralvavan.dp.connection.listener.account.OnAccountLinkedListener;
import com.ralvavan.dp.connection.listener.account.OnAccountUnlinkedListener;
import com.ralvavan.dp.connection.listener.account.OnResetPasswordListener;
import com.ralvavan.dp.connection.listener.account.OnTransactionRestoredListener;
import com.ralvavan.dp.connection.listener.account.RemoteUserDataInfoRetrievedListener;
import com.ralvavan.dp.connection.listener.category.AllCategoriesListener;
import com.ralvavan.dp.connection.listener.category.CategoriesByIdsListener;
import com.ralvavan.dp.connection.listener.category.CategoryByIdListener;
import com.ralvavan.dp.connection.listener.category.CategorySearchListener;
import com.ralvavan.dp.connection.listener.category.IssuesByIdListener;
import com.ralvavan.dp.connection.listener.category.ItemsForCategoryListener;
import com.ralvavan.dp.connection.listener.issue.AllIssuesListener;
import com.ralvavan.dp.connection.listener.issue.AllTitlesIssuesPaginatedListener;
import com.ralvavan.dp.connection.listener.issue.DisplayInLibraryIssuesListener;
import com.ralvavan.dp.connection.listener.issue.IssueAndSourceListener;
import com.ralvavan.dp.connection.listener.issue.IssueSearchListener;
import com.ralvavan.dp.connection.listener.issue.OnIssueAddedListener;
import com.ralvavan.dp.connection.listener.issue.SourceListener;
import com.ralvavan.dp.connection.listener.NavigationMenuListener;
import com.ralvavan.dp.connection.listener.FeaturedItemInfoListener;
import com.ralvavan.dp.connection.listener.notification.OnNotificationSubscribedListener;
import com.ralvavan.dp.connection.listener.notification.OnNotificationUnsubscribedListener;
import com.ralvavan.dp.connection.listener.notification.OnNotificationUpdateListener;
import com.ralvavan.dp.connection.listener.product.ProductsInfoListener;
import com.ralvavan.dp.connection.listener.sso.RequireSamlAuthenticationListener;
import com.ralvavan.dp.connection.listener.title.AllTitlesListener;
import com.ralvavan.dp.connection.listener.title.OnSubscriptionAddedListener;
import com.ralvavan.dp.connection.listener.title.TitleListener;
import com.ralvavan.dp.connection.listener.title.TitleSearchListener;
import com.ralvavan.dp.connection.listener.title.UserSubscriptionsListener;
import com.ralvavan.dp.connection.model.Account;
import com.ralvavan.dp.connection.model.CategoryInfo;
import com.ralvavan.dp.connection.model.IdentityProviderData;
import com.ralvavan.dp.connection.model.IssueInfo;
import com.ralvavan.dp.connection.model.ProductInfo;
import com.ralvavan.dp.connection.model.RemoteUserDataInfo;
import com.ralvavan.dp.connection.model.SessionData;
import com.ralvavan.dp.connection.model.SocialSharingData;
import com.ralvavan.dp.connection.model.SourceInfo;
import com.ralvavan.dp.connection.model.TitleInfo;
import com.ralvavan.dp.connection.model.product.ProductType;
import com.ralvavan.dp.connection.model.query.CategoryQuery;
import com.ralvavan.dp.connection.model.query.IssueCategoryQuery;
import com.ralvavan.dp.connection.model.request.PurchasedIssueFilter;
import com.ralvavan.dp.connection.model.request.PurchasedIssueOrder;
import com.ralvavan.dp.kioskkit.listener.KioskKitCategoriesListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitCategoriesSearchListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitCategoryListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitConnectionListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitControllerListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitFeaturedItemListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitIssueAndSourceListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitIssuesListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitIssuesPaginatedListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitIssuesSearchListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitPurchaseListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitPushNotificationsSubscriptionListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitPushNotificationsUnsubscriptionListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitPushNotificationsUpdateListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitReadingHistoryEntryListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitRemoteUserDataRetrievedListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitRestoreTransactionsListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitSourceListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitSubscriptionsListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitTitleIssuesPaginatedListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitTitleListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitTitlesListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitTitlesSearchListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitUpdateUserRightsListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitVoucherListener;
import com.ralvavan.dp.kioskkit.listener.OnKioskKitInitializedListener;
import com.ralvavan.dp.kioskkit.listener.OnKioskKitIssuesListRetrievedListener;
import com.ralvavan.dp.kioskkit.listener.RestorePurchasesListener;
import com.ralvavan.dp.kioskkit.listener.product.ProductsBySku;
import com.ralvavan.dp.kioskkit.listener.sso.KioskKitRequireSamlAuthenticationListener;
import com.ralvavan.dp.kioskkit.listener.subscription.AllUserSubscriptionsListener;
import com.ralvavan.dp.kioskkit.listener.subscription.TitleSubscriptionsListener;
import com.ralvavan.dp.kioskkit.listener.title.CallbackTitlesPaginated;
import com.ralvavan.dp.kioskkit.model.Category;
import com.ralvavan.dp.kioskkit.model.CategoryIssue;
import com.ralvavan.dp.kioskkit.model.CategoryTitle;
import com.ralvavan.dp.kioskkit.model.FeaturedItem;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Product;
import com.ralvavan.dp.kioskkit.model.ReadingHistoryEntry;
import com.ralvavan.dp.kioskkit.model.RemoteUserData;
import com.ralvavan.dp.kioskkit.model.Sku;
import com.ralvavan.dp.kioskkit.model.Source;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskkit.model.enums.TitleProduct;
import com.ralvavan.dp.kioskkit.service.title.listener.TitleServiceListener;
import com.ralvavan.framework.model.ReadingHistoryData;
import com.ralvavan.stitch.domain.model.info.FeaturedItemInfo;
import com.ralvavan.store.inapp.InAppManager;
import com.ralvavan.store.inapp.InAppManagerFactory;
import com.ralvavan.store.inapp.model.PurchaseData;
import com.ralvavan.store.inapp.model.TransactionData;
import com.ralvavan.utils.firebase.FirebaseUtils;
import com.ralvavan.utils.service.error.ConnectionError;
import com.ralvavan.utils.service.image.ImageUrlBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The kiosk's model: a singleton that starts the connection with the kiosk server, keeps the
 * catalogue (titles, issues, categories, featured items), the products, the sources and the user
 * data in the local database, turns the server answers into that model, and runs the purchases
 * through the store's {@link InAppManager}.
 * <p/>
 * Requests are asynchronous: the listeners are called on the main thread once the answer has been
 * stored.
 */
public class KioskKitController {

    /**
     * Issues may be read part by part while they download.
     */
    public static boolean MULTI_PART_ACCESS = false;

    /**
     * Issues are always read in streaming mode.
     */
    public static boolean FORCE_STREAMING = false;

    /**
     * The catalogue refresh on connection reads only the titles, not their issues.
     */
    public static boolean UPDATED_ONLY_TITLES = false;

    /**
     * Name of the SharedPreferences file that holds the favourite title ids; favourites are never
     * written to the database.
     */
    private static final String PREFERENCES_NAME = "KioskKitController";
    private static final String PREF_FAVORITE_TITLES = "favoriteTitles";
    /**
     * The featured-item key handed out by getDefaultFeaturedItemKey.
     */
    private static final String DEFAULT_FEATURED_ITEM_KEY = "home";
    /**
     * The column ORMLite gives the foreign title of an issue.
     */
    private static final String ISSUE_TITLE_COLUMN = "_title_id";

    /**
     * Created once by getInstance under the class lock and never reset in this class.
     */
    private static KioskKitController sInstance;

    /**
     * Always the application context, because getInstance passes getApplicationContext, so the
     * singleton does not hold on to an Activity.
     */
    private final Context _context;
    /**
     * Bound to the main looper; restoreInAppTransactions posts the store's answers through it
     * before touching listeners.
     */
    private final Handler _mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Initialised on a background thread by initialize; getImageUrlBuilder reads its certificate.
     */
    private final ConnectionManager _connectionManager;
    private final ConnectionHelper _connectionHelper;
    /**
     * Owns the DAOs for every table this controller reads and writes.
     */
    private final KioskKitDataController _dataController;

    /**
     * Null until the first store answers initializeStore; buyIssue, subscribeForProduct and
     * restoreInAppTransactions check it and report an error instead of buying.
     */
    private InAppManager _inAppManager;
    /**
     * Whether the chosen store said it supports in-app purchases; once true, an unsupported store
     * can no longer replace it.
     */
    private boolean _inAppSupported;
    /**
     * Built together with _inAppManager; while it is null, requestPrice asks for no price and the
     * stored price stays as it is.
     */
    private SkuModuleImpl _skuModule;

    /**
     * Set only by notifyInitialized; stays false after a failed start so isInitialized can start
     * again.
     */
    private boolean _initialized = false;
    /**
     * True while an initialisation is running, so a second isInitialized call queues its listener
     * instead of starting another one.
     */
    private boolean _initializing = false;
    /**
     * Result of the last connect; isConnected also checks the helper's session, so this alone can
     * be stale.
     */
    private boolean _connected = false;
    private boolean _connecting = false;
    /**
     * True from the start of restoreInAppTransactions until its final callback, read through
     * isTransactionsRestoring.
     */
    private boolean _restoring = false;

    /**
     * Plain list guarded by the synchronized isInitialized and notifyInitialized; each listener is
     * called once, then dropped.
     */
    private final List<OnKioskKitInitializedListener> _initializedListeners = new ArrayList<>();
    /**
     * Copy-on-write lists let a listener add or remove itself while being notified without
     * breaking the loop over the list.
     */
    private final CopyOnWriteArrayList<KioskKitControllerListener> _controllerListeners = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<KioskKitConnectionListener> _connectionListeners = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<KioskKitTitlesListener> _titlesListeners = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<KioskKitSubscriptionsListener> _subscriptionsListeners = new CopyOnWriteArrayList<>();

    /**
     * Private: only getInstance builds the controller, and it starts initialize right after.
     */
    private KioskKitController(Context context) {
        _context = context;
        _connectionManager = ConnectionManager.getInstance(context);
        _connectionHelper = ConnectionHelper.getInstance(context);
        _dataController = new KioskKitDataController(context);
    }

    //region instance and initialisation

    /**
     * Gets the controller, creating it and starting its initialisation on the first call.
     */
    public static synchronized KioskKitController getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new KioskKitController(context.getApplicationContext());
            // Initialisation runs once per created instance here; later retries come from
            // isInitialized after a failure.
            sInstance.initialize();
        }
        return sInstance;
    }

    /**
     * @return the controller if it has been created, else null
     */
    public static synchronized KioskKitController getInstanceWithoutInitialization() {
        return sInstance;
    }

    /**
     * Starts the connection's background thread; to be called once, from the main thread.
     */
    public static void initHandler() {
        ConnectionHelper.initHandler();
    }

    /**
     * Waits for the connection helper's certificate, then initialises the connection manager and
     * the store.
     */
    private void initialize() {
        // Set before the helper listener is registered so an isInitialized call arriving meanwhile
        // only queues its listener.
        _initializing = true;
        // Registering again replaces any earlier helper listener, so a retry does not leave two
        // callbacks running.
        _connectionHelper.setOnConnectionHelperInitializedListener(new OnConnectionHelperInitializedListener() {
            @Override
            public void onConnectionHelperInitialized(final boolean success) {
                // A failed helper start never touches the ConnectionManager; listeners hear false
                // and a later isInitialized call retries.
                if (!success) {
                    notifyInitialized(false);
                    return;
                }
                // ConnectionManager.init runs in doInBackground, off the main thread;
                // onPostExecute runs back on the main thread, where the store and the listeners
                // are handled.
                new AsyncTask<Void, Void, Boolean>() {
                    @Override
                    protected Boolean doInBackground(Void... voids) {
                        try {
                            // A manager already initialised by an earlier attempt is not
                            // initialised twice; its state alone decides the result.
                            if (!_connectionManager.isInitialized()) {
                                _connectionManager.init();
                            }
                            return _connectionManager.isInitialized();
                        } catch (RuntimeException e) {
                            e.printStackTrace();
                            return false;
                        }
                    }

                    @Override
                    protected void onPostExecute(Boolean initialized) {
                        if (initialized) {
                            // The store is only asked to start here; its answer comes later, so
                            // listeners told true may still find _inAppManager null for a moment.
                            initializeStore();
                        }
                        notifyInitialized(initialized);
                    }
                }.execute();
            }
        });
    }

    private void initializeStore() {
        // The factory may call back once per store it knows; each answer goes through the
        // selection below.
        new InAppManagerFactory().createInAppManager(_context, new InAppManagerFactory.OnInAppManagerInitializedListener() {
            @Override
            public void onInAppManagerInitialized(InAppManager inAppBillManager, boolean isInAppSupported) {
                // Stores answer in any order: one that supports it wins, else the first in the factory's order.
                if (_inAppManager == null || isInAppSupported || (!_inAppSupported
                        && inAppBillManager.getInAppStoreProfile().ordinal() < _inAppManager.getInAppStoreProfile().ordinal())) {
                    // Example: answers come as an unsupported store with ordinal 2, then an
                    // unsupported one with ordinal 0, then a supported one with ordinal 1. The
                    // first is kept because nothing is chosen yet, the second replaces it because
                    // 0 is lower than 2 and neither is supported, and the third replaces that
                    // because it is supported. A later unsupported answer cannot replace it, since
                    // _inAppSupported is then true.
                    _inAppManager = inAppBillManager;
                    _inAppSupported = isInAppSupported;
                    // The sku module is rebuilt for every replacement so that prices are asked
                    // from the store currently chosen.
                    _skuModule = new SkuModuleImpl(_context, _inAppManager, _dataController.getSkuDao());
                }
            }
        });
    }

    /**
     * Synchronized with isInitialized, so a listener cannot be queued between the copy and the
     * clear and then be missed.
     */
    private synchronized void notifyInitialized(boolean initialized) {
        _initializing = false;
        // A failure leaves _initialized false and clears _initializing, which is what lets
        // isInitialized start again.
        _initialized = initialized;
        // The listeners are copied and the list emptied before any of them runs, so each is called
        // exactly once even if it registers again.
        List<OnKioskKitInitializedListener> listeners = new ArrayList<>(_initializedListeners);
        _initializedListeners.clear();
        for (OnKioskKitInitializedListener listener : listeners) {
            listener.onKioskKitInitialized(initialized);
        }
    }

    /**
     * Tells the listener once the controller is initialised: at once when it already is.
     */
    public synchronized void isInitialized(OnKioskKitInitializedListener listener) {
        // A null listener is ignored and does not start an initialisation.
        if (listener == null) {
            return;
        }
        // When already initialised the listener is called at once on the caller's thread; it is
        // never told false from here.
        if (_initialized) {
            listener.onKioskKitInitialized(true);
        } else {
            _initializedListeners.add(listener);
            // Restarts only when nothing is running, e.g. after a failed start: the listener is
            // queued and a new initialize begins.
            if (!_initializing) {
                initialize();
            }
        }
    }

    public boolean isKioskKitControllerInitialized() {
        return _initialized;
    }

    /**
     * Returns the application context kept at construction.
     */
    public Context getContex() {
        return _context;
    }

    public ConnectionManager getConnectionManager() {
        return _connectionManager;
    }

    //endregion

    //region connection data

    public UserData getUserData() {
        return _connectionHelper.getUserData();
    }

    public SessionData getSessionData() {
        return _connectionHelper.getSessionData();
    }

    public EducationData getEducationData() {
        return _connectionHelper.getEducationData();
    }

    public AnnotationData getAnnotationData() {
        return _connectionHelper.getAnnotationData();
    }

    public IdentityProviderData getIdentityProviderData() {
        return _connectionHelper.getIdentityProviderData();
    }

    public SocialSharingData getSocialSharingData() {
        return _connectionHelper.getSocialSharingData();
    }

    public ImageUrlBuilder getImageUrlBuilder() {
        // Built anew on every call from the current certificate's kyashu URL, so a changed
        // certificate is picked up at once.
        return new ImageUrlBuilder(_connectionManager.getCertificate().getKyashuUrl());
    }

    public long getServerTimeOffset() {
        return _connectionHelper.getServerTimeOffset();
    }

    public long getRelativeUTC() {
        return _connectionHelper.getRelativeUTC();
    }

    public boolean isTester() {
        return _connectionHelper.isTester();
    }

    public boolean isLinked() {
        // False when there is no user data at all, as well as when the data says the device is not
        // linked.
        return getUserData() != null && getUserData().isLinked();
    }

    /**
     * @return the e-mail of the linked account, or null when the device is not linked
     */
    public String getLinkedLogin() {
        // Null also when the device is linked but no account is stored with the user data.
        if (!isLinked() || getUserData().getAccount() == null) {
            return null;
        }
        return getUserData().getAccount().getMail();
    }

    /**
     * The flag is saved at once, not just kept in memory.
     */
    public void setIsUserDataPersistent(boolean persistent) {
        getUserData().setPersistent(persistent);
        getUserData().save();
    }

    /**
     * Before any store has answered, the UNDEFINED profile's display name is returned.
     */
    public String getInAppStoreDisplayName() {
        if (_inAppManager != null) {
            return _inAppManager.getInAppStoreProfile().getDisplayName();
        }
        return InAppManagerFactory.InAppStoreProfile.UNDEFINED.getDisplayName();
    }

    public String getDefaultFeaturedItemKey() {
        return DEFAULT_FEATURED_ITEM_KEY;
    }

    //endregion

    //region listeners

    public void addKioskKitControllerListener(KioskKitControllerListener listener) {
        // Null and duplicate listeners are ignored, so one listener hears each event once.
        if (listener != null && !_controllerListeners.contains(listener)) {
            _controllerListeners.add(listener);
        }
    }

    public void removeKioskKitControllerListener(KioskKitControllerListener listener) {
        _controllerListeners.remove(listener);
    }

    public void addKioskKitConnectionListener(KioskKitConnectionListener listener) {
        if (listener != null && !_connectionListeners.contains(listener)) {
            _connectionListeners.add(listener);
        }
    }

    public void removeKioskKitConnectionListener(KioskKitConnectionListener listener) {
        _connectionListeners.remove(listener);
    }

    public void addKioskKitTitlesListener(KioskKitTitlesListener listener) {
        if (listener != null && !_titlesListeners.contains(listener)) {
            _titlesListeners.add(listener);
        }
    }

    public void removeKioskKitTitlesListener(KioskKitTitlesListener listener) {
        _titlesListeners.remove(listener);
    }

    public void addKioskKitSubscriptionsListener(KioskKitSubscriptionsListener listener) {
        if (listener != null && !_subscriptionsListeners.contains(listener)) {
            _subscriptionsListeners.add(listener);
        }
    }

    public void removekioskKitSubscriptionsListener(KioskKitSubscriptionsListener listener) {
        _subscriptionsListeners.remove(listener);
    }

    /**
     * The perform helpers loop over a snapshot of the list and call every listener on the thread
     * of the callback that triggered them.
     */
    private void performError(ConnectionError error) {
        for (KioskKitControllerListener listener : _controllerListeners) {
            listener.onError(this, error);
        }
    }

    private void performIssueListUpdated() {
        for (KioskKitControllerListener listener : _controllerListeners) {
            listener.onIssueListUpdated(this);
        }
    }

    private void performIssueContentUpdated(Issue issue) {
        for (KioskKitControllerListener listener : _controllerListeners) {
            listener.onIssueContentUpdated(this, issue);
        }
    }

    private void performTitlesUpdated() {
        for (KioskKitTitlesListener listener : _titlesListeners) {
            listener.onTitlesUpdated(this);
        }
    }

    private void performSubscriptionsUpdated() {
        for (KioskKitSubscriptionsListener listener : _subscriptionsListeners) {
            listener.onSubscriptionsUpdated();
        }
    }

    //endregion

    //region session

    public boolean isConnected() {
        // Needs both the result of the last connect and an open helper session, so an expired
        // session reads as disconnected even while _connected is still true.
        return _connected && _connectionHelper.hasSessionOpen();
    }

    /**
     * Opens the session, then refreshes the catalogue: the titles, and their issues unless
     * {@link #UPDATED_ONLY_TITLES}. The controller listeners are told of each step.
     */
    public void connect() {
        connect(null);
    }

    public void connect(@Nullable final OnConnectionEstablishedListener listener) {
        _connecting = true;
        _connectionHelper.connect(new OnConnectionEstablishedListener() {
            @Override
            public void onConnectionEtablished(ConnectionError connectionError) {
                _connecting = false;
                // Any error makes the controller disconnected; the caller's listener is told
                // before the controller listeners.
                _connected = ConnectionError.isSuccess(connectionError);
                if (listener != null) {
                    listener.onConnectionEtablished(connectionError);
                }
                if (_connected) {
                    for (KioskKitControllerListener controllerListener : _controllerListeners) {
                        controllerListener.onLoginCompleted(KioskKitController.this);
                    }
                    // Only a successful connect refreshes the catalogue; a failed one just reports
                    // onLoginFailed.
                    refreshCatalogue();
                } else {
                    for (KioskKitControllerListener controllerListener : _controllerListeners) {
                        controllerListener.onLoginFailed(KioskKitController.this, connectionError);
                    }
                }
            }
        });
    }

    private void refreshCatalogue() {
        // Refresh chain: all titles, then their stored products and embedded issues, then the
        // title listeners, then one issue request per title unless UPDATED_ONLY_TITLES is set.
        _connectionHelper.getAllTitles(new AllTitlesListener() {
            @Override
            public void onAllTitlesFinished(List<TitleInfo> titles, ConnectionError error) {
                // On failure the controller listeners get onError and nothing stored changes.
                if (!ConnectionError.isSuccess(error)) {
                    performError(error);
                    return;
                }
                // withIssues true also stores the issues that come embedded in each title.
                final List<Title> savedTitles = saveTitleInfos(titles, true);
                performTitlesUpdated();
                // The static flag is read when the titles arrive, not when connect was called.
                if (UPDATED_ONLY_TITLES) {
                    return;
                }
                // Starts the per-title chain at index 0; with no titles it ends at once with
                // onIssueListUpdated.
                refreshIssuesOfTitles(savedTitles, 0);
            }
        });
    }

    /**
     * Reads the issues of each title in turn, then tells the listeners once all are stored.
     */
    private void refreshIssuesOfTitles(final List<Title> titles, final int index) {
        // Ends the chain; onIssueListUpdated is sent once, after the last title, whatever failed
        // on the way.
        if (index >= titles.size()) {
            performIssueListUpdated();
            return;
        }
        final Title title = titles.get(index);
        // One request at a time: the next title is only asked for from this callback, so N titles
        // make N sequential requests.
        _connectionHelper.getIssuesForTitle(title.getId(), null, ConnectionGlobals.IssueAvailability.ReadyForSale, null, new AllIssuesListener() {
            @Override
            public void onAllIssuesFinished(String contextId, List<IssueInfo> issues, ConnectionError error) {
                if (ConnectionError.isSuccess(error)) {
                    saveIssueInfos(issues, title);
                } else {
                    performError(error);
                }
                // A failed title is reported and skipped. Example with three titles where the
                // second fails: the first and third are saved, onError fires once and
                // onIssueListUpdated fires at the end.
                refreshIssuesOfTitles(titles, index + 1);
            }
        });
    }

    //endregion

    //region account

    private void performAccountLinked(String login, ConnectionError error) {
        // Tells the connection listeners of a link attempt, passing back the login the caller
        // gave.
        for (KioskKitConnectionListener listener : _connectionListeners) {
            listener.onAccountLinked(this, login, error);
        }
    }

    public void linkDeviceWithUser(String login, String password) {
        linkDeviceWithUser(login, password, Account.ConnectionType.AvePublishingType);
    }

    public void linkDeviceWithUser(final String login, String password, Account.ConnectionType connectionType) {
        _connectionHelper.linkDeviceWithUser(login, password, connectionType, new OnAccountLinkedListener() {
            @Override
            public void onAccountLinked(ConnectionError error) {
                // onUserChanged runs before the listeners hear of the link, so they already see
                // the previous user's purchases cleared.
                if (ConnectionError.isSuccess(error)) {
                    onUserChanged();
                }
                performAccountLinked(login, error);
            }
        });
    }

    public void linkDeviceWithUserForSamlConnection(final String login) {
        _connectionHelper.linkDeviceWithUserForSamlConnection(login, new OnAccountLinkedListener() {
            @Override
            public void onAccountLinked(ConnectionError error) {
                if (ConnectionError.isSuccess(error)) {
                    onUserChanged();
                }
                performAccountLinked(login, error);
            }
        });
    }

    public void requireSamlAuthentication(String identityProvider, final KioskKitRequireSamlAuthenticationListener listener) {
        // The SAML form is passed on untouched; nothing is stored.
        _connectionHelper.requireSamlAuthentication(identityProvider, new RequireSamlAuthenticationListener() {
            @Override
            public void onXhtmlFormReceived(String xhtmlForm, ConnectionError error) {
                if (listener != null) {
                    listener.onXhtmlFormReceived(xhtmlForm, error);
                }
            }
        });
    }

    public void unlinkDeviceWithUser() {
        String login = getLinkedLogin();
        // Credentials come from the stored account; with no account the password is null, and with
        // no linked login an empty login is sent.
        String password = getUserData().getAccount() != null ? getUserData().getAccount().getPassword() : null;
        _connectionHelper.unlinkDeviceWithUser(login == null ? "" : login, password, new OnAccountUnlinkedListener() {
            @Override
            public void onAccountUnlinked(ConnectionError error) {
                if (ConnectionError.isSuccess(error)) {
                    // A successful unlink clears the purchases the same way a link does.
                    onUserChanged();
                }
                for (KioskKitConnectionListener listener : _connectionListeners) {
                    listener.onAccountUnlinked(KioskKitController.this, error);
                }
            }
        });
    }

    public void createUserAccount(String login, String password, boolean checkMailFormat) {
        createUserAccount(login, Account.ConnectionType.AvePublishingType, password, null, checkMailFormat);
    }

    /**
     * Creates an account and links the device with it. With checkMailFormat, a login that is not
     * an e-mail address is refused without asking the server.
     */
    public void createUserAccount(String login, Account.ConnectionType connectionType, String password,
                                  @Nullable Map<String, Object> metadatas, boolean checkMailFormat) {
        // With checkMailFormat, a null login or one that does not match the e-mail pattern gets
        // InvalidLoginError at once and the server is never asked.
        if (checkMailFormat && (login == null || !android.util.Patterns.EMAIL_ADDRESS.matcher(login).matches())) {
            ConnectionError error = ConnectionErrorFactory.getInstance(_context).getError(ConnectionError.ConnectionErrorType.InvalidLoginError);
            for (KioskKitConnectionListener listener : _connectionListeners) {
                listener.onAccountCreated(this, error);
            }
            return;
        }
        _connectionHelper.createAccountWithUser(login, password, connectionType, metadatas, false, new OnAccountCreationListener() {
            @Override
            public void onAccountCreationFinished(ConnectionError error) {
                if (ConnectionError.isSuccess(error)) {
                    // A new account is treated as a change of user, so stored purchases are
                    // cleared.
                    onUserChanged();
                }
                for (KioskKitConnectionListener listener : _connectionListeners) {
                    listener.onAccountCreated(KioskKitController.this, error);
                }
            }
        });
    }

    public void lookUpUserAccount(String login) {
        lookUpUserAccount(login, Account.ConnectionType.AvePublishingType);
    }

    public void lookUpUserAccount(String login, Account.ConnectionType connectionType) {
        _connectionHelper.lookupUser(login, connectionType, new LookUpAccountListener() {
            @Override
            public void onLookUpAccountFinished(ConnectionError error) {
                // exists is true exactly when the lookup returned no error, so listeners get false
                // together with the error on any failure.
                boolean exists = ConnectionError.isSuccess(error);
                for (KioskKitConnectionListener listener : _connectionListeners) {
                    listener.onAccountFounded(KioskKitController.this, exists, error);
                }
            }
        });
    }

    public void resetUserPassword(String login, OnResetPasswordListener listener) {
        _connectionHelper.resetUserPassword(login, listener);
    }

    /**
     * @return the metadata of the linked account as kept in the user data
     */
    public String getAccountMetadatas() {
        // The metadata already stored with the account is returned at once; the server's answer
        // only reaches the connection listeners later.
        Account account = getUserData().getAccount();
        String metadata = account != null ? account.getMetadata() : null;
        _connectionHelper.getAccountMetadatas(new AccountMetadatasListener() {
            @Override
            public void onAccountMetadatasRetrieved(ConnectionError error, String metadata) {
                Map<String, String> map = new HashMap<>();
                // The server's metadata is passed under the key metadata; the map stays empty when
                // none came back.
                if (metadata != null) {
                    map.put("metadata", metadata);
                }
                for (KioskKitConnectionListener listener : _connectionListeners) {
                    listener.onInformationsGot(KioskKitController.this, error, map);
                }
            }
        });
        return metadata;
    }

    public void requestUpdateUserRights(final KioskKitUpdateUserRightsListener listener) {
        _connectionHelper.updateUserRights(new UpdateUserRightsListener() {
            @Override
            public void onUserRightsUpdated(boolean success) {
                // Subscription listeners hear only of a successful update; the caller's listener
                // hears either outcome.
                if (success) {
                    performSubscriptionsUpdated();
                }
                if (listener != null) {
                    listener.onUserRightsUpdated(success);
                }
            }
        });
    }

    /**
     * The purchases of the previous user are no longer valid: they are cleared from the database
     * and read again.
     */
    private void onUserChanged() {
        HashMap<String, Object> values = new HashMap<>();
        // Every issue loses its acquired and in-library flags; updateAll is given no condition
        // values.
        values.put(Issue.ACQUIRED_FIELD_NAME, false);
        values.put(Issue.INLIBRARY_FIELD_NAME, false);
        _dataController.getIssueDao().updateAll(values, new HashMap<String, Object>());
        HashMap<String, Object> subscribed = new HashMap<>();
        subscribed.put(Product.IS_SUBSCRIBED_FIELD_NAME, false);
        // The same reset for the subscribed flag of every product.
        _dataController.getProductDao().updateAll(subscribed, new HashMap<String, Object>());
        // Purchases are read again through the catalogue refresh only when connected; otherwise
        // the flags stay cleared until the next connect.
        if (_connected) {
            refreshCatalogue();
        }
        // Subscription listeners are told right away, before any refresh has answered.
        performSubscriptionsUpdated();
    }

    //endregion

    //region model conversion and storage

    private List<Title> saveTitleInfos(@Nullable List<TitleInfo> titleInfos, boolean withIssues) {
        List<Title> titles = new ArrayList<>();
        // Null input gives an empty list; entries that cannot be stored are left out rather than
        // added as null.
        if (titleInfos == null) {
            return titles;
        }
        for (TitleInfo titleInfo : titleInfos) {
            Title title = saveTitleInfo(titleInfo, withIssues);
            if (title != null) {
                titles.add(title);
            }
        }
        return titles;
    }

    private Title saveTitleInfo(@Nullable TitleInfo titleInfo, boolean withIssues) {
        // An entry without an id is skipped, since it could not be a row key.
        if (titleInfo == null || TextUtils.isEmpty(titleInfo.getId())) {
            return null;
        }
        // createOrUpdate replaces the stored row with the same id, so server values overwrite
        // local ones for every title column.
        Title title = Title.getTitleFromTitleInfo(titleInfo);
        _dataController.getTitleDao().createOrUpdate(title);
        if (titleInfo.getProducts() != null) {
            // Each product is stored with no family and linked to the title through a TitleProduct
            // row.
            for (ProductInfo productInfo : titleInfo.getProducts()) {
                Product product = saveProductInfo(productInfo, null);
                TitleProduct titleProduct = new TitleProduct(title, product);
                _dataController.getTitleProductDao().createOrUpdate(titleProduct);
            }
        }
        // Embedded issues are stored only when asked; the search and paging paths pass false.
        if (withIssues && titleInfo.getIssues() != null) {
            saveIssueInfos(titleInfo.getIssues(), title);
        }
        return title;
    }

    private Product saveProductInfo(ProductInfo productInfo, @Nullable Product family) {
        Product product = Product.getProductFromProductInfo(productInfo);
        // The stored product is read first so a refresh from the server keeps the subscribed flag
        // and the price the store gave earlier.
        Product stored = _dataController.getProductDao().getDao() != null ? queryById(_dataController.getProductDao(), product.getId()) : null;
        if (stored != null) {
            product.setSubscribed(stored.isSubscribed());
            if (stored.getSku() != null && stored.getSku().getPrice() != null) {
                product.setPrice(stored.getSku().getPrice());
            }
        }
        // Null for top-level products; the recursion below passes the parent, so a family with two
        // subscription products gives three rows, the two children pointing to it.
        product.setSubscriptionFamily(family);
        // A sku is kept only with a store product id; otherwise the product is stored without one.
        if (product.getSku() != null && !TextUtils.isEmpty(product.getSku().getProductId())) {
            _dataController.getSkuDao().createOrUpdate(product.getSku());
            requestPrice(product.getSku());
        } else {
            product.setSku(null);
        }
        // The product row is written after its sku row and before its subscription children.
        _dataController.getProductDao().createOrUpdate(product);
        // Children are stored through the same method, so they also keep their stored flag and
        // price and can have children of their own.
        if (productInfo.getSubscriptionProducts() != null) {
            for (ProductInfo subscriptionInfo : productInfo.getSubscriptionProducts()) {
                saveProductInfo(subscriptionInfo, product);
            }
        }
        return product;
    }

    private List<Product> saveProductInfos(@Nullable List<ProductInfo> productInfos) {
        List<Product> products = new ArrayList<>();
        if (productInfos != null) {
            for (ProductInfo productInfo : productInfos) {
                products.add(saveProductInfo(productInfo, null));
            }
        }
        return products;
    }

    /**
     * Asks the store for the price of the sku; the price it gives is stored in the sku, where the
     * products and issues read theirs.
     */
    private void requestPrice(final Sku sku) {
        // Before the store is ready no price is asked and whatever price is stored stays.
        if (_skuModule == null) {
            return;
        }
        List<String> productIds = new ArrayList<>();
        productIds.add(sku.getProductId());
        _skuModule.retrieveSkuList(productIds, 2, new Callback<List<Sku>>() {
            @Override
            public void callback(@Nullable List<Sku> prices, int flags, @NonNull ConnectionError error) {
                // One product id was asked, so only the first answer is used; its price is written
                // into the same Sku object and saved, where later reads of products and issues
                // find it.
                if (prices != null && !prices.isEmpty()) {
                    sku.setPrice(prices.get(0).getPrice());
                    _dataController.getSkuDao().createOrUpdate(sku);
                }
            }
        });
    }

    private List<Issue> saveIssueInfos(@Nullable List<IssueInfo> issueInfos, @Nullable Title title) {
        List<Issue> issues = new ArrayList<>();
        // Null input gives an empty list; issues without an id are skipped.
        if (issueInfos == null) {
            return issues;
        }
        for (IssueInfo issueInfo : issueInfos) {
            Issue issue = saveIssueInfo(issueInfo, title);
            if (issue != null) {
                issues.add(issue);
            }
        }
        return issues;
    }

    /**
     * Stores an issue read from the server with its sources, keeping what only the device knows:
     * the read state and the download date.
     */
    private Issue saveIssueInfo(@Nullable IssueInfo issueInfo, @Nullable Title title) {
        if (issueInfo == null || TextUtils.isEmpty(issueInfo.getId())) {
            return null;
        }
        Issue issue = Issue.getIssueFromIssueInfo(issueInfo);
        // Title order: the title passed in wins; else the stored title of the issue's title id;
        // else the embedded title info, saved without issues; else no title.
        if (title == null) {
            String titleId = issueInfo.getTitleId();
            if (!TextUtils.isEmpty(titleId)) {
                title = getTitleWithId(titleId);
                if (title == null && issueInfo.getTitleInfo() != null) {
                    title = saveTitleInfo(issueInfo.getTitleInfo(), false);
                }
            }
        }
        issue.setTitle(title);
        // Only the read flag, read date and manifest come from the stored row; every other column
        // takes the server's value.
        Issue stored = getIssue(issue.getId());
        if (stored != null) {
            issue.setRead(stored.isRead());
            issue.setReadDate(stored.getReadDate());
            issue.setManifest(stored.getManifest());
        }
        // A free issue keeps its SKU with an empty product id (Issue.isFree), as its purchase event reads it.
        if (issue.getSku() != null && issue.getSku().getProductId() != null) {
            // A stored sku row wins over the server's so a price fetched earlier is kept; a new
            // sku is inserted as given.
            Sku storedSku = queryById(_dataController.getSkuDao(), issue.getSku().getProductId());
            if (storedSku == null) {
                _dataController.getSkuDao().createOrUpdate(issue.getSku());
            } else {
                issue.setSku(storedSku);
            }
            // Free issues get no price request.
            if (!issue.isFree()) {
                requestPrice(issue.getSku());
            }
        } else {
            // An issue whose sku has no product id at all is stored without a sku.
            issue.setSku(null);
        }
        _dataController.getIssueDao().createOrUpdate(issue);
        // Sources are written after the issue row they point to.
        if (issueInfo.getSourceInfos() != null) {
            List<Source> sources = new ArrayList<>();
            for (SourceInfo sourceInfo : issueInfo.getSourceInfos()) {
                sources.add(new Source(issue, sourceInfo));
            }
            _dataController.getSourceDao().createOrUpdate(sources, null);
        }
        // The issue is read back so the caller gets the row as stored, with its sources; null if
        // it cannot be read.
        return getIssue(issue.getId());
    }

    private Source saveSourceInfo(Issue issue, SourceInfo sourceInfo) {
        // Stored through the same list path as saveIssueInfo, then read back by its internal id.
        Source source = new Source(issue, sourceInfo);
        List<Source> sources = new ArrayList<>();
        sources.add(source);
        _dataController.getSourceDao().createOrUpdate(sources, null);
        Source stored = queryById(_dataController.getSourceDao(), source.getInternalId());
        // Refreshing the issue's foreign collection lets the issue object passed in see the new
        // source without reloading it.
        if (issue.getForeignSources() != null) {
            try {
                issue.getForeignSources().refreshCollection();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        // Falls back to the built object when the row cannot be read back.
        return stored != null ? stored : source;
    }

    /**
     * Builds the category row of a category read from the server.
     */
    private Category saveCategoryInfo(@Nullable CategoryInfo categoryInfo, @Nullable Category parent) {
        if (categoryInfo == null || TextUtils.isEmpty(categoryInfo.getCategoryId())) {
            return null;
        }
        Category category = Category.getCategoryFromCategoryInfo(categoryInfo);
        // Without a parent the stored category's parent is kept, so saving a category alone does
        // not detach it from its tree.
        if (parent == null) {
            Category stored = getCategoryWithIdFromDatabase(category.getId());
            if (stored != null) {
                parent = stored.getCategoryParent();
            }
        }
        // The category row is replaced as a whole with the server's values plus this parent.
        category.setCategoryParent(parent);
        _dataController.getCategoryDao().createOrUpdate(category);
        return category;
    }

    private List<Category> saveCategoryInfos(@Nullable List<CategoryInfo> categoryInfos, @Nullable Category parent) {
        List<Category> categories = new ArrayList<>();
        if (categoryInfos != null) {
            for (CategoryInfo categoryInfo : categoryInfos) {
                Category category = saveCategoryInfo(categoryInfo, parent);
                if (category != null) {
                    categories.add(category);
                }
            }
        }
        return categories;
    }

    public void saveIssue(Issue issue) {
        saveIssue(issue, false);
    }

    /**
     * Stores an issue. With keepOldReadValues, an update can neither clear the read flag nor move
     * the read date backwards.
     */
    public void saveIssue(Issue issue, boolean keepOldReadValues) {
        // A null issue is ignored and no listener is told.
        if (issue == null) {
            return;
        }
        // The sku row is written first and only when it has a store product id.
        if (issue.getSku() != null && !TextUtils.isEmpty(issue.getSku().getProductId())) {
            _dataController.getSkuDao().createOrUpdate(issue.getSku());
        }
        List<Issue> issues = new ArrayList<>();
        issues.add(toIssue(issue));
        // The trigger is used only when keepOldReadValues is set; otherwise the read values in the
        // row are overwritten as given.
        _dataController.getIssueDao().createOrUpdate(issues, keepOldReadValues ? new KeepOldReadValuesTrigger() : null);
        // Sources are written only when the issue carries some; stored sources are never removed
        // here.
        if (issue.getSourcesList() != null && !issue.getSourcesList().isEmpty()) {
            _dataController.getSourceDao().createOrUpdate(new ArrayList<>(issue.getSourcesList()), null);
        }
        // Controller listeners get the caller's object, not a reloaded row.
        performIssueContentUpdated(issue);
    }

    public void saveIssues(List<Issue> issues) {
        // Unlike saveIssue this writes only the issue rows: no sku, no sources, no read trigger
        // and no notification.
        if (issues == null) {
            return;
        }
        List<Issue> rows = new ArrayList<>();
        for (Issue issue : issues) {
            rows.add(toIssue(issue));
        }
        _dataController.getIssueDao().createOrUpdate(rows, null);
    }

    /**
     * The widgets' IssueKiosk extends Issue and adds no column, so it is stored as it is.
     */
    private static Issue toIssue(Issue issue) {
        // Returns the same object; the two source request methods use it before saving a source
        // against the issue.
        return issue;
    }

    private static <T> T queryById(SuperDao<T, String> dao, String id) {
        // A null id gives null without a query.
        if (id == null) {
            return null;
        }
        try {
            return dao.getDao().queryForId(id);
        } catch (SQLException e) {
            // A database error is logged and read as not found, so callers cannot tell a missing
            // row from a failed read.
            e.printStackTrace();
            return null;
        }
    }

    private static <T> List<T> queryList(QueryBuilder<T, String> builder) {
        try {
            // A failed query is logged and gives an empty list.
            return builder.query();
        } catch (SQLException e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    //endregion

    //region titles (database)

    public List<Title> getTitles() {
        // -1 for both means no limit and the first page, i.e. every title by name.
        return getTitles(-1L, -1L);
    }

    /**
     * @param limit the number of titles, or -1 for all
     * @param page  the page index of that many titles, or -1 for the first
     */
    public List<Title> getTitles(long limit, long page) {
        QueryBuilder<Title, String> builder = _dataController.getTitleDao().queryBuilder();
        // Titles are always sorted by name, ascending.
        builder.orderBy(Title.NAME_FIELD_NAME, true);
        applyPage(builder, limit, page);
        return queryList(builder);
    }

    private static void applyPage(QueryBuilder<?, String> builder, long limit, long page) {
        // No paging unless limit is positive; page is a page index, not a row offset. Example:
        // limit 20 and page 3 give offset 60, i.e. rows 61 to 80; page 0 or -1 gives rows 1 to 20.
        if (limit > 0) {
            builder.limit(limit);
            if (page > 0) {
                try {
                    builder.offset(limit * page);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public Title getTitleWithId(String titleId) {
        return queryById(_dataController.getTitleDao(), titleId);
    }

    /**
     * @return the titles the user has bought an issue of or subscribed to
     */
    public List<Title> getTitlesWithPurchases(long limit, long page) {
        // The set starts with the titles of held subscriptions; the set removes repeats when an
        // issue's title is among them.
        Set<String> titleIds = getSubscribedTitleIds();
        // Titles of issues the user acquired are added to the subscribed titles.
        for (Issue issue : _dataController.getIssueDao().queryEqual(Issue.ACQUIRED_FIELD_NAME, true)) {
            if (issue.getTitle() != null) {
                titleIds.add(issue.getTitle().getId());
            }
        }
        // Nothing owned means no query at all.
        if (titleIds.isEmpty()) {
            return new ArrayList<>();
        }
        QueryBuilder<Title, String> builder = _dataController.getTitleDao().queryBuilder();
        try {
            // Each id is bound as a SelectArg parameter rather than written into the SQL.
            builder.where().in(Title.ID_FIELD_NAME, selectArgs(titleIds));
        } catch (SQLException e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
        builder.orderBy(Title.NAME_FIELD_NAME, true);
        applyPage(builder, limit, page);
        return queryList(builder);
    }

    private static Object[] selectArgs(Collection<String> values) {
        List<Object> args = new ArrayList<>();
        for (String value : values) {
            args.add(new SelectArg(value));
        }
        return args.toArray();
    }

    public List<Title> getTitlesByBundleIDsFromDatabase(List<String> bundleIDs, boolean withPurchases, int limit, int offset) {
        List<Title> titles = new ArrayList<>();
        if (bundleIDs == null || bundleIDs.isEmpty()) {
            return titles;
        }
        Set<String> purchased = null;
        // The purchase filter reads every purchased title, unpaged, and keeps only those among the
        // asked ids.
        if (withPurchases) {
            purchased = new HashSet<>();
            for (Title title : getTitlesWithPurchases(-1, -1)) {
                purchased.add(title.getId());
            }
        }
        for (Title title : _dataController.getTitleDao().queryIn(Title.ID_FIELD_NAME, bundleIDs)) {
            if (purchased == null || purchased.contains(title.getId())) {
                titles.add(title);
            }
        }
        // Paged in memory with a row offset, unlike getTitles, which takes a page index.
        return page(titles, limit, offset);
    }

    private static <T> List<T> page(List<T> items, int limit, int offset) {
        // A negative offset counts as 0.
        int from = Math.max(0, offset);
        // Example with 10 items: limit 4 and offset 8 give items 8 and 9, offset 10 gives an empty
        // list, and limit 0 with offset 8 gives items 8 and 9 too.
        if (from >= items.size()) {
            return new ArrayList<>();
        }
        int to = limit > 0 ? Math.min(items.size(), from + limit) : items.size();
        return new ArrayList<>(items.subList(from, to));
    }

    public List<Title> getTitlesForCategoryFromDatabase(String categoryId, int limit) {
        QueryBuilder<CategoryTitle, String> builder = _dataController.getCategoryTitleDao().queryBuilder();
        try {
            // Reads the join rows of the category, ordered by their stored position, then loads
            // each title by id.
            builder.where().eq(CategoryTitle.CATEGORY_ID_FIELD_NAME, new SelectArg(categoryId));
        } catch (SQLException e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
        builder.orderBy(CategoryTitle.TITLE_ORDER_FIELD_NAME, true);
        if (limit > 0) {
            builder.limit((long) limit);
        }
        List<Title> titles = new ArrayList<>();
        // Join rows whose title is not in the title table are skipped, so the result can be
        // shorter than limit.
        for (CategoryTitle categoryTitle : queryList(builder)) {
            if (categoryTitle.getTitle() != null) {
                Title title = getTitleWithId(categoryTitle.getTitle().getId());
                if (title != null) {
                    titles.add(title);
                }
            }
        }
        return titles;
    }

    public List<Title> performLocalTitleSearchWithTerm(String searchTerm) {
        QueryBuilder<Title, String> builder = _dataController.getTitleDao().queryBuilder();
        try {
            // The term is wrapped in percent signs for a substring match and bound as a parameter;
            // percent or underscore inside the term still act as LIKE wildcards.
            SelectArg like = new SelectArg("%" + searchTerm + "%");
            SelectArg likeDescription = new SelectArg("%" + searchTerm + "%");
            // A title matches on its name or its description.
            builder.where().like(Title.NAME_FIELD_NAME, like).or().like(Title.DESCRIPTION_FIELD_NAME, likeDescription);
        } catch (SQLException e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
        builder.orderBy(Title.NAME_FIELD_NAME, true);
        return queryList(builder);
    }

    public boolean checkFavoriteTitleFromDatabase(String titleId) {
        // Favourites live in the preferences file, not in the database.
        return getFavoriteTitles().contains(titleId);
    }

    public void activateFavoriteTitleByID(String titleId) {
        // A copy is edited because the set returned by getStringSet must not be changed in place.
        Set<String> favorites = new HashSet<>(getFavoriteTitles());
        favorites.add(titleId);
        getPreferences().edit().putStringSet(PREF_FAVORITE_TITLES, favorites).apply();
    }

    public void deactivateFavoriteTitleByID(String titleId) {
        Set<String> favorites = new HashSet<>(getFavoriteTitles());
        favorites.remove(titleId);
        getPreferences().edit().putStringSet(PREF_FAVORITE_TITLES, favorites).apply();
    }

    private Set<String> getFavoriteTitles() {
        // No stored favourites gives an empty set.
        return getPreferences().getStringSet(PREF_FAVORITE_TITLES, new HashSet<String>());
    }

    private SharedPreferences getPreferences() {
        return _context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    //endregion

    //region titles (server)

    public void requestAllTitlesFromService(final boolean withPurchases, Integer limit, Integer page, final boolean clearDifferences,
                                            final TitleServiceListener listener) {
        // A null limit or page becomes -1, meaning not given.
        final int pageLimit = limit != null ? limit : -1;
        final int pageIndex = page != null ? page : -1;
        // The offset is only computed when both are positive: limit 20 and page 2 give offset 40;
        // otherwise -1 is sent.
        int offset = pageLimit > 0 && pageIndex > 0 ? pageLimit * pageIndex : -1;
        AllTitlesListener allTitlesListener = new AllTitlesListener() {
            @Override
            public void onAllTitlesFinished(List<TitleInfo> titleInfos, ConnectionError error) {
                List<Title> titles = new ArrayList<>();
                if (ConnectionError.isSuccess(error)) {
                    titles = saveTitleInfos(titleInfos, false);
                    // Titles missing from the answer are deleted only when the answer is the full
                    // unfiltered list; a paged or purchase-filtered answer would otherwise remove
                    // titles that still exist.
                    if (clearDifferences && !withPurchases && pageLimit <= 0) {
                        Set<String> ids = new HashSet<>();
                        for (Title title : titles) {
                            ids.add(title.getId());
                        }
                        // Read after saving, so the titles just stored are kept and only the stale
                        // ones are deleted.
                        for (Title title : getTitles()) {
                            if (!ids.contains(title.getId())) {
                                _dataController.getTitleDao().delete(Title.ID_FIELD_NAME, title.getId());
                            }
                        }
                    }
                    // Title listeners are told only on success; the caller's listener gets an
                    // empty list on failure.
                    performTitlesUpdated();
                }
                if (listener != null) {
                    listener.onRequestTitlesGot(titles, error);
                }
            }
        };
        // The connection's second argument is sent as the "titles with purchases" filter.
        _connectionHelper.getAllTitles(withPurchases, offset, pageLimit, allTitlesListener);
    }

    public void requestTitleByBundleId(final String titleId, final KioskKitTitleListener listener) {
        _connectionHelper.getTitleById(titleId, new TitleListener() {
            @Override
            public void onTitleFinished(TitleInfo titleInfo, ConnectionError error) {
                Title title = null;
                if (ConnectionError.isSuccess(error)) {
                    title = saveTitleInfo(titleInfo, false);
                }
                if (listener != null) {
                    // The listener gets the title on its own, then as a list that is empty on
                    // failure or when the answer had no id.
                    listener.onTitleUpdated(title, error);
                    List<Title> titles = new ArrayList<>();
                    if (title != null) {
                        titles.add(title);
                    }
                    listener.onTitlesUpdated(titles, error);
                }
            }
        });
    }

    public void requestTitlesByBundleIDs(List<String> bundleIDs, boolean withPurchases, int limit, int offset, boolean onlyIdsNeeded,
                                         final CallbackTitlesPaginated callback) {
        _connectionHelper.getTitlesByBundleIDs(bundleIDs, withPurchases, offset, limit, new AllTitlesListener() {
            @Override
            public void onAllTitlesFinished(List<TitleInfo> titleInfos, ConnectionError error) {
                // Titles are stored only on success; the flag passed to the callback is always
                // false here.
                List<Title> titles = ConnectionError.isSuccess(error) ? saveTitleInfos(titleInfos, false) : new ArrayList<Title>();
                if (callback != null) {
                    callback.callback(titles, false, error);
                }
            }
        });
    }

    public void requestTitlesWithSearchTerm(final String searchTerm, @Nullable Map<String, Object> fieldsToFetch, final KioskKitTitlesSearchListener listener) {
        _connectionHelper.searchTitlesWithTerm(searchTerm, fieldsToFetch, new TitleSearchListener() {
            @Override
            public void onSearchFinished(List<TitleInfo> titleInfos, ConnectionError error) {
                // Found titles are stored without their issues before the listener hears of them.
                List<Title> titles = ConnectionError.isSuccess(error) ? saveTitleInfos(titleInfos, false) : new ArrayList<Title>();
                if (listener != null) {
                    listener.onTitlesWithSearchTermRetrieved(titles, searchTerm, error);
                }
            }
        });
    }

    //endregion

    //region issues (database)

    public List<Issue> getAllIssues() {
        QueryBuilder<Issue, String> builder = _dataController.getIssueDao().queryBuilder();
        // Newest issues first.
        builder.orderBy(Issue.PUBLICATIONDATE_FIELD_NAME, false);
        return queryList(builder);
    }

    public Issue getIssue(String issueId) {
        return queryById(_dataController.getIssueDao(), issueId);
    }

    /**
     * @param limit the number of issues, or -1 for all
     * @param page  the page index, or -1 for the first
     */
    public List<Issue> getIssues(long limit, long page) {
        return getIssues(limit, page, null, null);
    }

    public List<Issue> getIssues(long limit, long page, @Nullable HashMap<String, Object> filterValues) {
        return getIssues(limit, page, filterValues, null);
    }

    /**
     * The issues whose columns have the given values (and the given availability), newest first.
     */
    public List<Issue> getIssues(long limit, long page, @Nullable HashMap<String, Object> filterValues,
                                 @Nullable ConnectionGlobals.IssueAvailability availability) {
        // Each filter entry adds an equality, all joined with and; e.g. acquired true and
        // in-library false with an availability give three equalities.
        QueryBuilder<Issue, String> builder = _dataController.getIssueDao().queryBuilder();
        try {
            Where<Issue, String> where = null;
            if (filterValues != null) {
                for (Map.Entry<String, Object> entry : filterValues.entrySet()) {
                    where = where == null ? builder.where() : where.and();
                    where.eq(entry.getKey(), new SelectArg(entry.getValue()));
                }
            }
            // The availability is compared through its stored value, added with and after any
            // filters.
            if (availability != null) {
                where = where == null ? builder.where() : where.and();
                where.eq(Issue.AVAILABLE_FIELD_NAME, new SelectArg(availability.getIssueAvailability()));
            }
        } catch (SQLException e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
        // Sorted newest first, then paged by page index as in getTitles.
        builder.orderBy(Issue.PUBLICATIONDATE_FIELD_NAME, false);
        applyPage(builder, limit, page);
        return queryList(builder);
    }

    public List<Issue> getIssuesWithIds(Set<String> issueIds) {
        return getIssuesWithIds(issueIds, null);
    }

    /**
     * @param orderMap column to ascending flag, in the order given
     */
    public List<Issue> getIssuesWithIds(Set<String> issueIds, @Nullable HashMap<String, Boolean> orderMap) {
        if (issueIds == null || issueIds.isEmpty()) {
            return new ArrayList<>();
        }
        // An empty ordering map is passed when the caller gives none.
        return _dataController.getIssueDao().query(Issue.ID_FIELD_NAME, new ArrayList<>(issueIds),
                orderMap != null ? orderMap : new LinkedHashMap<String, Boolean>(), null);
    }

    public List<Issue> getIssueForTitleWithId(String titleId) {
        return getIssueForTitleWithIdAndlimit(titleId, -1);
    }

    public List<Issue> getIssueForTitleWithIdAndlimit(String titleId, int limit) {
        // A null date means no upper bound on the publication date.
        return getLatestIssueForTitle(titleId, null, limit);
    }

    private List<Issue> getLatestIssueForTitle(String titleId, @Nullable Date beforeDate, int limit) {
        QueryBuilder<Issue, String> builder = _dataController.getIssueDao().queryBuilder();
        try {
            // Matches the issue's foreign title column by the given title id.
            Where<Issue, String> where = builder.where().eq(ISSUE_TITLE_COLUMN, new SelectArg(titleId));
            // The bound is inclusive: an issue published exactly at beforeDate is included.
            if (beforeDate != null) {
                where.and().le(Issue.PUBLICATIONDATE_FIELD_NAME, new SelectArg(beforeDate));
            }
        } catch (SQLException e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
        builder.orderBy(Issue.PUBLICATIONDATE_FIELD_NAME, false);
        // A limit of 0 or less returns every matching issue.
        if (limit > 0) {
            builder.limit((long) limit);
        }
        return queryList(builder);
    }

    public List<Issue> getLatestIssueForTitleWithIdFromDatabase(String titleId, @Nullable Date fromDate) {
        // A limit of 1 with newest first gives at most the single latest issue not after fromDate.
        return getLatestIssueForTitle(titleId, fromDate, 1);
    }

    /**
     * The latest issues of the given titles, newest first; grouped by title, each title gives at
     * most numberOfIssuesByTitle of them.
     */
    public List<Issue> getLatestIssuesFromTitleIDsInDB(ArrayList<String> titleIds, int limit, int offset, @Nullable Date beforeDate,
                                                       boolean groupByTitle, int numberOfIssuesByTitle) {
        List<Issue> issues = new ArrayList<>();
        if (titleIds == null) {
            return issues;
        }
        // Grouped mode caps each title before merging; otherwise all issues of every title are
        // merged. Example: two titles, two per title, limit 3 and offset 0 take up to four issues
        // and return the newest three.
        if (groupByTitle) {
            for (String titleId : titleIds) {
                issues.addAll(getLatestIssueForTitle(titleId, beforeDate, numberOfIssuesByTitle));
            }
            // Sorting the merged lists is what interleaves titles by date.
            Collections.sort(issues, NEWEST_FIRST);
        } else {
            for (String titleId : titleIds) {
                issues.addAll(getLatestIssueForTitle(titleId, beforeDate, -1));
            }
            Collections.sort(issues, NEWEST_FIRST);
        }
        // Paged in memory with a row offset once everything is merged.
        return page(issues, limit, offset);
    }

    /**
     * Orders by publication date, newest first, with undated issues last: dates March, null,
     * January sort as March, January, null.
     */
    private static final java.util.Comparator<Issue> NEWEST_FIRST = new java.util.Comparator<Issue>() {
        @Override
        public int compare(Issue first, Issue second) {
            Date firstDate = first.getPublicationDate();
            Date secondDate = second.getPublicationDate();
            // Two undated issues compare equal and keep their relative order, since
            // Collections.sort is stable.
            if (firstDate == null || secondDate == null) {
                return firstDate == null ? (secondDate == null ? 0 : 1) : -1;
            }
            return secondDate.compareTo(firstDate);
        }
    };

    public List<Issue> getIssuesForCategoryFromDatabase(String categoryId, int limit) {
        QueryBuilder<CategoryIssue, String> builder = _dataController.getCategoryIssueDao().queryBuilder();
        try {
            // Same join pattern as getTitlesForCategoryFromDatabase: join rows in stored order,
            // then each issue by id, skipping missing ones.
            builder.where().eq(CategoryIssue.CATEGORY_ID_FIELD_NAME, new SelectArg(categoryId));
        } catch (SQLException e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
        builder.orderBy(CategoryIssue.ISSUE_ORDER_FIELD_NAME, true);
        if (limit > 0) {
            builder.limit((long) limit);
        }
        List<Issue> issues = new ArrayList<>();
        for (CategoryIssue categoryIssue : queryList(builder)) {
            if (categoryIssue.getIssue() != null) {
                Issue issue = getIssue(categoryIssue.getIssue().getId());
                if (issue != null) {
                    issues.add(issue);
                }
            }
        }
        return issues;
    }

    public List<Issue> getInLibraryIssues() {
        QueryBuilder<Issue, String> builder = _dataController.getIssueDao().queryBuilder();
        try {
            // Only issues flagged in the library, newest first and unpaged.
            builder.where().eq(Issue.INLIBRARY_FIELD_NAME, true);
        } catch (SQLException e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
        builder.orderBy(Issue.PUBLICATIONDATE_FIELD_NAME, false);
        return queryList(builder);
    }

    /**
     * The acquired issues, in the order asked for (publication date by default).
     */
    public List<Issue> getPurchasedIssues(@Nullable PurchasedIssueFilter filter, @Nullable PurchasedIssueOrder order, long offset, long limit) {
        QueryBuilder<Issue, String> builder = _dataController.getIssueDao().queryBuilder();
        try {
            builder.where().eq(Issue.ACQUIRED_FIELD_NAME, true);
        } catch (SQLException e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
        builder.orderBy(Issue.PUBLICATIONDATE_FIELD_NAME, false);
        // Paging only happens with a positive limit; offset 10 with limit 0 returns every acquired
        // issue from the first.
        if (limit > 0) {
            builder.limit(limit);
            if (offset > 0) {
                try {
                    builder.offset(offset);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }
        return queryList(builder);
    }

    public int numberOfPurchasedIssues() {
        // The row count is narrowed to int.
        return (int) _dataController.getIssueDao().countQuery(hashMapOf(Issue.ACQUIRED_FIELD_NAME, true), null);
    }

    private static HashMap<String, Object> hashMapOf(String key, Object value) {
        HashMap<String, Object> map = new HashMap<>();
        map.put(key, value);
        return map;
    }

    public List<Issue> getIssuesBetweenDates(Date from, Date to) {
        return _dataController.getIssueDao().queryBetween(Issue.PUBLICATIONDATE_FIELD_NAME, from, to, Issue.PUBLICATIONDATE_FIELD_NAME, false, null);
    }

    /**
     * @return the publication date of the oldest issue, or null with no issue
     */
    public Date getFirstDate() {
        QueryBuilder<Issue, String> builder = _dataController.getIssueDao().queryBuilder();
        // Ascending by date with limit 1 gives the oldest issue.
        builder.orderBy(Issue.PUBLICATIONDATE_FIELD_NAME, true).limit(1L);
        List<Issue> issues = queryList(builder);
        return issues.isEmpty() ? null : issues.get(0).getPublicationDate();
    }

    public Issue getLastIssue() {
        QueryBuilder<Issue, String> builder = _dataController.getIssueDao().queryBuilder();
        // Descending with limit 1 gives the newest issue.
        builder.orderBy(Issue.PUBLICATIONDATE_FIELD_NAME, false).limit(1L);
        List<Issue> issues = queryList(builder);
        return issues.isEmpty() ? null : issues.get(0);
    }

    public List<Issue> performLocalIssueSearchWithTerm(String searchTerm) {
        QueryBuilder<Issue, String> builder = _dataController.getIssueDao().queryBuilder();
        try {
            // Substring match on the issue name, the title name or the description, with the same
            // wildcard rule as the title search.
            builder.where().like(Issue.NAME_FIELD_NAME, new SelectArg("%" + searchTerm + "%"))
                    .or().like(Issue.TITLE_NAME_FIELD_NAME, new SelectArg("%" + searchTerm + "%"))
                    .or().like(Issue.DESCRIPTION_FIELD_NAME, new SelectArg("%" + searchTerm + "%"));
        } catch (SQLException e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
        builder.orderBy(Issue.PUBLICATIONDATE_FIELD_NAME, false);
        return queryList(builder);
    }

    //endregion

    //region issues (server)

    public void requestIssuesForTitleWithId(String titleId, KioskKitIssuesListener listener) {
        // By default the controller listeners also hear of the result.
        requestIssuesForTitleWithId(titleId, listener, true);
    }

    public void requestIssuesForTitleWithId(final String titleId, final KioskKitIssuesListener listener, final boolean notifyControllerListeners) {
        _connectionHelper.getIssuesForTitle(titleId, null, ConnectionGlobals.IssueAvailability.ReadyForSale, null, new AllIssuesListener() {
            @Override
            public void onAllIssuesFinished(String contextId, List<IssueInfo> issueInfos, ConnectionError error) {
                // The title is read from the database when the answer arrives; if it is not
                // stored, each issue finds its title through its own title id.
                Title title = getTitleWithId(titleId);
                List<Issue> issues = ConnectionError.isSuccess(error) ? saveIssueInfos(issueInfos, title) : new ArrayList<Issue>();
                if (listener != null) {
                    listener.onIssuesUpdated(title, issues, error);
                }
                // Controller listeners get onIssueListUpdated or onError only when asked; the
                // caller's listener is told in both cases.
                if (notifyControllerListeners) {
                    if (ConnectionError.isSuccess(error)) {
                        performIssueListUpdated();
                    } else {
                        performError(error);
                    }
                }
            }
        });
    }

    /**
     * One page of the issues of a title.
     */
    public void requestIssuesForTitleWithId(final String titleId, @Nullable Date fromDate, @Nullable Map<String, Object> metadatas,
                                            final KioskKitIssuesPaginatedListener listener, boolean notifyControllerListeners,
                                            final int limit, final int offset) {
        _connectionHelper.getIssuesForTitle(titleId, fromDate, ConnectionGlobals.IssueAvailability.ReadyForSale, metadatas, new AllIssuesListener() {
            @Override
            public void onAllIssuesFinished(String contextId, List<IssueInfo> issueInfos, ConnectionError error) {
                Title title = getTitleWithId(titleId);
                List<Issue> issues = ConnectionError.isSuccess(error) ? saveIssueInfos(issueInfos, title) : new ArrayList<Issue>();
                if (listener != null) {
                    // The page index comes from the row offset: offset 40 with limit 20 gives page
                    // 2, and a limit of 0 gives page 0.
                    listener.onIssuesUpdated(title, issues, limit > 0 ? offset / limit : 0, error);
                }
            }
        }, offset, limit);
    }

    public void requestIssuesById(List<String> issueIds, @Nullable Map<String, Object> metadatas, final KioskKitIssuesListener listener) {
        _connectionHelper.getIssuesById(issueIds, metadatas, new IssuesByIdListener() {
            @Override
            public void onIssuesByIdFinished(List<IssueInfo> issueInfos, ConnectionError error) {
                // No title is passed, so each issue finds its own title while being saved.
                List<Issue> issues = ConnectionError.isSuccess(error) ? saveIssueInfos(issueInfos, null) : new ArrayList<Issue>();
                if (listener != null) {
                    listener.onIssuesUpdated(null, issues, error);
                }
            }
        });
    }

    public void requestLatestIssueForTitleWithId(final String titleId, @Nullable Date fromDate, final KioskKitIssuesListener listener,
                                                 boolean notifyControllerListeners) {
        _connectionHelper.getLatestIssueForTitle(titleId, fromDate, ConnectionGlobals.IssueAvailability.ReadyForSale, new AllIssuesListener() {
            @Override
            public void onAllIssuesFinished(String contextId, List<IssueInfo> issueInfos, ConnectionError error) {
                Title title = getTitleWithId(titleId);
                List<Issue> issues = ConnectionError.isSuccess(error) ? saveIssueInfos(issueInfos, title) : new ArrayList<Issue>();
                if (listener != null) {
                    listener.onIssuesUpdated(title, issues, error);
                }
            }
        });
    }

    public void requestLatestIssueForTitleIDs(ArrayList<String> titleIds, int limit, int offset, @Nullable Date beforeDate,
                                              boolean groupByTitle, int numberOfIssuesByTitle,
                                              final KioskKitTitleIssuesPaginatedListener listener, boolean onlyIdsNeeded) {
        // The per-title count is sent only in grouped mode; otherwise -1.
        _connectionHelper.getLatestIssuesForTitles(titleIds, groupByTitle ? numberOfIssuesByTitle : -1, limit, beforeDate, onlyIdsNeeded, 0,
                new AllTitlesIssuesPaginatedListener() {
                    @Override
                    public void onAllIssuesFinished(List<String> returnedTitleIds, List<IssueInfo> issueInfos, boolean hasMore, ConnectionError error) {
                        List<Issue> issues = ConnectionError.isSuccess(error) ? saveIssueInfos(issueInfos, null) : new ArrayList<Issue>();
                        List<Title> titles = new ArrayList<>();
                        // Titles are taken from the database by the returned ids; ids not stored
                        // locally are left out.
                        if (returnedTitleIds != null) {
                            for (String titleId : returnedTitleIds) {
                                Title title = getTitleWithId(titleId);
                                if (title != null) {
                                    titles.add(title);
                                }
                            }
                        }
                        if (listener != null) {
                            listener.onTitlesLatestIssuesGot(titles, issues, hasMore, error);
                        }
                    }
                });
    }

    public void requestIssuesWithSearchTerm(final String searchTerm, @Nullable Map<String, Object> fieldsToFetch, final KioskKitIssuesSearchListener listener) {
        _connectionHelper.searchIssuesWithTerm(searchTerm, fieldsToFetch, new IssueSearchListener() {
            @Override
            public void onSearchFinished(List<IssueInfo> issueInfos, ConnectionError error) {
                List<Issue> issues = ConnectionError.isSuccess(error) ? saveIssueInfos(issueInfos, null) : new ArrayList<Issue>();
                if (listener != null) {
                    listener.onIssuesWithSearchTermRetrieved(issues, searchTerm, error);
                }
            }
        });
    }

    /**
     * Reads the user's library (the issues they keep), first page.
     */
    public void requestUserLibrary() {
        requestUserLibrary(0, -1);
    }

    public void requestUserLibrary(int offset, int limit) {
        requestUserLibrary(limit, offset, null, null);
    }

    public void requestUserLibrary(final int limit, final int offset, @Nullable Map<String, Object> metadatas, final KioskKitIssuesPaginatedListener listener) {
        // Integer division turns the row offset into a page: offset 30 with limit 10 is page 3,
        // offset 25 is page 2.
        int pageIndex = limit > 0 ? offset / limit : 0;
        final int page = pageIndex;
        _connectionHelper.getUserLibrary(pageIndex, limit, metadatas, new DisplayInLibraryIssuesListener() {
            @Override
            public void onGetUserLibraryIssuesFinished(List<IssueInfo> issueInfos, int total, ConnectionError error) {
                List<Issue> issues = new ArrayList<>();
                if (ConnectionError.isSuccess(error)) {
                    issues = saveIssueInfos(issueInfos, null);
                    // Every returned issue is flagged in the library and rewritten only if the
                    // flag was not already set.
                    for (Issue issue : issues) {
                        if (!issue.isInLibrary()) {
                            issue.setInLibrary(true);
                            _dataController.getIssueDao().createOrUpdate(issue);
                        }
                    }
                }
                // With a listener only the listener is told; without one the controller listeners
                // hear of the result.
                if (listener != null) {
                    listener.onIssuesUpdated(null, issues, page, error);
                } else if (ConnectionError.isSuccess(error)) {
                    performIssueListUpdated();
                } else {
                    performError(error);
                }
            }

            @Override
            public void onAddInUserLibraryIssuesFinished(List<String> issueIds, int total, ConnectionError error) {
            }

            @Override
            public void onRemoveFromUserLibraryIssuesFinished(List<String> issueIds, int total, ConnectionError error) {
            }
        });
    }

    public void requestPurchasedIssuesFiltered(int limit, int offset, @Nullable Map<String, Object> metadatas, @Nullable PurchasedIssueFilter filter,
                                               @Nullable PurchasedIssueOrder order, final boolean updateDatabase,
                                               final OnKioskKitIssuesListRetrievedListener listener) {
        _connectionHelper.getPurchasedIssuesFiltered(offset, limit, metadatas, filter, order, new OnIssuesInfoRetrievedListener() {
            @Override
            public void onIssuesInfoRetrieved(List<IssueInfo> issueInfos, Map<String, Object> connectionData, ConnectionError error) {
                List<Issue> issues = new ArrayList<>();
                if (ConnectionError.isSuccess(error) && issueInfos != null) {
                    // Without updateDatabase the issues are only converted, so they carry none of
                    // the stored read state or stored sku.
                    if (updateDatabase) {
                        issues = saveIssueInfos(issueInfos, null);
                    } else {
                        for (IssueInfo issueInfo : issueInfos) {
                            issues.add(Issue.getIssueFromIssueInfo(issueInfo));
                        }
                    }
                }
                if (listener != null) {
                    // The connection data is handed over as a new map, empty when none came back.
                    listener.onIssuesRetrieved(issues, connectionData != null ? new HashMap<>(connectionData) : new HashMap<String, Object>(), error);
                }
            }
        });
    }

    //endregion

    //region sources

    /**
     * Asks for the source of an issue with its download address, and stores it with the issue.
     */
    public void requestSourceForIssue(final Issue issue, final String sourceId, final KioskKitSourceListener listener) {
        _connectionHelper.getSourceFromZaveId(issue.getId(), sourceId, new SourceListener() {
            @Override
            public void onSourceInfoRetrieved(String retrievedSourceId, SourceInfo sourceInfo, ConnectionError error) {
                Source source = null;
                if (ConnectionError.isSuccess(error) && sourceInfo != null) {
                    // Stored through saveSourceInfo, which also refreshes the issue's source
                    // collection.
                    source = saveSourceInfo(toIssue(issue), sourceInfo);
                }
                if (listener != null) {
                    // The listener gets the caller's issue object, not a reloaded row.
                    listener.onSourceRetrieved(issue, source, error);
                }
            }
        });
    }

    public void requestOpenBookSourceForIssue(final Issue issue, String openBookId, String theme, final KioskKitSourceListener listener) {
        _connectionHelper.getOpenBookSourceById(issue.getId(), openBookId, theme, new SourceListener() {
            @Override
            public void onSourceInfoRetrieved(String sourceId, SourceInfo sourceInfo, ConnectionError error) {
                Source source = null;
                if (ConnectionError.isSuccess(error) && sourceInfo != null) {
                    source = saveSourceInfo(toIssue(issue), sourceInfo);
                }
                if (listener != null) {
                    listener.onSourceRetrieved(issue, source, error);
                }
            }
        });
    }

    public void requestIssueAndSource(String issueId, @Nullable Map<String, Object> metadatas, final KioskKitIssueAndSourceListener listener) {
        Account account = getUserData().getAccount();
        // Login, password and connection type come from the stored account; password and type are
        // null without an account.
        _connectionHelper.getIssueAndSource(issueId, getLinkedLogin(), account != null ? account.getPassword() : null,
                account != null ? account.getConnectionType() : null, metadatas, issueAndSourceListener(listener));
    }

    public void requestIssueAndSource(String issueId, String sourceKey, final KioskKitIssueAndSourceListener listener) {
        requestIssueAndSource(issueId, (Map<String, Object>) null, listener);
    }

    public void requestIssueAndSourceForTitle(String titleId, final KioskKitIssueAndSourceListener listener) {
        Account account = getUserData().getAccount();
        _connectionHelper.getIssueAndSourceForTitle(titleId, getLinkedLogin(), account != null ? account.getConnectionType() : null,
                account != null ? account.getPassword() : null, null, issueAndSourceListener(listener));
    }

    private IssueAndSourceListener issueAndSourceListener(final KioskKitIssueAndSourceListener listener) {
        return new IssueAndSourceListener() {
            @Override
            public void onIssueAndSourceFinished(IssueInfo issueInfo, SourceInfo sourceInfo, ConnectionError error) {
                Issue issue = null;
                if (ConnectionError.isSuccess(error) && issueInfo != null) {
                    // The issue is stored first, then its source, then the issue is read again so
                    // it includes the new source.
                    issue = saveIssueInfo(issueInfo, null);
                    if (issue != null && sourceInfo != null) {
                        saveSourceInfo(issue, sourceInfo);
                        issue = getIssue(issue.getId());
                    }
                }
                if (listener != null) {
                    // The listener gets the raw source info, not the stored Source row.
                    listener.onIssueAndSourceRetrieved(issue, sourceInfo, error);
                }
            }
        };
    }

    //endregion

    //region categories

    public Category getCategoryWithIdFromDatabase(String categoryId) {
        return queryById(_dataController.getCategoryDao(), categoryId);
    }

    public List<Category> getCategoriesWithIds(Collection<String> categoryIds) {
        if (categoryIds == null || categoryIds.isEmpty()) {
            return new ArrayList<>();
        }
        return _dataController.getCategoryDao().queryIn(Category.ID_FIELD_NAME, categoryIds);
    }

    public List<Category> getAllRootCategories(int limit) {
        // A limit of 0 or less is passed on as 0.
        return _dataController.getCategoryDao().queryIsNull(Category.CATEGORY_PARENT_ID_FIELD_NAME, limit > 0 ? (long) limit : 0L);
    }

    public List<Category> getSubcategoriesForCategoryFromDatabase(String categoryId, int limit) {
        return _dataController.getCategoryDao().queryEqual(Category.CATEGORY_PARENT_ID_FIELD_NAME, categoryId, limit > 0 ? (long) limit : 0L);
    }

    public List<Category> performLocalCategorySearchWithTerm(String searchTerm) {
        QueryBuilder<Category, String> builder = _dataController.getCategoryDao().queryBuilder();
        try {
            builder.where().like(Category.NAME_FIELD_NAME, new SelectArg("%" + searchTerm + "%"))
                    .or().like(Category.DESCRIPTION_FIELD_NAME, new SelectArg("%" + searchTerm + "%"));
        } catch (SQLException e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
        return queryList(builder);
    }

    public void requestCategoryByID(String categoryId, final KioskKitCategoryListener listener) {
        _connectionHelper.getCategoryById(categoryId, new CategoryByIdListener() {
            @Override
            public void onCategoryByIdFinished(CategoryInfo categoryInfo, ConnectionError error) {
                // Reported in two steps: first the converted category before storing, then the
                // stored row; on failure both steps pass a null category.
                Category category = null;
                if (ConnectionError.isSuccess(error) && categoryInfo != null) {
                    category = Category.getCategoryFromCategoryInfo(categoryInfo);
                }
                if (listener != null) {
                    listener.onRequestCategoryByIdGot(category, error);
                }
                // Stored only when the conversion succeeded, so a failure never writes a row.
                if (category != null) {
                    category = saveCategoryInfo(categoryInfo, null);
                }
                if (listener != null) {
                    listener.onRequestCategoryByIdPersisted(category, error);
                }
            }
        });
    }

    public void requestCategoriesByIDs(List<String> categoryIds, final KioskKitCategoriesListener listener) {
        _connectionHelper.getCategoriesByIds(categoryIds, new CategoriesByIdsListener() {
            @Override
            public void onCategoriesByIdsFinished(List<CategoryInfo> categoryInfos, int total, ConnectionError error) {
                // Categories fetched by id always report offset 0.
                notifyCategories(categoryInfos, 0, error, listener);
            }
        });
    }

    public void requestAllCategories(final int offset, int limit, final KioskKitCategoriesListener listener) {
        _connectionHelper.getAllCategories(new AllCategoriesListener() {
            @Override
            public void onAllCategoriesFinished(List<CategoryInfo> categoryInfos, int total, ConnectionError error) {
                notifyCategories(categoryInfos, offset, error, listener);
            }
        });
    }

    public void requestCategoriesForNavigationMenu(final KioskKitCategoriesListener listener) {
        _connectionHelper.getNavigationMenu(new NavigationMenuListener() {
            @Override
            public void onNavigationMenuRetrieved(List<?> menu, int menuIndex, ConnectionError error) {
                List<CategoryInfo> categoryInfos = new ArrayList<>();
                // The menu can hold other kinds of items; only categories are kept.
                if (menu != null) {
                    for (Object item : menu) {
                        if (item instanceof CategoryInfo) {
                            categoryInfos.add((CategoryInfo) item);
                        }
                    }
                }
                // The menu index is reported where other category requests report their offset.
                notifyCategories(categoryInfos, menuIndex, error, listener);
            }
        });
    }

    private void notifyCategories(List<CategoryInfo> categoryInfos, int offset, ConnectionError error, KioskKitCategoriesListener listener) {
        // On failure only onError is called, always with page 0; neither the got nor the persisted
        // step follows.
        if (!ConnectionError.isSuccess(error)) {
            if (listener != null) {
                listener.onError(0, error);
            }
            return;
        }
        // Unsaved conversions go to onRequestCategoriesGot before anything is written.
        List<Category> categories = new ArrayList<>();
        if (categoryInfos != null) {
            for (CategoryInfo categoryInfo : categoryInfos) {
                categories.add(Category.getCategoryFromCategoryInfo(categoryInfo));
            }
        }
        if (listener != null) {
            listener.onRequestCategoriesGot(categories, offset, error);
        }
        // Entries without an id are dropped when saving, so the persisted count can be smaller
        // than what was first reported.
        List<Category> saved = saveCategoryInfos(categoryInfos, null);
        if (listener != null) {
            listener.onRequestCategoriesPersisted(saved, saved.size(), error);
        }
    }

    public void requestCategoriesWithSearchTerm(final String searchTerm, @Nullable Map<String, Object> fieldsToFetch,
                                                final KioskKitCategoriesSearchListener listener) {
        _connectionHelper.searchCategoriesWithTerm(searchTerm, fieldsToFetch, new CategorySearchListener() {
            @Override
            public void onSearchFinished(List<CategoryInfo> categoryInfos, ConnectionError error) {
                // Found categories are stored with no parent given, so each keeps the parent it
                // already had.
                List<Category> categories = ConnectionError.isSuccess(error) ? saveCategoryInfos(categoryInfos, null) : new ArrayList<Category>();
                if (listener != null) {
                    listener.onCategoriesWithSearchTermRetrieved(categories, searchTerm, error);
                }
            }
        });
    }

    public void requestItemsForCategory(String categoryId, @Nullable Map<String, Object> metadatas, int offset, int limit,
                                        boolean fetchCategories, ConnectionGlobals.CategoryItemsType itemsType,
                                        final KioskKitCategoriesListener listener) {
        _connectionHelper.getItemsForCategoryWithId(categoryId, metadatas, offset, limit, fetchCategories,
                ConnectionGlobals.IssueAvailability.ReadyForSale, itemsType, itemsForCategoryListener(categoryId, offset, listener));
    }

    public void requestItemsForCategory(CategoryQuery query, final KioskKitCategoriesListener listener) {
        String categoryId = query.getCategoryId();
        _connectionHelper.getItemsForCategoryWithId(query, itemsForCategoryListener(categoryId, 0, listener));
    }

    /**
     * Stores the items of a category (subcategories, titles or issues) and their order in it.
     */
    private ItemsForCategoryListener itemsForCategoryListener(final String categoryId, final int offset, final KioskKitCategoriesListener listener) {
        return new ItemsForCategoryListener() {
            @Override
            public void onIssuesForCategoryFinished(List<IssueInfo> issueInfos, List<CategoryInfo> subcategoryInfos, int total, ConnectionError error) {
                // The parent is read from the database; when it is not stored, the items are still
                // saved but no order rows are written.
                Category parent = getCategoryWithIdFromDatabase(categoryId);
                List<Issue> issues = new ArrayList<>();
                if (issueInfos != null) {
                    for (IssueInfo issueInfo : issueInfos) {
                        issues.add(Issue.getIssueFromIssueInfo(issueInfo));
                    }
                }
                List<Category> subcategories = toCategories(subcategoryInfos);
                if (listener != null) {
                    // Listeners get the unsaved items first, then the stored ones after the join
                    // rows are written.
                    listener.onRequestIssuesAndCategoriesGot(categoryId, issues, subcategories, total, error);
                }
                List<Issue> savedIssues = saveIssueInfos(issueInfos, null);
                List<Category> savedCategories = saveCategoryInfos(subcategoryInfos, parent);
                if (parent != null) {
                    // Positions start at the request offset: offset 20 with three issues gives
                    // positions 20, 21 and 22, so successive pages keep one global order.
                    int order = offset;
                    for (Issue issue : savedIssues) {
                        _dataController.getCategoryIssueDao().createOrUpdate(new CategoryIssue(issue, parent, order++));
                    }
                }
                if (listener != null) {
                    listener.onRequestIssuesAndCategoriesPersisted(categoryId, savedIssues, savedCategories, total, error);
                }
            }

            @Override
            public void onTitlesForCategoryFinished(List<TitleInfo> titleInfos, List<CategoryInfo> subcategoryInfos, int total, ConnectionError error) {
                // Same two-step flow for titles, with CategoryTitle rows for their order.
                Category parent = getCategoryWithIdFromDatabase(categoryId);
                List<Title> titles = new ArrayList<>();
                if (titleInfos != null) {
                    for (TitleInfo titleInfo : titleInfos) {
                        titles.add(Title.getTitleFromTitleInfo(titleInfo));
                    }
                }
                List<Category> subcategories = toCategories(subcategoryInfos);
                if (listener != null) {
                    listener.onRequestTitlesAndCategoriesGot(categoryId, titles, subcategories, total, error);
                }
                List<Title> savedTitles = saveTitleInfos(titleInfos, false);
                List<Category> savedCategories = saveCategoryInfos(subcategoryInfos, parent);
                if (parent != null) {
                    int order = offset;
                    for (Title title : savedTitles) {
                        _dataController.getCategoryTitleDao().createOrUpdate(new CategoryTitle(title, parent, order++));
                    }
                }
                if (listener != null) {
                    listener.onRequestTitlesAndCategoriesPersisted(categoryId, savedTitles, savedCategories, total, error);
                }
            }

            @Override
            public void onSubcategoriesForCategoryFinished(List<CategoryInfo> subcategoryInfos, int total, ConnectionError error) {
                // Subcategories are saved under the requested category when it is stored, or keep
                // their stored parent otherwise.
                Category parent = getCategoryWithIdFromDatabase(categoryId);
                if (listener != null) {
                    listener.onRequestSubcategoriesGot(categoryId, toCategories(subcategoryInfos), total, error);
                }
                List<Category> saved = saveCategoryInfos(subcategoryInfos, parent);
                if (listener != null) {
                    listener.onRequestSubcategoriesPersisted(categoryId, saved, total, error);
                }
            }

            @Override
            public void onError(int currentPage, ConnectionError error) {
                if (listener != null) {
                    listener.onError(currentPage, error);
                }
            }

            @Override
            public void onNoItems(int currentPage, ConnectionError error) {
                if (listener != null) {
                    listener.onNoItems(currentPage, error);
                }
            }
        };
    }

    private static List<Category> toCategories(@Nullable List<CategoryInfo> categoryInfos) {
        List<Category> categories = new ArrayList<>();
        if (categoryInfos != null) {
            for (CategoryInfo categoryInfo : categoryInfos) {
                categories.add(Category.getCategoryFromCategoryInfo(categoryInfo));
            }
        }
        return categories;
    }

    //endregion

    //region featured items

    public List<FeaturedItem> getFeaturedItems(String key) {
        QueryBuilder<FeaturedItem, String> builder = _dataController.getFeaturedItemDao().queryBuilder();
        try {
            // Items of one key, ordered by their stored index.
            builder.where().eq(FeaturedItem.KEY_FIELD_NAME, new SelectArg(key));
        } catch (SQLException e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
        builder.orderBy(FeaturedItem.INDEX_FIELD_NAME, true);
        return queryList(builder);
    }

    public List<FeaturedItem> getFeaturedItemsWithIds(Set<String> ids) {
        if (ids == null || ids.isEmpty()) {
            return new ArrayList<>();
        }
        return _dataController.getFeaturedItemDao().queryIn(FeaturedItem.ID_FIELD_NAME, ids);
    }

    /**
     * Reads the featured items of a key and replaces the stored ones of that key.
     */
    public void requestFeaturedItems(final String key, String locale, final KioskKitFeaturedItemListener listener) {
        ConnectionHelperKiosk.getInstance(_context).getFeaturedItems(key, locale, new FeaturedItemInfoListener() {
            @Override
            public void onFeaturedItemsRetrieved(@NonNull String categoryType, @NonNull String categoryName,
                                                 @Nullable List<FeaturedItemInfo> featuredItemInfos, @NonNull ConnectionError error) {
                List<FeaturedItem> featuredItems = new ArrayList<>();
                // Stored rows change only on a successful answer with a list; on failure they stay
                // as they were.
                if (ConnectionError.isSuccess(error) && featuredItemInfos != null) {
                    for (FeaturedItemInfo info : featuredItemInfos) {
                        featuredItems.add(new FeaturedItem(info));
                    }
                    // The key's rows are deleted before the new ones are inserted, so items the
                    // server dropped disappear and the index order is rebuilt.
                    _dataController.getFeaturedItemDao().delete(FeaturedItem.KEY_FIELD_NAME, key);
                    _dataController.getFeaturedItemDao().createOrUpdate(featuredItems);
                }
                if (listener != null) {
                    listener.onFeaturedItemsRetrieved(key, categoryName, featuredItems, error);
                }
            }
        });
    }

    /**
     * The legacy form: the featured items as the connection gives them, not stored.
     */
    public void requestFeaturedItems(String key, String type, OnConnectionHelperFeaturedItemsListener listener) {
        ConnectionHelperKiosk.getInstance(_context).getFeaturedItemsWithKey(key, type, listener);
    }

    //endregion

    //region products and subscriptions

    private List<Product> productsOfTitle(String titleId) {
        List<Product> products = new ArrayList<>();
        // Collects the product ids linked to the title through TitleProduct rows, then loads those
        // products in one query.
        QueryBuilder<TitleProduct, String> builder = _dataController.getTitleProductDao().queryBuilder();
        try {
            builder.where().eq(TitleProduct.TITLE_ID_FIELD_NAME, new SelectArg(titleId));
        } catch (SQLException e) {
            e.printStackTrace();
            return products;
        }
        // A set, so a product linked twice is loaded once.
        Set<String> productIds = new HashSet<>();
        for (TitleProduct titleProduct : queryList(builder)) {
            if (titleProduct.getProduct() != null) {
                productIds.add(titleProduct.getProduct().getId());
            }
        }
        if (!productIds.isEmpty()) {
            products.addAll(_dataController.getProductDao().queryIn(Product.ID_FIELD_NAME, productIds));
        }
        return products;
    }

    public List<Product> getProductsFromTitle(String titleId) {
        return getProductsFromTitle(titleId, false);
    }

    /**
     * @param subscriptionsOnly only the subscription products
     */
    public List<Product> getProductsFromTitle(String titleId, boolean subscriptionsOnly) {
        List<Product> products = new ArrayList<>();
        // With subscriptionsOnly, both the linked products and their nested subscription products
        // are filtered by kind.
        for (Product product : productsOfTitle(titleId)) {
            if (!subscriptionsOnly || product.getKind() == ConnectionGlobals.ProductKind.Subscription) {
                products.add(product);
            }
            if (product.getSubscriptions() != null) {
                for (Product subscription : product.getSubscriptions()) {
                    if (!subscriptionsOnly || subscription.getKind() == ConnectionGlobals.ProductKind.Subscription) {
                        products.add(subscription);
                    }
                }
            }
        }
        return products;
    }

    /**
     * @return the products of the title that group other products (the subscription families)
     */
    public List<Product> getProductFamiliesFromTitle(String titleId) {
        List<Product> families = new ArrayList<>();
        for (Product product : productsOfTitle(titleId)) {
            // A product with no family is a top-level one; these are what the method returns.
            if (product.getSubscriptionFamily() == null) {
                families.add(product);
            }
        }
        return families;
    }

    public List<Product> getUserProductsFromTitle(String titleId) {
        List<Product> products = new ArrayList<>();
        for (Product product : getProductsFromTitle(titleId)) {
            // Uses the stored subscribed flag, which onUserChanged and the subscription requests
            // maintain.
            if (product.isSubscribed()) {
                products.add(product);
            }
        }
        return products;
    }

    public List<Product> getAllSubscribedProducts() {
        return _dataController.getProductDao().queryEqual(Product.IS_SUBSCRIBED_FIELD_NAME, true);
    }

    public List<Product> getSubscriptions() {
        // The kind column holds the enum's ordinal, so it is compared with the ordinal.
        return _dataController.getProductDao().queryEqual(Product.KIND_FIELD_NAME, ConnectionGlobals.ProductKind.Subscription.ordinal());
    }

    public boolean isSubscribed() {
        return !getAllSubscribedProducts().isEmpty();
    }

    public Product getProductWithId(String productId) {
        return queryById(_dataController.getProductDao(), productId);
    }

    public Product getProductWithTypeOfIssue(String typeOfIssue) {
        // Only the first matching product is returned.
        List<Product> products = _dataController.getProductDao().queryEqual(Product.TYPEOFISSUE_FIELD_NAME, typeOfIssue, 1L);
        return products.isEmpty() ? null : products.get(0);
    }

    /**
     * @return the products whose store product id is one of the given skus
     */
    public List<Product> getProductsFromSku(List<String> skus) {
        List<Product> products = new ArrayList<>();
        if (skus == null || skus.isEmpty()) {
            return products;
        }
        Set<String> wanted = new HashSet<>(skus);
        // Reads every product row and filters in memory by the store product id of its sku.
        for (Product product : _dataController.getProductDao().fetchAll()) {
            if (product.getSku() != null && wanted.contains(product.getSku().getProductId())) {
                products.add(product);
            }
        }
        return products;
    }

    public void requestProductsFromSku(List<String> skus, ProductType productType, final ProductsBySku callback) {
        List<ProductType> types = new ArrayList<>();
        types.add(productType);
        _connectionHelper.getProductsFromSku(skus, types, new ProductsInfoListener() {
            @Override
            public void callback(List<ProductInfo> productInfos, boolean needInfoFromTheNextPage, ConnectionError error) {
                // Products are stored only on success; the callback's flag is always false here.
                List<Product> products = ConnectionError.isSuccess(error) ? saveProductInfos(productInfos) : new ArrayList<Product>();
                if (callback != null) {
                    callback.callback(products, false, error);
                }
            }
        });
    }

    public void requestUserSubscriptionsForTitleID(final String titleId, final TitleSubscriptionsListener listener) {
        _connectionHelper.getUserSubscriptionsForTitle(titleId, new UserSubscriptionsListener() {
            @Override
            public void onUserSubscriptionsFinished(String userId, List<ProductInfo> productInfos, ConnectionError error) {
                List<Product> products = new ArrayList<>();
                // Only the returned products are marked subscribed; products of other titles keep
                // their flag.
                if (ConnectionError.isSuccess(error)) {
                    products = markSubscribed(saveProductInfos(productInfos));
                    performSubscriptionsUpdated();
                }
                if (listener != null) {
                    listener.callback(titleId, products, error);
                }
            }
        });
    }

    public void requestApplicationUserSubscriptions() {
        requestApplicationUserSubscriptions(null);
    }

    /**
     * Reads the user's subscriptions; the products no longer among them are marked unsubscribed.
     */
    public void requestApplicationUserSubscriptions(@Nullable final AllUserSubscriptionsListener listener) {
        _connectionHelper.getApplicationUserSubscriptions(new OnApplicationUserSubscriptionsFinishedListener() {
            @Override
            public void onApplicationUserSubscriptionsFinished(List<ProductInfo> productInfos, ConnectionError error) {
                List<Product> products = new ArrayList<>();
                if (ConnectionError.isSuccess(error)) {
                    // Every product is first marked unsubscribed, then the returned ones are
                    // marked again: stored A and B with the server returning B and C end with A
                    // false and B and C true.
                    HashMap<String, Object> unsubscribed = hashMapOf(Product.IS_SUBSCRIBED_FIELD_NAME, false);
                    _dataController.getProductDao().updateAll(unsubscribed, new HashMap<String, Object>());
                    products = markSubscribed(saveProductInfos(productInfos));
                    performSubscriptionsUpdated();
                }
                if (listener != null) {
                    listener.callback(products, error);
                }
            }
        });
    }

    private List<Product> markSubscribed(List<Product> products) {
        // Each product is written once more with the flag set, after saveProductInfos wrote it
        // with the stored flag.
        for (Product product : products) {
            product.setSubscribed(true);
            _dataController.getProductDao().createOrUpdate(product);
        }
        return products;
    }

    //endregion

    //region purchases

    private static final int STORE_ERROR_UNKNOWN = 0;
    /**
     * Codes the store reports as mainErrCode; storeError maps them, together with 0, to connection
     * error types.
     */
    private static final int STORE_ERROR_DEVELOPER = 1;
    private static final int STORE_ERROR_ALREADY_OWNED = 2;
    private static final int STORE_ERROR_USER_CANCELED = 3;
    private static final int STORE_ERROR_ITEM_UNAVAILABLE = 4;
    private static final int STORE_ERROR_CONSUMABLE_OWNED = 5;

    /**
     * Turns a store error into the kiosk's error.
     */
    private ConnectionError storeError(int code, boolean canTryRevalidate, boolean subscription) {
        ConnectionError.ConnectionErrorType type;
        // Codes not listed here fall to UnknownError.
        switch (code) {
            case STORE_ERROR_ALREADY_OWNED:
                // Already owned becomes an issue or subscription already-bought error only when
                // revalidation is possible; otherwise it is unknown.
                type = canTryRevalidate ? (subscription ? ConnectionError.ConnectionErrorType.SubscriptionAlreadyBoughtError
                        : ConnectionError.ConnectionErrorType.IssueAlreadyBoughtError) : ConnectionError.ConnectionErrorType.UnknownError;
                break;
            case STORE_ERROR_CONSUMABLE_OWNED:
                type = ConnectionError.ConnectionErrorType.ConsumableAlreadyBoughtError;
                break;
            case STORE_ERROR_USER_CANCELED:
                // A cancel maps to UserCancelNoError, which buyIssue keeps away from the
                // controller listeners.
                type = ConnectionError.ConnectionErrorType.UserCancelNoError;
                break;
            case STORE_ERROR_DEVELOPER:
            // Both the developer code and the unavailable-item code mean a sku problem.
            case STORE_ERROR_ITEM_UNAVAILABLE:
                type = ConnectionError.ConnectionErrorType.InAppProductSkuError;
                break;
            case STORE_ERROR_UNKNOWN:
            default:
                type = ConnectionError.ConnectionErrorType.UnknownError;
                break;
        }
        return ConnectionErrorFactory.getInstance(_context).getError(type);
    }

    private static boolean isAlreadyOwned(ConnectionError error) {
        // Decides the already-owned flag passed to onPurchaseFailed.
        ConnectionError.ConnectionErrorType type = error.getType();
        return type == ConnectionError.ConnectionErrorType.IssueAlreadyBoughtError
                || type == ConnectionError.ConnectionErrorType.SubscriptionAlreadyBoughtError
                || type == ConnectionError.ConnectionErrorType.ConsumableAlreadyBoughtError;
    }

    public ConnectionError buyIssue(Context context, Issue issue, KioskKitPurchaseListener listener) {
        return buyIssue(context, issue, null, listener);
    }

    /**
     * Buys an issue: a free one, or one the user's subscription gives, is added to the account
     * directly; any other one is bought through the store, then the store's receipt is validated
     * by the server.
     *
     * @return the error that stopped the purchase before it started, or NO_ERROR
     */
    public ConnectionError buyIssue(Context context, final Issue issue, @Nullable Map<String, Object> metadata, final KioskKitPurchaseListener listener) {
        // The store product id when the issue has a sku, else the issue id; listeners get this
        // value in every callback.
        final String productId = issue.getSku() != null ? issue.getSku().getProductId() : issue.getId();
        OnIssueAddedListener addedListener = new OnIssueAddedListener() {
            @Override
            public void onIssueAdded(String issueAddedId, ConnectionError error, String libraryId) {
                onIssueAcquired(issue, productId, issueAddedId, error, listener);
            }
        };
        // Free issues go straight to the account, with no store involved.
        if (issue.isFree()) {
            _connectionHelper.addFreeIssueToCurrentAccount(issue.getId(), addedListener);
            return ConnectionError.NO_ERROR;
        }
        // a subscription the user holds is of the issue's title (the title id the detail reads its subscriptions by)
        if (issue.isAcquirableViaSubscription() && getSubscribedTitleIds().contains(issue.getTitleBundleId())) {
            _connectionHelper.addSelectedIssueToCurrentAccount(issue.getId(), metadata, addedListener);
            return ConnectionError.NO_ERROR;
        }
        // Without a store the failure is reported to the listener and returned; controller
        // listeners are not told.
        if (_inAppManager == null) {
            ConnectionError error = ConnectionErrorFactory.getInstance(_context).getError(ConnectionError.ConnectionErrorType.MissingInitializationError);
            if (listener != null) {
                listener.onPurchaseFailed(productId, error, false);
            }
            return error;
        }
        // The payload carries the issue id and, when known, the title id to the store along with
        // the purchase.
        HashMap<String, String> payload = new HashMap<>();
        payload.put(InAppManager.DEVELOPER_PAYLOAD_ISSUE_ID, issue.getId());
        if (issue.getTitle() != null) {
            payload.put(InAppManager.DEVELOPER_PAYLOAD_TITLE_ID, issue.getTitle().getId());
        }
        _inAppManager.requestPurchase(productId, InAppManager.InAppItemType.inapp, payload, new InAppManager.InAppBillingPurchaseListener() {
            @Override
            public boolean onRequestShouldBeValidated(PurchaseData purchaseData) {
                // The store's receipt, signature, API version and sandbox flag are sent to the
                // server, which adds the issue to the account; the answer ends in onIssueAcquired
                // like the other paths.
                _connectionHelper.addIssueToCurrentAccount(issue.getId(), purchaseData.getReceipJson(), purchaseData.getSignature(),
                        purchaseData.getApiVersion(), purchaseData.isSandboxMode(), new OnIssueAddedListener() {
                            @Override
                            public void onIssueAdded(String issueAddedId, ConnectionError error, String libraryId) {
                                onIssueAcquired(issue, productId, issueAddedId, error, listener);
                            }
                        });
                return true;
            }

            @Override
            public void onInAppPurchaseValidated(String sku, String ticket) {
            }

            @Override
            public void onInAppPurchaseError(int mainErrCode, String detailErrorCode, boolean canTryRevalidate) {
                ConnectionError error = storeError(mainErrCode, canTryRevalidate, false);
                if (listener != null) {
                    listener.onPurchaseFailed(productId, error, isAlreadyOwned(error));
                }
                // Every store error except a cancel also reaches the controller listeners.
                if (error.getType() != ConnectionError.ConnectionErrorType.UserCancelNoError) {
                    performError(error);
                }
            }
        });
        // NO_ERROR only means the purchase started; its result arrives through the listener.
        return ConnectionError.NO_ERROR;
    }

    /** The titles of the subscriptions the user holds. */
    private Set<String> getSubscribedTitleIds() {
        Set<String> titleIds = new HashSet<>();
        // Collects the title ids of every product stored as subscribed; buyIssue checks the
        // issue's title against this set.
        for (Product product : getAllSubscribedProducts()) {
            if (product.getTitleIDs() != null) {
                titleIds.addAll(product.getTitleIDs());
            }
        }
        return titleIds;
    }

    private void onIssueAcquired(Issue issue, String productId, String transactionId, ConnectionError error, KioskKitPurchaseListener listener) {
        if (ConnectionError.isSuccess(error)) {
            // The stored row is updated when there is one, so the flags are set without
            // overwriting its other columns with the caller's copy.
            Issue stored = getIssue(issue.getId());
            Issue toSave = stored != null ? stored : toIssue(issue);
            toSave.setAcquired(true);
            toSave.setInLibrary(true);
            _dataController.getIssueDao().createOrUpdate(toSave);
            // The caller's object is marked acquired too, but not in library.
            issue.setAcquired(true);
            performIssueContentUpdated(toSave);
            if (listener != null) {
                listener.onPurchaseCompleted(productId, transactionId);
            }
        } else {
            // Any failure reaches both the caller's listener and the controller listeners.
            if (listener != null) {
                listener.onPurchaseFailed(productId, error, isAlreadyOwned(error));
            }
            performError(error);
        }
    }

    public void subscribeForProduct(Product product, KioskKitPurchaseListener listener) {
        subscribeForProduct(product, null, listener);
    }

    /**
     * Buys a subscription through the store, then the store's receipt is validated by the server.
     */
    public void subscribeForProduct(final Product product, @Nullable final String titleId, final KioskKitPurchaseListener listener) {
        // The store id of the sku when it is not empty, else the product id.
        final String productId = product.getSku() != null && !TextUtils.isEmpty(product.getSku().getProductId())
                ? product.getSku().getProductId() : product.getId();
        // Without a store only the listener is told, and nothing is returned to the caller.
        if (_inAppManager == null) {
            if (listener != null) {
                listener.onPurchaseFailed(productId, ConnectionErrorFactory.getInstance(_context)
                        .getError(ConnectionError.ConnectionErrorType.MissingInitializationError), false);
            }
            return;
        }
        // The title comes from the caller, else the product's first title, else none, in which
        // case the payload carries no title.
        final String subscriptionTitleId = titleId != null ? titleId
                : (product.getTitleIDs() != null && !product.getTitleIDs().isEmpty() ? product.getTitleIDs().get(0) : null);
        HashMap<String, String> payload = new HashMap<>();
        payload.put(InAppManager.DEVELOPER_PAYLOAD_SUBSCRIPTION_ID, product.getId());
        if (subscriptionTitleId != null) {
            payload.put(InAppManager.DEVELOPER_PAYLOAD_TITLE_ID, subscriptionTitleId);
        }
        // Bought as a subscription item type, unlike the single-purchase type used for issues.
        _inAppManager.requestPurchase(productId, InAppManager.InAppItemType.subs, payload, new InAppManager.InAppBillingPurchaseListener() {
            @Override
            public boolean onRequestShouldBeValidated(PurchaseData purchaseData) {
                _connectionHelper.addSubscriptionToCurrentAccount(product.getId(), subscriptionTitleId, purchaseData.getReceipJson(),
                        purchaseData.getSignature(), purchaseData.getApiVersion(), purchaseData.isSandboxMode(), new OnSubscriptionAddedListener() {
                            @Override
                            public void onSubscriptionAdded(String appStoreIdentifier, String titleIdentifier, ConnectionError error, String subscriptionId) {
                                // On success the product is saved as subscribed and subscription
                                // listeners are told before the caller's listener.
                                if (ConnectionError.isSuccess(error)) {
                                    product.setSubscribed(true);
                                    _dataController.getProductDao().createOrUpdate(product);
                                    performSubscriptionsUpdated();
                                    if (listener != null) {
                                        listener.onPurchaseCompleted(productId, subscriptionId);
                                    }
                                } else if (listener != null) {
                                    listener.onPurchaseFailed(productId, error, isAlreadyOwned(error));
                                }
                            }
                        });
                return true;
            }

            @Override
            public void onInAppPurchaseValidated(String sku, String ticket) {
            }

            @Override
            public void onInAppPurchaseError(int mainErrCode, String detailErrorCode, boolean canTryRevalidate) {
                // Store errors here reach only the caller's listener, cancel included.
                ConnectionError error = storeError(mainErrCode, canTryRevalidate, true);
                if (listener != null) {
                    listener.onPurchaseFailed(productId, error, isAlreadyOwned(error));
                }
            }
        });
    }

    public boolean isTransactionsRestoring() {
        return _restoring;
    }

    /**
     * Asks the store for the user's transactions and has the server restore each of them, then
     * reads the user's rights again.
     */
    public void restoreInAppTransactions(final KioskKitRestoreTransactionsListener listener) {
        // With no store, or a store without restore, NoTransactionsToRestore is reported at once
        // and _restoring is never set.
        if (_inAppManager == null || !_inAppManager.isRestoreTransactionsEnabled()) {
            ConnectionError error = ConnectionErrorFactory.getInstance(_context).getError(ConnectionError.ConnectionErrorType.NoTransactionsToRestore);
            if (listener != null) {
                listener.onAllTransactionsRestored(error);
            }
            return;
        }
        _restoring = true;
        // the store answers on its own thread; the listeners are screens
        _inAppManager.requestRestoreTransactions(new InAppManager.InAppBillingRestoreListener() {
            @Override
            public void onTransactionsRestored(List<TransactionData> transactions) {
                // A null list from the store becomes an empty one, which leads straight to the
                // final rights update.
                final List<TransactionData> list = transactions != null ? transactions : new ArrayList<TransactionData>();
                // The store answers off the main thread, so the list is handed over through the
                // main handler before listeners or the chain run.
                _mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onAllTransactionsRetrieved(list, ConnectionError.NO_ERROR);
                        }
                        restoreTransaction(list, 0, listener);
                    }
                });
            }

            @Override
            public void onTransactionsFailed(int code, String message) {
                _mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // On failure the listener gets an empty list and the same error for both
                        // steps, and restoring ends.
                        _restoring = false;
                        ConnectionError error = ConnectionErrorFactory.getInstance(_context).getError(ConnectionError.ConnectionErrorType.NoTransactionsToRestore);
                        if (listener != null) {
                            listener.onAllTransactionsRetrieved(new ArrayList<TransactionData>(), error);
                            listener.onAllTransactionsRestored(error);
                        }
                    }
                });
            }
        });
    }

    private void restoreTransaction(final List<TransactionData> transactions, final int index, final KioskKitRestoreTransactionsListener listener) {
        // After the last transaction the rights are read again; only then does restoring end, the
        // subscriptions get reloaded and the listener hear NO_ERROR, whatever single transactions
        // failed.
        if (index >= transactions.size()) {
            requestUpdateUserRights(new KioskKitUpdateUserRightsListener() {
                @Override
                public void onUserRightsUpdated(boolean rightsUpdated) {
                    _restoring = false;
                    requestApplicationUserSubscriptions(null);
                    if (listener != null) {
                        listener.onAllTransactionsRestored(ConnectionError.NO_ERROR);
                    }
                }
            });
            return;
        }
        final TransactionData transaction = transactions.get(index);
        if (listener != null) {
            // Progress is 1-based: three transactions report 1 of 3, 2 of 3 and 3 of 3.
            listener.onTransactionRestoring(transaction, index + 1, transactions.size());
        }
        _connectionHelper.restoreTransaction(transaction.getReceipJson(), transaction.getSignature(), null, transaction.getApiVersion(),
                transaction.isSandboxMode(), new OnTransactionRestoredListener() {
                    @Override
                    public void onTransactionRestored(ConnectionError connectionError, String receipt) {
                        // A failed transaction is reported only to a RestorePurchasesListener; the
                        // chain continues either way.
                        if (!ConnectionError.isSuccess(connectionError) && listener instanceof RestorePurchasesListener) {
                            ((RestorePurchasesListener) listener).onTransactionRestoringFailed(transaction, index + 1, transactions.size(), connectionError);
                        }
                        // The next transaction starts only from this callback, so restores run one
                        // at a time in the store's order.
                        restoreTransaction(transactions, index + 1, listener);
                    }
                });
    }

    /**
     * Redeems a voucher code; the rights it gives are read again on success.
     */
    public void requestUseVoucher(final String voucherCode, final KioskKitVoucherListener listener) {
        _connectionHelper.useVouncherCode(voucherCode, new VoucherListener() {
            @Override
            public void onVoucherFinished(String code, ConnectionError connectionError) {
                if (ConnectionError.isSuccess(connectionError)) {
                    // The rights update is started without waiting for it; the listener hears of
                    // success at once.
                    requestUpdateUserRights(null);
                    if (listener != null) {
                        listener.onUseVoucherCompleted(voucherCode);
                    }
                } else if (listener != null) {
                    listener.onUseVoucherFailed(voucherCode, connectionError);
                }
            }
        });
    }

    //endregion

    //region reading history and user data

    /**
     * Merges a reading session into the issue's reading history, stores it and sends it to the
     * server.
     */
    public void logRemoteReadingHistoryForSource(ReadingHistoryData readingHistoryData) {
        if (readingHistoryData == null || readingHistoryData.getIssueID() == null) {
            return;
        }
        // The issue id is the row key, so each issue has one history row that grows with every
        // session.
        String key = readingHistoryData.getIssueID();
        RemoteUserData stored = queryById(_dataController.getRemoteUserDataDao(), key);
        // The relative UTC value divided by 1000 serves as the timestamp for both the merge and
        // the stored row.
        long timestamp = getRelativeUTC() / 1000L;
        // The session is merged into the metadata already stored for the issue, or starts new
        // metadata when there is none.
        String metadata = RemoteUserData.mergeReadingHistoryMetaData(stored != null ? stored.getMetadata() : null, readingHistoryData, timestamp);
        RemoteUserDataInfo info = new RemoteUserDataInfo(key, metadata, timestamp);
        _dataController.getRemoteUserDataDao().createOrUpdate(new RemoteUserData(RemoteUserDataInfo.Types.READING_HISTORY, info));
        List<RemoteUserDataInfo> infos = new ArrayList<>();
        infos.add(info);
        // Sent to the server after the local save, with no listener, so a failed send leaves only
        // the local copy.
        _connectionHelper.putRemoteUserData(RemoteUserDataInfo.Types.READING_HISTORY, infos);
    }

    public ReadingHistoryData.LocationInfos getLastSourceLocationFromDatabase(String issueId, String sourceId) {
        RemoteUserData stored = queryById(_dataController.getRemoteUserDataDao(), issueId);
        // Null when there is no history row, no metadata or no source id.
        if (stored == null || stored.getMetadata() == null || sourceId == null) {
            return null;
        }
        return RemoteUserData.getLastSourceLocationFromMetadata(stored.getMetadata(), sourceId);
    }

    public String getLastCrossLocationFromDatabase(String issueId) {
        RemoteUserData stored = queryById(_dataController.getRemoteUserDataDao(), issueId);
        if (stored == null || stored.getMetadata() == null) {
            return null;
        }
        return RemoteUserData.getLastCrossLocationFromMetadata(stored.getMetadata());
    }

    /**
     * The stored reading history, latest first, one page of it.
     */
    public void getAllReadingHistoryFromDatabase(final int offset, final int limit, final KioskKitReadingHistoryEntryListener listener) {
        QueryBuilder<RemoteUserData, String> builder = _dataController.getRemoteUserDataDao().queryBuilder();
        try {
            builder.where().eq(RemoteUserData.DATA_TYPE_FIELD_NAME, new SelectArg(RemoteUserDataInfo.Types.READING_HISTORY));
        } catch (SQLException e) {
            e.printStackTrace();
        }
        builder.orderBy(RemoteUserData.DATA_TIMESTAMP_FIELD_NAME, false);
        // All reading-history rows are read, newest first, then paged in memory.
        List<RemoteUserData> all = queryList(builder);
        List<ReadingHistoryEntry> entries = new ArrayList<>();
        for (RemoteUserData data : page(all, limit, offset)) {
            entries.add(new ReadingHistoryEntry(data));
        }
        if (listener != null) {
            // The total passed is the full count before paging, so callers can tell how many pages
            // there are.
            listener.onUserDataRetrieved(RemoteUserDataInfo.Types.READING_HISTORY.ordinal(), offset, all.size(), entries);
        }
    }

    public void requestAllRemoteUserData(final RemoteUserDataInfo.Types types, final int offset, final int limit,
                                         final KioskKitRemoteUserDataRetrievedListener listener) {
        // Same offset-to-page conversion as requestUserLibrary.
        int pageIndex = limit > 0 ? offset / limit : 0;
        _connectionHelper.getAllRemoteUserData(types, pageIndex, limit, new RemoteUserDataInfoRetrievedListener() {
            @Override
            public void onUserDataRetrieved(@NonNull RemoteUserDataInfo.Types type, int page, int perPage, int total,
                                            @NonNull ConnectionError error, @Nullable Collection<RemoteUserDataInfo> infos) {
                List<RemoteUserData> entries = new ArrayList<>();
                if (ConnectionError.isSuccess(error) && infos != null) {
                    for (RemoteUserDataInfo info : infos) {
                        entries.add(new RemoteUserData(type, info));
                    }
                    // Rows are stored only on success, each replacing the stored row with the same
                    // key.
                    _dataController.getRemoteUserDataDao().createOrUpdate(entries);
                }
                if (listener != null) {
                    // The listener gets the offset and limit the caller gave, not the server's
                    // page and page size.
                    listener.onUserDataRetrieved(type, offset, limit, total, error, entries);
                }
            }
        });
    }

    public void deleteRemoteUserDataByKeys(RemoteUserDataInfo.Types types, List<String> keys) {
        if (keys == null || keys.isEmpty()) {
            return;
        }
        // Local rows go first; the server is then asked to delete the same keys, with no listener.
        _dataController.getRemoteUserDataDao().deleteIds(keys);
        _connectionHelper.deleteRemoteUserDataByKeys(types, keys);
    }

    //endregion

    //region push notifications

    public void requestPushSubscribe(KioskKitPushNotificationsSubscriptionListener listener) {
        List<String> titleIds = new ArrayList<>();
        // Subscribes to every stored title.
        for (Title title : getTitles()) {
            titleIds.add(title.getId());
        }
        requestPushSubscribe(titleIds, listener);
    }

    /**
     * Subscribes the device, known by its push token, to the pushes of the given titles.
     */
    public void requestPushSubscribe(final List<String> titleIds, final KioskKitPushNotificationsSubscriptionListener listener) {
        FirebaseUtils.getToken(_context, new FirebaseUtils.FirebaseTokenListener() {
            @Override
            public void onTokenReceived(String token, @Nullable FirebaseApp app) {
                // An empty push token fails with PushServiceMissing and the server is never asked.
                if (TextUtils.isEmpty(token)) {
                    if (listener != null) {
                        listener.onPushNotificationsSubscriptionFailed(ConnectionErrorFactory.getInstance(_context)
                                .getError(ConnectionError.ConnectionErrorType.PushServiceMissing));
                    }
                    return;
                }
                // The token and title ids go to the server in one request.
                _connectionHelper.subscribeToNotifications(token, titleIds, new OnNotificationSubscribedListener() {
                    @Override
                    public void onNotificationSubscribed(ConnectionError error) {
                        if (listener == null) {
                            return;
                        }
                        if (ConnectionError.isSuccess(error)) {
                            listener.onPushNotificationsSubscriptionCompleted();
                        } else {
                            listener.onPushNotificationsSubscriptionFailed(error);
                        }
                    }
                });
            }
        });
    }

    public void requestPushChannelUpdate(List<String> titleIds, final KioskKitPushNotificationsSubscriptionListener listener) {
        _connectionHelper.updateNotificationsChannels(titleIds, new OnNotificationSubscribedListener() {
            @Override
            public void onNotificationSubscribed(ConnectionError error) {
                if (listener == null) {
                    return;
                }
                if (ConnectionError.isSuccess(error)) {
                    listener.onPushNotificationsSubscriptionCompleted();
                } else {
                    listener.onPushNotificationsSubscriptionFailed(error);
                }
            }
        });
    }

    /**
     * Sends the device's last known location for the located pushes.
     */
    public void requestPushLocationUpdate(KioskKitPushNotificationsUpdateListener listener) {
        // The latest fix known to the device is sent; with none, null is sent, the same as
        // requestPushLocationCancel.
        sendPushLocation(getLastKnownLocation(), listener);
    }

    public void requestPushLocationCancel(KioskKitPushNotificationsUpdateListener listener) {
        // A null location is sent to cancel location-based pushes.
        sendPushLocation(null, listener);
    }

    private void sendPushLocation(@Nullable Location location, final KioskKitPushNotificationsUpdateListener listener) {
        _connectionHelper.updateNotificationsLocation(location, new OnNotificationUpdateListener() {
            @Override
            public void onNotificationUpdate(ConnectionError error) {
                if (listener == null) {
                    return;
                }
                if (ConnectionError.isSuccess(error)) {
                    listener.onPushNotificationsUpdateCompleted();
                } else {
                    listener.onPushNotificationsUpdateFailed(error);
                }
            }
        });
    }

    @Nullable
    private Location getLastKnownLocation() {
        LocationManager locationManager = (LocationManager) _context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            return null;
        }
        try {
            Location best = null;
            // Only enabled providers are asked, and the most recent fix wins: a GPS fix ten
            // minutes old loses to a network fix one minute old.
            for (String provider : locationManager.getProviders(true)) {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
            return best;
        } catch (SecurityException e) {
            // Without location permission no location is found, so the update sends null.
            return null;
        }
    }

    public void requestPushUnsubscribe(final KioskKitPushNotificationsUnsubscriptionListener listener) {
        _connectionHelper.unsubscribeToNotifications(new OnNotificationUnsubscribedListener() {
            @Override
            public void onNotificationUnsubscribed(ConnectionError error) {
                if (listener == null) {
                    return;
                }
                if (ConnectionError.isSuccess(error)) {
                    listener.onPushNotificationsUnsubscriptionCompleted();
                } else {
                    listener.onPushNotificationsUnsubscriptionFailed(error);
                }
            }
        });
    }

    //endregion

    //region debug

    /**
     * Empties every table of the local database.
     */
    public void clearDatabase() {
        _dataController.onUpgrade(_dataController.getWritableDatabase(), _dataController.getConnectionSource(), 0, 0);
    }

    //endregion
}

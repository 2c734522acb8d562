/*
 * Acts as the single entry point to the kiosk connection library. getInstance builds one instance
 * that keeps the application context, takes the user, application, device and session objects from
 * the shared ConnectionManager, creates one request manager per service area, and starts loading
 * the certificate on a background task. Most public service methods hand their arguments to a
 * request manager; the manager's Callback first passes the ConnectionError to handleError and then
 * relays the result to the caller's listener, in most cases only when that listener is non-null.
 * handleError drives a static server-availability flag that is broadcast locally whenever it
 * changes, and on a 503 it starts a loop of delayed probes to the core URL on the looper thread
 * that initHandler creates. Once initialisation succeeds, a demo checker may start a
 * self-rescheduling chain of DemoListener calls, and both the Volley queue's requests and the
 * probes can be reported to an optional OnRequestSentListener.
 */
package com.ralvavan.dp.connection;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Cache;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.ralvavan.dp.connection.analytics.AQAnalyticsBaseEvent;
import com.ralvavan.dp.connection.analytics.AQAnalyticsManager;
import com.ralvavan.dp.connection.annotation.model.AnnotationData;
import com.ralvavan.dp.connection.callback.Callback;
import com.ralvavan.dp.connection.education.model.EducationData;
import com.ralvavan.dp.connection.error.ConnectionErrorFactory;
import com.ralvavan.dp.connection.exception.CertificateNotFoundException;
import com.ralvavan.dp.connection.exception.ConnectionHelperNotInitializedException;
import com.ralvavan.dp.connection.listener.DemoListener;
import com.ralvavan.dp.connection.listener.NavigationMenuListener;
import com.ralvavan.dp.connection.listener.OnApplicationUserSubscriptionsFinishedListener;
import com.ralvavan.dp.connection.listener.OnConnectionEstablishedListener;
import com.ralvavan.dp.connection.listener.OnConnectionHelperInitializedListener;
import com.ralvavan.dp.connection.listener.OnIssuesInfoRetrievedListener;
import com.ralvavan.dp.connection.listener.OnRequestSentListener;
import com.ralvavan.dp.connection.listener.ResumeListener;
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
import com.ralvavan.dp.connection.listener.issue.AllIssuesPaginatedListener;
import com.ralvavan.dp.connection.listener.issue.AllIssuesWithSimpleQueryListener;
import com.ralvavan.dp.connection.listener.issue.AllTitlesIssuesPaginatedListener;
import com.ralvavan.dp.connection.listener.issue.DisplayInLibraryIssuesListener;
import com.ralvavan.dp.connection.listener.issue.IssueAndSourceListener;
import com.ralvavan.dp.connection.listener.issue.IssueSearchListener;
import com.ralvavan.dp.connection.listener.issue.OnIssueAddedListener;
import com.ralvavan.dp.connection.listener.issue.PurchasedIssuesListener;
import com.ralvavan.dp.connection.listener.issue.ResetPurchasesListener;
import com.ralvavan.dp.connection.listener.issue.SourceIssueListener;
import com.ralvavan.dp.connection.listener.issue.SourceListener;
import com.ralvavan.dp.connection.listener.notification.OnNotificationSubscribedListener;
import com.ralvavan.dp.connection.listener.notification.OnNotificationUnsubscribedListener;
import com.ralvavan.dp.connection.listener.notification.OnNotificationUpdateListener;
import com.ralvavan.dp.connection.listener.product.ProductsInfoListener;
import com.ralvavan.dp.connection.listener.sso.RequireSamlAuthenticationListener;
import com.ralvavan.dp.connection.listener.title.AllTitlesListener;
import com.ralvavan.dp.connection.listener.title.AllTitlesPaginatedListener;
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
import com.ralvavan.dp.connection.model.TitleQuery;
import com.ralvavan.dp.connection.model.certificate.ApplicationDetailsInfo;
import com.ralvavan.dp.connection.model.certificate.ApplicationLicenceInfo;
import com.ralvavan.dp.connection.model.certificate.AssetInfo;
import com.ralvavan.dp.connection.model.certificate.Certificate;
import com.ralvavan.dp.connection.model.certificate.CertificateInfo;
import com.ralvavan.dp.connection.model.product.ProductType;
import com.ralvavan.dp.connection.model.query.CategoryQuery;
import com.ralvavan.dp.connection.model.request.PurchasedIssueFilter;
import com.ralvavan.dp.connection.model.request.PurchasedIssueOrder;
import com.ralvavan.dp.connection.request.manager.CategoryRequestManager;
import com.ralvavan.dp.connection.request.manager.IssueRequestManager;
import com.ralvavan.dp.connection.request.manager.LibraryRequestManager;
import com.ralvavan.dp.connection.request.manager.PurchaseRequestManager;
import com.ralvavan.dp.connection.request.manager.RemoteUserDataRequestManager;
import com.ralvavan.dp.connection.request.manager.SearchRequestManager;
import com.ralvavan.dp.connection.request.manager.SsoRequestManager;
import com.ralvavan.dp.connection.request.manager.TitleRequestManager;
import com.ralvavan.dp.connection.utils.CertificateUtils;
import com.ralvavan.dp.connection.utils.ConnectionUtils;
import com.ralvavan.utils.BaseAsyncTask;
import com.ralvavan.utils.DeviceUtils;
import com.ralvavan.utils.SafeHandler;
import com.ralvavan.utils.crypto.MD5;
import com.ralvavan.utils.service.Kyashu;
import com.ralvavan.utils.service.error.ConnectionError;
import com.ralvavan.utils.service.image.ImageUrlBuilder;
import com.ralvavan.utils.web.AsyncHTTPRequest;
import com.ralvavan.utils.web.HTTPRequest;
import com.ralvavan.utils.zave.ZavePart;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Entry point of the connection library: initialisation and access to the remote services.
 */
@SuppressFBWarnings(value = {"MS_SHOULD_BE_FINAL", "DE_MIGHT_IGNORE", "BIT_SIGNED_CHECK"})
public final class ConnectionHelper {

    // Action of the local broadcast sent each time the server-availability flag changes value;
    // receivers read the new value from the boolean extra keyed by SERVER_AVAILABLE.
    public static final String ACTION_DPCONNECTION_SERVER_CONNECTIVITY = "error503Intent";
    // Key of the boolean extra in that broadcast: false after a 503 has been seen, true once a
    // later result or probe is anything other than a 503.
    public static final String SERVER_AVAILABLE = "serverAvailable";

    // Tag for the log lines written here, and also the tag handed to OnRequestSentListener with
    // each reported request or probe.
    private static final String LOG_TAG = "DPConnection";

    // Bounds in milliseconds of the random wait before each availability probe;
    // postPingServerRunnable draws a delay from 5000 up to 9999 ms so repeated probes are spread
    // out.
    private static final int LOWER_PING_DURATION = 5000;
    private static final int HIGHER_PING_DURATION = 10000;

    // Handler from SafeHandler that runs the demo checker chain and re-arms the probe after a 503;
    // the probes themselves run on sThreadHandler's own thread.
    private static final Handler sHandler = SafeHandler.getInstance().createHandler();
    // Handler bound to the looper thread that initHandler starts; it stays null until that thread
    // has run, and while it is null postPingServerRunnable schedules nothing, so no probing
    // happens.
    private static Handler sThreadHandler;

    // Public and mutable so logging can be switched on at run time; in this class it only guards
    // the verbose line in getSourceForIssue.
    public static boolean LOG_ENABLE = false;

    // Takes LOG_ENABLE's value once, when the class is initialised, because LOG_ENABLE is not a
    // constant; later writes to LOG_ENABLE do not change it.
    public static final boolean DEBUG_ENABLE = LOG_ENABLE;

    // Kinds reported by getSourceForIssue; DEFAULT is also what the listener receives when that
    // request fails or returns nothing.
    public static final String ISSUE_KIND_DEFAULT = "DEFAULT";
    public static final String ISSUE_KIND_MULTIPART = "MULTI_PART";

    /* singleton instance */
    private static ConnectionHelper sInstance;

    // Set by the first initHandler call so that later calls do not start a second looper thread or
    // replace sThreadHandler.
    private static boolean sThreadHandlerInitialized = false;

    // Wait in milliseconds before the next demo tick. It starts one above five minutes so that the
    // first tick steps it to exactly five minutes (see triggerDemoChecker); being static, it keeps
    // its place in the sequence across calls.
    private static long sDemoCheckerDisplayTime = 5 * 60 * 1000 + 1;

    // Last known server availability. It starts true, so the first broadcast only goes out after a
    // 503 flips it to false.
    private static boolean sIsServerAvailable = true;

    // These members are used to know if a size Type or a Density is already calculate and needn't to be calculate anymore
    private static Context _context;
    // Cached results of getDeviceDensity and getDeviceSizeType. Once set, they are returned for
    // every later call, whatever Context is passed.
    private static String _deviceDensity;
    private static String _deviceSizeType;
    // Path the constructor passes to initialize. It only takes effect when setCertificatePath is
    // called before the first getInstance; null leaves the choice of location to CertificateUtils.
    private static String sCertificatePath = null;

    /* callbacks */
    private OnConnectionHelperInitializedListener _onConnectionHelperInitializedListener;
    // Fallback listener for connect, used only when connect is called with a null listener.
    private OnConnectionEstablishedListener _connectionEstablishedListener;
    // Called on each tick of the demo checker chain; while it is null the ticks keep being
    // scheduled but notify no one.
    private DemoListener _demoListener;

    /* Error Factory Handler */
    private ConnectionErrorFactory _errorFactory;

    /* application's data */
    private Certificate _certificate;
    // Written in onPostExecute under the instance lock; checkIntegrity throws while it is false.
    private boolean _isInitialized;
    // Inner helper that loads the certificate into _certificate and reads licence and asset SKUs
    // from it.
    private DataHelper _sharedDataHelper;
    // Shared manager from which the user, application, device and session objects below are read
    // once in the constructor; every request manager is built on it.
    private ConnectionManager _connectionManager;
    private UserData _userData;
    private ApplicationData _applicationSettings;
    private DeviceInfo _deviceInfo;
    // Session holder behind hasSessionOpen, closeSession and connect.
    private SessionManager _sessionManager;
    // Used by connect to send an analytics event after each connection attempt.
    private AQAnalyticsManager _aqAnalyticsManager;

    /* Request Manager */
    private AccountRequestManager _accountRequestManager;
    private CategoryRequestManager _categoryRequestManager;
    private IssueRequestManager _issueRequestManager;
    private LibraryRequestManager _libraryRequestManager;
    private NotificationRequestManager _notificationRequestManager;
    private PurchaseRequestManager _purchaseRequestManager;
    private RemoteUserDataRequestManager _remoteUserDataRequestManager;
    private SearchRequestManager _searchRequestManager;
    private TitleRequestManager _titleRequestManager;
    private SsoRequestManager _ssoRequestManager;

    /* The listener sees the availability probes this helper sends itself and the requests its queue sends (onRequestSent). */
    private volatile OnRequestSentListener _onRequestSentListener;

    // Availability probe, run on sThreadHandler's looper thread. It sends a blocking GET to the
    // certificate's core URL, reports it to the request listener, and then either re-arms itself
    // or marks the server available. It reads _certificate, which exists only after initialisation
    // has loaded a certificate.
    private Runnable _pingServerRunnable = new Runnable() {
        @Override
        public void run() {
            HTTPRequest request = new HTTPRequest(_certificate.getCoreUrl(), AsyncHTTPRequest.HTTPRequestMethodType.GET, null);
            request.connect();
            // Reads the volatile field once, so a concurrent setOnRequestSentListener(null) cannot
            // clear it between the null check and the call.
            OnRequestSentListener requestSentListener = _onRequestSentListener;
            if (requestSentListener != null) {
                ConnectionResponse response = new ConnectionResponse();
                response.setURLRequest(request.getURL());
                // Success gives NoError and any failure gives
                // ConnectionCouldNotBeEstablishedError, but a 503 overrides both. The listener
                // therefore sees the same ServerError503 type that handleError reacts to; for
                // example, a 200 gives NoError and a refused connection gives
                // ConnectionCouldNotBeEstablishedError.
                ConnectionError.ConnectionErrorType errorType = request.isSuccess() ? ConnectionError.ConnectionErrorType.NoError
                        : ConnectionError.ConnectionErrorType.ConnectionCouldNotBeEstablishedError;
                if (request.getHttpResponseCode() == 503) {
                    errorType = ConnectionError.ConnectionErrorType.ServerError503;
                }
                response.setConnectionError(_errorFactory.getError(errorType, request.getHttpResponseCode()));
                // Probes pass a null parameters map, unlike the queue requests reported by
                // onRequestSent.
                requestSentListener.onRequestSent(request, response, null, LOG_TAG, request.getURL());
            }

            // A 503 keeps the server marked unavailable and re-arms the probe through sHandler,
            // which queues a new probe on the looper thread after another random 5 to 10 s. Any
            // other outcome, including a connection that could not be made, marks the server
            // available and ends the loop.
            if (request.getHttpResponseCode() == 503) {
                sHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        postPingServerRunnable();
                    }
                });
            }
            else {
                notifyServerAvailable(true);
            }
        }
    };

    /*
     * CONSTRUCTOR
     */
    @SuppressFBWarnings(value = "ST_WRITE_TO_STATIC_FROM_INSTANCE_METHOD")
    private ConnectionHelper(Context context) {
        // Stored in a static field so the static broadcast method can reach LocalBroadcastManager;
        // getInstance always passes the application context here.
        _context = context;
        _isInitialized = false;
        _onConnectionHelperInitializedListener = null;
        _connectionEstablishedListener = null;

        // The ConnectionManager and the objects taken from it must exist before the request
        // managers, all of which are built on _connectionManager.
        _errorFactory = ConnectionErrorFactory.getInstance(_context);
        _sharedDataHelper = new DataHelper();
        _connectionManager = ConnectionManager.getInstance(_context);
        _userData = _connectionManager.getUserData();
        _applicationSettings = _connectionManager.getApplicationData();
        _deviceInfo = _connectionManager.getDeviceInfo();
        _sessionManager = _connectionManager.getSessionManager();

        /* manager */
        _aqAnalyticsManager = new AQAnalyticsManager(_connectionManager);
        _accountRequestManager = new AccountRequestManager(_connectionManager);
        _categoryRequestManager = new CategoryRequestManager(_connectionManager);
        _issueRequestManager = new IssueRequestManager(_connectionManager, _context);
        _libraryRequestManager = new LibraryRequestManager(_connectionManager);
        _notificationRequestManager = new NotificationRequestManager(_connectionManager);
        _purchaseRequestManager = new PurchaseRequestManager(_connectionManager);
        _remoteUserDataRequestManager = new RemoteUserDataRequestManager(_connectionManager);
        _searchRequestManager = new SearchRequestManager(_connectionManager);
        _titleRequestManager = new TitleRequestManager(_connectionManager);
        _ssoRequestManager = new SsoRequestManager(_connectionManager);

        // Starts loading the certificate at once, using whatever sCertificatePath holds at this
        // moment. With a null listener, completion is reported to
        // _onConnectionHelperInitializedListener if one has been set by then, or later through its
        // setter.
        initialize(sCertificatePath, null);
    }

    /**
     * Call this method to get single instance of DPConnection.
     *
     * @param context : Application / Activity Context.
     * @return ConnectionHelper
     */
    public synchronized static ConnectionHelper getInstance(Context context) {
        // Synchronized so that two threads calling at the same time still build only one instance.
        // Only the first call's context is used, and only its application context is kept, so no
        // Activity is retained by the singleton.
        if (sInstance == null) {
            sInstance = new ConnectionHelper(context.getApplicationContext());
        }
        return sInstance;
    }

    // Starts a thread that prepares a Looper and creates sThreadHandler on it. The handler is
    // assigned inside that thread, so it can still be null right after this returns, and a probe
    // requested in that window is not scheduled.
    public static void initHandler() {
        sHandler.getLooper();
        if (!sThreadHandlerInitialized) {
            sThreadHandlerInitialized = true;

            // The thread stays in Looper.loop until its looper quits, which nothing in this class
            // requests, so it serves probes for the life of the process.
            Thread handlerThread = new Thread(new Runnable() {
                public void run() {
                    Looper.prepare();
                    sThreadHandler = new Handler();
                    Looper.loop();
                }
            });

            handlerThread.start();
        }
    }

    // Read only by the constructor's initialize call, so it must be set before the first
    // getInstance. A later explicit initialize call takes its path as an argument instead.
    public static void setCertificatePath(String certificatePath) {
        ConnectionHelper.sCertificatePath = certificatePath;
    }

    /**
     * This method indicates if the server is available
     */
    public static boolean isServerAvailable() {
        // Reflects the last outcome that handleError or a probe recorded; it reads true until a
        // 503 is seen.
        return sIsServerAvailable;
    }

    /**
     * @param isAvailable : Method to notify when server is @isAvailable or not.
     */
    private static void notifyServerAvailable(boolean isAvailable) {
        // Only a change of value is stored and broadcast. Many 503s in a row send one broadcast
        // with false, and the first non-503 result afterwards sends one broadcast with true.
        if (sIsServerAvailable != isAvailable) {
            sIsServerAvailable = isAvailable;

            Bundle bundle = new Bundle();
            bundle.putBoolean(SERVER_AVAILABLE, isAvailable);
            sendConnectivityBroadcast(bundle);
        }
    }

    // Uses the static _context, so a ConnectionHelper must have been constructed first.
    // LocalBroadcastManager keeps the intent inside the app process.
    private static void sendConnectivityBroadcast(Bundle allExtras) {
        final Intent intent = new Intent(ACTION_DPCONNECTION_SERVER_CONNECTIVITY);
        intent.putExtras(allExtras);
        LocalBroadcastManager.getInstance(_context).sendBroadcast(intent);
    }

    // Buckets DeviceUtils.getDensity: below 141 gives "ldpi", 141 to 180 "mdpi", 181 to 270
    // "hdpi", and 271 or more "xhdpi". For example, 160 gives "mdpi" and 320 gives "xhdpi". The
    // first result is cached in _deviceDensity and returned from then on.
    public static String getDeviceDensity(Context context) {
        if (TextUtils.isEmpty(_deviceDensity)) {
            // Default written before the lookup; the chain below always replaces it, so it only
            // ever shows through the cache check.
            _deviceDensity = "hdpi";

            final int density = DeviceUtils.getDensity(context);

            if (density < 141) {
                _deviceDensity = "ldpi";
            } else if (density < 181) {
                _deviceDensity = "mdpi";
            } else if (density < 271) {

                _deviceDensity = "hdpi";
            } else {
                _deviceDensity = "xhdpi";
            }
        }

        return _deviceDensity;
    }

    // Divides the screen's pixel diagonal by the density value and buckets the quotient: under 3
    // is "small", under 5 "normal", under 7 "large", under 11 "xlarge", and 11 or more "2xlarge".
    // For example, 1080 x 1920 at density 480 gives a diagonal of about 2202.9 and a quotient of
    // about 4.59, so "normal". The result is cached after the first call.
    public static String getDeviceSizeType(Context context) {
        if (TextUtils.isEmpty(_deviceSizeType)) {
            _deviceSizeType = "normal";

            // We try to calculate the screen size
            final Point tabScreenSize = DeviceUtils.getDisplaySize(context);

            final double density = DeviceUtils.getDensity(context);

            final double diagonal = Math.sqrt((tabScreenSize.x * tabScreenSize.x) + (tabScreenSize.y * tabScreenSize.y));
            // A density of 0 makes the quotient infinite, which gives "2xlarge". If the diagonal
            // is also 0 the quotient is NaN, no comparison holds, and the "normal" default stays.
            final double dInches = diagonal / density;

            if (dInches < 3) {
                _deviceSizeType = "small";
            } else if (dInches >= 3 && dInches < 5) {
                _deviceSizeType = "normal";
            } else if (dInches >= 5 && dInches < 7) {
                _deviceSizeType = "large";
            } else if (dInches >= 7 && dInches < 11) {
                _deviceSizeType = "xlarge";
            } else if (dInches >= 11) {
                _deviceSizeType = "2xlarge";
            }
        }

        return _deviceSizeType;
    }

    // Loads the certificate from the default location chosen by CertificateUtils (null path) and
    // reports to the given listener.
    private void initialize(OnConnectionHelperInitializedListener listener) {
        initialize(null, listener);
    }

    // The delay is 5000 plus a random share of the 5000 ms spread, truncated to int; a random
    // value of 0.5 gives 7500 ms, and the largest possible delay is 9999 ms.
    public void postPingServerRunnable() {
        int duration = (int) (LOWER_PING_DURATION + Math.random() * (HIGHER_PING_DURATION - LOWER_PING_DURATION));
        if (sThreadHandler != null) {
            // Removing any pending probe first keeps at most one scheduled, so a burst of 503
            // answers, each calling handleError, does not stack several probes.
            sThreadHandler.removeCallbacks(_pingServerRunnable);
            sThreadHandler.postDelayed(_pingServerRunnable, duration);
        }
    }

    /**
     * Call this method to initialize your ConnectionHelper class.
     * Method is async and redirect to onConnectionHelperInitialized of interface onConnectionHelperInitializedListener.
     * <p/>
     * Important : One ConnectionHelper is needed per application and used to be locally common. (Can also be associate to an Application class)
     */
    public void initialize(String certificatePath, final OnConnectionHelperInitializedListener onConnectionHelperInitializedListener) {
        // Loads the certificate through DataHelper off the main thread. onPostExecute then records
        // whether a Certificate was built, starts the demo checker on success, and reports to the
        // listener passed here, or to the stored one if none was passed. Success only means a
        // Certificate object now exists; each successful run calls startDemoChecker again.
        new BaseAsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                if (certificatePath != null) {
                    _sharedDataHelper.initWithPath(_context, certificatePath);
                } else {
                    _sharedDataHelper.init(_context);
                }
                return _sharedDataHelper.isready();
            }

            @Override
            protected void onPostExecute(Boolean success) {
                super.onPostExecute(success);
                // Uses the same lock as setOnConnectionHelperInitializedListener, so a successful
                // result is not missed: the stored listener is called either here or by the
                // setter, which then sees _isInitialized already true.
                synchronized (ConnectionHelper.this) {
                    _isInitialized = success;
                    if (_isInitialized) {
                        startDemoChecker();
                    }

                    // The argument takes precedence; the stored listener is not called when a
                    // listener is passed in.
                    if (onConnectionHelperInitializedListener != null) {
                        onConnectionHelperInitializedListener.onConnectionHelperInitialized(_isInitialized);
                    } else if (_onConnectionHelperInitializedListener != null) {
                        _onConnectionHelperInitializedListener.onConnectionHelperInitialized(_isInitialized);
                    }
                }
            }
        }.submit();
    }

    /**
     * This method tell you if the ConnectionHelper is initialized or not.
     */
    public boolean isInitialized() {
        // Reads the value written by onPostExecute without taking the lock.
        return _isInitialized;
    }

    /**
     * Use this setter if you need to create ConnectionHelper instance in your initialization
     * workflow and if you need to be advertise when asynchronous process 'initialize' is done.
     */
    public synchronized void setOnConnectionHelperInitializedListener(OnConnectionHelperInitializedListener onConnectionHelperInitializedListener) {
        // Calls the new listener at once with true when initialisation has already succeeded. A
        // listener set after a failed run is not called until a later initialize with no listener
        // of its own completes.
        _onConnectionHelperInitializedListener = onConnectionHelperInitializedListener;
        // if library is already initialized
        if (_isInitialized && _onConnectionHelperInitializedListener != null) {
            _onConnectionHelperInitializedListener.onConnectionHelperInitialized(true);
        }
    }

    public OnConnectionHelperInitializedListener getConnectionHelperInitializedListener() {
        return _onConnectionHelperInitializedListener;
    }

    // Starts the demo chain only when ConnectionGlobals.APPLICATION_LICENCE_TYPE is non-empty and
    // none of the certificate's licence SKUs equals one of its entries. With listed types {A} and
    // certificate SKUs {B, A}, A matches and no chain starts; an empty certificate list always
    // starts it, and an empty global list never does.
    private void startDemoChecker() {
        if (!ConnectionGlobals.APPLICATION_LICENCE_TYPE.isEmpty()) {
            List<String> applicationLicences = _sharedDataHelper.getApplicationLicences();

            boolean freeVersion = false;
            // The loops keep going after a match; the outcome depends only on whether at least one
            // pair of strings is equal.
            for (String applicationLicence : applicationLicences) {
                for (String freeLicence : ConnectionGlobals.APPLICATION_LICENCE_TYPE) {
                    if (applicationLicence.equals(freeLicence)) {
                        freeVersion = true;
                    }
                }
            }

            if (!freeVersion) {
                triggerDemoChecker(true);
            }
        }
    }

    // Schedules one demo tick, at once when now is true and otherwise after
    // sDemoCheckerDisplayTime. Each tick steps the delay down, calls the listener and schedules
    // the next tick, and nothing in this class removes them. Starting from 300001 ms: tick 1 at 0
    // ms sets 300000, tick 2 five minutes later sets 120000, tick 3 two minutes after that sets
    // 60000, and from then on a tick comes every minute.
    private void triggerDemoChecker(boolean now) {
        long delay;
        if (now) {
            delay = 0;
        } else {
            delay = sDemoCheckerDisplayTime;
        }

        sHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // 60000 matches no branch, so that is where the sequence stops shrinking.
                if (sDemoCheckerDisplayTime > 5 * 60 * 1000) {
                    sDemoCheckerDisplayTime = 5 * 60 * 1000;
                } else if (sDemoCheckerDisplayTime == 5 * 60 * 1000) {
                    sDemoCheckerDisplayTime = 2 * 60 * 1000;
                } else if (sDemoCheckerDisplayTime == 2 * 60 * 1000) {
                    sDemoCheckerDisplayTime = 60 * 1000;
                }

                // The listener is read at tick time, so one set after the chain has started still
                // receives the later ticks.
                if (_demoListener != null) {
                    _demoListener.onDemoEnabled();
                }
                triggerDemoChecker(false);
            }
        }, delay);
    }

    // May be set to null; the chain keeps running and simply notifies nobody.
    public final void setDemoListener(DemoListener demoListener) {
        _demoListener = demoListener;
    }

    /**
     * @param listener : Register a callback implementing OnConnectionEstablishedListener interface to be advertised of connection's event.
     */
    public void setOnConnectionEstablishedListener(OnConnectionEstablishedListener listener) {
        // Stored only as the fallback for connect calls whose own listener is null.
        _connectionEstablishedListener = listener;
    }

    public UserData getUserData() {
        return _userData;
    }

    public EducationData getEducationData() {
        return _applicationSettings.getEducationData();
    }

    public AnnotationData getAnnotationData() {
        return _applicationSettings.getAnnotationData();
    }

    @NonNull
    public SocialSharingData getSocialSharingData() {
        return _applicationSettings.getSocialSharingData();
    }

    @Nullable
    public IdentityProviderData getIdentityProviderData() {
        return _applicationSettings.getIdentityProviderData();
    }

    @Nullable
    public SessionData getSessionData() {
        return _applicationSettings.getSessionData();
    }


    @NonNull
    public ApplicationData getApplicationData() {
        return _applicationSettings;
    }

    public ApplicationData.LibraryMode getLibraryMode() {
        return _applicationSettings.getLibraryMode();
    }

    public boolean isBannerEnabledInDetailView() {
        return _applicationSettings.isBannerEnabledInDetailView();
    }

    public ApplicationData.IndexationMode getIndexationMode() {
        return _applicationSettings.getIndexationMode();
    }

    // Throws ConnectionHelperNotInitializedException until initialisation has succeeded, because
    // _certificate may not be loaded yet.
    public final Certificate.PortalType getPortalType() {
        checkIntegrity();
        return _certificate.getPortal();
    }

    // True when any asset SKU of the certificate's first application detail contains the fixed
    // no-branding marker text; guarded by checkIntegrity like getPortalType.
    public boolean noBrandingPoweredBy() {
        checkIntegrity();
        return _sharedDataHelper.noBrandingPoweredBy();
    }

    /**
     * This method check integrity of ConnectionHelper.
     * If ConnectionHelper is not initialized well, then method throws ConnectionHelperNotInitializedException.
     */
    private void checkIntegrity() throws ConnectionHelperNotInitializedException {
        // Only getPortalType and noBrandingPoweredBy call this guard; the service methods send
        // their requests whatever the state.
        if (!_isInitialized) {
            throw new ConnectionHelperNotInitializedException("ConnectionHelper is not initialized.");
        }
    }

    public boolean isTester() {
        return _deviceInfo.isTester();
    }

    public ConnectionErrorFactory getErrorFactory() {
        return _errorFactory;
    }

    /* Managers */

    /**
     * @return : server offset time as long.
     */
    public long getServerTimeOffset() {
        return _connectionManager.getServerTimeOffset();
    }

    /**
     * @return : server timestamp as long.
     */
    @SuppressFBWarnings(value = "NM_CONFUSING")
    public long getServerTimeStamp() {
        return _connectionManager.getServerTimestamp();
    }

    public long getRelativeUTC() {
        return _connectionManager.getRelativeUTC();
    }

    /**
     * @return : boolean. If session defined in ConnectionHelper is already open or not.
     */
    public boolean hasSessionOpen() {
        // Together with _userData.isLinked, this is a precondition of notifyApplicationResumed's
        // server check.
        return _sessionManager.hasSessionOpen();
    }

    /**
     * Invalidate current session.
     */
    public void closeSession() {
        _sessionManager.invalidateSession();
    }

    // Does nothing unless a session is open and the account is linked; otherwise the resume
    // listener is never called. When both hold, the server check in checkUserRemoteLogout decides
    // whether the listener hears anything.
    public void notifyApplicationResumed(@NonNull final ResumeListener listener) {
        if (hasSessionOpen() && _userData.isLinked()) {
            checkUserRemoteLogout(listener);
        }
    }

    public void notifyApplicationPaused() {
        //do nothing.
    }

    // May be called from any thread: the field is volatile, and both readers copy it into a local
    // before use. Setting null stops reporting, but reads already in progress keep the listener
    // they copied.
    public void setOnRequestSentListener(OnRequestSentListener onRequestSentListener) {
        _onRequestSentListener = onRequestSentListener;
    }

    /**
     * The helper's requests to the kiosk's server go out through the Volley queue of its ConnectionManager;
     * the queue's network dispatchers hand each one answered here, for the request listener: read as the
     * HTTPRequest it was (address, method, data sent, date of the answer), with its answer (data or error)
     * and the parameters it carried.
     */
    public static void onRequestSent(Request<?> request, @Nullable Cache.Entry answer, @Nullable VolleyError error) {
        // Copies sInstance and its listener once. Before getInstance has run, or with no listener
        // set, it returns without reading the request at all.
        ConnectionHelper helper = sInstance;
        OnRequestSentListener requestSentListener = helper != null ? helper._onRequestSentListener : null;
        if (requestSentListener == null) {
            return;
        }
        try {
            // Parameters are taken from the POST body, read as UTF-8, or for any other method from
            // the URL's encoded query string.
            boolean post = request.getMethod() == Request.Method.POST;
            String query = post ? new String(request.getBody(), "UTF-8") : Uri.parse(request.getUrl()).getEncodedQuery();
            // Prefixing "?" lets Uri parse the string as a query, and a null query becomes a bare
            // "?" that yields an empty map. For example, "a=1&b=x%20y" gives a="1" and b="x y"; a
            // repeated name keeps its first value.
            Uri sent = Uri.parse("?" + (query != null ? query : ""));
            Map<String, Object> parameters = new HashMap<String, Object>();
            for (String name : sent.getQueryParameterNames()) {
                parameters.put(name, sent.getQueryParameter(name));
            }
            ConnectionResponse response = new ConnectionResponse();
            response.setURLRequest(request.getUrl());
            // A Volley error is mapped through the error factory's VolleyError overload; no error
            // at all maps to NoError.
            response.setConnectionError(error != null ? helper._errorFactory.getError(error)
                    : helper._errorFactory.getError(ConnectionError.ConnectionErrorType.NoError));
            Map<String, String> headers = new HashMap<String, String>();
            // With a cached answer, its body is parsed as JSON into the response's data map and
            // its headers are kept. With only an error, the headers come from the error's network
            // response if it has one; otherwise the map stays empty.
            if (answer != null) {
                response.setDecryptedDataMap(ConnectionUtils.dictionaryWithJSONString(new String(answer.data, "UTF-8")));
                headers = answer.responseHeaders;
            } else if (error != null && error.networkResponse != null) {
                headers = error.networkResponse.headers;
            }
            // The request data is the body for POST and empty for other methods, whose parameters
            // are already in the URL; the same URL is passed twice, as the request address and as
            // the final argument.
            requestSentListener.onRequestSent(new SentRequest(request.getUrl(), post, post ? query : "", headers), response, parameters,
                    LOG_TAG, request.getUrl());
        } catch (Exception e) {
            // Any exception while reading the request, such as an address that java.net.URL
            // rejects or unreadable bytes, is logged, and the listener is not called for that
            // request.
            Log.e(LOG_TAG, "The request listener could not read the request " + request.getUrl(), e);
        }
    }

    /**
     * A request the queue sent, as an HTTPRequest: its address, method and data, and the headers of its
     * answer through a connection that is over.
     */
    private static class SentRequest extends HTTPRequest {

        /**
         * Body as sent by the queue; getRequestData returns it instead of anything HTTPRequest
         * would hold.
         */
        private final String _sentData;

        /**
         * Builds the HTTPRequest with the same URL and method, then replaces its _connection with
         * a stub HttpURLConnection. Header lookups are answered from the answer's header map,
         * while connect and disconnect do nothing, so reading this object sends no network
         * traffic. Throws MalformedURLException when java.net.URL rejects the address.
         */
        SentRequest(String url, boolean post, String sentData, final Map<String, String> answerHeaders) throws MalformedURLException {
            super(url, post ? AsyncHTTPRequest.HTTPRequestMethodType.POST : AsyncHTTPRequest.HTTPRequestMethodType.GET, null);
            _sentData = sentData;
            _connection = new HttpURLConnection(new URL(url)) {
                @Override
                public String getHeaderField(String name) {
                    // Looks the name up exactly in the map, so a header is only found under the
                    // same spelling and case as its key; a missing name returns null.
                    return answerHeaders.get(name);
                }

                @Override
                public void connect() {
                }

                @Override
                public void disconnect() {
                }

                @Override
                public boolean usingProxy() {
                    return false;
                }
            };
        }

        @Override
        public String getRequestData() {
            return _sentData;
        }
    }

    /**
     * Check on server if user has been remotely disconnected and notify listener if necessary.
     *
     * @param listener : call listener accordingly.
     */
    private void checkUserRemoteLogout(@NonNull final ResumeListener listener) {
        // Requests application metadata; every result goes through handleError first. The listener
        // hears of a remote logout only when the error type is NoServerConnectionError, and every
        // other outcome, success included, stays silent.
        _sessionManager.getSessionRequestManager().requestApplicationMetadata(new Callback<Void>() {
            @Override
            public void callback(@Nullable Void result, int fcode, @NonNull ConnectionError error) {
                handleError(error);
                if (error.getType() == ConnectionError.ConnectionErrorType.NoServerConnectionError) {
                    listener.onAccountRemotelyDisconnected();
                }
            }
        });
    }

    // Reacts to every request result: ServerError503 marks the server unavailable, broadcasts the
    // change once and schedules a probe, while any other type, success or a different failure,
    // marks it available. Each further 503 reschedules the pending probe rather than adding one.
    public void handleError(@NonNull final ConnectionError error) {
        if (error.getType() == ConnectionError.ConnectionErrorType.ServerError503) {
            notifyServerAvailable(false);
            postPingServerRunnable();
        }
        else {
            notifyServerAvailable(true);
        }
    }

    /* Account Request */

    /**
     * Call this service to create a user account on ConnectionHelper dedicated 'remote server'.
     */
    public void createAccountWithUser(String userName, String password, boolean forceReconnection, final OnAccountCreationListener accountCreationListener) {
        // The account overloads fill in AvePublishingType and then null metadata, and all end in
        // the six-argument version.
        createAccountWithUser(userName, password, Account.ConnectionType.AvePublishingType, forceReconnection, accountCreationListener);
    }

    /**
     * Call this service to create a user account on ConnectionHelper dedicated 'remote server'.
     */
    public void createAccountWithUser(String userName, String password, Account.ConnectionType connectionType, boolean forceReconnection, final OnAccountCreationListener accountCreationListener) {
        createAccountWithUser(userName, password, connectionType, null, forceReconnection, accountCreationListener);
    }

    /**
     * Call this service to create a user account on ConnectionHelper dedicated 'remote server'.
     */
    public void createAccountWithUser(String userName, String password, Account.ConnectionType connectionType, Map<String, Object> userMetadatas, boolean forceReconnection, final OnAccountCreationListener accountCreationListener) {
        // As in the other service callbacks, handleError runs before the listener, so the
        // availability flag and its broadcast are already up to date when the listener runs.
        _accountRequestManager.createAccountWithUser(userName, password, connectionType, userMetadatas, forceReconnection, new Callback<Void>() {
            @Override
            public void callback(@Nullable Void result, int fcode, @NonNull ConnectionError error) {
                handleError(error);
                if (accountCreationListener != null) {
                    accountCreationListener.onAccountCreationFinished(error);
                }
            }
        });
    }

    /**
     * Call this service to check if an account with login 'userName' exists on server.
     */
    public void lookupUser(String userName, final LookUpAccountListener lookUpAccountListener) {
        // Checks the name against the default AvePublishingType connection type.
        lookupUser(userName, Account.ConnectionType.AvePublishingType, lookUpAccountListener);
    }

    /**
     * Call this service to check if an account with login 'userName' exists on server.
     */
    public void lookupUser(String userName, Account.ConnectionType connectionType, final LookUpAccountListener lookUpAccountListener) {
        _accountRequestManager.lookupUser(userName, connectionType, new Callback<Void>() {
            @Override
            public void callback(@Nullable Void result, int fcode, @NonNull ConnectionError error) {
                handleError(error);
                if (lookUpAccountListener != null) {
                    lookUpAccountListener.onLookUpAccountFinished(error);
                }
            }
        });
    }

    /**
     * Call this method to connect current user (through device's ID) to your linked account.
     */
    public void linkDeviceWithUser(@NonNull String userName, @Nullable String password, @Nullable final OnAccountLinkedListener onAccountLinkedListener) {
        linkDeviceWithUser(userName, password, Account.ConnectionType.AvePublishingType, onAccountLinkedListener);
    }

    /**
     * Call this method to connect current user (through device's ID) to your linked account.
     */
    public void linkDeviceWithUser(@NonNull String userName, @Nullable String password, @NonNull Account.ConnectionType connexionType, @Nullable final OnAccountLinkedListener onAccountLinkedListener) {
        // The connection type given here is passed on unchanged; the shorter overload uses
        // AvePublishingType.
        _accountRequestManager.linkDeviceWithUser(userName, password, connexionType, new Callback<Void>() {
            @Override
            public void callback(@Nullable Void result, int fcode, @NonNull ConnectionError error) {
                handleError(error);
                if (onAccountLinkedListener != null) {
                    onAccountLinkedListener.onAccountLinked(error);
                }
            }
        });
    }

    /**
     * Call this method to connect current user (through device's ID) to your linked account.<br>
     * Used when user is signed in with a SAML connection type.
     */
    @SuppressFBWarnings("DM_EXIT")
    public void linkDeviceWithUserForSamlConnection(@NonNull String userName, @Nullable final OnAccountLinkedListener onAccountLinkedListener) {
        // No password is sent; the SAML sign-in has to be done already, for example through
        // requireSamlAuthentication.
        _accountRequestManager.linkDeviceWithUserForSamlConnection(userName, new Callback<Void>() {
            @Override
            public void callback(@Nullable Void result, int fcode, @NonNull ConnectionError error) {
                handleError(error);
                if (onAccountLinkedListener != null) {
                    onAccountLinkedListener.onAccountLinked(error);
                }
            }
        });
    }

    /**
     * Call this method to remove connection between local device and server account if existing.
     */
    public void unlinkDeviceWithUser(@NonNull String userName, @Nullable String password, @Nullable final OnAccountUnlinkedListener onAccountUnlinkedListener) {
        unlinkDeviceWithUser(userName, password, Account.ConnectionType.AvePublishingType, onAccountUnlinkedListener);
    }

    /**
     * Call this method to remove connection between local device and server account if existing.
     */
    public void unlinkDeviceWithUser(@NonNull String userName, @Nullable String password, @Nullable Account.ConnectionType connexionType, @Nullable final OnAccountUnlinkedListener onAccountUnlinkedListener) {
        // Unlike linkDeviceWithUser, the connection type may be null here and is passed through as
        // is.
        _accountRequestManager.unlinkDeviceWithUser(userName, password, connexionType, new Callback<Void>() {
            @Override
            public void callback(@Nullable Void result, int fcode, @NonNull ConnectionError error) {
                handleError(error);
                if (onAccountUnlinkedListener != null) {
                    onAccountUnlinkedListener.onAccountUnlinked(error);
                }
            }
        });
    }

    // After the request ends, successful or not, the listener receives the metadata read from
    // _userData at that moment; this reads _userData.getAccount() without a null check.
    public void getAccountMetadatas(@Nullable final AccountMetadatasListener accountMetadatasListener) {
        _accountRequestManager.requestAccountMetadata(new Callback<Void>() {
            @Override
            public void callback(@Nullable Void result, int fcode, @NonNull ConnectionError error) {
                handleError(error);
                if (accountMetadatasListener != null) {
                    accountMetadatasListener.onAccountMetadatasRetrieved(error, _userData.getAccount().getMetadata());
                }
            }
        });
    }

    // The listener only receives ConnectionError.isSuccess, so the error type and message are not
    // passed on.
    public void updateUserRights(@Nullable final UpdateUserRightsListener updateUserRightsListener) {
        _accountRequestManager.updateRights(new Callback<Void>() {
            @Override
            public void callback(@Nullable Void result, int fcode, @NonNull ConnectionError error) {
                handleError(error);
                if (updateUserRightsListener != null) {
                    updateUserRightsListener.onUserRightsUpdated(ConnectionError.isSuccess(error));
                }
            }
        });
    }

    // Unlike the other callbacks, this one does not pass the error to handleError, so a 503 here
    // neither changes server availability nor starts probing.
    public void resetUserPassword(@NonNull String email, final OnResetPasswordListener onResetPasswordListener) {
        _accountRequestManager.resetUserPassword(email, new Callback<Void>() {
            @Override
            public void callback(@Nullable Void result, int fcode, @NonNull ConnectionError error) {
                if (onResetPasswordListener != null) {
                    onResetPasswordListener.onResetPassword(error);
                }
            }
        });
    }

    /* Category Request */

    public void getAllCategories(@Nullable final AllCategoriesListener allCategoriesListener) {
        // The list, pid and error reach the listener unchanged.
        _categoryRequestManager.getAllCategories(2, null, new Callback<List<CategoryInfo>>() {
            @Override
            public void callback(@Nullable List<CategoryInfo> categoryInfoList, int pid, @NonNull ConnectionError error) {
                handleError(error);
                if (allCategoriesListener != null) {
                    allCategoriesListener.onAllCategoriesFinished(categoryInfoList, pid, error);
                }
            }
        });
    }

    // The listener receives the category and the error, but not the pid.
    public void getCategoryById(@NonNull final String categoryID, @Nullable final CategoryByIdListener categoryByIdListener) {
        _categoryRequestManager.getCategoryById(2, null, categoryID, new Callback<CategoryInfo>() {
            @Override
            public void callback(@Nullable CategoryInfo categoryInfo, int pid, @NonNull ConnectionError error) {
                handleError(error);
                if (categoryByIdListener != null) {
                    categoryByIdListener.onCategoryByIdFinished(categoryInfo, error);
                }
            }
        });
    }

    /**
     * Call this method to get a list of categories.
     */
    public void getCategoriesByIds(@NonNull final List<String> categoriesID, @Nullable final CategoriesByIdsListener categoriesByIdsListener) {
        // The list, pid and error are relayed as received.
        _categoryRequestManager.getCategoriesByIds(2, null, categoriesID, new Callback<List<CategoryInfo>>() {
            @Override
            public void callback(@Nullable List<CategoryInfo> categories, int pid, @NonNull ConnectionError error) {
                handleError(error);
                if (categoriesByIdsListener != null) {
                    categoriesByIdsListener.onCategoriesByIdsFinished(categories, pid, error);
                }
            }
        });
    }

    /**
     * Call this method to get the items (issues, titles or subcategories) of a category.
     */
    public void getItemsForCategoryWithId(@NonNull final String categoryID, @Nullable Map<String, Object> metadataToRetrieve, final int offset, final int limit, final boolean fetchCategories, @NonNull final ConnectionGlobals.IssueAvailability availabilityMode, final ConnectionGlobals.CategoryItemsType categoryItemsType, @Nullable final ItemsForCategoryListener itemsForCategoryListener) {

        // Packs the loose arguments into a CategoryQuery and hands it to the query-based overload,
        // so both paths share the same result handling.
        CategoryQuery categoryQuery = new CategoryQuery.Builder(categoryID, categoryItemsType)
                .setLimit(limit)
                .setOffset(offset)
                .setIssueFieldsMap(metadataToRetrieve)
                .setFetchCategories(fetchCategories)
                .setIssueAvailability(availabilityMode)
                .build();

        getItemsForCategoryWithId(categoryQuery, itemsForCategoryListener);
    }

    /**
     * Call this method to get the items (issues, titles or subcategories) of a category.
     */
    public void getItemsForCategoryWithId(@NonNull final CategoryQuery categoryQuery, @Nullable final ItemsForCategoryListener itemsForCategoryListener) {

        // Read before the request so the callback filters by the type the query was built with.
        final ConnectionGlobals.CategoryItemsType categoryItemsType = categoryQuery.getCategoryItemsType();

        _categoryRequestManager.getCategoryItems(2, null, categoryQuery, new Callback<List<CategoryRequestManager.CategoryItemsResult>>() {
            @Override
            public void callback(@Nullable List<CategoryRequestManager.CategoryItemsResult> result, int pid, @NonNull ConnectionError error) {
                handleError(error);
                if (itemsForCategoryListener != null) {
                    // On failure only onError is called, and the result list is not read.
                    if (!ConnectionError.isSuccess(error)) {
                        itemsForCategoryListener.onError(pid, error);
                        return;
                    }

                    // On success the first element is used, so the manager must return at least
                    // one element whenever there is no error.
                    CategoryRequestManager.CategoryItemsResult categoryItems = result.get(0);

                    // ALL accepts every kind; each other type accepts only its own kind of item.
                    boolean acceptIssues = categoryItemsType == ConnectionGlobals.CategoryItemsType.ALL || categoryItemsType == ConnectionGlobals.CategoryItemsType.ISSUE;
                    boolean acceptTitles = categoryItemsType == ConnectionGlobals.CategoryItemsType.ALL || categoryItemsType == ConnectionGlobals.CategoryItemsType.TITLE;
                    boolean acceptSubCategories = categoryItemsType == ConnectionGlobals.CategoryItemsType.ALL || categoryItemsType == ConnectionGlobals.CategoryItemsType.SUBCATEGORY;

                    // Exactly one listener method is called, checked in the order issues, titles,
                    // subcategories. With ALL and both issues and titles present, only
                    // onIssuesForCategoryFinished fires; with TITLE, a non-empty issue list is
                    // skipped and titles are checked. If no accepted kind has items, onNoItems is
                    // called.
                    if (!categoryItems.getIssues().isEmpty() && acceptIssues) {
                        itemsForCategoryListener.onIssuesForCategoryFinished(categoryItems.getIssues(), categoryItems.getCategories(), pid, error);
                    } else if (!categoryItems.getTitles().isEmpty() && acceptTitles) {
                        itemsForCategoryListener.onTitlesForCategoryFinished(categoryItems.getTitles(), categoryItems.getCategories(), pid, error);
                    } else if (!categoryItems.getCategories().isEmpty() && acceptSubCategories) {
                        itemsForCategoryListener.onSubcategoriesForCategoryFinished(categoryItems.getCategories(), pid, error);
                    } else {
                        itemsForCategoryListener.onNoItems(pid, error);
                    }
                }
            }
        });
    }

    // The menu list, pid and error reach the listener unchanged.
    public void getNavigationMenu(@Nullable final NavigationMenuListener navigationMenuListener) {
        _categoryRequestManager.getNavigationMenu(2, null, new Callback<List<CategoryInfo>>() {
            @Override
            public void callback(@Nullable List<CategoryInfo> navigationMenuList, int pid, @NonNull ConnectionError error) {
                handleError(error);
                if (navigationMenuListener != null) {
                    navigationMenuListener.onNavigationMenuRetrieved(navigationMenuList, pid, error);
                }
            }
        });
    }

    /* Issue Request */

    /**
     * @param issueIDs               : list of issue id
     * @param metadataToRetrieve are metadatas you want to retrieve for each issue.
     * @param issuesByIdListener     : method is non blocking
     */
    public void getIssuesById(@NonNull final List<String> issueIDs, @Nullable Map<String, Object> metadataToRetrieve, @Nullable final IssuesByIdListener issuesByIdListener) {
        // The pid is not passed on; the listener receives the list and the error.
        _issueRequestManager.getIssuesByIds(2, null, issueIDs, metadataToRetrieve, new Callback<List<IssueInfo>>() {
            @Override
            public void callback(@Nullable List<IssueInfo> issueInfoList, int pid, @NonNull ConnectionError error) {
                handleError(error);
                if (issuesByIdListener != null) {
                    issuesByIdListener.onIssuesByIdFinished(issueInfoList, error);
                }
            }
        });
    }

    /**
     * @param publishedLocationId : title's id
     * @param dateOffset          : optional date from which issues are requested.
     */
    public void getIssuesForTitle(@NonNull String publishedLocationId, @Nullable Date dateOffset, @NonNull final ConnectionGlobals.IssueAvailability availabilityMode, @Nullable Map<String, Object> metaDatas, @Nullable final AllIssuesListener allIssuesListener) {
        // Unpaged form: offset and limit are both 0.
        getIssuesForTitle(publishedLocationId, dateOffset, availabilityMode, metaDatas, allIssuesListener, 0, 0);
    }

    /**
     * Call this service to get all issues for a title.
     *
     * @param publishedLocationId : title's id
     * @param dateOffset          : optional date from which issues are requested.
     * @param metaDatas           : metadatas to be retrieved for each issue.
     */
    public void getIssuesForTitle(@NonNull final String publishedLocationId, @Nullable Date dateOffset, @NonNull final ConnectionGlobals.IssueAvailability availabilityMode, @Nullable final Map<String, Object> metaDatas, @Nullable final AllIssuesListener allIssuesListener, int offset, int limit) {
        // The manager receives limit ahead of offset. The listener receives the title id back with
        // the list, and the paginated subtype also receives the pid.
        _issueRequestManager.getIssuesForTitle(2, null, publishedLocationId, dateOffset, availabilityMode, metaDatas, limit, offset, new Callback<List<IssueInfo>>() {
            @Override
            public void callback(@Nullable List<IssueInfo> issueInfoList, int pid, @NonNull ConnectionError error) {
                handleError(error);
                if (allIssuesListener != null) {
                    // The runtime type of the listener decides which overload is called; a
                    // paginated listener never receives the three-argument call.
                    if (allIssuesListener instanceof AllIssuesPaginatedListener) {
                        ((AllIssuesPaginatedListener) allIssuesListener).onAllIssuesFinished(publishedLocationId, issueInfoList, pid, error);
                    } else {
                        allIssuesListener.onAllIssuesFinished(publishedLocationId, issueInfoList, error);
                    }
                }
            }
        });
    }

    public void getLatestIssueForTitle(@NonNull final String publishedLocationId, @Nullable Date dateOffset, @NonNull final ConnectionGlobals.IssueAvailability availabilityMode, @Nullable final AllIssuesListener allIssuesListener) {

        _issueRequestManager.getLatestIssueForTitle(2, null, publishedLocationId, dateOffset, availabilityMode, new Callback<IssueInfo>() {
            @Override
            public void callback(@Nullable IssueInfo result, int fcode, @NonNull ConnectionError error) {
                handleError(error);
                if (allIssuesListener != null) {
                    // Wraps the single result in a one-element list, so when the request yields
                    // null the list holds one null element rather than being empty.
                    allIssuesListener.onAllIssuesFinished(publishedLocationId, Collections.singletonList(result), error);
                }
            }
        });
    }

    /**
     * Call this service with a list of titles and one query per title.
     *
     * @param queryList       : List of TitleQuery.
     * @param fieldsToRetrive : metadatas you want to retrieve for each issue.
     */
    public void getIssuesWithSimpleQuery(@NonNull final List<TitleQuery> queryList, @Nullable Map<String, Object> fieldsToRetrive, @Nullable final AllIssuesWithSimpleQueryListener listener) {

        // One query per title; the resulting map of issue lists is passed on as received, with no
        // pid.
        _issueRequestManager.getIssuesForTitleQuery(2, null, queryList, fieldsToRetrive, new Callback<Map<String, List<IssueInfo>>>() {
            @Override
            public void callback(@Nullable Map<String, List<IssueInfo>> issueInfoMap, int pid, @NonNull ConnectionError error) {
                handleError(error);
                if (listener != null) {
                    listener.onAllIssuesWithSimpleQueryFinished(issueInfoMap, error);
                }
            }
        });
    }

    // The manager receives the numbers in the order offset date, issues per title, title limit,
    // field flags, then the ids-only switch.
    public void getLatestIssuesForTitles(@NonNull final List<String> titleIDs, final int numberOfIssuesByTitle, int titleLimit, @Nullable Date offsetDate, boolean onlyIdsNeeded, int fieldsFlag, @Nullable final AllTitlesIssuesPaginatedListener listener) {
        _issueRequestManager.getLatestIssuesForTitles(2, null, titleIDs, offsetDate, numberOfIssuesByTitle, titleLimit, fieldsFlag, onlyIdsNeeded, new Callback<List<IssueInfo>>() {
            @Override
            public void callback(@Nullable List<IssueInfo> issueInfoList, int pid, @NonNull ConnectionError error) {
                handleError(error);
                if (listener != null) {
                    // Bit 0x20000 of pid is read as the more-to-load flag: pid 0x20001 gives true,
                    // 0x1 gives false. The title, purchased-issue and product methods test the
                    // same bit.
                    final boolean moreIssuesToLoad = (pid & 0x20000) > 0;
                    listener.onAllIssuesFinished(titleIDs, issueInfoList, moreIssuesToLoad, error);
                }
            }
        });
    }

    public void getIssueAndSource(@NonNull String issueId, @Nullable String userName, @Nullable String password, @Nullable Account.ConnectionType connectionType, @Nullable Map<String, Object> metadataToFetchForIssue, @Nullable final IssueAndSourceListener listener) {
        // An Account is built only when a user name is given, and its password and connection type
        // may be null; without a name a null account is sent.
        final Account account = userName != null ? new Account(userName, password, connectionType) : null;
        _issueRequestManager.getIssueAndSource(2, null, issueId, account, metadataToFetchForIssue, new Callback<IssueRequestManager.IssueSource>() {
            @Override
            public void callback(@Nullable IssueRequestManager.IssueSource result, int fcode, @NonNull ConnectionError error) {
                handleError(error);
                if (listener != null) {
                    // A failure or a null result both yield a null issue and a null source, with
                    // the error attached.
                    if (ConnectionError.isSuccess(error) && result != null) {
                        listener.onIssueAndSourceFinished(result.issue, result.source, error);
                    } else {
                        listener.onIssueAndSourceFinished(null, null, error);
                    }
                }
            }
        });
    }

    /**
     * @param titleID  : String that identifies the given title whose you want the latest issue.
     * @param listener : receives the published issue and its source.
     */
    public void getIssueAndSourceForTitle(@NonNull String titleID, @Nullable String userName, @Nullable String password, @Nullable final IssueAndSourceListener listener) {
        // The target overload takes the connection type before the password, so the null in third
        // position is the connection type; metadata is also null.
        getIssueAndSourceForTitle(titleID, userName, null, password, null, listener);
    }

    public void getIssueAndSourceForTitle(@NonNull String titleID, @Nullable String userName, @Nullable Account.ConnectionType connectionType, @Nullable String password, @Nullable Map<String, Object> metadataToFetchForIssue, @Nullable final IssueAndSourceListener listener) {
        // Same account rule as getIssueAndSource; the request asks for the title's latest issue
        // and its source.
        final Account account = userName != null ? new Account(userName, password, connectionType) : null;
        _issueRequestManager.getLatestIssueAndSource(2, null, titleID, account, metadataToFetchForIssue, new Callback<IssueRequestManager.IssueSource>() {
            @Override
            public void callback(@Nullable IssueRequestManager.IssueSource result, int fcode, @NonNull ConnectionError error) {
                handleError(error);
                if (listener != null) {
                    if (ConnectionError.isSuccess(error) && result != null) {
                        listener.onIssueAndSourceFinished(result.issue, result.source, error);
                    } else {
                        listener.onIssueAndSourceFinished(null, null, error);
                    }
                }
            }
        });
    }

    /**
     * Call this service to retrieve source info for an Issue.
     */
    public void getSourceFromZaveId(@NonNull final String issueID, @NonNull String zaveID, @Nullable final SourceListener sourceListener) {
        // The issue id is sent along with the zave id and also handed back to the listener, so it
        // can match the result to the issue.
        _issueRequestManager.getSource(2, null, issueID, zaveID, new Callback<SourceInfo>() {
            @Override
            public void callback(@Nullable SourceInfo result, int fcode, @NonNull ConnectionError error) {
                handleError(error);
                if (sourceListener != null) {
                    sourceListener.onSourceInfoRetrieved(issueID, result, error);
                }
            }
        });
    }

    /**
     * Call this service to retrieve source info for an Issue.
     */
    public void getOpenBookSourceById(@NonNull final String issueID, @NonNull String openBookID, String zaveID, @Nullable final SourceListener sourceListener) {
        // Same relay as getSourceFromZaveId, with the open-book id added to the request.
        _issueRequestManager.getOpenBookSource(2, null, issueID, openBookID, zaveID, new Callback<SourceInfo>() {
            @Override
            public void callback(@Nullable SourceInfo result, int fcode, @NonNull ConnectionError error) {
                handleError(error);
                if (sourceListener != null) {
                    sourceListener.onSourceInfoRetrieved(issueID, result, error);
                }
            }
        });
    }

    /**
     * @deprecated {@link #getSourceFromZaveId(String, String, SourceListener)}
     */
    @Deprecated
    public void getSourceForIssue(@NonNull final String issueId, @Nullable String sourceKey, @Nullable Map<String, Object> metadatasToFetch, @Nullable final SourceIssueListener sourceIssueListener) {
        // Relays a source request and derives a hash from the answer.
        _issueRequestManager.getSourceForIssue(2, null, issueId, sourceKey, metadatasToFetch, new Callback<IssueRequestManager.SourceForIssueResponse>() {
            @Override
            public void callback(@Nullable IssueRequestManager.SourceForIssueResponse result, int fcode, @NonNull ConnectionError error) {
                handleError(error);
                if (sourceIssueListener != null) {
                    // These defaults are what the listener receives on failure or a null result:
                    // empty source id and hash, the DEFAULT kind and null parts.
                    String sourceId = "";
                    String hash = "";
                    String kind = ISSUE_KIND_DEFAULT;
                    List<ZavePart> parts = null;

                    if (ConnectionError.isSuccess(error) && result != null) {
                        sourceId = result.source;
                        parts = result.parts;
                        kind = result.kind;

                        String applicationId = result.applicationId;
                        String issueHash = result.issueHash;
                        // DEBUG_ENABLE is fixed when the class is initialised (see the field), so
                        // this branch follows LOG_ENABLE's value at that moment, not its current
                        // one.
                        if (DEBUG_ENABLE) {
                            applicationId = _context.getPackageName();
                            Log.v(LOG_TAG, "DEBUG_ENABLE is true so applicationID is simulate.");
                        }

                        if (LOG_ENABLE) {
                            Log.v(LOG_TAG, "getSourceForIssue() => applicationId : " + applicationId + ", issueId : " + issueId + ", hash : " + issueHash);
                        }

                        // The hash is MD5.getHashString of the plain concatenation applicationId +
                        // issueId + issueHash, with no separators between them.
                        hash = MD5.getHashString(applicationId + issueId + issueHash);

                    }
                    sourceIssueListener.onIssueSourceFinished(issueId, sourceId, hash, kind, error, parts);
                }
            }
        });
    }

    /**
     * Call this service to retrieve all issues from current user library.
     */
    public void getUserLibrary(int pageIndex, int numberOfIssuesInPage, @Nullable Map<String, Object> metadatasToFetch, @Nullable final DisplayInLibraryIssuesListener displayInLibraryIssuesListener) {
        // Turns the page into an offset: page 2 with 20 issues per page asks for limit 20 at
        // offset 40, and pages count from 0.
        _libraryRequestManager.getIssuesInLibrary(2, null, numberOfIssuesInPage, pageIndex * numberOfIssuesInPage, metadatasToFetch, new Callback<List<IssueInfo>>() {
            @Override
            public void callback(@Nullable List<IssueInfo> result, int fcode, @NonNull ConnectionError error) {
                handleError(error);
                if (displayInLibraryIssuesListener != null) {
                    displayInLibraryIssuesListener.onGetUserLibraryIssuesFinished(result, fcode, error);
                }
            }
        });
    }

    /**
     * Call this service to remove all issues in list in parameters.
     */
    public void removeIssuesFromUserLibrary(@NonNull final List<String> issueIDs, @Nullable final DisplayInLibraryIssuesListener displayInLibraryIssuesListener) {
        // The same id list is handed back to the listener so it can tell which removal finished.
        _libraryRequestManager.removeIssuesFromLibrary(issueIDs, new Callback<Void>() {
            @Override
            public void callback(@Nullable Void result, int fcode, @NonNull ConnectionError error) {
                handleError(error);
                if (displayInLibraryIssuesListener != null) {
                    displayInLibraryIssuesListener.onRemoveFromUserLibraryIssuesFinished(issueIDs, fcode, error);
                }
            }
        });
    }

    // Mirrors removeIssuesFromUserLibrary, reporting through the add method of the same listener.
    public void addIssuesToUserLibrary(@NonNull final List<String> issueIDs, @Nullable final DisplayInLibraryIssuesListener displayInLibraryIssuesListener) {
        _libraryRequestManager.addIssuesToLibrary(issueIDs, new Callback<Void>() {
            @Override
            public void callback(@Nullable Void result, int fcode, @NonNull ConnectionError error) {
                handleError(error);
                if (displayInLibraryIssuesListener != null) {
                    displayInLibraryIssuesListener.onAddInUserLibraryIssuesFinished(issueIDs, fcode, error);
                }
            }
        });
    }

    // The title ids may be null; only the error reaches the listener.
    public void subscribeToNotifications(@NonNull String subscriptionID, @Nullable List<String> titlesIDs, @Nullable final OnNotificationSubscribedListener onNotificationSubscribedListener) {
        _notificationRequestManager.subscribeToNotifications(subscriptionID, titlesIDs, new Callback<Void>() {
            @Override
            public void callback(@Nullable Void result, int fcode, @NonNull ConnectionError error) {
                handleError(error);
                if (onNotificationSubscribedListener != null) {
                    onNotificationSubscribedListener.onNotificationSubscribed(error);
                }
            }
        });
    }

    // The location may be null and is passed on unchanged.
    public void updateNotificationsLocation(@Nullable Location location, @Nullable final OnNotificationUpdateListener onNotificationUpdateListener) {
        _notificationRequestManager.updateNotificationsLocation(location, new Callback<Void>() {
            @Override
            public void callback(@Nullable Void result, int fcode, @NonNull ConnectionError error) {
                handleError(error);
                if (onNotificationUpdateListener != null) {
                    onNotificationUpdateListener.onNotificationUpdate(error);
                }
            }
        });
    }

    // Reports through the same listener type as subscribeToNotifications.
    public void updateNotificationsChannels(@NonNull List<String> titlesIds, @Nullable final OnNotificationSubscribedListener onNotificationSubscribedListener) {
        _notificationRequestManager.updateNotificationsChannels(titlesIds, new Callback<Void>() {
            @Override
            public void callback(@Nullable Void result, int fcode, @NonNull ConnectionError error) {
                handleError(error);
                if (onNotificationSubscribedListener != null) {
                    onNotificationSubscribedListener.onNotificationSubscribed(error);
                }
            }
        });
    }

    // Only the error reaches the listener.
    public void unsubscribeToNotifications(@Nullable final OnNotificationUnsubscribedListener onNotificationUnsubscribedListener) {
        _notificationRequestManager.unsubscribeToNotifications(new Callback<Void>() {
            @Override
            public void callback(@Nullable Void result, int fcode, @NonNull ConnectionError error) {
                handleError(error);
                if (onNotificationUnsubscribedListener != null) {
                    onNotificationUnsubscribedListener.onNotificationUnsubscribed(error);
                }
            }
        });
    }

    // In all three acquisition methods the listener's third argument is always null, and the issue
    // id is handed back.
    public void addFreeIssueToCurrentAccount(final String issueID, final OnIssueAddedListener onIssueAddedListener) {
        _purchaseRequestManager.acquireFreeIssue(issueID, new Callback<Void>() {
            @Override
            public void callback(@Nullable Void result, int fcode, @NonNull ConnectionError error) {
                handleError(error);
                if (onIssueAddedListener != null) {
                    onIssueAddedListener.onIssueAdded(issueID, error, null);
                }
            }
        });
    }

    /**
     * Call this service to add a paid issue to current account.
     */
    public void addIssueToCurrentAccount(final String issueID, String transactionID, String payload, String storeID, boolean isPDK, final OnIssueAddedListener onIssueAddedListener) {
        // The transaction, payload, store and PDK values are sent unchanged; only the issue id and
        // error reach the listener.
        _purchaseRequestManager.acquireIssue(issueID, transactionID, payload, storeID, isPDK, new Callback<Void>() {
            @Override
            public void callback(@Nullable Void result, int fcode, @NonNull ConnectionError error) {
                handleError(error);
                if (onIssueAddedListener != null) {
                    onIssueAddedListener.onIssueAdded(issueID, error, null);
                }
            }
        });
    }

    /**
     * Call this service to add a selected issue to current account.
     */
    public void addSelectedIssueToCurrentAccount(final String issueID, @Nullable Map<String, Object> userMetaDatas, final OnIssueAddedListener onIssueAddedListener) {
        // The user metadata may be null.
        _purchaseRequestManager.acquireIssueWithSubscription(issueID, userMetaDatas, new Callback<Void>() {
            @Override
            public void callback(@Nullable Void result, int fcode, @NonNull ConnectionError error) {
                handleError(error);
                if (onIssueAddedListener != null) {
                    onIssueAddedListener.onIssueAdded(issueID, error, null);
                }
            }
        });
    }

    // Unpaged form with no metadata selection; only the list and error reach the listener.
    @Deprecated
    public void getPurchasedIssues(@Nullable final PurchasedIssuesListener purchasedIssuesListener) {
        _purchaseRequestManager.getAcquiredIssues(2, null, new Callback<List<IssueInfo>>() {
            @Override
            public void callback(@Nullable List<IssueInfo> result, int fcode, @NonNull ConnectionError error) {
                handleError(error);
                if (purchasedIssuesListener != null) {
                    purchasedIssuesListener.onPurchasedIssuesFinished(result, error);
                }
            }
        });
    }

    /**
     * Call this service to get all issues that current account as purchased.
     */
    public void getPurchasedIssues(int offset, int limit, @Nullable final Map<String, Object> metaDatas, @Nullable final OnIssuesInfoRetrievedListener listener) {
        // Same request with no filter and no order.
        getPurchasedIssuesFiltered(offset, limit, metaDatas, null, null, listener);
    }

    public void getPurchasedIssuesFiltered(int offset, int limit, @Nullable final Map<String, Object> metaDatas, @Nullable PurchasedIssueFilter filter, @Nullable PurchasedIssueOrder order, @Nullable final OnIssuesInfoRetrievedListener onIssuesInfoRetrievedListener) {
        _purchaseRequestManager.getAcquiredIssues(2, null, limit, offset, metaDatas, filter, order, new Callback<List<IssueInfo>>() {
            @Override
            public void callback(@Nullable List<IssueInfo> result, int fcode, @NonNull ConnectionError error) {
                handleError(error);
                if (onIssuesInfoRetrievedListener != null) {
                    HashMap<String, Object> extraData = new HashMap<>();
                    // The "moreToLoad" key is added only on success with bit 0x20000 set;
                    // otherwise the map is empty rather than holding false.
                    if (ConnectionError.isSuccess(error) && (fcode & 0x20000) > 0) {
                        extraData.put("moreToLoad", true);
                    }
                    onIssuesInfoRetrievedListener.onIssuesInfoRetrieved(result, extraData, error);
                }
            }
        });
    }

    /* Title Request */

    /**
     * Call this service to get the user subscriptions for a title.
     */
    public void getUserSubscriptionsForTitle(final String publishedLocationID, final UserSubscriptionsListener userSubscriptionsListener) {
        // The title id is handed back with the subscriptions found.
        _purchaseRequestManager.getUserSubscriptionsForTitle(2, null, publishedLocationID, new Callback<List<ProductInfo>>() {
            @Override
            public void callback(@Nullable List<ProductInfo> result, int fcode, @NonNull ConnectionError error) {
                handleError(error);
                if (userSubscriptionsListener != null) {
                    userSubscriptionsListener.onUserSubscriptionsFinished(publishedLocationID, result, error);
                }
            }
        });
    }

    /**
     * (Application Level Service)
     * Call this service to get all user subscriptions.
     */
    public void getApplicationUserSubscriptions(final OnApplicationUserSubscriptionsFinishedListener onApplicationUserSubscriptionsFinishedListener) {
        // Application-wide list; only the list and error reach the listener.
        _purchaseRequestManager.getAllUserSubscriptions(2, null, new Callback<List<ProductInfo>>() {
            @Override
            public void callback(@Nullable List<ProductInfo> result, int fcode, @NonNull ConnectionError error) {
                handleError(error);
                if (onApplicationUserSubscriptionsFinishedListener != null) {
                    onApplicationUserSubscriptionsFinishedListener.onApplicationUserSubscriptionsFinished(result, error);
                }
            }
        });
    }

    // Passes -1 for offset and limit, the same values getAllTitles uses for its paging arguments.
    public void getProductsFromSku(final @NonNull List<String> skus, final List<ProductType> types, ProductsInfoListener productsListener) {
        getProductsFromSku(skus, types, -1, -1, productsListener);
    }

    /**
     * Call this service to get all offers proposed for list of product skues passed in parameter.
     */
    private void getProductsFromSku(final @NonNull List<String> skus, final List<ProductType> types, int offset, int limit, ProductsInfoListener productsListener) {
        // The more-to-load flag is bit 0x20000 of fcode and, unlike in getPurchasedIssuesFiltered,
        // it is read whether or not the request succeeded.
        _purchaseRequestManager.getProductsFromSku(2, null, skus, types, offset, limit, new Callback<List<ProductInfo>>() {
            @Override
            public void callback(@Nullable List<ProductInfo> result, int fcode, @NonNull ConnectionError error) {
                handleError(error);
                if (productsListener != null) {
                    boolean isMoreToLoad = (fcode & 0x20000) > 0;
                    productsListener.callback(result, isMoreToLoad, error);
                }
            }
        });
    }

    // Both ids are handed back to the listener, whose fourth argument is always null.
    public void addSubscriptionToCurrentAccount(final String subscriptionId, final String titleId, String transactionID, String storeID, String hash, boolean isPDK, final OnSubscriptionAddedListener onSubscriptionAddedListener) {
        _purchaseRequestManager.subscribeToTitle(subscriptionId, titleId, transactionID, storeID, hash, isPDK, new Callback<Void>() {
            @Override
            public void callback(@Nullable Void result, int fcode, @NonNull ConnectionError error) {
                handleError(error);
                if (onSubscriptionAddedListener != null) {
                    onSubscriptionAddedListener.onSubscriptionAdded(titleId, subscriptionId, error, null);
                }
            }
        });
    }

    public void resetPurchases(@Nullable final ResetPurchasesListener resetPurchasesListener) {
        _purchaseRequestManager.resetPurchases(new Callback<Void>() {
            @Override
            public void callback(@Nullable Void result, int fcode, @NonNull ConnectionError error) {
                handleError(error);
                if (resetPurchasesListener != null) {
                    resetPurchasesListener.onResetPurchasesWithError(error);
                }
            }
        });
    }

    /**
     * Call this service to retrieve a transaction on service.
     */
    public void restoreTransaction(String transactionID, String receipt, final String payload, String signature, boolean isPDK, final OnTransactionRestoredListener onTransactionRestoredListener) {
        // The payload is not sent with the request; the callback keeps it and hands it back to the
        // listener.
        _purchaseRequestManager.restoreTransaction(transactionID, receipt, signature, isPDK, new Callback<Void>() {
            @Override
            public void callback(@Nullable Void result, int fcode, @NonNull ConnectionError error) {
                handleError(error);
                if (onTransactionRestoredListener != null) {
                    onTransactionRestoredListener.onTransactionRestored(error, payload);
                }
            }
        });
    }

    // The voucher code is handed back to the listener with the error.
    public void useVouncherCode(final String vouncherCode, final VoucherListener onUserVoucherListener) {
        _purchaseRequestManager.useVoucherCode(vouncherCode, new Callback<Void>() {
            @Override
            public void callback(@Nullable Void result, int fcode, @NonNull ConnectionError error) {
                handleError(error);
                if (onUserVoucherListener != null) {
                    onUserVoucherListener.onVoucherFinished(vouncherCode, error);
                }
            }
        });
    }

    public void useVouncherCode(final String vouncherCode, @NonNull String[] types, final VoucherListener onUserVoucherListener) {
        // Arrays.asList gives the manager a fixed-size list backed by the array, not a copy.
        _purchaseRequestManager.useVoucherCode(vouncherCode, Arrays.asList(types), new Callback<Void>() {
            @Override
            public void callback(@Nullable Void result, int fcode, @NonNull ConnectionError error) {
                handleError(error);
                if (onUserVoucherListener != null) {
                    onUserVoucherListener.onVoucherFinished(vouncherCode, error);
                }
            }
        });
    }

    /* Get UserData Info */

    /**
     * Call this service to get Remote User Data.
     *
     * @param requestedTypes        Types of user data to get
     * @param pageIndex             offset of the retrieved data
     * @param numberOfIssuesInPage: number of items by page
     */
    public void getAllRemoteUserData(@NonNull final RemoteUserDataInfo.Types requestedTypes, final int pageIndex, final int numberOfIssuesInPage, @NonNull final RemoteUserDataInfoRetrievedListener remoteUserDataInfoRetrievedListener) {

        // The manager receives page size before page index. There is no null check on the
        // listener, and it receives its own type, page index and page size back together with
        // fcode.
        _remoteUserDataRequestManager.getAllRemoteUserData(2, null, requestedTypes, numberOfIssuesInPage, pageIndex, new Callback<List<RemoteUserDataInfo>>() {
            @Override
            public void callback(@Nullable List<RemoteUserDataInfo> result, int fcode, @NonNull ConnectionError error) {
                handleError(error);
                remoteUserDataInfoRetrievedListener.onUserDataRetrieved(requestedTypes, pageIndex, numberOfIssuesInPage, fcode, error, result);
            }
        });
    }

    /**
     * Call this service to get one specific type of Remote User Data.<br>
     * This service will get ALL the remote user data of the requested type, since the given date.<br>
     * For getting data of some specific keys, use {@link ConnectionHelper#getRemoteUserDataByKeys(com.ralvavan.dp.connection.model.RemoteUserDataInfo.Types, java.util.Collection,
     *com.ralvavan.dp.connection.listener.account.RemoteUserDataInfoRetrievedListener)}.
     *
     * @param requestedTypes          the requested type of data to get
     * @param minDateForNotes         The date from when the request will get the data.
     * @param remoteUserAttachedInfos The listener called when we received the response.
     */
    public void getRemoteUserDataSince(@NonNull final RemoteUserDataInfo.Types requestedTypes, long minDateForNotes, @NonNull final RemoteUserDataInfoRetrievedListener remoteUserAttachedInfos) {
        // This request is not paged, so the listener receives -1 for page index and page size.
        _remoteUserDataRequestManager.getAllRemoteUserDataSince(2, null, requestedTypes, minDateForNotes, new Callback<List<RemoteUserDataInfo>>() {
            @Override
            public void callback(@Nullable List<RemoteUserDataInfo> result, int fcode, @NonNull ConnectionError error) {
                handleError(error);
                remoteUserAttachedInfos.onUserDataRetrieved(requestedTypes, -1, -1, fcode, error, result);
            }
        });
    }

    /**
     * Call this service to get one specific type of Remote User Data for some specific keys.<br>
     *
     * @param requestedTypes        the requested type of data to get
     * @param keys                  collection of keys fro which data are needed
     * @param remoteUserAttachedInfos the listener called when we received the response.
     */
    public void getRemoteUserDataByKeys(@NonNull final RemoteUserDataInfo.Types requestedTypes, @NonNull final Collection<String> keys, @NonNull final RemoteUserDataInfoRetrievedListener remoteUserAttachedInfos) {
        // Also unpaged, so -1 is reported for both page values; the listener is called without a
        // null check.
        _remoteUserDataRequestManager.getRemoteUserDataByKeys(2, null, requestedTypes, keys, new Callback<List<RemoteUserDataInfo>>() {
            @Override
            public void callback(@Nullable List<RemoteUserDataInfo> remoteUserDataInfos, int fcode, @NonNull ConnectionError error) {
                handleError(error);
                remoteUserAttachedInfos.onUserDataRetrieved(requestedTypes, -1, -1, fcode, error, remoteUserDataInfos);
            }
        });
    }

    // Takes no listener, so only handleError sees the outcome.
    public void putRemoteUserData(@NonNull RemoteUserDataInfo.Types requestedType, @NonNull Collection<RemoteUserDataInfo> remoteUserDataInfos) {
        _remoteUserDataRequestManager.putRemoteUserData(requestedType, remoteUserDataInfos, new Callback<Void>() {
            @Override
            public void callback(@Nullable Void result, int fcode, @NonNull ConnectionError error) {
                handleError(error);
            }
        });
    }

    // Like putRemoteUserData, the result only reaches handleError.
    public void deleteRemoteUserDataByKeys(@NonNull RemoteUserDataInfo.Types requestedType, @NonNull Collection<String> keys) {
        _remoteUserDataRequestManager.deleteRemoteUserData(requestedType, keys, new Callback<RemoteUserDataInfo>() {
            @Override
            public void callback(@Nullable RemoteUserDataInfo result, int fcode, @NonNull ConnectionError error) {
                handleError(error);
            }
        });

    }

    /* Search Request */

    public void searchCategoriesWithTerm(@NonNull String searchTerm, @Nullable Map<String, Object> fieldsToFetch, @Nullable final CategorySearchListener searchListener) {
        // The three search methods differ only in the manager call and result type; each relays
        // the list and error.
        _searchRequestManager.searchCategories(2, null, searchTerm, fieldsToFetch, new Callback<List<CategoryInfo>>() {
            @Override
            public void callback(@Nullable List<CategoryInfo> result, int fcode, @NonNull ConnectionError error) {
                handleError(error);
                if (searchListener != null) {
                    searchListener.onSearchFinished(result, error);
                }
            }
        });
    }

    /**
     * Call this service to search Titles from a free search String.
     */
    public void searchTitlesWithTerm(@NonNull String searchTerm, @Nullable Map<String, Object> fieldsToFetch, @Nullable final TitleSearchListener searchListener) {
        _searchRequestManager.searchTitles(2, null, searchTerm, fieldsToFetch, new Callback<List<TitleInfo>>() {
            @Override
            public void callback(@Nullable List<TitleInfo> result, int fcode, @NonNull ConnectionError error) {
                handleError(error);
                if (searchListener != null) {
                    searchListener.onSearchFinished(result, error);
                }
            }
        });
    }

    /**
     * Call this service to search Issues from a free search String.
     */
    public void searchIssuesWithTerm(@NonNull String searchTerm, @Nullable Map<String, Object> fieldsToFetch, @Nullable final IssueSearchListener searchListener) {
        _searchRequestManager.searchIssues(2, null, searchTerm, fieldsToFetch, new Callback<List<IssueInfo>>() {
            @Override
            public void callback(@Nullable List<IssueInfo> result, int fcode, @NonNull ConnectionError error) {
                handleError(error);
                if (searchListener != null) {
                    searchListener.onSearchFinished(result, error);
                }
            }
        });
    }

    /* Connection Request */

    /**
     * Call this method to create a new session.
     * <p/>
     * Asynchronous, the result is sent to parameter listener.
     */
    public void connect(final OnConnectionEstablishedListener connectionListener) {
        // Opens a session. Every result, success or not, first sends an analytics event of type
        // "AppInstallation"; the error is not passed to handleError. The listener passed here
        // takes precedence over the stored one.
        _sessionManager.connect(new Callback<Void>() {
            @Override
            public void callback(@Nullable Void result, int fcode, @NonNull ConnectionError error) {
                _aqAnalyticsManager.sendEvent(new AQAnalyticsBaseEvent(_context)
                        .setType("AppInstallation"));

                if (connectionListener != null) {
                    connectionListener.onConnectionEtablished(error);
                } else if (_connectionEstablishedListener != null) {
                    _connectionEstablishedListener.onConnectionEtablished(error);
                }
            }
        });
    }

    /* Title Request */

    /**
     * @param allTitlesListener : title callback
     */
    public void getAllTitles(@Nullable final AllTitlesListener allTitlesListener) {
        // No bundle filter, full title data, and -1 for offset and limit.
        getAllTitles(false, -1, -1, allTitlesListener);
    }

    /**
     * @param onlyIdsNeeded     : specify if the request must return all titles' informations or only the titles' bundle id
     * @param titleIdOffset     : offset of the returned titles.
     * @param limit             : maximum number of returned titles.
     * @param allTitlesListener : title callback
     */
    public void getAllTitles(boolean onlyIdsNeeded, int titleIdOffset, int limit, @Nullable final AllTitlesListener allTitlesListener) {
        // A null id list asks for titles without filtering by bundle id.
        getTitlesByBundleIDs(null, onlyIdsNeeded, titleIdOffset, limit, allTitlesListener);
    }

    /**
     * @param bundleIDs         : if specified, returns list of title's which bundle IDs filters results.
     * @param onlyIdsNeeded     : specify if the request must return all titles' informations or only the titles' bundle id
     * @param titleIdOffset     : offset of the returned titles.
     * @param limit             : maximum number of returned titles.
     * @param allTitlesListener : titles callback
     */
    public void getTitlesByBundleIDs(final List<String> bundleIDs, boolean onlyIdsNeeded, int titleIdOffset, int limit, @Nullable final AllTitlesListener allTitlesListener) {
        // The manager receives limit ahead of the offset. A paginated listener also receives the
        // more-to-load flag from bit 0x20000 of fcode.
        _titleRequestManager.getTitlesByIds(2, null, bundleIDs, onlyIdsNeeded, limit, titleIdOffset, new Callback<List<TitleInfo>>() {
            @Override
            public void callback(@Nullable List<TitleInfo> result, int fcode, @NonNull ConnectionError error) {
                handleError(error);
                if (allTitlesListener != null) {
                    if (allTitlesListener instanceof AllTitlesPaginatedListener) {
                        final boolean moreTitlesToLoad = (fcode & 0x20000) > 0;
                        ((AllTitlesPaginatedListener) allTitlesListener).onPaginatedTitlesGot(result, error, moreTitlesToLoad);
                    } else {
                        allTitlesListener.onAllTitlesFinished(result, error);
                    }
                }
            }
        });
    }

    // Only the title and error reach the listener.
    public void getTitleById(@NonNull final String titleID, @Nullable final TitleListener titleListener) {
        _titleRequestManager.getTitleById(2, null, titleID, new Callback<TitleInfo>() {
            @Override
            public void callback(@Nullable TitleInfo result, int fcode, @NonNull ConnectionError error) {
                handleError(error);
                if (titleListener != null) {
                    titleListener.onTitleFinished(result, error);
                }
            }
        });
    }

    // The string result is handed to the listener as the XHTML form, null included.
    public void requireSamlAuthentication(@NonNull String idp, @Nullable final RequireSamlAuthenticationListener listener) {
        _ssoRequestManager.requireSamlAuthentication(idp, new Callback<String>() {
            @Override
            public void callback(@Nullable String result, int fcode, @NonNull ConnectionError error) {
                handleError(error);
                if (listener != null) {
                    listener.onXhtmlFormReceived(result, error);
                }
            }
        });
    }


    // Passes an empty Point, so the size is (0, 0).
    public String getImageUrl(String imageId) {
        return getImageUrl(imageId, new Point());
    }

    // The image address comes from ConnectionManager's certificate; the format is forced to PNG.
    public String getImageUrl(String imageId, Point size) {
        ImageUrlBuilder imageUrlBuilder = new ImageUrlBuilder(_connectionManager.getCertificate().getKyashuUrl());

        imageUrlBuilder.setId(imageId)
                .setSize(size)
                .setFormat(Kyashu.Format.PNG);

        return imageUrlBuilder.build();
    }

    // Only non-null options are set, so a null scale type or format leaves ImageUrlBuilder's own
    // defaults; unlike the two-argument form, the format is not forced to PNG.
    public String getImageUrl(String imageId, Point size, @Nullable Kyashu.ScaleType scaleType, @Nullable Kyashu.Format format) {
        ImageUrlBuilder imageUrlBuilder = new ImageUrlBuilder(_connectionManager.getCertificate().getKyashuUrl());

        imageUrlBuilder.setId(imageId)
                .setSize(size);

        if (scaleType != null)
            imageUrlBuilder.setScaleType(scaleType);
        if (format != null)
            imageUrlBuilder.setFormat(format);

        return imageUrlBuilder.build();
    }

    // Puts several image ids into one URL through setIds; otherwise the same as the single-id
    // form.
    public String getImageUrl(List<String> imageId, Point size, @Nullable Kyashu.ScaleType scaleType, @Nullable Kyashu.Format format) {
        ImageUrlBuilder imageUrlBuilder = new ImageUrlBuilder(_connectionManager.getCertificate().getKyashuUrl());

        imageUrlBuilder.setIds(imageId)
                .setSize(size);

        if (scaleType != null)
            imageUrlBuilder.setScaleType(scaleType);
        if (format != null)
            imageUrlBuilder.setFormat(format);

        return imageUrlBuilder.build();
    }

    public String getImageUrlForTitle(String titleId) {
        // Passes an empty Point, so both dimensions in the query are 0.
        return getImageUrlForTitle(titleId, new Point());
    }

    public String getImageUrlForTitle(String titleId, Point size) {
        return getImageUrlForTitle(titleId, size, null);
    }

    // Builds the media URL by hand. A missing side copies the other, so size (300, 0) gives
    // width=300&height=300, and (0, 0) gives zeros for both. A scale type adds upscaling, a sticky
    // ratio and the operation name. The result is the media URL with a trailing slash, then
    // "title/", the id, and the query.
    public String getImageUrlForTitle(String titleId, Point size, @Nullable Kyashu.ScaleType scaleType) {
        StringBuilder sb = new StringBuilder();
        sb.append("width=").append((size.x > 0) ? size.x : size.y);
        sb.append("&height=").append((size.y > 0) ? size.y : size.x);
        if (scaleType != null) {
            sb.append("&upscale=1&stickyRatio=desc");
            sb.append("&operation=");
            sb.append(scaleType.toString());
        }
        String encodedParams = sb.toString();

        // Reads this helper's own _certificate, not ConnectionManager's as getImageUrl does, so
        // initialisation must have loaded a certificate first.
        String mediaUrl = _certificate.getMediaUrl();
        // Adds the slash only when it is missing, so a base that already ends in "/" does not get
        // a double slash.
        if (mediaUrl != null && !mediaUrl.endsWith("/")) {
            mediaUrl += "/";
        }
        return mediaUrl + "title/" + titleId + "?" + encodedParams;
    }

    // Non-static, so its methods read and write the outer _certificate; it holds no state of its
    // own.
    private class DataHelper {
        /**
         * Ready means only that a Certificate object exists; the certificate's contents are not
         * checked.
         */
        private boolean isready() {
            return _certificate != null;
        }

        /**
         * Delegates with a null path, leaving the choice of location to CertificateUtils.
         */
        private void init(Context context) throws CertificateNotFoundException {
            initWithPath(context, null);
        }

        /**
         * Replaces _certificate with one built from what CertificateUtils loads, so a second
         * successful initialize swaps in the new certificate.
         */
        private void initWithPath(Context context, String certificatePath) throws CertificateNotFoundException {
            CertificateInfo certificateInfo = CertificateUtils.initWithPath(context, certificatePath);
            _certificate = new Certificate(certificateInfo);

        }

        /**
         * Collects the SKU of each licence in the first application detail only. With no
         * certificate or no details the list is empty, which lets startDemoChecker start the chain
         * when the global licence list is non-empty.
         */
        private List<String> getApplicationLicences() {
            List<String> applicationLicence = new ArrayList<>();
            if (_certificate != null) {
                if (!_certificate.getApplicationDetailInfo().isEmpty()) {
                    ApplicationDetailsInfo applicationDetailsInfo = _certificate.getApplicationDetailInfo().get(0);
                    for (ApplicationLicenceInfo licenceInfo : applicationDetailsInfo.getApplicationLicencesInfo()) {
                        applicationLicence.add(licenceInfo.getSku());
                    }
                }
            }
            return applicationLicence;
        }

        /**
         * Looks only at the first application detail's assets and matches the marker as a
         * substring, so any SKU containing it counts.
         */
        private boolean noBrandingPoweredBy() {
            boolean noBrandingPoweredBy = false;
            if (_certificate != null) {
                if (!_certificate.getApplicationDetailInfo().isEmpty()) {
                    ApplicationDetailsInfo applicationDetailsInfo = _certificate.getApplicationDetailInfo().get(0);
                    for (AssetInfo assetInfo : applicationDetailsInfo.getAssetsInfo()) {
                        if (assetInfo.getSku().contains("com.ralvavan.nobranding")) {
                            noBrandingPoweredBy = true;
                        }
                    }
                }
            }
            return noBrandingPoweredBy;
        }
    }
}

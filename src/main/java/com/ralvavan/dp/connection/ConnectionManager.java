package com.ralvavan.dp.connection;

import android.content.Context;

import com.android.volley.Cache;
import com.android.volley.CustomRequestQueue;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.BasicNetwork;
import com.ralvavan.dp.connection.error.ConnectionErrorFactory;
import com.ralvavan.dp.connection.model.certificate.Certificate;
import com.ralvavan.dp.connection.model.certificate.CertificateInfo;
import com.ralvavan.dp.connection.utils.CertificateUtils;
import com.ralvavan.dp.connection.utils.DPConnect;
import com.ralvavan.dp.connection.volley.CustomDiskBasedCache;
import com.ralvavan.dp.connection.volley.OkHttpStack;
import com.ralvavan.framework.utils.datetime.DateTimeUtils;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

/**
 * Classe d'Initialisation et de Gestion de la connexion avec DP. Elle se
 * charge notamment de :
 * <ul>
 * <li>Lire les informations du certificat et les mémoriser.</li>
 * <li>Fournir la file de requêtes, le cache et les données utilisateur, application et périphérique.</li>
 * </ul>
 */
public class ConnectionManager {

    /**
     * activate the DP.* logs
     **/
    public static boolean DEBUG = true;

    /**
     * activate the Request logs
     **/
    public static boolean DEBUG_LOG_URLS = true;

    /**
     * When true, request code may ignore the server's cache-control headers; left non-final so it
     * can be switched at run time, hence the suppressed warning.
     */
    @SuppressFBWarnings("MS_SHOULD_BE_FINAL")
    public static boolean DEBUG_OVERRIDE_HEADERS_CACHE_CONTROL = false;

    /**
     * Tag given to VolleyLog in the constructor, so every Volley log line carries it.
     */
    public static final String VOLLEY_TAG = "AQFDVolley";

    /**
     * Singleton ConnectionManager instance
     */
    private static ConnectionManager _instance;

    /**
     * Context d'execution
     */
    private Context _context;

    /**
     * Object cryptography for request
     */
    private DPConnect _dpConnect;

    /**
     * An encapsulation of various Certificate parameters required for the DP
     * connection to work.
     */
    private Certificate _certificate;

    /**
     * Information about the device.
     */
    private final DeviceInfo _deviceInfo;

    /**
     * Information related to the current user, it offers a {@code save}
     * method to store the data persistently.
     */
    private final UserData _userData;

    /**
     * Application data related to the current application.
     */
    private final ApplicationData _appData;

    /**
     * session manager for authentification
     */
    private final SessionManager _sessionManager;

    /**
     * connection error factory
     */
    private final ConnectionErrorFactory _errorFactory;

    /**
     * true if connection manager is initialized
     */
    private boolean _initialized = false;

    /**
     * Volley request queue.
     */
    private RequestQueue _requestQueue;

    /**
     * The latest timestamp obtained from the server.
     */
    private long _serverTimestamp = 0L;

    /**
     * The latest server time offset
     */
    private long _serverTimeOffset = 0L;

    /**
     * Empêche la création de multiples instances de la classe en utilisant le
     * Design Pattern Singleton. Les valeurs des attributs sont récupérées sur le
     * {@code Context Android} de l'activité appelante.
     *
     * @param context le {@code Context Android} de l'application qui lance la
     *                classe
     */
    private ConnectionManager(Context context) {
        // The first caller's context is kept for the life of the process, because later
        // getInstance calls ignore their argument.
        _context = context;
        _userData = new UserData(context);
        _appData = new ApplicationData(context);
        _deviceInfo = new DeviceInfo(context);
        // SessionManager builds its own SessionRequestManager from this instance, so it must be
        // created after the user, application and device data it reads.
        _sessionManager = new SessionManager(this);
        _errorFactory = ConnectionErrorFactory.getInstance(_context);

        // Volley logging is global: the tag and debug flag set here apply to every queue in the
        // process, and DEBUG is read only once, when the singleton is built.
        VolleyLog.setTag(VOLLEY_TAG);
        VolleyLog.DEBUG = DEBUG;
    }

    /**
     * Gets the single instance of the {@link ConnectionManager} class.
     *
     * @param context
     *            le {@code Context Android} de l'application qui lance la
     *            classe
     * @return la seule instance de la classe
     */
    public static synchronized ConnectionManager getInstance(Context context) {
        // Synchronized, so two threads calling at once still get one instance; the context passed
        // on any call after the first is ignored.
        if (_instance == null) {
            _instance = new ConnectionManager(context);
        }

        return _instance;
    }

    /* ------------------------------------- HELPERS ---------------------------------------------*/

    /**
     * Init the certificate with the default path.
     */
    public void init() {
        // Init the certificate
        init(null);
    }

    /**
     * Init the certificate with the specified certificate.
     */
    public void init(String certificatePath) {
        // Init the certificate
        CertificateInfo certificateInfo = CertificateUtils.initWithPath(_context, certificatePath);
        // Certificate and DPConnect are null until init runs, so getCertificate and getDPConnect
        // return null before then and request building that uses them fails.
        _certificate = new Certificate(certificateInfo);
        _dpConnect = new DPConnect(_certificate.getServerKey(), _certificate.getApplicationKey());
        // Set only after both objects exist, so isInitialized never reports true with a half-built
        // certificate.
        _initialized = true;
    }

    public boolean isInitialized() {
        return _initialized;
    }

    /**
     * Get the context of ConnectionManager.
     *
     * @return the context of the application.
     */
    public Context getApplicationContext() {
        return _context.getApplicationContext();
    }

    /**
     * Get certificate information.
     *
     * @return the object containing the information of the Certificate
     */
    public Certificate getCertificate() {
        return _certificate;
    }

    /**
     * Get device information
     *
     * @return the device description object
     */
    public DeviceInfo getDeviceInfo() {
        return _deviceInfo;
    }

    /**
     * Get user information
     *
     * @return the user description object
     */
    public UserData getUserData() {
        return _userData;
    }

    public SessionManager getSessionManager() {
        return _sessionManager;
    }

    public ConnectionErrorFactory getErrorFactory() {
        return _errorFactory;
    }

    /**
     * The queue is created and started lazily on the first request.
     */
    public void add(Request<?> request) {
        getRequestQueue().add(request);
    }

    public Cache getCache() {
        return getRequestQueue().getCache();
    }

    /**
     * Not synchronized: two threads calling this at the same time on first use could each build
     * and start a queue.
     */
    private RequestQueue getRequestQueue() {
        if (_requestQueue == null) {
            // Disk cache in the app cache directory, capped at 1024 * 1024 bytes (1 MiB).
            CustomDiskBasedCache cache = new CustomDiskBasedCache(_context.getCacheDir(), 1024 * 1024);
            BasicNetwork network = new BasicNetwork(new OkHttpStack());
            // The custom queue receives the session manager so that queued requests can get a
            // session token.
            _requestQueue = new CustomRequestQueue(_sessionManager, cache, network);
            _requestQueue.start();
        }
        return _requestQueue;
    }

    /**
     * Gets the latest server timestamp (usually relative to the beginning of UNIX time i.e. 1/1/1970 in milliseconds).
     *
     * @return latest timestamp
     */
    public long getServerTimestamp() {
        return _serverTimestamp;
    }

    /**
     * Sets the timestamp returned by the server.
     * @param serverTimestamp the server timestamp
     */
    void setServerTimestamp(long serverTimestamp) {
        _serverTimestamp = serverTimestamp;
    }

    /**
     * Gets the server time offset relative to the device.
     * @return server time offset
     */
    public long getServerTimeOffset() {
        return _serverTimeOffset;
    }

    /**
     * Sets the server time offset.
     * @param offset the server time offset
     */
    void setServerTimeOffset(long offset) {
        _serverTimeOffset = offset;
    }

    /**
     * Returns the UTC time given the current time and the latest time offset.
     * @return UTC Time in milliseconds as a long value.
     */
    public long getRelativeUTC() {
        // Device clock corrected by the last offset stored through setServerTimeOffset; with no
        // offset stored it stays 0 and the plain device UTC time is returned.
        return DateTimeUtils.getUTCTimeWithOffset(getServerTimeOffset());
    }

    /**
     * Get the Application Data.
     *
     * @return the Application Data.
     */
    public ApplicationData getApplicationData() {
        return _appData;
    }

    public DPConnect getDPConnect() {
        return _dpConnect;
    }
}

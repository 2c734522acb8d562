package com.ralvavan.dp.kioskwidgets.issues;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.ralvavan.dp.connection.ConnectionHelper;
import com.ralvavan.dp.connection.error.ConnectionErrorFactory;
import com.ralvavan.dp.connection.model.SourceInfo;
import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.dp.kioskkit.listener.KioskKitControllerListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitPurchaseListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitReaderListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitSourceListener;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Source;
import com.ralvavan.dp.kioskwidgets.dal.SettingsManager;
import com.ralvavan.dp.kioskwidgets.kiosk.KioskConstants;
import com.ralvavan.dp.kioskwidgets.kiosk.KioskController;
import com.ralvavan.dp.kioskwidgets.kiosk.KioskDialogListener;
import com.ralvavan.dp.kioskwidgets.memory.MemoryController;
import com.ralvavan.dp.kioskwidgets.memory.MemoryUpdateListener;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.dp.kioskwidgets.model.SourceKiosk;
import com.ralvavan.dp.kioskwidgets.restore.RestoreManager;
import com.ralvavan.framework.utils.io.FileUtils;
import com.ralvavan.kiosk.R;
import com.ralvavan.tasks.Task;
import com.ralvavan.tasks.TaskInfo;
import com.ralvavan.tasks.TasksManagerProxy;
import com.ralvavan.utils.CollectionsUtils;
import com.ralvavan.utils.DeviceUtils;
import com.ralvavan.utils.DialogUtils;
import com.ralvavan.utils.Internet;
import com.ralvavan.utils.service.error.ConnectionError;
import com.ralvavan.utils.zave.DownloadRequest;
import com.ralvavan.utils.zave.ZaveDownloadManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Abstract controller that manage Kiosk application the issues library.
 */
@Deprecated
public abstract class IssueController extends KioskController implements KioskKitControllerListener, ZaveDownloadManager.ZaveDownloadManagerListener, MemoryUpdateListener {
    /**
     * Metadatas keys that manage the source id related to the Zave.
     *
     */
    public static final String METADATAS_KEY_SOURCE_ID = "SourceId";

    protected static boolean CHECK_LEGACY_FOLDER = true;

    private static final String SHARED_PREFS_LAST_ISSUE_VERSION_NUMBER = "issue_controller_last_issue_version_number";

    /**
     * Reader call extras keys.
     */
    public static final String READER_EXTRA_ISSUE_DATA = "READER_EXTRA_ISSUE_DATA";
    public static final String READER_EXTRA_ANNOTATION_DATA = "READER_EXTRA_ANNOTATION_DATA";
    public static final String READER_EXTRA_EDUCATION_DATA = "READER_EXTRA_EDUCATION_DATA";
    public static final String READER_EXTRA_USER_DATA = "READER_EXTRA_USER_DATA";

    /**
     * Metadatas keys that manage the issue id related to the Zave.
     *
     */
    public static final String METADATAS_KEY_ISSUE_ID = "IssueId";

    /**
     * Metadatas keys that manage the unique id of the Zave.
     *
     */
    public static final String METADATAS_KEY_UNIQUE_ID = "ZaveId";

    /**
     * Protected boolean to know if the library (issues & download) has been
     * initialized.
     */
    protected boolean _isInitialized = false;

    /**
     * Protected list of all the IssueController listeners.
     */
    protected CopyOnWriteArrayList<IssueControllerListener> _issuesControllerListener = new CopyOnWriteArrayList<>();

    /**
     * List to manage all the {@link KioskKitReaderListener} methods
     */
    private CopyOnWriteArrayList<KioskKitReaderListener> _kioskKitReaderListeners = new CopyOnWriteArrayList<>();

    protected BroadcastReceiver _connectivityReceiver;

    protected BroadcastReceiver _sdCardReceiver;

    protected boolean _registerSDCard;

    protected boolean _registerConnectivity;

    protected List<IssueKiosk> _issuesList = new ArrayList<>();

    protected static final String LOG_TAG = "IssueController";
    /**
     * tag used to compare first launch for displaying library
     */
    protected static String APP_ISSUES_FIRST_LAUNCH_KEY = "appIssuesFirstLaunchKey";
    /**
     * Name of the SharedPreferences used to detect the first launch
     */
    protected static String APP_ISSUES_FIRST_LAUNCH_PREFS = "appIssuesFirstLaunchPrefs";

    // Cached device diagonal size in inches.
    static float _deviceDiagonalInches = -1;

    /**
     * Constructor
     *
     * @param context Android application context.
     */
    public IssueController(Context context) {
        super(context);
    }

    /**
     * Save in the SharedPreferences, for a specific source, the value of the version.
     *
     * @param context The Android context.
     * @param issue The issue.
     * @param sourceInfo The SourceInfo that we want to save the version.
     */
    public static void saveLastVersionNumber(@NonNull Context context, @NonNull Issue issue, @NonNull SourceInfo sourceInfo) {
        // Saving and loading must use the same file name and the same getZaveId key, or read()
        // will not see saved versions.
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFS_LAST_ISSUE_VERSION_NUMBER, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(getZaveId(issue, sourceInfo.getId()), sourceInfo.getVersion());
        editor.apply();
    }

    /**
     * Given an issue and a sourceInfo, it will load from the SharePreferences the last version number loaded for this sourceInfo.
     *
     * @param context The Android context.
     * @param issue The issue.
     * @param sourceInfo The SourceInfo to have the version number.
     * @return The version loaded of this SourceInfo. return -1 if no version has been loaded yet.
     */
    private static int loadLastVersionNumber(@NonNull Context context, @NonNull Issue issue, @NonNull SourceInfo sourceInfo) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFS_LAST_ISSUE_VERSION_NUMBER, Context.MODE_PRIVATE);
        // -1 means this issue and source pair has never had a download started. read() treats that
        // as "no update needed".
        return sharedPreferences.getInt(getZaveId(issue, sourceInfo.getId()), -1);
    }

    /**
     * Save in the SharedPreferences, for a specific source, the value of the version.
     *
     * @param context The Android context.
     * @param issue The issue.
     * @param sourceKiosk The Source that we want to save the version.
     */
    public static void saveLastVersionNumber(@NonNull Context context, @NonNull Issue issue, @NonNull Source sourceKiosk) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFS_LAST_ISSUE_VERSION_NUMBER, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(getZaveId(issue, sourceKiosk.getId()), sourceKiosk.getVersion());
        editor.apply();
    }

    /**
     * Given an issue and a source kiosk, it will load from the SharePreferences the last version number loaded for this source.
     *
     * @param context The Android context.
     * @param issue The issue.
     * @param sourceKiosk The Source to have the version number.
     * @return The version loaded of this SourceInfo. return -1 if no version has been loaded yet.
     */
    private static int loadLastVersionNumber(@NonNull Context context, @NonNull Issue issue, @NonNull Source sourceKiosk) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFS_LAST_ISSUE_VERSION_NUMBER, Context.MODE_PRIVATE);
        return sharedPreferences.getInt(getZaveId(issue, sourceKiosk.getId()), -1);
    }

    /**
     * Return the Zave id.
     *
     * @param sourceId
     *            String containing the source id.
     * @return {@code String} corresponding to the Zave id.
     */
    @NonNull
    public static String getZaveId(Issue issue, String sourceId) {
        // Example: issue "42" with source "7" gives "_42_7". This key names the download and also
        // keys the saved version numbers, so changing the format orphans existing downloads and
        // saved versions.
        return "_" + issue.getId() + "_" + sourceId;
    }

    @NonNull
    public static String getZavePath(@NonNull Context context, @NonNull IssueKiosk issueKiosk, @NonNull String sourceId) {
        // The legacy id is the issue id alone, with "-preview" added for preview sources.
        // getSourceKiosk(sourceId) must not return null here or this line throws.
        String zaveIdLegacy = issueKiosk.getId() + (issueKiosk.getSourceKiosk(sourceId).getType() == SourceInfo.SourceType.PREVIEW ? "-preview" : "");
        String path = KioskConstants.buildLegacyIssueFilePath(context, zaveIdLegacy);
        String zavePath = KioskConstants.getIssuesFolderPath(context, getZaveId(issueKiosk, sourceId));
        // This call passes an empty string as the second argument. launchReader passes the legacy
        // path instead, so the two may disagree about whether a legacy copy exists.
        boolean isDownloadedLegacy = CHECK_LEGACY_FOLDER && ZaveDownloadManager.getInstance(context).isDownloaded(zaveIdLegacy, "");

        // A legacy download wins over the current path whenever it exists.
        if (isDownloadedLegacy) {
            return path;
        }

        return zavePath;
    }

    @Nullable
    public static SourceKiosk getBestSource(@NonNull Context context, @NonNull IssueKiosk issueKiosk, @NonNull SourceInfo.SourceType sourceType) {
        return getBestSource(context, issueKiosk, sourceType, SourceInfo.SourceFormatType.UNKNOW);
    }

    @Nullable
    public static SourceKiosk getBestSource(@NonNull Context context, @NonNull IssueKiosk issueKiosk, @NonNull SourceInfo.SourceType sourceType, @NonNull SourceInfo.SourceFormatType sourceFormatType) {
        String deviceDensity = ConnectionHelper.getDeviceDensity(context);
        SourceInfo.SourceScreenDensity sourceScreenDensity;
        if (deviceDensity.contentEquals("ldpi")) {
            sourceScreenDensity = SourceInfo.SourceScreenDensity.LDPI;
        } else if (deviceDensity.contentEquals("mdpi")) {
            sourceScreenDensity = SourceInfo.SourceScreenDensity.MDPI;
        } else if (deviceDensity.contentEquals("hdpi")) {
            sourceScreenDensity = SourceInfo.SourceScreenDensity.HDPI;
        } else {
            // Any density string other than ldpi, mdpi and hdpi, higher ones included, is treated
            // as XHDPI.
            sourceScreenDensity = SourceInfo.SourceScreenDensity.XHDPI;
        }

        String deviceSizeType = ConnectionHelper.getDeviceSizeType(context);
        SourceInfo.SourceScreenSize sourceScreenSize;
        if (deviceSizeType.contentEquals("small")) {
            sourceScreenSize = SourceInfo.SourceScreenSize.SMALL;
        } else if (deviceSizeType.contentEquals("normal")) {
            sourceScreenSize = SourceInfo.SourceScreenSize.NORMAL;
        } else if (deviceSizeType.contentEquals("large")) {
            sourceScreenSize = SourceInfo.SourceScreenSize.LARGE;
        } else if (deviceSizeType.contentEquals("xlarge")) {
            sourceScreenSize = SourceInfo.SourceScreenSize.XLARGE;
        } else {
            // Any size string that is not recognised falls back to XXLARGE.
            sourceScreenSize = SourceInfo.SourceScreenSize.XXLARGE;
        }

        // -1 means not computed yet. The diagonal is worked out once and shared by every later
        // call, since the field is static.
        if (_deviceDiagonalInches == -1) {
            _deviceDiagonalInches = DeviceUtils.getDeviceDiagonalInches(context);
        }

        // bestScore starts at 0, so a source must score above zero to be picked. An issue with no
        // sources returns null.
        int bestScore = 0;
        SourceKiosk bestSourceKiosk = null;
        for (SourceKiosk sourceKiosk : issueKiosk.getSourcesKiosk().values()) {
            int score = evaluateSourceMatchingScore(sourceKiosk, sourceType, sourceFormatType, _deviceDiagonalInches, sourceScreenSize, sourceScreenDensity, null);
            if (score > bestScore) {
                bestScore = score;
                bestSourceKiosk = sourceKiosk;
            }
        }

        if (bestSourceKiosk == null) {
            return null;
        }

        // The best source can still be of another type when no source of the wanted type exists.
        // In that case the result is null and never a source of the wrong type.
        if (bestSourceKiosk.getType() != sourceType) {
            return null;
        }

        return bestSourceKiosk;
    }

    private static int evaluateSourceMatchingScore(@NonNull Source source, @NonNull SourceInfo.SourceType sourceType, @NonNull SourceInfo.SourceFormatType sourceFormatType, float deviceDiagonalInches, @NonNull SourceInfo.SourceScreenSize sourceScreenSize, @NonNull SourceInfo.SourceScreenDensity sourceScreenDensity, @Nullable SourceInfo.SourceKind sourceKind) {
        // Score tiers, from heaviest to lightest: type (9000000), format (up to 900000), diagonal
        // and screen size (about 9000 each), density (about 900), resolution (40 to 60), kind (1
        // or 2). A lighter tier only separates sources that tie on the heavier ones.
        int evaluation = 0;

        if (source.getType() == sourceType) {
            // Should have right SourceType
            evaluation += 9000000;
        }

        if (sourceFormatType == SourceInfo.SourceFormatType.UNKNOW) {
            // Get the highest type
            evaluation += (8 * 100000) - (source.getFormatType().ordinal() * 100000);
        } else if (source.getFormatType() == sourceFormatType) {
            // A format given by the caller adds 900000 on an exact match and nothing otherwise, so
            // a wrong format still loses to any match on type.
            evaluation += (9 * 100000);
        }

        // The diagonal is compared with exact float equality, so only an identical value earns the
        // full 9000.
        if (source.getScreenDiagonal() == deviceDiagonalInches) {
            evaluation += (9 * 1000);
        } else if (deviceDiagonalInches < source.getScreenDiagonal()) {
            // A larger source screen costs 500 per inch: a 10 inch source on an 8 inch device
            // gives 8000 - 2*500 = 7000.
            float uglyCriteria = (source.getScreenDiagonal() - deviceDiagonalInches);
            // The cast to int truncates after the float arithmetic. A large diagonal gap can push
            // this term below zero and lower the running total.
            evaluation = (int) (evaluation + (8 * 1000 - uglyCriteria * 500));
        } else {
            // A smaller source screen costs 1000 per inch, twice the penalty for a larger one: a 6
            // inch source on an 8 inch device gives 8000 - 2*1000 = 6000.
            float uglyCriteria = (deviceDiagonalInches - source.getScreenDiagonal());
            evaluation = (int) (evaluation + (8 * 1000 - uglyCriteria * 1000));
        }

        if (source.getScreenSize() == sourceScreenSize) {
            evaluation += (9 * 1000);
        } else if (sourceScreenSize == SourceInfo.SourceScreenSize.NORMAL && source.getScreenSize() == SourceInfo.SourceScreenSize.SMALL) {
            evaluation += (8 * 1000);
        } else if (sourceScreenSize == SourceInfo.SourceScreenSize.SMALL && source.getScreenSize() == SourceInfo.SourceScreenSize.NORMAL) {
            evaluation += (8 * 1000);
        } else if (sourceScreenSize.ordinal() < source.getScreenSize().ordinal()) {
            // A larger source size costs 1000 per step: a LARGE device with an XXLARGE source gets
            // 8000 - 2*1000 = 6000.
            evaluation += (8 * 1000) - (source.getScreenSize().ordinal() - sourceScreenSize.ordinal()) * 1000;
        } else {
            // A smaller source size gets an extra penalty of (5 - device ordinal), so any smaller
            // size ranks below a larger one. With ordinals SMALL=0 to XXLARGE=4, a LARGE device
            // (2) with a SMALL source (0) gets 8000 - (3 + 2)*1000 = 3000.
            evaluation += (8 * 1000) - (5 - sourceScreenSize.ordinal() + (sourceScreenSize.ordinal() - source.getScreenSize().ordinal())) * 1000;
        }

        if (sourceScreenDensity.ordinal() <= source.getScreenDensity().ordinal()) {
            // An equal or higher source density costs 100 per step: an HDPI device with an XHDPI
            // source gets 900 - 100 = 800.
            evaluation += 9 * 100 - (source.getScreenDensity().ordinal() - sourceScreenDensity.ordinal()) * 100;
        } else {
            // A lower source density gets an extra (4 - device ordinal) steps, so it always ranks
            // below a higher density.
            evaluation += 9 * 100 - (4 - sourceScreenDensity.ordinal() + (sourceScreenDensity.ordinal() - source.getScreenDensity().ordinal())) * 100;
        }

        // An empty resolution or "0x0" is treated as unknown and gets 50. That sits between the 40
        // for "1136x640" and the 60 for any other resolution.
        if (!TextUtils.isEmpty(source.getResolution()) && !source.getResolution().contentEquals("0x0")) {
            // iPhone 5 resolution gets a lower priority than other resolutions
            if (source.getResolution().contentEquals("1136x640")) {
                evaluation += 4 * 10;
            } else {
                evaluation += 6 * 10;
            }
        } else {
            evaluation += 5 * 10;
        }

        // Try to get a multipart foreign source if available
        if (sourceKind != null && sourceKind == source.getKind()) {
            evaluation += 2;
        } else if (source.getKind() == SourceInfo.SourceKind.MULTI_PART) {
            evaluation++;
        }

        return evaluation;
    }

    /**
     * Initialize the IssuesController.
     *
     * @param context Android context.
     * @param issueControllerListener {@link IssueControllerListener} to manage.
     *
     */
    public void initialize(Context context, IssueControllerListener issueControllerListener, KioskDialogListener kioskDialogListener) {
        // The application context is kept instead of the caller's, so the controller does not hold
        // on to an activity.
        _context = context.getApplicationContext();
        _isInitialized = false;

        setIssuesControllerListener(issueControllerListener);
        setKioskDialogListener(kioskDialogListener);
        // Combine issues & zave & refresh can take some time, so use an async task.
        updateIssuesKioskFromDB(new OnIssuesUpdated() {
            @Override
            public void onIssuesUpdated(final List<IssueKiosk> issuesKiosk) {
                // updateIssues runs off the main thread, after the first list has been loaded and
                // published.
                new AsyncTask<Void, Void, Void>() {

                    @Override
                    protected Void doInBackground(Void... params) {
                        updateIssues();
                        return null;
                    }

                }.execute();
            }

        });

        // Setup variables
        _registerSDCard = false;
        // The receiver flags are reset after the load is started. onStart registers the receivers
        // again.
        _registerConnectivity = false;
        _connectivityReceiver = null;
        _sdCardReceiver = null;
    }

    /**
     * Remove the listener.
     *
     * @param issueControllerListener
     *            {@link IssueControllerListener} to remove.
     *
     */
    public void removeListeners(IssueControllerListener issueControllerListener) {
        if (_issuesControllerListener.contains(issueControllerListener)) {
            _issuesControllerListener.remove(issueControllerListener);
        }
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onStart() {
        // Receivers are registered only if they are not registered already, so repeated onStart
        // calls do not register them twice.
        registerBroadcastReceivers();
        _kkController.addKioskKitControllerListener(this);

        MemoryController.getInstance(_context).addMemoryUpdateListener(this);

        bindResources();
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onStop() {
        // onStop removes only the memory listener. The KioskKit and download listeners added in
        // onStart stay in place.
        removeListeners();
        unregisterBroadcastReceivers();
    }

    public void removeListeners() {
        MemoryController.getInstance(_context).removeMemoryUpdateListener(this);
    }

    private void registerBroadcastReceivers() {
        if (!_registerSDCard) {
            registerSDReceiver();
        }

        if (!_registerConnectivity) {
            registerConnectivityReceiver();
        }
    }

    protected void unregisterBroadcastReceivers() {
        // Unregister broadcast receivers
        unregisterSDCardReceiver();
        unregisterConnectivityReceiver();
    }

    /**
     * To update {@code this#_issuesList} from Zaves and KioskKitController's issues
     */
    public void updateIssuesKioskFromDB() {
        updateIssuesKioskFromDB(null);
    }

    /**
     * To update {@code this#_issuesList} from Zaves and KioskKitController's issues.
     * Listeners are not notified on the first launch, recorded in the shared preference {@code IssueController#APP_ISSUES_FIRST_LAUNCH_PREFS}.
     */
    protected void updateIssuesKioskFromDB(@Nullable final OnIssuesUpdated onIssuesUpdated) {
        new AsyncTask<Void, Void, Boolean>() {
            List<IssueKiosk> issuesList = new ArrayList<>();

            @Override
            protected Boolean doInBackground(Void... aVoid) {
                // temp is copied only when it is not empty, though adding an empty list would
                // change nothing.
                List<IssueKiosk> temp = new ArrayList<>();
                long startMillis = SystemClock.uptimeMillis();
                // Retrieve the issues to synchronize with the Zaves
                List<Issue> issues = getIssues();
                long retrieveMillis = SystemClock.uptimeMillis();

                for (Issue iss : issues) {
                    temp.add(new IssueKiosk(iss));
                }
                if (temp.size() != 0) {
                    issuesList.addAll(temp);
                }
                long componibleMillis = SystemClock.uptimeMillis();

                // Binding reads download state on the background thread, before the list is
                // published.
                bindIssues(issuesList);
                long bindMillis = SystemClock.uptimeMillis();
                Log.e(LOG_TAG, "updateIssuesKioskFromDB " + (bindMillis - startMillis) + "ms (retreiving took " + (retrieveMillis - startMillis) + "ms, creation took " + (componibleMillis - retrieveMillis) + "ms,  binding took " + (bindMillis - componibleMillis) + "ms)");

                return null;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);

                // reset issues list updated from async task (with synchronization between Zaves & Issue).
                _issuesList.clear();
                _issuesList.addAll(issuesList);

                // The first-launch flag is written on the first run, and the listeners are skipped
                // that time only. The optional callback below always runs.
                SharedPreferences sharedPrefs = _context.getSharedPreferences(APP_ISSUES_FIRST_LAUNCH_PREFS, Context.MODE_PRIVATE);
                int isAppFirstLaunch = sharedPrefs.getInt(APP_ISSUES_FIRST_LAUNCH_KEY, 0);

                // notify listener only if it's not the first launch
                if (isAppFirstLaunch > 0) {
                    performIssuesUpdated();
                } else {
                    SharedPreferences.Editor edit = sharedPrefs.edit();
                    edit.putInt(APP_ISSUES_FIRST_LAUNCH_KEY, 1);
                    edit.commit();
                }

                if (onIssuesUpdated != null) {
                    onIssuesUpdated.onIssuesUpdated(_issuesList);
                }
            }

        }.execute();
    }

    public void bindResources() {
        // Get the ZaveDownloadManager instance to set the receiver.
        ZaveDownloadManager.getInstance(_context).addListener(this);

    }

    /**
     * Download the source directly if it has an url, otherwise request the source from the KioskKitController first.
     *
     * @param issueKiosk
     *            Current issue.
     */
    protected void checkSourceAndDownload(@NonNull final IssueKiosk issueKiosk, @NonNull final String sourceId) {
        if (issueKiosk.getSourceKiosk(sourceId) == null) {
            return;
        }

        // With no URL, the local copy is deleted first and a fresh source is then requested. The
        // UI stays locked until the request answers.
        if (TextUtils.isEmpty(issueKiosk.getSourceKiosk(sourceId).getUrl())) {
            performLockUserInterface(true);
            // Remove the local zave if it exists
            deleteZave(issueKiosk, sourceId, new OnDeletedListener() {
                @Override
                public void onDeleted() {
                    // Proceed the download.
                    _kkController.requestSourceForIssue(issueKiosk, sourceId, new KioskKitSourceListener() {
                        @Override
                        public void onSourceRetrieved(Issue issue, Source source, ConnectionError connectionError) {
                            performLockUserInterface(false);
                            // No connection error.
                            if (ConnectionError.isSuccess(connectionError)) {
                                // Update the issue sources.
                                issueKiosk.updateSourcesKiosk();
                                bindIssue(issueKiosk);
                                // Launch download of the current source.
                                performDownload(issueKiosk, source.getId());
                            }
                        }
                    });
                }
            });
        } else {
            performDownload(issueKiosk, sourceId);
        }
    }

    /**
     * Perform the download of the source which has the same id as <i>sourceId</i> inside
     * the provided issue.
     *
     * @param issueKiosk     Issue to update
     * @param sourceId      Id of the source that need to be updated
     */
    protected void performDownload(@NonNull IssueKiosk issueKiosk, @NonNull String sourceId) {
        SourceKiosk sourceKiosk = issueKiosk.getSourceKiosk(sourceId);
        if (sourceKiosk == null) {
            return;
        }

        // The source hash is stored only when it is not empty, so an earlier stored hash stays in
        // place otherwise.
        if (!TextUtils.isEmpty(sourceKiosk.getHash())) {
            SettingsManager.addIssueHash(_context, issueKiosk.getId(), sourceId, sourceKiosk.getHash());
        }

        ZaveDownloadManager zaveDownloadManager = ZaveDownloadManager.getInstance(_context);
        String zaveId = getZaveId(issueKiosk, sourceId);

        // The version is recorded when the download starts, not when it completes. A failed
        // download therefore still counts as current in read().
        saveLastVersionNumber(_context, issueKiosk, sourceKiosk);

        // A source that is already complete locally just gets marked readable at 100% and no new
        // download starts.
        if (!zaveDownloadManager.isDownloaded(zaveId, sourceKiosk.getDRM())) {
            // DownloadStarted stays false and Downloading is set true, so the UI shows a pending
            // download until the first progress callback sets DownloadStarted.
            sourceKiosk.setDownloadStarted(false);
            // Update issues status rapidly
            sourceKiosk.setDownloading(true);
            sourceKiosk.setGlobalDownloadProgress(zaveDownloadManager.getGlobalProgress(zaveId));
            sourceKiosk.setFirstPartDownloadProgress(zaveDownloadManager.getFirstPartProgress(zaveId));
            performIssueUpdated(issueKiosk);
            performIssuesUpdated();

            // Set the zave task info for management with MultiDownloadZave.
            TaskInfo taskInfo = getTaskInfoDownloader(issueKiosk, issueKiosk.getSourceKiosk(sourceId).getType() == SourceInfo.SourceType.PREVIEW);

            HashMap<String, Object> hashMap = new HashMap<>();
            // These tags come back in every download callback. They are the only way the callbacks
            // find the issue and source again, so their keys must match the ones read there.
            hashMap.put(METADATAS_KEY_ISSUE_ID, issueKiosk.getId());
            hashMap.put(METADATAS_KEY_SOURCE_ID, sourceId);

            ZaveDownloadManager.ZaveType zaveType = sourceKiosk.getKind() == SourceInfo.SourceKind.MULTI_PART ? ZaveDownloadManager.ZaveType.MULTIPART : ZaveDownloadManager.ZaveType.SINGLEPART;

            // The listener is added again before each download. Whether a duplicate is ignored
            // depends on ZaveDownloadManager.
            zaveDownloadManager.addListener(this);
            zaveDownloadManager.getZave(new DownloadRequest.Builder(zaveId, sourceKiosk.getUrl(), zaveType)
                    .setTaskInfo(taskInfo)
                    .setParts(sourceKiosk.getParts())
                    .setTags(hashMap)
                    .build());
        } else {
            sourceKiosk.setGlobalDownloadProgress(100);
            sourceKiosk.setFirstPartDownloadProgress(100);
            sourceKiosk.setReadable(true);
            sourceKiosk.setDownloadStarted(false);
            sourceKiosk.setDownloaded(true);

            performIssueUpdated(issueKiosk);
            performIssuesUpdated();
        }
    }

    /**
     * Launch reader for a specific source id and type.
     *
     * @param activity         {@link Activity} need to launch the reader.
     * @param issueKiosk       {@link IssueKiosk} to display.
     * @param sourceId        Id of the {@link Source} to display.
     * @param extras          Extra needed.
     */
    private void launchReader(@NonNull final Activity activity, @NonNull final IssueKiosk issueKiosk, @NonNull String sourceId, @Nullable Map<String, Object> extras) {
        final SourceKiosk sourceKiosk = issueKiosk.getSourceKiosk(sourceId);
        if (sourceKiosk == null) {
            return;
        }

        if (extras == null) {
            extras = new HashMap<>();
        }

        // Only CONTENT sources mark the issue as read. Opening a preview leaves the read state
        // unchanged.
        if (sourceKiosk.getType() == SourceInfo.SourceType.CONTENT) {
            issueKiosk.setReadDate(new Date());
            issueKiosk.setRead(true);
            saveIssue(issueKiosk, false);
        }

        boolean isDownloadedLegacy = false;
        String zaveIdLegacy = null;
        String path = null;
        if (CHECK_LEGACY_FOLDER) {
            zaveIdLegacy = issueKiosk.getId() + (issueKiosk.getSourceKiosk(sourceId).getType() == SourceInfo.SourceType.PREVIEW ? "-preview" : "");
            path = KioskConstants.buildLegacyIssueFilePath(activity, zaveIdLegacy);
            // A legacy copy is checked against its full path here, unlike getZavePath, which
            // passes an empty string.
            isDownloadedLegacy = ZaveDownloadManager.getInstance(activity).isDownloaded(zaveIdLegacy, path);
        }

        String zaveId = getZaveId(issueKiosk, sourceId);
        String zavePath = ZaveDownloadManager.getInstance(activity).getFinalDestPath(zaveId);
        boolean isDownloaded = ZaveDownloadManager.getInstance(activity).isDownloaded(zaveId, sourceKiosk.getDRM());
        boolean hasTask = ZaveDownloadManager.getInstance(activity).getTaskFromZaveId(zaveId) != null;
        boolean isMultiPart = sourceKiosk.getKind() == SourceInfo.SourceKind.MULTI_PART;

        // A multipart source that is neither downloaded nor downloading starts its download
        if (!isDownloadedLegacy && isMultiPart && !isDownloaded && !hasTask) {
            download(activity, issueKiosk, sourceId);
        }

        if (_kkController.getEducationData() != null) {
            extras.put(IssueController.READER_EXTRA_EDUCATION_DATA, _kkController.getEducationData());
        }
        if (_kkController.getAnnotationData() != null) {
            extras.put(IssueController.READER_EXTRA_ANNOTATION_DATA, _kkController.getAnnotationData());
        }
        if (_kkController.getUserData() != null) {
            extras.put(IssueController.READER_EXTRA_USER_DATA, _kkController.getUserData());
        }

        extras.put(IssueController.METADATAS_KEY_UNIQUE_ID, zaveId);
        extras.put(IssueController.READER_EXTRA_ISSUE_DATA, issueKiosk);

        // A finishing activity gets neither the reader listeners nor onReaderCalled. The read date
        // saved above stays.
        if (!activity.isFinishing()) {
            // Listeners are told before the subclass hook runs. Both get the legacy path whenever
            // a legacy download exists.
            performOnReaderCalled(activity, issueKiosk.getId(), sourceId, zaveId, isDownloadedLegacy ? path : zavePath, extras);
            onReaderCalled(activity, issueKiosk, sourceId, zaveId, isDownloadedLegacy ? path : zavePath, extras);
        }
    }

    private void performOnReaderCalled(Activity activity, String issueId, String sourceId, String zaveId, String destPath, Map<String, Object> map) {
        for (KioskKitReaderListener KioskKitReaderListener : _kioskKitReaderListeners) {
            KioskKitReaderListener.onReaderCalled(activity, issueId, sourceId, zaveId, destPath, map);
        }
    }

    /**
     * Add a listener of type {@link KioskKitReaderListener}
     *
     * @param listener to add
     *
     */
    public void addReaderListener(KioskKitReaderListener listener) {
        if (!_kioskKitReaderListeners.contains(listener)) {
            _kioskKitReaderListeners.add(listener);
        }
    }

    /**
     * Remove the listener.
     * 
     * @param listener
     *            {@link KioskKitReaderListener} to remove.
     *
     */
    public void removeReaderListener(KioskKitReaderListener listener) {
        if (_kioskKitReaderListeners.contains(listener)) {
            _kioskKitReaderListeners.remove(listener);
        }
    }

    /**
     * Perform the refresh of the provided {@link IssueKiosk}.
     *
     * @param issueKiosk {@link IssueKiosk} to refresh.
     */
    protected void performIssueUpdated(@NonNull IssueKiosk issueKiosk) {
        // Null is tolerated despite @NonNull, because the download callbacks pass whatever
        // getIssueKiosk returned.
        if (issueKiosk != null) {
            issueKiosk.notifyObservers();
        }
    }

    /**
     * Perform the refresh of the provided {@link IssueKiosk}.
     * 
     * @param issueId
     *            {@link IssueKiosk} to refresh.
     *
     */
    protected void performIssueUpdated(@NonNull String issueId) {
        IssueKiosk issueKiosk = getIssueKiosk(issueId);
        // This overload has no null check, unlike the IssueKiosk one, so an unknown id throws.
        issueKiosk.notifyObservers();
    }

    // ////////////////
    // Public Methods
    // ////////////////

    /**
     * Perform a read for the specified {@link IssueKiosk} and source id.
     *
     * @param activity   {@link Activity} need to launch the read.
     * @param issueKiosk {@link IssueKiosk} to read.
     * @param sourceId   source id related to the {@link IssueKiosk}.
     */
    public void read(@NonNull final Activity activity, @NonNull final IssueKiosk issueKiosk, @NonNull final String sourceId, @Nullable final Map<String, Object> extras) {
        SourceKiosk sourceKiosk = issueKiosk.getSourceKiosk(sourceId);
        if (sourceKiosk == null) {
            return;
        }

        int lastVersionNumber = loadLastVersionNumber(activity, issueKiosk, sourceKiosk);
        // An update is flagged only when a version was saved earlier and the source now reports a
        // strictly higher one.
        boolean doNeedsUpdate = lastVersionNumber != -1 && sourceKiosk.getVersion() > lastVersionNumber;

        // A multipart source that is not fully downloaded is deleted and fetched again with no
        // prompt. Other outdated sources ask the user first, but only when online.
        if (doNeedsUpdate && sourceKiosk.getKind() == SourceInfo.SourceKind.MULTI_PART && !sourceKiosk.isDownloaded()) {
            deleteZave(issueKiosk, sourceId, new OnDeletedListener() {
                @Override
                public void onDeleted() {
                    download(activity, issueKiosk, sourceId);
                }
            });
        } else {
            // Offline, an outdated source still opens in its current local version.
            if (doNeedsUpdate && Internet.checkInternetConnection(activity)) {
                showUpdateVersionDialog(activity, issueKiosk, sourceId, extras);
            } else {
                launchReader(activity, issueKiosk, sourceId, extras);
            }
        }
    }

    /**
     * Perform a cancel download operation for a specific {@link IssueKiosk} and source id.
     *
     * @param context    Context of the Android application.
     * @param issue {@link IssueKiosk} need to be canceled.
     * @param sourceId   source id related to the {@link IssueKiosk}.
     */
    public void cancelDownload(@NonNull Context context, @NonNull final IssueKiosk issue, @Nullable final String sourceId) {
        // A null or unknown source id falls back to the best CONTENT source.
        Source source = issue.getSourceKiosk(sourceId);
        if (source == null) {
            source = getBestSource(context, issue, SourceInfo.SourceType.CONTENT);
        }

        if (source == null) {
            return;
        }

        final String resolvedSourceId = source.getId();
        final  String zaveId = getZaveId(issue, resolvedSourceId);

        long taskId = ZaveDownloadManager.getInstance(context).getDownloadTaskIdForZaveId(zaveId);
        TasksManagerProxy.getInstance(context).find(taskId, new TasksManagerProxy.SearchTaskRequestListener() {
            @Override
            public void onTaskRequestReturned(Task<?, ?, ?> task) {
                if (task != null) {
                    // cancel(false) lets a running task finish its current step. The final state
                    // arrives later through onCanceled or onExceptionOccurred.
                    task.head().cancel(false);
                    // Only the cancelling flag is set here. resetDownloadState clears it when the
                    // cancel callback arrives.
                    issue.getSourceKiosk(resolvedSourceId).setDownloadCancelling(true);
                    performIssueUpdated(issue);
                    performIssuesUpdated();
                }
            }
        });
    }

    /**
     * Perform a download operation for a specific {@link IssueKiosk} and source id.
     *
     * @param context    Context of the Android application.
     * @param issueKiosk {@link IssueKiosk} need to be downloaded.
     * @param sourceId   sourceId of the {@link IssueKiosk}.
     */
    public void download(@NonNull Context context, @NonNull final IssueKiosk issueKiosk, @Nullable String sourceId) {
        // A null or unknown source id falls back to the best CONTENT source, just as in
        // cancelDownload.
        Source source = issueKiosk.getSourceKiosk(sourceId);
        if (source == null) {
            source = getBestSource(context, issueKiosk, SourceInfo.SourceType.CONTENT);
        }

        if (source == null) {
            return;
        }

        boolean isInternetReachable = Internet.checkInternetConnection(context);
        // Storage is checked before the network, so with no media and no network the user only
        // sees the storage message.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // Network is reachable.
            if (isInternetReachable) {
                checkSourceAndDownload(issueKiosk, source.getId());
            } else {
                onConnectivityAvailable(false);
            }
        } else {
            onSDCardAvailable(false);
        }
    }

    /**
     * Perform a buy operation for a specific {@link IssueKiosk}.
     *
     * @param activity Context of the Android application.
     * @param issue {@link IssueKiosk} need to be bought with this provider.
     */
    public void buy(@NonNull final Activity activity, @NonNull final IssueKiosk issue) {
        buy(activity, issue, SourceInfo.SourceType.CONTENT, SourceInfo.SourceFormatType.AVEMAG);
    }

    /**
     * Perform a buy operation for a specific {@link IssueKiosk}.
     *
     * @param activity Context of the Android application.
     * @param issue {@link IssueKiosk} need to be bought with this provider.
     * @param sourceType source type
     * @param sourceFormatType source format type
     */
    public void buy(@NonNull final Activity activity, @NonNull final IssueKiosk issue, @NonNull final SourceInfo.SourceType sourceType, @NonNull final SourceInfo.SourceFormatType sourceFormatType) {
        // The lock is released in onPurchaseSuccess or onPurchaseFailed.
        performLockUserInterface(true);
        _kkController.buyIssue(activity, issue, new KioskKitPurchaseListener() {
            @Override
            public void onPurchaseCompleted(String productId, String orderId) {
                // Delete all Preview Zaves
                for (Source source : issue.getForeignSources()) {
                    if (source.getType() == SourceInfo.SourceType.PREVIEW) {
                        deleteZave(issue, source.getId(), null);
                    }
                }

                onPurchaseSuccess(productId, orderId, issue, sourceType, sourceFormatType);
            }

            @Override
            public void onPurchaseFailed(String productId, ConnectionError error, boolean restore) {
                IssueController.this.onPurchaseFailed(activity, productId, error, restore, issue);
            }
        });
    }

    /**
     * Perform the delete of a specific Zave.
     *
     * @param issue {@link IssueKiosk} issue.
     * @param sourceId   sourceId related to the {@link IssueKiosk}.
     */
    public void deleteZave(@NonNull final IssueKiosk issue, @NonNull final String sourceId, @Nullable final OnDeletedListener onDeletedListener) {
        // Only a known source is marked and deleted in the background. The legacy folders below
        // are removed in any case.
        if (issue.getSourceKiosk(sourceId) != null) {
            issue.getSourceKiosk(sourceId).setDeleting(true);
            performIssueUpdated(issue);
            performIssuesUpdated();

            AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... voids) {
                    // The folder is deleted off the main thread. State is reset and the listener
                    // runs on the main thread only after that.
                    FileUtils.deleteDirectory(ZaveDownloadManager.getInstance(_context).getFinalDestPath(getZaveId(issue, sourceId)));

                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);

                    issue.getSourceKiosk(sourceId).setDownloaded(false);
                    issue.getSourceKiosk(sourceId).setReadable(false);
                    issue.getSourceKiosk(sourceId).setGlobalDownloadProgress(0);
                    issue.getSourceKiosk(sourceId).setFirstPartDownloadProgress(0);
                    issue.getSourceKiosk(sourceId).setDeleting(false);
                    performIssueUpdated(issue);
                    performIssuesUpdated();

                    if (onDeletedListener != null) {
                        onDeletedListener.onDeleted();
                    }
                }
            };
            task.execute((Void) null, null, null);
        }

        // The legacy folders are deleted right away on the calling thread, for content and preview
        // together, whichever source was asked for.
        if (CHECK_LEGACY_FOLDER) {
            FileUtils.deleteDirectory(KioskConstants.buildLegacyIssueFilePath(_context, issue.getId()));
            FileUtils.deleteDirectory(KioskConstants.buildLegacyIssueFilePath(_context, issue.getId() + "-preview"));
        }
    }

    /**
     * Perform the delete of a specific Zave.
     *
     */
    public void deleteZave(@NonNull final List<SourceKiosk> sources, @Nullable final OnDeletedListener onDeletedListener) {
        // A null or empty list skips the background deletion and the listener is never called.
        if (sources != null && !sources.isEmpty()) {
            for (SourceKiosk sourceKiosk : sources) {
                sourceKiosk.setDeleting(true);
                // Each issue is looked up by id in the current list, and
                // performIssueUpdated(String) does not check for a missing issue.
                performIssueUpdated(sourceKiosk.getIssue().getId());
            }
            performIssuesUpdated();

            AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... voids) {
                    for (SourceKiosk sourceKiosk : sources) {
                        FileUtils.deleteDirectory(ZaveDownloadManager.getInstance(_context).getFinalDestPath(IssueController.getZaveId(sourceKiosk.getIssue(), sourceKiosk.getId())));
                    }

                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);

                    for (SourceKiosk sourceKiosk : sources) {
                        sourceKiosk.setDownloaded(false);
                        sourceKiosk.setReadable(false);
                        sourceKiosk.setGlobalDownloadProgress(0);
                        sourceKiosk.setFirstPartDownloadProgress(0);
                        sourceKiosk.setDeleting(false);
                        performIssueUpdated(sourceKiosk.getIssue().getId());
                    }
                    performIssuesUpdated();

                    if (onDeletedListener != null) {
                        onDeletedListener.onDeleted();
                    }
                }

            };
            task.execute((Void) null, null, null);
        }

        // This runs even when sources is null, in which case the loop throws.
        if (CHECK_LEGACY_FOLDER) {
            for (SourceKiosk sourceKiosk : sources) {
                FileUtils.deleteDirectory(KioskConstants.buildLegacyIssueFilePath(_context, sourceKiosk.getIssue().getId()));
                FileUtils.deleteDirectory(KioskConstants.buildLegacyIssueFilePath(_context, sourceKiosk.getIssue().getId() + "-preview"));
            }
        }
    }

    /**
     * Perform a deletion of all foreign zaves for a specific {@link IssueKiosk}.
     *
     * @param issue {@link IssueKiosk} issue.
     */
    public void deleteZaves(@NonNull final IssueKiosk issue) {
        for (Source source : issue.getForeignSources()) {
            deleteZave(issue, source.getId(), null);
        }
    }

    protected void showUpdateVersionDialog(@NonNull final Activity activity, @NonNull final IssueKiosk issueKiosk, @NonNull final String sourceId, @Nullable final Map<String, Object> extras) {
        performShowInfoDialog(android.R.drawable.ic_dialog_alert, _context.getString(R.string.afdpkw_dialog_title_information), _context.getString(R.string.a_new_version_is_now_available__would_you_like_to_update_it__), new DialogUtils.SimpleQuestionListener() {

            @Override
            public void dialogResponse(boolean response, Object anything) {
                if (response) {
                    deleteZave(issueKiosk, sourceId, new OnDeletedListener() {
                        @Override
                        public void onDeleted() {
                            download(activity, issueKiosk, sourceId);
                        }
                    });
                } else {
                    launchReader(activity, issueKiosk, sourceId, extras);
                }
            }

            @Override
            public void dialogCancelled(Object anything) {

            }
        });
    }

    /**
     * Format {@link IssueKiosk} to prepare the display.
     *
     */
    public void bindIssues(@NonNull List<IssueKiosk> issues) {
        for (IssueKiosk issue : issues) {
            bindIssue(issue);
        }
    }

    public void bindIssue(@Nullable IssueKiosk issueKiosk) {
        if (issueKiosk != null) {
            for (String sourceId : issueKiosk.getSourcesKiosk().keySet()) {
                String zaveId = getZaveId(issueKiosk, sourceId);

                SourceKiosk sourceKiosk = issueKiosk.getSourceKiosk(sourceId);
                // Every flag is cleared first, and the checks below then raise only the ones that
                // are true on disk. The order matters: a running task overrides the progress set
                // by the completed checks.
                sourceKiosk.setDownloadStarted(false);
                sourceKiosk.setDownloading(false);
                sourceKiosk.setDownloaded(false);
                sourceKiosk.setDownloadCancelling(false);
                sourceKiosk.setGlobalDownloadProgress(0);
                sourceKiosk.setFirstPartDownloadProgress(0);
                sourceKiosk.setReadable(false);

                // Update the first part download progress, useful in case of multipart zave.
                if (ZaveDownloadManager.getInstance(_context).isFirstPartDownloaded(zaveId)) {
                    sourceKiosk.setFirstPartDownloadProgress(100);
                    sourceKiosk.setReadable(true);
                }

                // Update the global download progress.
                if (ZaveDownloadManager.getInstance(_context).isDownloaded(zaveId, sourceKiosk.getDRM())) {
                    sourceKiosk.setDownloaded(true);
                    sourceKiosk.setReadable(true);
                    sourceKiosk.setFirstPartDownloadProgress(100);
                    sourceKiosk.setGlobalDownloadProgress(100);
                }

                // Update the download progress if running.
                if (ZaveDownloadManager.getInstance(_context).getTaskFromZaveId(zaveId) != null) {
                    sourceKiosk.setDownloadStarted(true);
                    sourceKiosk.setDownloading(true);
                    sourceKiosk.setDownloadCancelling(false);

                    int globalDownloadProgress = ZaveDownloadManager.getInstance(_context).getGlobalProgress(zaveId);
                    // -1 from the download manager is shown as 0%.
                    if (globalDownloadProgress == -1) {
                        globalDownloadProgress = 0;
                    }
                    // Set the global progress.
                    sourceKiosk.setGlobalDownloadProgress(globalDownloadProgress);

                    int firstPartProgress = ZaveDownloadManager.getInstance(_context).getFirstPartProgress(zaveId);
                    if (firstPartProgress == -1) {
                        firstPartProgress = 0;
                    }
                    sourceKiosk.setFirstPartDownloadProgress(firstPartProgress);
                }
            }

            if (CHECK_LEGACY_FOLDER) {
                SourceKiosk contentKiosk = issueKiosk.getSourceKiosk(SourceInfo.SourceType.CONTENT);
                SourceKiosk previewKiosk = issueKiosk.getSourceKiosk(SourceInfo.SourceType.PREVIEW);

                // let's check also older zaves
                if (contentKiosk != null && contentKiosk.getGlobalDownloadProgress() == 0 && ZaveDownloadManager.getInstance(_context).isDownloaded(issueKiosk.getId(), KioskConstants.buildLegacyIssueFilePath(_context, issueKiosk.getId()))) {
                    contentKiosk.setDownloaded(true);
                    contentKiosk.setReadable(true);
                    contentKiosk.setFirstPartDownloadProgress(100);
                    contentKiosk.setGlobalDownloadProgress(100);
                }

                // preview
                if (previewKiosk != null && previewKiosk.getGlobalDownloadProgress() == 0 && ZaveDownloadManager.getInstance(_context).isDownloaded(issueKiosk.getId() + "-preview", KioskConstants.buildLegacyIssueFilePath(_context, issueKiosk.getId() + "-preview"))) {
                    previewKiosk.setDownloaded(true);
                    previewKiosk.setReadable(true);
                    previewKiosk.setFirstPartDownloadProgress(100);
                    previewKiosk.setGlobalDownloadProgress(100);
                }
            }
        }
    }

    /**
     * Multipart sources keep their partial progress from the download manager, so a partly
     * downloaded issue stays readable. Single-part sources go back to zero.
     */
    protected void resetDownloadState(@NonNull IssueKiosk issueKiosk, @NonNull String sourceId) {
        SourceKiosk sourceKiosk = issueKiosk.getSourceKiosk(sourceId);
        String zaveId = getZaveId(issueKiosk, sourceId);

        if (sourceKiosk != null) {
            sourceKiosk.setDownloadStarted(false);
            sourceKiosk.setDownloading(false);
            sourceKiosk.setDownloadCancelling(false);

            if (sourceKiosk.getKind() == SourceInfo.SourceKind.MULTI_PART) {
                // Set the global progress.
                sourceKiosk.setGlobalDownloadProgress(ZaveDownloadManager.getInstance(_context).getGlobalProgress(zaveId));
                sourceKiosk.setFirstPartDownloadProgress(ZaveDownloadManager.getInstance(_context).getFirstPartProgress(zaveId));
                sourceKiosk.setDownloaded(ZaveDownloadManager.getInstance(_context).isDownloaded(zaveId, sourceKiosk.getDRM()));
                sourceKiosk.setReadable(ZaveDownloadManager.getInstance(_context).isFirstPartDownloaded(zaveId));
            } else {
                // Set the global progress.
                sourceKiosk.setGlobalDownloadProgress(0);
                sourceKiosk.setFirstPartDownloadProgress(0);
                sourceKiosk.setDownloaded(false);
                sourceKiosk.setReadable(false);
            }
        }
        // Observers are notified even when the source is unknown.
        performIssueUpdated(issueKiosk);
        performIssuesUpdated();
    }

    protected void saveIssue(@NonNull final Issue issue, final boolean oldDataIsBeingUpdated) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                _kkController.saveIssue(issue, oldDataIsBeingUpdated);
                return null;
            }
        }.execute((Void) null, null, null);
    }

    // ////////////////
    // Getters/Setters
    // ////////////////

    /**
     * Return the {@link List} of {@link IssueKiosk} to manage.
     *
     * @return {@link List} of {@link IssueKiosk} to manage.
     *
     */
    @NonNull
    public List<IssueKiosk> getIssueKioskList() {
        return _issuesList;
    }

    /**
     * Return the {@link IssueKiosk} corresponding to the issue id.
     *
     * @param issueId id of the issue to retrieve.
     * @return {@link IssueKiosk}.
     *
     */
    @Nullable
    public IssueKiosk getIssueKiosk(@NonNull String issueId) {
        // This is a linear search on the exact id. It returns null when the id is missing,
        // including before the first load has been published.
        for (IssueKiosk issueKiosk : _issuesList) {
            if (issueKiosk.getId().contentEquals(issueId)) {
                return issueKiosk;
            }
        }
        return null;
    }

    // //////////////////////
    // Listeners management
    // //////////////////////

    /**
     * Called when the SD Card is not available during a download operation.
     * Must be override to display a message.
     *
     * @param sdCardAvailabled
     *            False if SD Card is not available.
     *
     */
    protected void onSDCardAvailable(boolean sdCardAvailabled) {
        if (!sdCardAvailabled) {
            performShowInfoDialog(android.R.drawable.ic_dialog_alert, _context.getString(R.string.error), _context.getString(android.R.string.no), null);
        }
    }

    /**
     * Called when the network is not available during a download operation.
     * Must be override to display a message.
     *
     * @param connectivityAvailable
     *            False if network is not available.
     *
     */
    protected void onConnectivityAvailable(boolean connectivityAvailable) {
        if (!connectivityAvailable) {

            performShowInfoDialog(android.R.drawable.ic_dialog_alert, _context.getResources().getString(R.string.no_connection), _context.getResources().getString(R.string.stitch_no_network__please_try_again), null);
        }
    }

    private void registerConnectivityReceiver() {
        // Register connectivity broadcast receiver if needed.
        if (!_registerConnectivity) {
            // The flag is set before registering, so a failed registration is still seen as
            // registered. _connectivityReceiver can be null here, since nothing shown assigns it.
            _registerConnectivity = true;
            IntentFilter connectivityFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            try {
                _context.registerReceiver(_connectivityReceiver, connectivityFilter);
            } catch (IllegalArgumentException ex) {
                Log.e("IllegalArgumentException", ex.toString());
            }
        }
    }

    private void unregisterConnectivityReceiver() {
        // Unregister connectivity broadcast receiver if needed.
        if (_connectivityReceiver != null && _registerConnectivity) {
            try {
                _context.unregisterReceiver(_connectivityReceiver);
                _registerConnectivity = false;
                _connectivityReceiver = null;
            } catch (IllegalArgumentException ex) {
                Log.e("IllegalArgumentException", ex.toString());
            }
        }
    }

    private void registerSDReceiver() {
        // Register SDCard broadcast receiver if needed.
        if (_sdCardReceiver == null) {
            _sdCardReceiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {

                }
            };
        }

        if (!_registerSDCard) {
            // The flag is set before registering, so a failure is not retried on the next onStart.
            _registerSDCard = true;
            IntentFilter sdCardFilter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
            sdCardFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
            sdCardFilter.addAction(Intent.ACTION_MEDIA_EJECT);
            // Media broadcasts carry a file URI, so without the "file" scheme the filter matches
            // nothing.
            sdCardFilter.addDataScheme("file");

            try {
                _context.registerReceiver(_sdCardReceiver, sdCardFilter);
            } catch (IllegalArgumentException ex) {
                Log.e("IllegalArgumentException", ex.toString());
            }
        }
    }

    private void unregisterSDCardReceiver() {
        // Unregister SDCard broadcast receiver if needed.
        if (_sdCardReceiver != null && _registerSDCard) {
            try {
                _context.unregisterReceiver(_sdCardReceiver);
                _registerSDCard = false;
                _sdCardReceiver = null;
            } catch (IllegalArgumentException ex) {
                Log.e("IllegalArgumentException", ex.toString());
            }
        }
    }

    // ///////////////////////////////////////
    // Listener of KiosKKit & ZaveDownload
    // ///////////////////////////////////////

    /**
     * Perform all the operations needed to display the new state of the
     * issues after a purchase.
     *  @param orderId Order code corresponding to the purchase.
     * @param productId id of the product.
     * @param source The issue that has been bought.
     * @param sourceType type of the source to download.
     * @param formatType format type of the source to download.
     *
     */
    protected void onPurchaseSuccess(String productId, @NonNull String orderId, @NonNull final IssueKiosk source, @NonNull final SourceInfo.SourceType sourceType, @NonNull final SourceInfo.SourceFormatType formatType) {
        final IssueKiosk issueKiosk = getIssueKiosk(source.getId());

        performLockUserInterface(false);
        // Prepare issue to download from buy.
        if (issueKiosk != null) {
            issueKiosk.setBuying(false);
            issueKiosk.setAcquired(true);

            saveIssue(issueKiosk, true);

            if (issueKiosk.getSourceKiosk(SourceInfo.SourceType.CONTENT) != null) {
                // getBestSource can return null when only sources of another type are present, and
                // the .getId() call then throws.
                checkSourceAndDownload(issueKiosk, getBestSource(_context, issueKiosk, sourceType, formatType).getId());
            }
        } else {
            // Weird case but, try to update list of issues.
            final IssueKiosk finalSource = new IssueKiosk(source);
            updateIssuesKioskFromDB(new OnIssuesUpdated() {
                @Override
                public void onIssuesUpdated(List<IssueKiosk> issuesKiosk) {
                    if (finalSource.getSourceKiosk(SourceInfo.SourceType.CONTENT) != null) {
                        checkSourceAndDownload(finalSource, getBestSource(_context, finalSource, sourceType, formatType).getId());
                    }
                }
            });
        }
    }

    /**
     * Perform the refresh of issues and errors management.
     * @param restore True means that the purchase was a failed restore.
     * @param productId id of the product.
     *
     */
    protected void onPurchaseFailed(@NonNull final Activity activity, String productId, ConnectionError error, boolean restore, final IssueKiosk source) {
        IssueKiosk downloadedSource = null;

        performLockUserInterface(false);
        if (source != null) {
            downloadedSource = getIssueKiosk(source.getId());
        }

        if (downloadedSource != null) {
            downloadedSource.setBuying(false);
            saveIssue(downloadedSource, true);
        }

        // ConsumableAlreadyBoughtError offers a retry of the default purchase, unless this was a
        // restore or the activity is finishing.
        if (error.getType() == ConnectionError.ConnectionErrorType.ConsumableAlreadyBoughtError && source != null && !restore && !activity.isFinishing()) {
            DialogUtils.showSimpleQuestionDial(activity,
                    0,
                    activity.getString(R.string.error),
                    activity.getString(R.string.an_error_occurred_during_google_play_startup__do_you_want_to_retry_),
                    activity.getString(android.R.string.yes),
                    activity.getString(android.R.string.no),
                    new DialogUtils.SimpleQuestionListener() {
            @Override
            public void dialogResponse(boolean response, Object anything) {
                if (response) {
                    buy(activity, source);
                }
            }

            @Override
            public void dialogCancelled(Object anything) {
            }
            });
        } else if (error.getType() == ConnectionError.ConnectionErrorType.IssueAlreadyBoughtError) {
            // The UI stays locked during the restore. The lock is released when the restore
            // finishes, and the library is then requested and reloaded.
            performLockUserInterface(true);
            RestoreManager.getInstance(activity).startRestore(activity, activity.getString(R.string.afdpkw_restore_issue_already_bought, RestoreManager.getInstance(activity).getMarketName()), new RestoreManager.RestoreListener() {
                @Override
                public void onRestoreFinished() {
                    performLockUserInterface(false);
                    _kkController.requestUserLibrary();
                    updateIssuesKioskFromDB();
                }
            });
        }
    }

    @Override
    public void onLoginCompleted(KioskKitController kioskKitController) {

    }

    @Override
    public void onLoginFailed(KioskKitController kioskKitController, ConnectionError connectionError) {
        // Send Message
        performIssuesUpdated();
    }

    @Override
    public void onIssueListUpdated(KioskKitController kioskKitController) {
        // updateIssuesKioskFromDB starts its own AsyncTask, so this one only schedules that task
        // from a background thread.
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                updateIssuesKioskFromDB();
                return null;
            }

        }.execute();
    }

    @Override
    public void onIssueContentUpdated(KioskKitController kioskKitController, Issue issue) {

    }

    @Override
    public void onError(KioskKitController controller, ConnectionError error) {
        performLockUserInterface(false);
        if (error != null) {
            // A DemoEnable error skips the list refresh but is still sent to the listeners.
            if (!error.getType().equals(ConnectionError.ConnectionErrorType.DemoEnable)) {
                performIssuesUpdated();
            }

            // Dispatch the error.
            performIssuesErrorOccurred(error);
        }
    }

    @Override
    public void canRemoveDataForIssue(List<Issue> issues) {
        for (Issue issue : issues) {
            if (issue != null) {
                // New wrappers are built so their files can be deleted. The UI state of the issues
                // in the list is not touched.
                IssueKiosk issueKiosk = new IssueKiosk(issue);
                deleteZaves(issueKiosk);
            }
        }
    }

    @Override
    public void onFirstPartCompleted(String zaveId, HashMap<String, Object> tags, boolean hasMultiplePart) {
        // A missing tag becomes "", which finds no issue, so the update below gets null and the
        // null-safe overload simply skips it.
        String issueId = CollectionsUtils.optStringFromMap(tags, METADATAS_KEY_ISSUE_ID, "");
        String sourceId = CollectionsUtils.optStringFromMap(tags, METADATAS_KEY_SOURCE_ID, "");
        IssueKiosk issueKiosk = getIssueKiosk(issueId);

        if (issueKiosk != null) {
            SourceKiosk sourceKiosk = issueKiosk.getSourceKiosk(sourceId);
            if (sourceKiosk != null) {
                sourceKiosk.setReadable(true);
                sourceKiosk.setFirstPartDownloadProgress(100);
            }
        }

        // Dispatch the last modifications
        performIssueUpdated(issueKiosk);
        performIssuesUpdated();
    }

    @Override
    public void onProgressChanged(String zaveId, HashMap<String, Object> tags, int globalProgress, int firstPartProgress) {
        String issueId = CollectionsUtils.optStringFromMap(tags, METADATAS_KEY_ISSUE_ID, "");
        String sourceId = CollectionsUtils.optStringFromMap(tags, METADATAS_KEY_SOURCE_ID, "");
        IssueKiosk issueKiosk = getIssueKiosk(issueId);

        if (issueKiosk != null) {
            SourceKiosk sourceKiosk = issueKiosk.getSourceKiosk(sourceId);
            if (sourceKiosk != null) {
                sourceKiosk.setDownloadStarted(true);
                sourceKiosk.setDownloading(true);
                sourceKiosk.setDownloadStarted(true);
                sourceKiosk.setDownloading(true);
                sourceKiosk.setFirstPartDownloadProgress(firstPartProgress);
                sourceKiosk.setGlobalDownloadProgress(globalProgress);
            }
        }
        performIssueUpdated(issueKiosk);
        performIssuesUpdated();
    }

    @Override
    public void onCanceled(String fileGuid, HashMap<String, Object> tags) {
        String issueId = CollectionsUtils.optStringFromMap(tags, METADATAS_KEY_ISSUE_ID, "");
        String sourceId = CollectionsUtils.optStringFromMap(tags, METADATAS_KEY_SOURCE_ID, "");
        IssueKiosk issueKiosk = getIssueKiosk(issueId);

        // A missing source here throws before the kind is checked.
        if (issueKiosk != null && issueKiosk.getSourceKiosk(sourceId).getKind() == SourceInfo.SourceKind.MULTI_PART) {
            // to be sure a new check of manifest will occurs
            SettingsManager.addIssueHash(_context, issueId, sourceId, "");
        }
        if (issueKiosk != null) {
            resetDownloadState(issueKiosk, sourceId);
        }
    }

    @Override
    public void onCompleted(String fileGuid, HashMap<String, Object> tags) {
        String issueId = CollectionsUtils.optStringFromMap(tags, METADATAS_KEY_ISSUE_ID, "");
        String sourceId = CollectionsUtils.optStringFromMap(tags, METADATAS_KEY_SOURCE_ID, "");
        IssueKiosk issueKiosk = getIssueKiosk(issueId);

        if (issueKiosk != null) {
            SourceKiosk sourceKiosk = issueKiosk.getSourceKiosk(sourceId);
            if (sourceKiosk != null) {
                sourceKiosk.setDownloadStarted(false);
                sourceKiosk.setDownloading(false);
                sourceKiosk.setDownloadCancelling(false);
                sourceKiosk.setFirstPartDownloadProgress(100);
                sourceKiosk.setGlobalDownloadProgress(100);
                sourceKiosk.setDownloaded(true);
                sourceKiosk.setReadable(true);
            }
        }
        performIssueUpdated(issueKiosk);
        performIssuesUpdated();
    }

    @Override
    public void onExceptionOccurred(String fileGuid, HashMap<String, Object> tags, Exception exception) {
        String issueId = CollectionsUtils.optStringFromMap(tags, METADATAS_KEY_ISSUE_ID, "");
        String sourceId = CollectionsUtils.optStringFromMap(tags, METADATAS_KEY_SOURCE_ID, "");
        IssueKiosk issueKiosk = getIssueKiosk(issueId);

        if (issueKiosk != null) {
            // The stored hash is cleared on any failure, cancellation included.
            SettingsManager.addIssueHash(_context, issueId, sourceId, null);
            resetDownloadState(issueKiosk, sourceId);
        }

        // Don't dispatch an error without exception or if the download was canceled
        if (exception != null && !(exception instanceof CancellationException)) {
            performIssuesErrorOccurred(ConnectionErrorFactory.getInstance(_context).getError(ConnectionError.ConnectionErrorType.IssueNotFoundError));
        }
    }

    @Override
    public void onMemoryUpdateIssue() {
        updateIssuesKioskFromDB();
    }

    // //////////////////////
    // Listeners management
    // //////////////////////

    /**
     * Add a listener of type {@link IssueControllerListener}
     *
     * @param issueControllerListener to add
     *
     */
    public void setIssuesControllerListener(IssueControllerListener issueControllerListener) {
        // Null and duplicate listeners are ignored. The copy-on-write list lets listeners be
        // removed during a notification loop.
        if (issueControllerListener != null && !_issuesControllerListener.contains(issueControllerListener)) {
            _issuesControllerListener.add(issueControllerListener);
        }
    }

    /**
     * Fire the {@link IssueControllerListener#onIssuesUpdated(List)} with the current issues list.
     *
     */
    protected void performIssuesUpdated() {
        for (IssueControllerListener issueControllerListener : _issuesControllerListener) {
            // Listeners get the live list and not a copy, so its contents change with later
            // refreshes.
            issueControllerListener.onIssuesUpdated(_issuesList);
        }
    }

    /**
     * Fire the {@link IssueControllerListener#onIssuesErrorOccurred(ConnectionError)} with the provided error.
     * 
     * @param e
     *            The error to dispatch.
     *
     */
    protected void performIssuesErrorOccurred(ConnectionError e) {
        for (IssueControllerListener issueControllerListener : _issuesControllerListener) {
            issueControllerListener.onIssuesErrorOccurred(e);
        }
    }

    /**
     * Fire the {@link IssueControllerListener#onLockUserInterface(boolean)} of following issue.
     *
     * @param lock
     *          true if the user can't interact with the screen
     */
    protected void performLockUserInterface(boolean lock) {
        for (IssueControllerListener listener : _issuesControllerListener) {
            listener.onLockUserInterface(lock);
        }
    }

    // //////////////////////
    // Abstract methods
    // //////////////////////

    /**
     * To update {@code this#_issuesList} from Zaves and KioskKitController's issues
     */
    protected abstract void updateIssues();

    /**
     * Called to get the {@link TaskInfo} used to download a zave.
     * @param issueKiosk
     *            Current issue.
     * @param isPreview
     *            true if preview mode is enable
     * @return The {@link TaskInfo}.
     *
     */
    protected abstract TaskInfo getTaskInfoDownloader(IssueKiosk issueKiosk, boolean isPreview);

    /**
     * Called when the reader should be called to open this issue.
     * @param activity
     *            The context of the current activity
     * @param issueKiosk
     *            Current issue.
     * @param sourceId The source id to read
     * @param zaveId
     *            zaveid of the wanted {@link IssueKiosk}
     * @param destPath
     *            destpath of the wanted {@link IssueKiosk}
     *
     */
    protected abstract void onReaderCalled(Activity activity, IssueKiosk issueKiosk, String sourceId, String zaveId, String destPath, Map<String, Object> map);

    /**
     * Return all issues for the library view
     *
     * @return list of issues to display
     */
    protected abstract List<Issue> getIssues();

    // //////////////////////
    // Listener
    // //////////////////////

    /**
     * Listener of the changes made on the issues.
     *
     */
    public interface IssueControllerListener {
        /**
         * Called when the {@link IssueController} issues list has been updated.
         *
         * @param issuesKiosk
         *              the new issues list.
         */
        void onIssuesUpdated(List<IssueKiosk> issuesKiosk);

        /**
         * Called when an {@link IssueController} encountered an error.
         *
         * @param error
         *              The error that occurred.
         */
        void onIssuesErrorOccurred(ConnectionError error);

        /**
         * Called to lock user interaction with the application
         *
         * @param lock true if the user can't interact with the screen
         */
        void onLockUserInterface(boolean lock);
    }

    public interface OnDeletedListener {
        void onDeleted();
    }

    public interface OnIssuesUpdated {
        void onIssuesUpdated(List<IssueKiosk> issuesKiosk);
    }
}

/*
 * A process-wide singleton that gathers launch and session data and sends each event to every
 * tracker. initialize builds it once and runs start. start hooks activity callbacks, sets up
 * location and the legacy receivers, reads and saves launch data, builds the discovered trackers,
 * then tracks the launch events. process refreshes the shared MetaData for each event. instance()
 * throws until initialize has run.
 */
package com.valvilio.tech.mobile.analytics;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * Hub of the analytics SDK: builds the trackers listed in analytics.properties, keeps the
 * launch/session metadata, and hands each tracked event with that metadata to every tracker.
 */
public final class AnalyticsManager {

    private static final String PREFS = "com.valvilio.tech.mobile.analytics.launches";
    private static final String KEY_DEVICE_ID = "device_id";
    private static final String KEY_INITIAL_LAUNCH = "initial_launch";
    private static final String KEY_LAST_LAUNCH = "last_launch";
    private static final String KEY_LAST_UPDATE = "last_update";
    private static final String KEY_VERSION = "version";
    private static final String KEY_LAST_VERSION = "last_version";
    private static final String KEY_VERSION_LAUNCHES = "version_launches";

    /**
     * Set once, by initialize; instance() throws while it is null.
     */
    private static AnalyticsManager instance;

    private final Logger log = new Logger();
    @NonNull private final Context context;
    @NonNull private final List<Tracker> trackers = new ArrayList<>();
    @NonNull private final LocalCache cache;
    @NonNull private final ActivityLifecycleObserver activityLifecycleObserver = new ActivityLifecycleObserver();
    @Nullable private GeoLocationManager geoLocationManager;
    @Nullable private GeoLocationInfo geoLocationInfo;
    @NonNull private final MetaData metaData = new MetaData();
    /**
     * volatile makes a change from enableRat visible to threads that read it later.
     */
    private volatile boolean ratEnabled = true;

    /**
     * Builds the manager once per process, from the application context.
     */
    public static synchronized AnalyticsManager initialize(@NonNull Context context) {
        if (instance == null) {
            // Keeping the application context instead of the one passed in means no activity is
            // held for the life of the process.
            instance = new AnalyticsManager(context.getApplicationContext());
            // start runs inside the class lock, so a concurrent caller waits until trackers and
            // launch data are ready and then gets this same instance.
            instance.start();
        }
        return instance;
    }

    public static AnalyticsManager instance() {
        if (instance == null) {
            throw new IllegalStateException("AnalyticsManager not initialized");
        }
        return instance;
    }

    private AnalyticsManager(@NonNull Context context) {
        this.context = context;
        this.cache = new LocalCache(context);
    }

    private void start() {
        // Only an Application can register lifecycle callbacks. With any other context the
        // observer gets no calls, currentActivity stays null and isAppVisible stays false.
        if (context instanceof Application) {
            ((Application) context).registerActivityLifecycleCallbacks(activityLifecycleObserver);
        }
        geoLocationManager = new GeoLocationManager(context);
        geoLocationInfo = geoLocationManager.getLocationInfo();
        new LegacyEventReceiver().start(context);
        new LegacySdkEventReceiver(cache).start(context);
        // Must come before trackLaunchEvents, which chooses its events from the installState set
        // here.
        readLaunchData();
        Collection<Tracker.TrackerFactory> factories = Util.discoverTrackerFactories(getClass().getClassLoader());
        for (Tracker.TrackerFactory factory : factories) {
            addTracker(factory);
        }
        // Runs after every tracker has been added and installState is known.
        trackLaunchEvents();
    }

    /**
     * A tracker whose configuration is missing (for instance no RAT account in the manifest) is
     * left out and the others still run.
     */
    private void addTracker(Tracker.TrackerFactory factory) {
        // Only RuntimeException is caught. A factory returning null is skipped quietly.
        try {
            Tracker tracker = factory.build(context);
            if (tracker != null) {
                trackers.add(tracker);
            }
        } catch (RuntimeException e) {
            log.warn(e, "Tracker %s not built", factory.getClass().getName());
        }
    }

    void addTracker(@NonNull Tracker tracker) {
        trackers.add(tracker);
    }

    public void enableRat(boolean enable) {
        ratEnabled = enable;
    }

    public boolean isRatEnabled() {
        return ratEnabled;
    }

    @NonNull
    public ActivityLifecycleObserver getActivityLifecycleObserver() {
        return activityLifecycleObserver;
    }

    /**
     * Hands the event to each tracker; true when at least one tracker processed it.
     */
    public boolean process(@NonNull Event event) {
        MetaData data = currentMetaData();
        boolean processed = false;
        for (Tracker tracker : trackers) {
            // |= rather than || keeps every tracker receiving the event after one has accepted it.
            processed |= tracker.process(event, data);
        }
        if (!processed) {
            log.debug("No tracker processed event %s", event.name);
        }
        return processed;
    }

    /**
     * synchronized on the manager so that only one thread at a time refills the fields of the
     * shared metaData.
     */
    private synchronized MetaData currentMetaData() {
        metaData.currentActivity = activityLifecycleObserver.currentActivity;
        metaData.userId = cache.getUserId();
        metaData.loginMethod = cache.getLoginMethod();
        metaData.logoutMethod = cache.getLogoutMethod();
        // Events come from any thread. While no fix is stored, getLocationInfo requests location
        // updates, which needs a Looper thread: an event from a thread without one takes the fix
        // stored so far.
        if (geoLocationManager != null && Looper.myLooper() != null) {
            // The return value is dropped; the location below comes from the info object kept
            // since start.
            geoLocationManager.getLocationInfo();
        }
        // The location is null when no location info was obtained in start.
        metaData.lastKnownLocation = geoLocationInfo != null ? geoLocationInfo.getLocation() : null;
        return metaData;
    }

    /**
     * Fills the launch part of the metadata and stores this launch.
     */
    private void readLaunchData() {
        // A private preferences file that keeps the launch history between runs.
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        Date now = new Date();
        String version = versionName();
        String deviceId = prefs.getString(KEY_DEVICE_ID, null);
        // On a first run, or after the data was cleared, a new random id is made; it is saved
        // below and reused on later launches.
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString();
        }
        String storedVersion = prefs.getString(KEY_VERSION, null);
        int versionLaunches = prefs.getInt(KEY_VERSION_LAUNCHES, 0);
        long lastUpdate = prefs.getLong(KEY_LAST_UPDATE, now.getTime());
        String lastVersion = prefs.getString(KEY_LAST_VERSION, null);
        // Stored 1.2 and current 1.3 with 5 launches: lastVersion becomes 1.2, lastVersionLaunches
        // 5, the count restarts so 1 is stored, and lastUpdate becomes now.
        if (storedVersion != null && !storedVersion.equals(version)) {
            lastVersion = storedVersion;
            metaData.lastVersionLaunches = versionLaunches;
            versionLaunches = 0;
            lastUpdate = now.getTime();
        } else {
            // Without a version change, this is the count of earlier launches of the current
            // version, before this launch is added.
            metaData.lastVersionLaunches = versionLaunches;
        }
        metaData.deviceId = deviceId;
        metaData.currentVersion = version;
        metaData.lastVersion = lastVersion;
        // Defaults to now on the first run, then is written back unchanged below, so it keeps the
        // first run's time.
        metaData.initialLaunch = new Date(prefs.getLong(KEY_INITIAL_LAUNCH, now.getTime()));
        // Read before the store below overwrites it with now, so it holds the previous run's time.
        metaData.lastLaunch = new Date(prefs.getLong(KEY_LAST_LAUNCH, now.getTime()));
        metaData.lastUpdate = new Date(lastUpdate);
        // Every process start gets a new session id and session start.
        metaData.sessionId = UUID.randomUUID().toString();
        metaData.sessionStart = now;
        metaData.origin = "internal";
        // INSTALL when no version was stored, LAUNCH when it matches the current one, and UPDATE
        // otherwise.
        installState = storedVersion == null ? INSTALL : (storedVersion.equals(version) ? LAUNCH : UPDATE);
        // apply writes to disk asynchronously; metaData already holds these values, so nothing
        // waits for the write.
        prefs.edit()
                .putString(KEY_DEVICE_ID, deviceId)
                .putString(KEY_VERSION, version)
                .putString(KEY_LAST_VERSION, lastVersion)
                .putInt(KEY_VERSION_LAUNCHES, versionLaunches + 1)
                .putLong(KEY_INITIAL_LAUNCH, metaData.initialLaunch.getTime())
                .putLong(KEY_LAST_LAUNCH, now.getTime())
                .putLong(KEY_LAST_UPDATE, lastUpdate)
                .apply();
    }

    private static final int INSTALL = 0;
    private static final int UPDATE = 1;
    private static final int LAUNCH = 2;
    private int installState;

    private void trackLaunchEvents() {
        if (installState == INSTALL) {
            // A first run sends install and initial launch before the session start; a plain
            // relaunch sends only the session start.
            new Event(Event.Name.APP_INSTALL, null).track();
            new Event(Event.Name.INITIAL_LAUNCH, null).track();
        } else if (installState == UPDATE) {
            new Event(Event.Name.APP_UPDATE, null).track();
        }
        new Event(Event.Name.SESSION_START, null).track();
    }

    private String versionName() {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * Follows the app's activities: which one is in front and whether any is visible.
     */
    public static final class ActivityLifecycleObserver implements Application.ActivityLifecycleCallbacks {

        /**
         * Started minus stopped activities; above zero means some activity is visible.
         */
        private int startedActivities;
        @Nullable private Activity currentActivity;

        public boolean isAppVisible() {
            return startedActivities > 0;
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
            startedActivities++;
        }

        @Override
        public void onActivityResumed(Activity activity) {
            // Each resume records the front activity and tracks a visit event.
            currentActivity = activity;
            new Event(Event.Name.VISIT, null).track();
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
            startedActivities--;
            // Clears only when the stopped activity is the recorded one and none is still started.
            // With A resumed, then B started and resumed, stopping A leaves B current with a count
            // of 1.
            if (currentActivity == activity && startedActivities <= 0) {
                currentActivity = null;
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}

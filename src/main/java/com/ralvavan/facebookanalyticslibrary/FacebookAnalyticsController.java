/*
 * Forwards analytics views and events to the Facebook App Events logger. If the default app id
 * resource is non-empty, the constructor registers activity lifecycle callbacks. Creating the
 * configured activity then activates the app, enables SDK debug logging and creates the logger,
 * and stopping that activity deactivates it. Until a logger exists, sendView and sendEvent drop
 * events silently. Every event name passes through trunkStringMiddle before logging.
 */
package com.ralvavan.facebookanalyticslibrary;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.ralvavan.analyticsmanagerlibrary.AnalyticsDispatcherInterface;
import com.ralvavan.analyticsmanagerlibrary.DefaultAnalyticsEvent;
import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.facebook.appevents.AppEventsLogger;

public class FacebookAnalyticsController implements AnalyticsDispatcherInterface.AnalyticsControllerInterface<FacebookAnalyticsController.FacebookAnalyticsTransformer> {

    protected Context _context;

    protected AppEventsLogger _facebookLogger;

    protected FacebookAnalyticsTransformer _facebookAnalyticsTransformer;

    protected String _defaultTrackerId;


    public FacebookAnalyticsController(Context context) {
        _context = context;

        // When this resource is empty, no callbacks are registered, so the logger only exists if
        // createLogger is called directly.
        _defaultTrackerId = _context.getResources().getString(R.string.facebook_analytics_default_app_id);

        if (!TextUtils.isEmpty(_defaultTrackerId)) {
            ((Application)context.getApplicationContext()).registerActivityLifecycleCallbacks(new FacebookLifecycleCallbacks());
        }
    }

    /**
     * Replaces any earlier logger; the lifecycle callbacks call this each time the tracked
     * activity is created.
     */
    public void createLogger() {
        // Facebook Analytics
        _facebookLogger = AppEventsLogger.newLogger(_context);
    }
    


    @Override
    public void trackLogin(DefaultAnalyticsEvent defaultAnalyticsEvent) {

    }

    @Override
    public void trackLogOut(DefaultAnalyticsEvent defaultAnalyticsEvent) {

    }

    @Override
    public void sendView(DefaultAnalyticsEvent event) {
        if (_facebookLogger != null) {
            // The view name is both shortened and sanitised. A null view name is logged as " ".
            _facebookLogger.logEvent(trunkStringMiddle((event.getProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.VIEW_NAME))), buildEventTransformer().transformViewEvent(event));
        }
    }

    @Override
    public void sendEvent(DefaultAnalyticsEvent event) {
        
        // An event carrying a view name produces two log entries: first the view, then the action.
        if (event.getProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.VIEW_NAME) != null) {
            sendView(event);
        }
        
        if (_facebookLogger != null) {
            // A missing or empty action is logged under the name " " rather than null.
            _facebookLogger.logEvent(trunkStringMiddle(event.getProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.ACTION)), buildEventTransformer().transformEvent(event));
        }
    }

    /**
     * Shortens the name of events and views to at most 40 characters by cutting out the middle,
     * and replaces every character that is not a letter, a digit or a space by '-'.
     * @param title
     * @return title
     */
    public String trunkStringMiddle(String title) {

        // Null and empty titles both return a single space, so the result is never null or empty.
        if (!TextUtils.isEmpty(title)) {

            int size = title.length();
            int max = 40;
            int partSize = max / 2;

            String resultatString = title;
            // Only titles longer than 40 are cut. For a 50-character title, characters 0 to 19 and
            // 30 to 49 are kept, giving 40. A title of exactly 40 is kept whole.
            if (max < size) {
                String front = title.substring(0, partSize);
                String back = title.substring(size - partSize, size);
                resultatString = front + back;
            } else {
                resultatString = title;
            }

            // Allow only letters, numbers and spaces, replacing the others by -
            resultatString = resultatString.replaceAll("[^A-Za-z0-9 ]", "-");

            return resultatString;
        } else {
            return " ";
        }
    }

    @Override
    public FacebookAnalyticsTransformer buildEventTransformer() {
        // Created on first use and then reused by every later call.
        if (_facebookAnalyticsTransformer == null) {
            _facebookAnalyticsTransformer = new FacebookAnalyticsTransformer();
        }

        return _facebookAnalyticsTransformer;
    }
    
    /**
     * An inner, non-static class, so transformEvent can call the outer trunkStringMiddle.
     */
    public class FacebookAnalyticsTransformer implements AnalyticsDispatcherInterface.AnalyticsEventTransformerInterface {

        public String transformLogin(DefaultAnalyticsEvent defaultAnalyticsEvent) {
            return null;
        }

        public String transformLogout(DefaultAnalyticsEvent defaultAnalyticsEvent) {
            return null;
        }

        @Override
        public Bundle transformViewEvent(DefaultAnalyticsEvent defaultAnalyticsEvent) {
            Bundle params = new Bundle();
            // The key is the enum constant's name, "VIEW_PATH". The value is stored as returned,
            // including null.
            params.putString(DefaultAnalyticsEvent.AnalyticsPropertyKeys.VIEW_PATH.name(), defaultAnalyticsEvent.getProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.VIEW_PATH));

            return params;
        }

        @Override
        public Bundle transformEvent(DefaultAnalyticsEvent defaultAnalyticsEvent) {
            Bundle params = new Bundle();
            // The action goes through the same shortening and sanitising as the event name, so
            // parameter and name match.
            params.putString("analytics-action",
                    trunkStringMiddle(defaultAnalyticsEvent.getProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.ACTION)));

            return params;
        }
    }

    /**
     * Only the created and stopped hooks act; all others are empty.
     */
    private final class FacebookLifecycleCallbacks implements Application.ActivityLifecycleCallbacks
    {

        @Override
        public void onActivityResumed(Activity activity)
        {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState)
        {

        }

        @Override
        public void onActivityStarted(Activity activity)
        {

        }

        @Override
        public void onActivityStopped(Activity activity)
        {
            // only the configured activity is tracked
            if(activity.getComponentName().getClassName().equals(activity.getResources().getString(R.string.facebook_analytics_activity_to_track))) {

                // Pairs with activateApp in onActivityCreated, for the same configured activity.
                AppEventsLogger.deactivateApp(activity);
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState)
        {
            // Compares the activity's fully qualified class name with the configured string.
            if(activity.getComponentName().getClassName().equals(activity.getResources().getString(R.string.facebook_analytics_activity_to_track))) {

                AppEventsLogger.activateApp(activity);

                // Debug output is switched on whenever the tracked activity is created, not only
                // in debug builds.
                FacebookSdk.setIsDebugEnabled(true);
                // logs app events in the logcat
                FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);

                // A fresh logger is built each time the tracked activity is created.
                createLogger();
            }
        }

        @Override
        public void onActivityPaused(Activity activity)
        {

        }

        @Override
        public void onActivityDestroyed(Activity activity)
        {

        }
    }
}

/*
 * Forwards events from the analytics manager to Piwik trackers. The constructor reads the default
 * domain and site id from string resources and creates the default tracker. getTracker caches one
 * Tracker per domain and site id pair, and the other methods reach the default one through
 * getDefaultTracker. Login and logout set a user id on each tracker created so far, then pass the
 * event to sendEvent. sendEvent sends a screen view when the event has a view name, then an event
 * built by the lazily created inner transformer.
 */
package com.ralvavan.piwikanalyticslibrary;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.ralvavan.analyticsmanagerlibrary.AnalyticsDispatcherInterface;
import com.ralvavan.analyticsmanagerlibrary.DefaultAnalyticsEvent;
import com.ralvavan.analyticsmanagerlibrary.DefaultAnalyticsEvent.AnalyticsPropertyKeys;

import java.util.HashMap;

import org.piwik.sdk.Piwik;
import org.piwik.sdk.QueryParams;
import org.piwik.sdk.TrackMe;
import org.piwik.sdk.Tracker;
import org.piwik.sdk.TrackerConfig;
import org.piwik.sdk.extra.TrackHelper;

public class PiwikAnalyticsController implements AnalyticsDispatcherInterface.AnalyticsControllerInterface<PiwikAnalyticsController.PiwikAnalyticsTransformer>
{
    protected Context                                     _context;
    protected String                                      _defaultDomain;
    protected int                                         _defaultSiteId;

    /**
     * Keyed by the domain followed by the site id as text; filled only by getTracker.
     */
    protected HashMap<String, Tracker>                    _trackers;

    protected PiwikAnalyticsTransformer                   _eventTransformer;


    public PiwikAnalyticsController(Context context)
    {
        super();

        _trackers = new HashMap<>();

        _context = context;
        _defaultDomain = context.getResources().getString(R.string.piwik_analytics_default_domain);
        try
        {
            // If the resource is not a valid integer the failure is only logged, so the site id
            // keeps its initial 0.
            _defaultSiteId = Integer.parseInt(context.getResources().getString(R.string.piwik_analytics_default_site_id));
        }
        catch (NumberFormatException e)
        {
            Log.w("PiwikAnController", "" + e.getMessage());
        }
        // Creates and caches the default tracker up front, so trackLogin, which only walks
        // existing trackers, has that one whenever creation succeeds.
        getDefaultTracker();
    }

    /**
     * Returns the cached tracker, creating it through the Piwik singleton on first request; domain
     * "stats.example" with site 7 uses key "stats.example7". An exception is printed and yields
     * null with nothing cached, so a later call tries again.
     */
    public synchronized Tracker getTracker(String domain, int siteId)
    {
        try
        {
            if (!_trackers.containsKey(domain + siteId))
            {
                TrackerConfig trackerConfig = TrackerConfig.createDefault(domain, siteId);
                _trackers.put(domain + siteId, Piwik.getInstance(_context).newTracker(trackerConfig));
            }
            return _trackers.get(domain + siteId);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * A null or empty domain falls back to the default tracker, and siteId is then ignored.
     */
    synchronized Tracker getBestTracker(String domain, int siteId)
    {
        if (!TextUtils.isEmpty(domain))
            return getTracker(domain, siteId);
        else
            return getDefaultTracker();
    }

    synchronized Tracker getDefaultTracker()
    {
        return getTracker(_defaultDomain, _defaultSiteId);
    }

    @Override
    public void trackLogin(DefaultAnalyticsEvent loginEvent)
    {
        for (String trackerKey : _trackers.keySet())
        {
            // Only trackers created before this call get the id, which the transformer reads from
            // the USER_ID property.
            _trackers.get(trackerKey).setUserId(buildEventTransformer().transformLogin(loginEvent));
        }
        sendEvent(loginEvent);

    }

    @Override
    public void trackLogOut(DefaultAnalyticsEvent loginEvent)
    {
        for (String trackerKey : _trackers.keySet())
        {
            // Sets the empty string returned by transformLogout as the user id.
            _trackers.get(trackerKey).setUserId(buildEventTransformer().transformLogout(loginEvent));
        }

        sendEvent(loginEvent);
    }

    @Override
    public void sendView(DefaultAnalyticsEvent viewEvent)
    {
        String viewPath = viewEvent.getProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.VIEW_PATH);
        String simpleViewName = viewEvent.getProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.VIEW_NAME);

        Tracker tracker = getDefaultTracker();
        if (tracker != null)
        {
            // Screen title: VIEW_NAME "Home" with VIEW_PATH "/main" gives "Home /main"; an empty
            // path gives just "Home".
            TrackHelper.track().screen(!TextUtils.isEmpty(viewPath) ? (simpleViewName + " " + viewPath) : simpleViewName).with(tracker);
        }
    }

    @Override
    public void sendEvent(DefaultAnalyticsEvent anEvent)
    {
        // An event with a view name produces two hits, the screen view and then the generic event
        // below.
        if (anEvent.getProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.VIEW_NAME) != null)
            sendView(anEvent);

        // Both calls return the same cached tracker; the check skips sending when the default
        // tracker could not be created.
        if (getDefaultTracker() != null)
            getDefaultTracker().track(buildEventTransformer().transformEvent(anEvent));

    }

    @Override
    public PiwikAnalyticsTransformer buildEventTransformer()
    {
        // Created on first use and reused by every later call.
        if (_eventTransformer == null)
        {
            _eventTransformer = new PiwikAnalyticsTransformer();
        }

        return _eventTransformer;
    }

    public class PiwikAnalyticsTransformer implements AnalyticsDispatcherInterface.AnalyticsEventTransformerInterface
    {
        public String transformLogin(DefaultAnalyticsEvent customEvent)
        {
            return customEvent.getProperty(AnalyticsPropertyKeys.USER_ID);
        }

        public String transformLogout(final DefaultAnalyticsEvent customEvent)
        {
            return "";
        }

        @Override
        public TrackMe transformViewEvent(final DefaultAnalyticsEvent customEvent)
        {
            String viewPath = customEvent.getProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.VIEW_PATH);
            String simpleViewName = customEvent.getProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.VIEW_NAME);
            // URL path uses the same "name path" joining as sendView, while the action name is the
            // bare view name.
            TrackMe trackMe = new TrackMe().set(QueryParams.URL_PATH, (TextUtils.isEmpty(viewPath) ? simpleViewName : simpleViewName + " " + viewPath))
                    .set(QueryParams.ACTION_NAME, simpleViewName);

            return null;
        }

        @Override
        public TrackMe transformEvent(final DefaultAnalyticsEvent customEvent)
        {
            // Action becomes ACTION plus "_" and NAME when NAME is not empty; "play" and "episode"
            // give "play_episode".
            String action = customEvent.getProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.ACTION);

            String actionName = customEvent.getProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.NAME);
            if (!TextUtils.isEmpty(actionName))
                action += "_" + actionName;

            // STAT_IDENTIFIER, URL and VALUE are appended in that order, each after "_" and
            // skipped when empty; LABEL "ep", identifier "12", no URL and value "3" give
            // "ep_12_3".
            String label = customEvent.getProperty(AnalyticsPropertyKeys.LABEL);

            String statIdentifier = customEvent.getProperty(AnalyticsPropertyKeys.STAT_IDENTIFIER);
            if (!TextUtils.isEmpty(statIdentifier))
                label += "_" + statIdentifier;

            String url = customEvent.getProperty(AnalyticsPropertyKeys.URL);
            if (!TextUtils.isEmpty(url))
                label += "_" + url;

            String value = customEvent.getProperty(AnalyticsPropertyKeys.VALUE);
            if (!TextUtils.isEmpty(value))
                label += "_" + value;

            // The category is copied unchanged, and the built label goes into the Piwik event name
            // field.
            TrackMe trackMe = new TrackMe()
                    .set(QueryParams.EVENT_CATEGORY, customEvent.getProperty(AnalyticsPropertyKeys.CATEGORY))
                    .set(QueryParams.EVENT_ACTION, action)
                    .set(QueryParams.EVENT_NAME, label);
            return trackMe;
        }

    }

}

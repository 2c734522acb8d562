/*
 * Sends analytics events to Google Analytics through trackers cached by tracker id. The
 * constructor reads a default tracker id from resources and creates that tracker at once, so the
 * cache always holds it. View and event sends pick a tracker from the event's GOOGLE_TRACKERNAME
 * property and fall back to the default when it is empty. Login and logout set the "&uid" field on
 * every tracker already cached, then send the event. A single transformer per controller, built on
 * first use, turns events into hit maps, mapping category, action and label onto the event builder
 * and seven properties onto custom dimensions.
 */
package com.ralvavan.afdptemplatemodule;

import android.content.Context;
import android.text.TextUtils;

import com.ralvavan.analyticsmanagerlibrary.AnalyticsDispatcherInterface;
import com.ralvavan.analyticsmanagerlibrary.DefaultAnalyticsEvent;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;
import java.util.Map;

public class GoogleAnalyticsController implements AnalyticsDispatcherInterface.AnalyticsControllerInterface<GoogleAnalyticsController.GoogleAnalyticsTransformer>
{
    //Const values
    public static final String VALUE = DefaultAnalyticsEvent.AnalyticsPropertyKeys.VALUE.name();
    public static final String NAME = DefaultAnalyticsEvent.AnalyticsPropertyKeys.NAME.name();
    public static final String URL = DefaultAnalyticsEvent.AnalyticsPropertyKeys.URL.name();
    //CUSTOM DIMENSIONS MAPPING
    public static final String STAT_IDENTIFIER = DefaultAnalyticsEvent.AnalyticsPropertyKeys.STAT_IDENTIFIER.name();
    public static final String STORE_MODEL = DefaultAnalyticsEvent.AnalyticsPropertyKeys.STORE_MODEL.name();
    public static final String LOCALE = DefaultAnalyticsEvent.AnalyticsPropertyKeys.LOCALE.name();
    /**
     * Unlike the keys above, this is a literal property name rather than an enum constant name.
     */
    public static final String PLAYED = "%played";
    /**
     * Keyed by tracker id; filled only through getTracker, which is synchronized.
     */
    protected HashMap<String, Tracker> _trackers = new HashMap<String, Tracker>();
    protected Context _context;
    protected String _defaultTrackerId;
    protected GoogleAnalyticsTransformer _eventTransformer;

    public GoogleAnalyticsController(Context context){

        _context = context;

        //get the default tracker
        _defaultTrackerId = _context.getResources().getString(com.ralvavan.googleanalyticslibrary.R.string.google_analytics_default_tracker_id);
        // Creating the default tracker here means login and logout always reach at least this
        // tracker.
        getDefaultTracker();
    }

    synchronized Tracker getTracker(String trackerId)
    {

        // Each id gets one tracker; later calls with the same id return the cached instance
        // instead of calling newTracker again.
        if(!_trackers.containsKey(trackerId))
        {
            Tracker googleTracker = GoogleAnalytics.getInstance(_context).newTracker(trackerId);
            _trackers.put(trackerId, googleTracker);
        }
        return _trackers.get(trackerId);
    }

    synchronized Tracker getBestTracker(String trackerId)
    {
        // Null or empty ids both fall back to the default tracker.
        if(!TextUtils.isEmpty(trackerId)){
            return getTracker(trackerId);
        }else{
            return getDefaultTracker();
        }
    }

    synchronized Tracker getDefaultTracker(){
        return getTracker(_defaultTrackerId);
    }

    /**
     * Track a user event when the user logs in. Put user identifier in {@param eventTransformer}
     */
    @Override
    public void trackLogin(DefaultAnalyticsEvent eventTransformer){

        // Only trackers created so far receive the user id; a tracker first created later by
        // getBestTracker will not carry it.
        for(String trackerId : _trackers.keySet()){
            // "&uid" is set on the tracker, so every later hit from that tracker carries the value
            // of the USER_ID property.
            _trackers.get(trackerId).set("&uid", buildEventTransformer().transformLogin(eventTransformer));
        }
        sendEvent(eventTransformer);
    }

    /**
     * Track a user event when the user logs out.
     */
    @Override
    public void trackLogOut(DefaultAnalyticsEvent eventTransformer){

        for(String trackerId : _trackers.keySet()){
            // Logout overwrites the user id with an empty string on each cached tracker.
            _trackers.get(trackerId).set("&uid", buildEventTransformer().transformLogout(eventTransformer));
        }
        sendEvent(eventTransformer);
    }

    /**
     * Track a view on the event and it's property.
     */
    @Override
    public void sendView(DefaultAnalyticsEvent eventTransformer){
        String trackerName = eventTransformer.getProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.GOOGLE_TRACKERNAME);
        // The screen name is stored on the tracker and stays set for later hits sent through it.
        getBestTracker(trackerName).setScreenName(eventTransformer.getProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.VIEW_NAME));
        // This second lookup returns the same cached tracker as the line above.
        getBestTracker(trackerName).send(buildEventTransformer().transformViewEvent(eventTransformer));
    }

    /**
     * Track an event on the event and it's property.
     */
    @Override
    public void sendEvent(DefaultAnalyticsEvent eventTransformer){
        String trackerName = eventTransformer.getProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.GOOGLE_TRACKERNAME);
        // When VIEW_NAME is present, a screen view hit is sent first, so one sendEvent call can
        // produce two hits.
        if(eventTransformer.getProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.VIEW_NAME)!=null){
            sendView(eventTransformer);
        }
        getBestTracker(trackerName).send(buildEventTransformer().transformEvent(eventTransformer));
    }

    /**
     *
     * @return my own event transformer (see below)
     */
    @Override
    public GoogleAnalyticsTransformer buildEventTransformer(){
        // Built on the first call and reused, so trackLogin and trackLogOut share the same
        // transformer.
        if(_eventTransformer == null){
            _eventTransformer = new GoogleAnalyticsTransformer();
        }
        return _eventTransformer;
    }

    public class GoogleAnalyticsTransformer implements AnalyticsDispatcherInterface.AnalyticsEventTransformerInterface<Map<String, String>, Map<String, String>>{

        /**
         * Optional: do some manipulation for the user login event
         * by transforming {@param eventTransformer}
         *
         * @return the transformed object
         */
        public String transformLogin(DefaultAnalyticsEvent eventTransformer){
            // Returns the USER_ID property, which trackLogin stores as "&uid".
            return eventTransformer.getProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.USER_ID);
        }

        /**
         * Optional: do some manipulation for the user logout event
         * by transforming {@param eventTransformer}
         *
         * @return the transformed object
         */
        public String transformLogout(DefaultAnalyticsEvent eventTransformer){
            // The empty string is what trackLogOut writes into "&uid".
            return "";
        }

        /**
         * Transform the view on the event and it's property.
         */
        @Override
        public Map<String, String> transformViewEvent(DefaultAnalyticsEvent eventTransformer)
        {
            //GAnalytics does not support appView object stored in EventTransformer
            return new HitBuilders.ScreenViewBuilder().build();
        }

        /**
         * Transform the event and it's property.
         */
        @Override
        public Map<String, String> transformEvent(DefaultAnalyticsEvent eventTransformer)
        {
            // CATEGORY, ACTION and LABEL are removed so that setAll below does not pass them as
            // raw parameters; category, action and label go through the builder's own setters.
            Map<String,String> eventProperties = eventTransformer.getProperties();
            eventProperties.remove(DefaultAnalyticsEvent.AnalyticsPropertyKeys.CATEGORY.name());
            eventProperties.remove(DefaultAnalyticsEvent.AnalyticsPropertyKeys.ACTION.name());
            eventProperties.remove(DefaultAnalyticsEvent.AnalyticsPropertyKeys.LABEL.name());
            // Build and send an Event.
            HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder()
                    .setCategory(eventTransformer.getProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.CATEGORY))
                    .setAction(eventTransformer.getProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.ACTION));
            // The label is left out for the "ks_share" action; for any other action, including a
            // null one, it is set.
            if(!"ks_share".equals(eventTransformer.getProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.ACTION))){
                eventBuilder.setLabel(eventTransformer.getProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.LABEL));
            }

            // setAll runs before addValue, so the custom dimensions are applied on top of the
            // copied properties.
            return addValue(eventBuilder.setAll(eventProperties), eventTransformer).build();
        }

        public HitBuilders.EventBuilder addValue(HitBuilders.EventBuilder eventBuilder, DefaultAnalyticsEvent eventTransformer){
            // Properties fill custom dimension slots in a fixed order: STAT_IDENTIFIER 1, URL 2,
            // VALUE 3, PLAYED 4, NAME 5, STORE_MODEL 6, LOCALE 7.
            return eventBuilder.setCustomDimension(1,eventTransformer.getProperty(STAT_IDENTIFIER))
                    .setCustomDimension(2,eventTransformer.getProperty(URL))
                    .setCustomDimension(3,eventTransformer.getProperty(VALUE))
                    .setCustomDimension(4,eventTransformer.getProperty(PLAYED))
                    .setCustomDimension(5,eventTransformer.getProperty(NAME))
                    .setCustomDimension(6,eventTransformer.getProperty(STORE_MODEL))
                    .setCustomDimension(7,eventTransformer.getProperty(LOCALE));
        }
    }
}

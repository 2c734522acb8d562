/*
 * Sends analytics events to the ATTag tracker. The constructor initialises the tracker once from
 * three string resources. Each tracking method builds an ATParams, sends it with xt_sendTag and
 * then calls ATTag.sendNow after every hit. Conversion from events to parameters goes through one
 * lazily created inner transformer, shared by all calls on a controller.
 */
package com.ralvavan.xitianalyticslibrary;

import android.content.Context;

import com.ralvavan.analyticsmanagerlibrary.AnalyticsDispatcherInterface;
import com.ralvavan.analyticsmanagerlibrary.DefaultAnalyticsEvent;
import com.at.ATParams;
import com.at.ATTag;

public class XitiAnalyticsController
        implements AnalyticsDispatcherInterface.AnalyticsControllerInterface<XitiAnalyticsController.XitiAnalyticsTransformer> {

    /**
     * Xiti tracking
     */
    protected ATTag attag;

    /**
     * Event transformer use to transform an AnalyticsEvent to an Xiti event.
     */
    protected XitiAnalyticsTransformer _eventTransformer;

    /**
     * Context
     */
    protected Context _context;

    /**
     * Default constructor
     * 
     * @param context used to read the Xiti subdomain, site id and subsite id resources
     */
    public XitiAnalyticsController(Context context) {
        _context = context;
        // The Context must provide the three xiti_analytics_default_* string resources, since
        // Resources.getString throws for a missing one.
        attag = ATTag.init(context, _context.getResources().getString(R.string.xiti_analytics_default_subdomain),
                _context.getResources().getString(R.string.xiti_analytics_default_siteid),
                _context.getResources().getString(R.string.xiti_analytics_default_subsiteid));
    }

    @Override
    public void trackLogin(DefaultAnalyticsEvent event) {
        ATParams p = new ATParams();
        // The click name is the label built by transformLogin, and the first argument to xt_click
        // is always an empty string here.
        p.xt_click("", buildEventTransformer().transformLogin(event), ATParams.clicType.action);
        p.xt_sendTag();
        ATTag.sendNow();
    }

    @Override
    public void trackLogOut(DefaultAnalyticsEvent event) {
        ATParams p = new ATParams();
        // Uses transformLogin, which gives the same label as transformLogout because
        // transformLogout delegates to it.
        p.xt_click("", buildEventTransformer().transformLogin(event), ATParams.clicType.action);
        p.xt_sendTag();
        ATTag.sendNow();
    }

    /**
     * Sends nothing; transformViewEvent exists on the transformer, but no method of this
     * controller calls it.
     */
    @Override
    public void sendView(DefaultAnalyticsEvent event) {
        //NOT USED
    }

    @Override
    public void sendEvent(DefaultAnalyticsEvent event) {
        ATParams p = buildEventTransformer().transformEvent(event);
        // The page is set only when VIEW_NAME is present, so events without a view go out as
        // clicks with no page.
        if (event.getProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.VIEW_NAME) != null) {
            p.setPage(event.getProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.VIEW_NAME));
        }
        p.xt_sendTag();
        ATTag.sendNow();
    }

    @Override
    public XitiAnalyticsTransformer buildEventTransformer() {
        // Created on first use and reused by every later tracking call.
        if (_eventTransformer == null) {
            _eventTransformer = new XitiAnalyticsTransformer();
        }
        return _eventTransformer;
    }

    /**
     * The XitiAnalyticsTransformer implement the AnalyticsEventTransformerInterface.
     * This class has to transform AnalyticsEvent to an Xiti event.
     * 
     */
    public class XitiAnalyticsTransformer implements AnalyticsDispatcherInterface.AnalyticsEventTransformerInterface {

        /**
         * Transform Login Event
         */
        public String transformLogin(DefaultAnalyticsEvent event) {
            // Concatenates ACTION and USER_ID with no separator; for example, ACTION "login" and
            // USER_ID "42" give "login42".
            return event.getProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.ACTION)
                    + event.getProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.USER_ID);
        }

        /**
         * Transform Logout Event
         */
        public String transformLogout(DefaultAnalyticsEvent event) {
            return transformLogin(event);
        }

        @Override
        public ATParams transformViewEvent(DefaultAnalyticsEvent event) {
            ATParams p = new ATParams();
            p.setPage(event.getProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.VIEW_NAME));
            return p;
        }

        @Override
        public ATParams transformEvent(DefaultAnalyticsEvent event) {
            ATParams p = new ATParams();
            // Only the ACTION property is used here; sendEvent applies VIEW_NAME afterwards.
            p.xt_click("", event.getProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.ACTION), ATParams.clicType.action);
            return p;
        }
    }
}

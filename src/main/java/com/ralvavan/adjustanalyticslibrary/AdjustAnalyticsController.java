/*
 * Sets up the Adjust SDK from app resources and converts analytics events into Adjust events. The
 * constructor reads an app token and, only when it is non-empty, configures the SDK and registers
 * activity callbacks that report each resume and pause to Adjust. A single transformer per
 * controller, created on first request, turns a view event into an AdjustEvent named by its view
 * name. It turns other events into an AdjustEvent named by their category, with action and label
 * attached as callback parameters.
 */
package com.ralvavan.adjustanalyticslibrary;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.LogLevel;
import com.ralvavan.analyticsmanagerlibrary.AnalyticsDispatcherInterface;
import com.ralvavan.analyticsmanagerlibrary.DefaultAnalyticsEvent;

/**
 * Analytics controller for Adjust.
 */
public class AdjustAnalyticsController  implements AnalyticsDispatcherInterface.AnalyticsControllerInterface<AdjustAnalyticsController.AdjustAnalyticsTransformer>
{

    protected Context _context;

    protected String _appToken;

    private AdjustAnalyticsTransformer _adjustAnalyticsTransformer;

    public AdjustAnalyticsController(Context context)
    {
        _context = context;

        // When this resource is empty, the SDK is never configured and no lifecycle callbacks are
        // registered.
        _appToken = _context.getResources().getString(R.string.adjust_analytics_default_app_token);

        if (!TextUtils.isEmpty(_appToken))
        {
            // A boolean resource picks the environment, so the same build can target production or
            // sandbox by changing only resources.
            String environment = context.getResources().getBoolean(R.bool.adjust_analytics_prod_environment) ? AdjustConfig.ENVIRONMENT_PRODUCTION : AdjustConfig.ENVIRONMENT_SANDBOX;
            AdjustConfig config = new AdjustConfig(context, _appToken, environment);
            // Debug logging is set whatever environment was chosen.
            config.setLogLevel(LogLevel.DEBUG);
            // The lifecycle callbacks below are registered only after this call, so Adjust
            // receives resume and pause calls only once it is configured; the application context
            // must be an Application or the cast throws.
            Adjust.onCreate(config);
            ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(new AdjustLifecycleCallbacks());
        }
    }

    @Override
    public AdjustAnalyticsTransformer buildEventTransformer()
    {
        // The transformer is built on the first call and the same instance is returned afterwards.
        if(_adjustAnalyticsTransformer == null){
            _adjustAnalyticsTransformer = new AdjustAnalyticsTransformer();
        }
        return _adjustAnalyticsTransformer;
    }

    @Override
    public void trackLogin(DefaultAnalyticsEvent eventTransformer)
    {

    }

    @Override
    public void trackLogOut(DefaultAnalyticsEvent eventTransformer)
    {

    }

    @Override
    public void sendView(DefaultAnalyticsEvent eventTransformer)
    {
        //Not used
    }

    @Override
    public void sendEvent(DefaultAnalyticsEvent eventTransformer)
    {

    }

    public void getTracker(){

    }

    public class AdjustAnalyticsTransformer implements AnalyticsDispatcherInterface.AnalyticsEventTransformerInterface<AdjustEvent, AdjustEvent>
    {

        @Override
        public AdjustEvent transformViewEvent(DefaultAnalyticsEvent eventTransformer)
        {
            // The VIEW_NAME property is used directly as the Adjust event token.
            return new AdjustEvent(eventTransformer.getProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.VIEW_NAME));
        }

        @Override
        public AdjustEvent transformEvent(DefaultAnalyticsEvent eventTransformer)
        {
            // The CATEGORY property becomes the event token; ACTION and LABEL are not part of the
            // token.
            AdjustEvent adjustEvent = new AdjustEvent(eventTransformer.getProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.CATEGORY));

            // Callback parameter keys are the enum constant names, so the server receives "ACTION"
            // and "LABEL" as keys.
            adjustEvent.addCallbackParameter(DefaultAnalyticsEvent.AnalyticsPropertyKeys.ACTION.name(), eventTransformer.getProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.ACTION));
            adjustEvent.addCallbackParameter(DefaultAnalyticsEvent.AnalyticsPropertyKeys.LABEL.name(), eventTransformer.getProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.LABEL));

            return adjustEvent;
        }
    }

    /**
     * Static nested class, so it holds no reference to the controller; only resume and pause do
     * any work.
     */
    private static final class AdjustLifecycleCallbacks implements Application.ActivityLifecycleCallbacks
    {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState)
        {

        }

        @Override
        public void onActivityResumed(Activity activity)
        {
            // Fires for every activity resume in the application, which lets the SDK track
            // foreground sessions.
            Adjust.onResume();
        }

        @Override
        public void onActivityPaused(Activity activity)
        {
            // Paired with onResume so the SDK can tell when the application goes to the
            // background.
            Adjust.onPause();
        }

        @Override
        public void onActivityDestroyed(Activity activity)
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

        }
    }
}

package com.ralvavan.stats;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.ralvavan.dp.reader.model.stats.FlurryStatSettings;
import com.ralvavan.dp.reader.model.stats.StatEvent;
import com.ralvavan.dp.reader.model.stats.StatEventType;
import com.ralvavan.dp.reader.model.stats.StatOperation;
import com.ralvavan.dp.reader.model.stats.StatSettings;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * Flurry session and settings are static, so one session is shared by all operations.
 */
public class FlurryAnalyticsStatOperation extends StatOperation {

    private static FlurryStatSettings _fleuryStatSettings;

    public FlurryAnalyticsStatOperation(Context context, StatEvent event, int statUid, StatSettings statSettings) {
        super(context, event, statUid, statSettings);
        // Nothing to do here
    }

    public FlurryAnalyticsStatOperation(Context context, int statUid, HashMap<String, Object> restoredEvent) {
        super(context, statUid, restoredEvent);
    }

    /**
     * Initialize the Flurry Stat Settings
     * @param context
     * @param settings
     */
    private void initialize(Context context, StatSettings settings) {
        // A new session starts only when the settings change; the old session is ended first.
        if (_fleuryStatSettings == null || (!_fleuryStatSettings.equals(settings))) {
            // Release if the fleuryStatSettings is initiated
            if(_fleuryStatSettings != null){
                FlurryAgent.onEndSession(context);
            }

            _fleuryStatSettings = (FlurryStatSettings) settings;

            // In a nutshell, when the user enables userLocation,
            // all location providers accessible to the device are engaged.
            // As a result, the user may traverse outside the application to access location services.
            FlurryAgent.setReportLocation(false);

            // Encrypt all traffic between our servers and our application using SSL

            FlurryAgent.setUseHttps(true);
            // Get Logs from Android
            FlurryAgent.setLogEnabled(true);
            // Enable Log Event (it's enable by default but here we enable again cause setLogEnable)
            FlurryAgent.setLogEvents(true);
            FlurryAgent.setLogLevel(Log.VERBOSE);

            // The API key comes from currentSettings, not the settings argument, so the two must
            // be the same object.
            FlurryAgent.onStartSession(_context, ((FlurryStatSettings) currentSettings).getApiKey() );
        }

    }

    @Override
    protected Boolean process(String lastUrl) throws Exception {
        initialize(_context, currentSettings);

        // Checked only after initialize, which would already have failed on null settings.
        if (currentSettings != null) {

            // Check if the event is a READ event or SUBLAYOUT event
            if (currentEvent.getType() == StatEventType.READ || currentEvent.getType() == StatEventType.SUBLAYOUT) {
                // We send pageName
                String pageId = currentEvent.getPageName(currentSettings.getPagePattern());
                // Events with no page name are skipped.
                if (pageId != null) {
                    FlurryAgent.logEvent(pageId);

                }
            } else if (currentEvent.getType() == StatEventType.CONTENT_VIEW) {
                // We send pageName
                FlurryAgent.logEvent(currentEvent.getPageId());
            } else {
                // Other events are logged only when stats info is set, named by the configured
                // issue id or else the event's.
                if (!TextUtils.isEmpty(currentEvent.getStatsInfo())) {
                    Map<String, String> params = new HashMap<String, String>() {{
                        put("label", currentEvent.getStatsInfo());
                        put("action", currentEvent.getType().toString());
                    }};

                    if(currentEvent.getExtraInfos() != null && currentEvent.getExtraInfos().containsKey("dur")){

                        // "dur" must hold a Long or the cast fails; the value is cut to int before
                        // being sent.
                        params.put("value", Integer.toString( ((Long)currentEvent.getExtraInfos().get("dur")).intValue() ));
                    }

                    String issueId = _fleuryStatSettings.getIssueId();
                    String eventName = TextUtils.isEmpty(issueId) ? currentEvent.getIssueId() : issueId ;

                    // Param tracking
                    FlurryAgent.logEvent(eventName, params);
                }
            }
        }

        return true;
    }

    @Override
    public void release() {
        super.release();

        // Ends the shared session and clears the settings, so the next operation starts a new
        // session.
        FlurryAgent.onEndSession(_context);
        _fleuryStatSettings = null;
    }
}

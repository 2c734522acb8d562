/*
 * Turns a statistics event into a Xiti tag URL for the web operation base class to request.
 * createUrlRequest either reads the URL saved in restored data or configures the shared XitiTagger
 * and asks it to tag a page or an action. The URL is kept in xitiUrl so that restoredData can save
 * it. Responses are ignored, and restoreIfNoService returns true.
 */
package com.ralvavan.stats;

import android.content.Context;
import android.text.TextUtils;

import com.ralvavan.dp.reader.model.stats.StatEvent;
import com.ralvavan.dp.reader.model.stats.StatEventType;
import com.ralvavan.dp.reader.model.stats.StatSettings;
import com.ralvavan.dp.reader.model.stats.XitiStatSettings;
import com.ralvavan.dp.reader.stats.WebStatOperation;
import com.ralvavan.utils.web.HTTPRequest;
import com.backelite.stats.xiti.XitiTagger;

import java.util.HashMap;

public class XitiStatOperation extends WebStatOperation {

    /**
     * Static, so the XitiTagger singleton is reinitialized only when the settings differ from the
     * last ones applied.
     */
    private static XitiStatSettings xitiSettings = null;

    /**
     * Null until createUrlRequest has run, so restoredData saves null under "xitiUrl" if it is
     * called earlier.
     */
    private String xitiUrl;

    /**
     * @param context     : Context
     * @param currentEvent: The object containing all the informations about the event to send
     */
    public XitiStatOperation(Context context, StatEvent currentEvent, int serviceType, StatSettings statSettings) {
        super(context, currentEvent, serviceType, statSettings);
    }

    /**
     * Constructor used to restore the stat from saved data.
     *
     * @param context
     * @param serviceType
     * @param data
     */
    public XitiStatOperation(Context context, int serviceType, HashMap<String, Object> data) {
        super(context, serviceType, data);
    }

    /**
     * Null settings are stored but skip tagger initialization, so a later call that has settings
     * configures the tagger.
     */
    private void initialize(Context context, StatSettings statSettings) {
        if (xitiSettings == null || (!xitiSettings.equals(statSettings))) {
            xitiSettings = (XitiStatSettings) statSettings;
            if (xitiSettings != null) {
                XitiTagger.getInstance().initialize(context, xitiSettings.getSubDomain(), xitiSettings.getSiteId(), xitiSettings.getSubSiteId(), false);
            }
        }
    }

    @Override
    protected String createUrlRequest() {
        String xitiURL = "";
        // A restored operation without the "xitiUrl" key yields an empty URL.
        if (restoredEvent != null) {
            if (restoredEvent.containsKey("xitiUrl")) {
                xitiURL = (String) restoredEvent.get("xitiUrl");
                this.xitiUrl = xitiURL;
            }
        } else {
            initialize(this._context, this.currentSettings);
            if (currentEvent.getType() == StatEventType.READ || currentEvent.getType() == StatEventType.SUBLAYOUT) {
                // Reading and sublayout events tag a page named by the settings' pattern; content
                // views tag the raw page ID.
                xitiURL = XitiTagger.getInstance().tagPage(currentEvent.getPageName(this.currentSettings.getPagePattern()));
            } else if (currentEvent.getType() == StatEventType.CONTENT_VIEW) {
                xitiURL = XitiTagger.getInstance().tagPage(currentEvent.getPageId());
            } else if (!TextUtils.isEmpty(currentEvent.getStatsInfo())) {
                String issueId = xitiSettings.getIssueId();
                if (TextUtils.isEmpty(issueId))
                    issueId = currentEvent.getIssueId();
                // Joins issue ID, type string and stats info with semicolons, e.g. "42", "T" and
                // "x" give "42;T;x"; a configured issue ID takes precedence. Events that match no
                // branch keep an empty URL.
                String xitiAction = String.format("%s;%s;%s", issueId, currentEvent.getType().toString(), currentEvent.getStatsInfo());
                xitiURL = XitiTagger.getInstance().tagAction(XitiTagger.ActionType.ACTION, xitiAction);
            }

            this.xitiUrl = xitiURL;
        }
        return xitiURL;
    }

    @Override
    public HashMap<String, Object> restoredData() {
        HashMap<String, Object> map = super.restoredData();

        map.put("xitiUrl", this.xitiUrl);

        return map;
    }

    @Override
    protected void processResponse(HTTPRequest request) {
    }

    @Override
    public boolean restoreIfNoService() {
        return true;
    }

}

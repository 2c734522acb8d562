// Stand-in for the Xiti tagger (com.backelite.stats.xiti.XitiTagger), which no registry serves: it builds
// the hit URL of a page or an action on the collector named by the subdomain (a host, or a base URL with
// a scheme); the caller sends it.
package com.backelite.stats.xiti;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class XitiTagger {

    public enum ActionType {
        ACTION("A"), NAVIGATION("N"), DOWNLOAD("T"), EXIT("S");

        final String code;

        ActionType(String code) {
            this.code = code;
        }
    }

    private static final XitiTagger INSTANCE = new XitiTagger();

    private String baseUrl;
    private String siteId;
    private String subSiteId;

    public static XitiTagger getInstance() {
        return INSTANCE;
    }

    public synchronized void initialize(Context context, String subDomain, String siteId, String subSiteId, boolean debug) {
        this.baseUrl = subDomain != null && subDomain.contains("://") ? subDomain : "https://" + subDomain + "/hit.xiti";
        this.siteId = siteId;
        this.subSiteId = subSiteId;
    }

    public synchronized String tagPage(String page) {
        return base() + "&p=" + encode(page);
    }

    public synchronized String tagAction(ActionType type, String action) {
        return base() + "&p=" + encode(action) + "&clic=" + type.code + "&type=click";
    }

    private String base() {
        if (baseUrl == null) {
            throw new IllegalStateException("XitiTagger not initialized");
        }
        StringBuilder url = new StringBuilder(baseUrl).append(baseUrl.indexOf('?') < 0 ? '?' : '&').append("s=").append(siteId);
        if (subSiteId != null && subSiteId.length() > 0) {
            url.append("&s2=").append(subSiteId);
        }
        return url.toString();
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }
}

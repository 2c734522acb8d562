// Stand-in for the Piwik SDK's TrackerConfig (org.piwik.sdk), which no registry serves.
package org.piwik.sdk;

public class TrackerConfig {
    private final String apiUrl;
    private final int siteId;

    public TrackerConfig(String apiUrl, int siteId) {
        this.apiUrl = apiUrl;
        this.siteId = siteId;
    }

    public static TrackerConfig createDefault(String apiUrl, int siteId) {
        return new TrackerConfig(apiUrl, siteId);
    }

    public int getSiteId() {
        return siteId;
    }
}

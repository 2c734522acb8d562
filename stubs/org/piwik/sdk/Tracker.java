// Stand-in for the Piwik SDK's Tracker (org.piwik.sdk), which no registry serves: it records the hits it
// is given, with its user id, and sends nothing.
package org.piwik.sdk;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Tracker {
    private final TrackerConfig config;
    private final List<Map<String, String>> hits = new ArrayList<>();
    private String userId;

    Tracker(TrackerConfig config) {
        this.config = config;
    }

    public Tracker setUserId(String userId) {
        this.userId = userId;
        return this;
    }

    public String getUserId() {
        return userId;
    }

    /**
     * Only the user id is added; the real Tracker also adds site, visitor and other base
     * parameters.
     */
    public synchronized Tracker track(TrackMe trackMe) {
        if (userId != null) {
            trackMe.set(QueryParams.USER_ID, userId);
        }
        hits.add(trackMe.toMap());
        return this;
    }

    public synchronized List<Map<String, String>> getHits() {
        return new ArrayList<>(hits);
    }

    public TrackerConfig getConfig() {
        return config;
    }
}

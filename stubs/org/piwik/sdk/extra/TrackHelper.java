// Stand-in for the Piwik SDK's TrackHelper (org.piwik.sdk.extra), which no registry serves.
package org.piwik.sdk.extra;

import org.piwik.sdk.QueryParams;
import org.piwik.sdk.TrackMe;
import org.piwik.sdk.Tracker;

public class TrackHelper {

    public static TrackHelper track() {
        return new TrackHelper();
    }

    public Screen screen(String path) {
        return new Screen(path);
    }

    public static class Screen {
        private final String path;

        Screen(String path) {
            this.path = path;
        }

        public void with(Tracker tracker) {
            tracker.track(new TrackMe().set(QueryParams.URL_PATH, path).set(QueryParams.ACTION_NAME, path));
        }
    }
}

/*
 * Decides whether a log event passes the tag filters and, if it does, rewrites its JSON data
 * through a JsonTransform built from the builder's filters. process returns null for a rejected
 * event. It returns the same event when the data is empty or unchanged, and otherwise a rebuilt
 * copy with the transformed JSON.
 */
package com.ralvavan.framework.event;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class LogFilter {

    private final List<Set<String>> _tagFilters = new ArrayList<>();
    private JsonTransform _jsonTransform;

    private LogFilter(LogFilterBuilder builder) {
        _tagFilters.addAll(builder._tagFilters);
        _jsonTransform = builder._jsonTransform;
    }

    private boolean isProcessed(LogEvent logEvent) {
        boolean processed = true;
        // An event passes when there are no tag filters, when it has no tags, or when its tags
        // contain every tag of at least one filter set; with sets {request, data} and {session},
        // tags {session, x} pass and {request} alone fails.
        if (!_tagFilters.isEmpty() && !logEvent.getTags().isEmpty()) {
            boolean containsAll = false;
            for (Set<String> filter : _tagFilters) {
                containsAll = logEvent.getTags().containsAll(filter);
                if (containsAll) {
                    break;
                }
            }
            processed = containsAll;
        }
        return processed;
    }

    public LogEvent process(LogEvent logEvent) {

        if (isProcessed(logEvent)) {
            final Set<String> tags = logEvent.getTags();
            String json = logEvent.getJson();
            if (!TextUtils.isEmpty(json)) {
                String jsonProcessed = _jsonTransform.process(json, tags);
                if (!jsonProcessed.equals(logEvent.getJson())) {
                    // The copy goes through LogEventBuilder.build, so it meets the logging gate
                    // again and becomes a bare NONE event if logging was switched off in between.
                    LogEvent.LogEventBuilder builder = new LogEvent.LogEventBuilder(logEvent);
                    logEvent = builder.data(jsonProcessed).build();
                }
            }
        } else {
            logEvent = null;
        }
        return logEvent;
    }

    public static class LogFilterBuilder {

        private final JsonTransform.JsonTransformBuilder _jsonTransformBuilder = new JsonTransform.JsonTransformBuilder();
        private final List<Set<String>> _tagFilters = new ArrayList<>();
        private JsonTransform _jsonTransform;

        /**
         * Filters added through apply stay in the JSON transform builder and are not cleared here.
         */
        public void clear() {
            _tagFilters.clear();
            _jsonTransform = null;
        }

        public LogFilterBuilder apply(@NonNull JsonTransform.Filter filter) {
            _jsonTransformBuilder.addTransform(filter);
            return this;
        }

        public LogFilterBuilder onTags(@NonNull String... tags) {
            _tagFilters.add(new TreeSet<>(Arrays.asList(tags)));
            return this;
        }

        public LogFilter build() {
            _jsonTransform = _jsonTransformBuilder.build();
            return new LogFilter(this);
        }
    }
}

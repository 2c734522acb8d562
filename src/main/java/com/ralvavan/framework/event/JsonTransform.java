/*
 * Reshapes a JSON string according to a log event's tags. Each Filter whose tags are all present
 * in the event's tags reads one JsonPath expression from the parsed document and stores the result
 * under its entry name in a new JSON object. build copies the builder's filters, so later builder
 * changes leave a built transform untouched.
 */
package com.ralvavan.framework.event;

import android.support.annotation.NonNull;

import com.ralvavan.utils.Logger;
import com.ralvavan.utils.LoggerInterface;
import com.jayway.jsonpath.Configuration;
import com.jayway.jsonpath.JsonPath;
import com.jayway.jsonpath.PathNotFoundException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import net.minidev.json.JSONObject;

public class JsonTransform {

    private static final String LOG_TAG = "JsonTransform";

    private final List<Filter> _filters = new ArrayList<>();
    /**
     * Last input string and its parsed form; process parses again only when the input differs from
     * this cached string.
     */
    private String _json;
    private Object _document;

    private JsonTransform(JsonTransformBuilder builder) {
        _filters.addAll(builder._filters);
    }

    public String process(@NonNull String data, @NonNull Set<String> tags) {

        if (_json == null || !_json.equals(data)) {
            // Parsing happens before the try block, so a parse failure reaches the caller instead
            // of being logged.
            _document = Configuration.defaultConfiguration().jsonProvider().parse(data);
            _json = data;
        }
        try {
            JSONObject jsonObject = new JSONObject();
            if (tags.size() > 0 && _filters.size() > 0) {
                for (Filter filter : _filters) {
                    // A filter with no tags matches any event that has at least one tag. Example:
                    // filter tags {request}, path $.user.id and entry userId, with event tags
                    // {request, session} and data {"user":{"id":7}}, give {"userId":7}.
                    if (tags.containsAll(filter._filters)) {
                        Object filteredData;
                        try {
                            filteredData = JsonPath.read(_document, filter._jsonPath);
                        } catch (PathNotFoundException e) {
                            filteredData = null;
                        }
                        if (filteredData != null) {
                            jsonObject.put(filter._entryName, filteredData);
                        }
                    }
                }
                // If no filter produced a value, the input string is returned unchanged rather
                // than an empty object.
                if (jsonObject.size() > 0) {
                    data = jsonObject.toString();
                }
            }
        } catch (Exception e) {
            Logger.getInstance().log(LoggerInterface.Priority.ERROR, LOG_TAG, "Error : ", e);
        }

        return data;
    }

    public static class JsonTransformBuilder {
        private final List<Filter> _filters = new ArrayList<>();

        public void clear() {
            _filters.clear();
        }

        public JsonTransformBuilder addTransform(@NonNull Filter filter) {
            _filters.add(filter);
            return this;
        }


        public JsonTransform build() {
            return new JsonTransform(this);
        }

    }

    public static class Filter {
        TreeSet<String> _filters = new TreeSet<>();
        String _jsonPath;
        String _entryName;

        private Filter(FilterBuilder builder) {
            this._filters.addAll(builder._filters);
            this._jsonPath = builder._jsonPath;
            this._entryName = builder._entryName;
        }


    }

    public static class FilterBuilder {
        private TreeSet<String> _filters = new TreeSet<>();
        private String _jsonPath;
        private String _entryName;

        public FilterBuilder() {
            clear();
        }

        public void clear() {
            _filters.clear();
            _jsonPath = "";
            _entryName = "";
        }

        public FilterBuilder onTag(String tag) {
            _filters.add(tag);
            return this;
        }

        public FilterBuilder onTags(String... tags) {
            _filters.addAll(Arrays.asList(tags));
            return this;
        }

        public FilterBuilder jsonPath(String jsonPath) {
            _jsonPath = jsonPath;
            return this;
        }

        public FilterBuilder entryName(String entryName) {
            _entryName = entryName;
            return this;
        }

        public Filter build() {
            return new Filter(this);
        }
    }
}

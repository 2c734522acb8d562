/*
 * Holds the settings for one zave download, built through the nested Builder. The constructor
 * copies each builder field. The zave id, URL and type are given to the Builder's constructor, and
 * every other field is optional. getTaskTags turns the id, tags and task info into a
 * ZaveDownloadManager.TaskTags the first time it is asked for, then returns that same object on
 * every later call.
 */
package com.ralvavan.utils.zave;

import android.support.annotation.NonNull;

import com.ralvavan.tasks.Task;
import com.ralvavan.tasks.TaskInfo;

import java.util.HashMap;
import java.util.List;

/**
 * Request describing a zave download
 */
public class DownloadRequest {
    /**
     * Stays null until the first getTaskTags call, which builds it and keeps it.
     */
    private ZaveDownloadManager.TaskTags _taskTags = null;

    /**
     * The zave identifier
     */
    private String _zaveId;

    /**
     * the url of the zave to be downloaded
     */
    private String _url;

    /**
     * the DRM value
     */
    private String _drm;

    /**
     * the task info
     */
    private TaskInfo _taskInfo;

    /**
     * The zave type
     */
    private ZaveDownloadManager.ZaveType _zaveType;

    /**
     * The part to start with
     */
    private String _startPart;

    private boolean _streamable;
    private Task<?, ?, ?> _endTask;
    private List<ZavePart> _parts;

    /**
     * Starts as the builder's empty map unless setTags replaced it, in which case it may be null.
     */
    private HashMap<String, Object> _tags;

    /**
     * Private constructor used by the builder
     *
     * @param builder the builder with all the info provided
     */
    private DownloadRequest(Builder builder) {
        // Fields are assigned by reference, so the parts list and tags map are the same objects
        // the builder holds, and changing them after build also changes this request.
        _zaveId = builder._zaveId;
        _url = builder._url;
        _drm = builder._drm;
        _zaveType = builder._zaveType;
        _taskInfo = builder._taskInfo;
        _startPart = builder._startPart;
        _endTask = builder._endTask;
        _parts = builder._parts;
        _tags = builder._tags;
        _streamable = builder._streamable;
    }

    public String getZaveId() {
        return _zaveId;
    }

    public String getUrl() {
        return _url;
    }

    public String getDrm() {
        return _drm;
    }

    public TaskInfo getTaskInfo() {
        return _taskInfo;
    }

    public ZaveDownloadManager.ZaveType getZaveType() {
        return _zaveType;
    }

    public String getStartPart() {
        return _startPart;
    }

    public Task<?, ?, ?> getEndTask() {
        return _endTask;
    }

    public List<ZavePart> getParts() {
        return _parts;
    }

    public HashMap<String, Object> getTags() {
        return _tags;
    }

    public boolean getStreamable() {
        return _streamable;
    }

    public ZaveDownloadManager.TaskTags getTaskTags() {
        // Built from the values at the time of the first call, so later changes to the request's
        // fields are not seen. The zave id is stored both as key id and as issue id.
        if (_taskTags == null) {
            _taskTags = new ZaveDownloadManager.TaskTags();

            _taskTags.setKeyId(_zaveId);
            _taskTags.setKeyMatadatas(_tags);
            _taskTags.setKeyIssueID(_zaveId);
            _taskTags.getMap().put(ZaveDownloadManager.TAG_KEY_TASK_INFO, _taskInfo);
        }

        return _taskTags;
    }

    /**
     * Builder used to create the request
     */
    public static class Builder {
        private String _zaveId;
        private String _url;
        private String _drm;
        private TaskInfo _taskInfo;
        private ZaveDownloadManager.ZaveType _zaveType;
        private String _startPart;
        private Task<?, ?, ?> _endTask;
        private List<ZavePart> _parts;
        /**
         * Public, so callers can set it directly without going through setStreamable.
         */
        public boolean _streamable;
        /**
         * Every builder starts with its own empty map, so getTags is non-null unless setTags is
         * given null.
         */
        public HashMap<String, Object> _tags = new HashMap<String, Object>();

        public Builder(String zaveId, @NonNull String url, @NonNull ZaveDownloadManager.ZaveType zaveType) {
            _zaveId = zaveId;
            _url = url;
            _zaveType = zaveType;
        }

        public Builder setDrm(String drm) {
            _drm = drm;
            return this;
        }

        public Builder setTaskInfo(TaskInfo taskInfo) {
            _taskInfo = taskInfo;
            return this;
        }

        public Builder setStartPart(String startPart) {
            _startPart = startPart;
            return this;
        }

        public Builder setEndTask(Task<?, ?, ?> endTask) {
            _endTask = endTask;
            return this;
        }

        public Builder setParts(List<ZavePart> parts) {
            _parts = parts;
            return this;
        }

        public Builder setTags(HashMap<String, Object> tags) {
            _tags = tags;
            return this;
        }

        public Builder setStreamable(boolean streamable) {
            _streamable = streamable;
            return this;
        }

        /**
         * Can be called more than once; each request shares this builder's list and map.
         */
        public DownloadRequest build() {
            return new DownloadRequest(this);
        }
    }
}

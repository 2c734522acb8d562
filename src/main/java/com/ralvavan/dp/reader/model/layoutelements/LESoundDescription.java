/*
 * Holds the settings of a sound element: its file source and cache directory, autoplay with a
 * delay, looping, caption, duration, a channel, and an activity name, description and id with a
 * Tin Can flag. Every member is a plain getter or setter, and none of them checks one value
 * against another.
 */
package com.ralvavan.dp.reader.model.layoutelements;

import com.ralvavan.dp.reader.model.FileSource;
import com.ralvavan.dp.reader.model.LayoutElementDescription;

public class LESoundDescription extends LayoutElementDescription {

    private static final long serialVersionUID = 1L;

    private FileSource _fileSource;
    private String _cacheDirPath;
    private boolean _autoPlay = false;
    private long _duration;
    private String _caption;
    /**
     * Defaults to 0. It is stored independently of _autoPlay, so a delay can be set on a sound
     * that does not autoplay.
     */
    private long _autoPlayDelay = 0;
    /**
     * Starts at -1 until setChannel is called. This class keeps its own field and overrides the
     * inherited channel accessors to use it.
     */
    private int _channel = -1;
    private boolean _loop = false;

    protected String _activityName;
    protected String _activityDescription;
    protected String _activityId;
    protected boolean _tincanActivated;

    public FileSource getFileSource() {
        return _fileSource;
    }

    public void setFileSource(FileSource fileSource) {
        this._fileSource = fileSource;
    }

    public String getCacheDirPath() {
        return _cacheDirPath;
    }

    public void setCacheDirPath(String cacheDirPath) {
        this._cacheDirPath = cacheDirPath;
    }

    public boolean isAutoPlay() {
        return _autoPlay;
    }

    public void setAutoPlay(boolean autoplay) {
        this._autoPlay = autoplay;
    }

    public long getDuration() {
        return _duration;
    }

    public void setDuration(long duration) {
        this._duration = duration;
    }

    public String getCaption() {
        return _caption;
    }

    public void setCaption(String caption) {
        this._caption = caption;
    }

    public long getAutoPlayDelay() {
        return _autoPlayDelay;
    }

    public void setAutoPlayDelay(long autoPlayDelay) {
        this._autoPlayDelay = autoPlayDelay;
    }

    @Override
    public int getChannel() {
        return _channel;
    }

    @Override
    public void setChannel(int channel) {
        this._channel = channel;
    }

    public boolean isLoop() {
        return _loop;
    }

    public void setLoop(boolean mIsLoop) {
        this._loop = mIsLoop;
    }

    public String getActivityName() {
        return _activityName;
    }

    public void setActivityName(String activityName) {
        this._activityName = activityName;
    }

    public String getActivityDescription() {
        return _activityDescription;
    }

    public void setActivityDescription(String activityDescription) {
        this._activityDescription = activityDescription;
    }

    /**
     * Unlike LEQuizzDescription.getActivityId, no placeholder is substituted here, so this can
     * return null or an empty string.
     */
    public String getActivityId() {
        return _activityId;
    }

    public void setActivityId(String activityId) {
        this._activityId = activityId;
    }

    public boolean isTincanActivated() {
        return _tincanActivated;
    }

    public void setTincanActivated(boolean tincanActivated) {
        this._tincanActivated = tincanActivated;
    }
}

/*
 * Serializable holder that passes between the kiosk and the reader. prepareForReaderLaunch fills
 * every field before launch. The reader records where it stopped with setLocation, and the kiosk
 * reads the fields back through the getters. LocationInfos must stay Serializable, because it is a
 * field here and is serialized with the session.
 */
package com.ralvavan.framework.model;

import java.io.Serializable;

/**
 * Reading session of one source of an issue, handed to the reader at launch and back to the kiosk
 * when the reader pauses or finishes.
 */
public class ReadingHistoryData implements Serializable {

    /**
     * A fixed version id keeps serialized copies readable across builds, as long as the fields
     * stay compatible.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Place in the document: a location, its type ("position"...) and the reader it belongs to.
     */
    public static class LocationInfos implements Serializable {

        private static final long serialVersionUID = 1L;

        public String _location;
        public String _type;
        public String _reader;
    }

    private String _issueID;
    private String _sourceID;
    private long _readStart;
    private long _serverTimeOffset;
    private float _progress;
    private LocationInfos _location;
    private String _crossLocation;

    /**
     * Starts a session: the read start is the given server corrected UTC time, in seconds; the
     * location and cross location are those the last session left.
     */
    public void prepareForReaderLaunch(String issueID, String sourceID, long relativeUTC, long serverTimeOffset, LocationInfos lastLocation,
            String lastCrossLocation) {
        _issueID = issueID;
        _sourceID = sourceID;
        // Integer division truncates, so 90,999 becomes 90.
        _readStart = relativeUTC / 1000;
        _serverTimeOffset = serverTimeOffset;
        // The last location is kept by reference; setLocation later replaces the reference.
        _location = lastLocation;
        _crossLocation = lastCrossLocation;
        // Progress restarts at 0 for every session, and no method shown here changes it
        // afterwards.
        _progress = 0;
    }

    public String getIssueID() {
        return _issueID;
    }

    public String getSourceID() {
        return _sourceID;
    }

    public long getReadStart() {
        return _readStart;
    }

    public float getProgress() {
        return _progress;
    }

    public LocationInfos getLocation() {
        return _location;
    }

    /**
     * The place where the reader stopped, handed back to the kiosk.
     */
    public void setLocation(LocationInfos location) {
        _location = location;
    }

    public String getCrossLocation() {
        return _crossLocation;
    }
}

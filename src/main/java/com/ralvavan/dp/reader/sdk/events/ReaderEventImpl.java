package com.ralvavan.dp.reader.sdk.events;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.dp.reader.ReaderExtraOptions;
import com.ralvavan.dp.reader.model.IssueData;
import com.ralvavan.dp.reader.sdk.EventBusService;
import com.ralvavan.dp.reader.sdk.Location;
import com.ralvavan.framework.utils.datetime.DateTimeUtils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Base class for all Events sent by {@link com.ralvavan.dp.reader.sdk.EventBusService} and used to manage internal
 * broadcasting of events between different modules (engine, ui, plugins, ...)
 * It basically consists of a type, firing time (in UTC) and the location the reader was at the time of firing.
 */
public class ReaderEventImpl implements EventBusService.ReaderEvent {

    int _type;
    long _timestamp;
    Location _location;

    IssueData _issueData;

    /**
     * The timestamp and issue data are captured once, at construction, not when the event is
     * dispatched.
     */
    ReaderEventImpl(int type, @NonNull Location location) {
        _type = type;
        _timestamp = DateTimeUtils.getUTCTime();
        _location = location;

        // Takes whatever issue the global ReaderExtraOptions holds at this moment, so an event
        // built during a switch of issue may carry the other one.
        _issueData = ReaderExtraOptions.getInstance().getIssueData();
    }

    @Override
    public int getType() {
        return _type;
    }

    /**
     * The location of the event, could be null if component is not by implementation aware of its reading place
     *
     * @return Location
     */
    @Nullable
    @Override
    public Location getLocation() {
        return _location;
    }

    /**
     * Time in UTC of when the event was created
     *
     * @return time in milliseconds
     */
    @Override
    public long getTimestamp() {
        return _timestamp;
    }

    public Map<String, Object> dumpDebugMap() {
        // A LinkedHashMap keeps insertion order, so subclasses that put after super.dumpDebugMap()
        // print their keys after type, time and cloc.
        return new LinkedHashMap<String, Object>() {{
            put("type", EventBusServiceImpl.getTextForEventType(_type));
            put("time", DateTimeUtils.debugFormat(_timestamp));
            put("cloc", _location);
        }};
    }

    @Override
    public String toString() {
        // Built from dumpDebugMap, so subclass entries appear in toString too.
        return "Event" + dumpDebugMap().toString();
    }

    @Override
    public IssueData getIssue() {
        return _issueData;
    }
}

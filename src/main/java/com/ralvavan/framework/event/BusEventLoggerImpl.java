/*
 * Adapts the generic logger interface to the event bus. Each log call maps its priority to a
 * LogEvent level, then builds and posts a LogEvent with the message and tag, plus the throwable
 * when one is given.
 */
package com.ralvavan.framework.event;

import android.support.annotation.NonNull;

import com.ralvavan.utils.LoggerInterface;

import java.util.HashMap;
import java.util.Map;

public class BusEventLoggerImpl implements LoggerInterface {

    /**
     * FATAL and ERROR both map to ERROR, and TRACE and DEBUG fold into INFO.
     */
    private Map<Priority, LogEvent.Level> _mapLevel = new HashMap<Priority, LogEvent.Level>() {
        {
            put(Priority.FATAL, LogEvent.Level.ERROR);
            put(Priority.ERROR, LogEvent.Level.ERROR);
            put(Priority.WARN, LogEvent.Level.WARN);
            put(Priority.INFO, LogEvent.Level.INFO);
            put(Priority.TRACE, LogEvent.Level.INFO);
            put(Priority.DEBUG, LogEvent.Level.INFO);
        }
    };

    @Override
    public void log(Priority priority, String tag, String message) {
        final LogEvent.Level level = mapPriority(priority);
        new LogEvent.LogEventBuilder(level).message(message).addTag(tag).build().post();
    }

    @NonNull
    private LogEvent.Level mapPriority(Priority priority) {
        LogEvent.Level level = _mapLevel.get(priority);

        // A priority missing from the map, or null, yields NONE, which LogEvent never posts.
        return level == null ? LogEvent.Level.NONE : level;
    }

    @Override
    public void log(Priority priority, String tag, String message, Throwable e) {
        final LogEvent.Level level = mapPriority(priority);
        new LogEvent.LogEventBuilder(level).message(message).addTag(tag).throwable(e).build().post();
    }
}

/*
 * Represents a log entry with a level, tags, message, optional JSON data and throwable, and
 * delivers it over an event bus on the main thread. A static switch and a maximum level form a
 * gate. LogEventBuilder.build evaluates the data callable and copies its fields only when the
 * level passes, and otherwise returns a bare NONE event. post checks the same gate again before
 * looking up the bus through the ServiceLocator.
 */
package com.ralvavan.framework.event;

import android.os.Handler;
import android.os.Looper;

import com.ralvavan.utils.Logger;
import com.ralvavan.utils.LoggerInterface;
import com.ralvavan.utils.ServiceLocator;
import com.ralvavan.utils.square.BusProviderInterface;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;

public class LogEvent {

    /**
     * Declaration order matters: shouldLogEvent compares ordinals, so an earlier constant is more
     * severe and ALL admits every level.
     */
    public enum Level {
        NONE,
        ERROR,
        WARN,
        INFO,
        ALL
    }

    public static final Level NONE = Level.NONE;
    public static final Level ERROR = Level.ERROR;
    public static final Level WARN = Level.WARN;
    public static final Level INFO = Level.INFO;
    public static final Level ALL = Level.ALL;

    public static final String REQUEST = "request";
    public static final String DATA = "data";
    public static final String SESSION = "session";

    private static boolean _isActivated = false; // statically activate checks
    /**
     * Stays null until activate is called; shouldLogEvent reads it only after the activation flag
     * is true.
     */
    private static Level _filterLevel; // filter by level

    private final Handler _handler = new Handler(Looper.getMainLooper());

    private Level _level;
    private Set<String> _tags;

    private String _message;
    private String _json;
    private Throwable _throwable;

    private LogEvent(Level level) {
        _level = level;
    }

    private LogEvent(LogEventBuilder builder) {
        _level = builder._level;
        _tags = new HashSet<>(builder._tags);
        _message = builder._message;
        _json = builder._json;
        _throwable = builder._throwable;
    }

    public static void activate() {
        activate(ALL);
    }

    public static void activate(Level level) {
        _isActivated = true;
        _filterLevel = level;
    }

    public static boolean desactivate() {
        _isActivated = false;
        return _isActivated;
    }

    public static boolean isActivated() {
        return _isActivated;
    }

    static boolean shouldLogEvent(Level level) {
        // NONE is never logged. Example: after activate(WARN), ERROR (ordinal 1) and WARN (2) pass
        // and INFO (3) is dropped.
        return level != NONE && LogEvent.isActivated() && level.ordinal() <= _filterLevel.ordinal();
    }

    public Level getLevel() {
        return _level;
    }

    public Set<String> getTags() {
        return _tags;
    }

    public String getMessage() {
        return _message;
    }

    public String getJson() {
        return _json;
    }

    public Throwable getThrowable() {
        return _throwable;
    }

    public void post() {
        // The gate is checked again here, so an event built while logging was on is dropped if
        // desactivate ran before post.
        if (shouldLogEvent(_level)) {
            final BusProviderInterface busProvider = ServiceLocator.getInstance().getService(BusProviderInterface.class);
            // With no bus registered in the ServiceLocator, the event is silently dropped.
            if (busProvider != null) {
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    busProvider.post(LogEvent.this);
                } else {
                    // Calls from other threads are handed to the main looper, so subscribers
                    // always receive events on the main thread.
                    _handler.post(new Runnable() {
                        @Override
                        public void run() {
                            busProvider.post(LogEvent.this);
                        }
                    });
                }
            }
        }
    }

    public static class LogEventBuilder {

        private static final String LOG_TAG = "LogEventBuilder";

        private final Level _level;
        private Set<String> _tags = new HashSet<>();
        private String _message;
        private String _json;
        /**
         * Evaluated lazily in build, only when the level passes; its result replaces any string
         * set through data.
         */
        private Callable<String> _jsonCallable;
        private Throwable _throwable;

        public LogEventBuilder(Level level) {
            _level = level;
        }

        public LogEventBuilder(Level level, String message, String... tags) {
            this._level = level;
            this._message = message;
            this.addTags(tags);
        }

        /**
         * Copies only the level, tags, message and throwable. The JSON and callable are not
         * carried over.
         */
        public LogEventBuilder(LogEvent logEvent) {
            this._level = logEvent._level;
            this._tags.addAll(logEvent._tags);
            this._message = logEvent._message;
            this._throwable = logEvent._throwable;
        }

        public LogEventBuilder addTag(String tag) {
            _tags.add(tag);
            return this;
        }

        public LogEventBuilder addTags(String... tags) {
            _tags.addAll(Arrays.asList(tags));
            return this;
        }

        public LogEventBuilder processData(Callable<String> callable) {
            this._jsonCallable = callable;
            return this;
        }

        public LogEventBuilder message(String message) {
            this._message = message;
            return this;
        }


        public LogEventBuilder throwable(Throwable throwable) {
            this._throwable = throwable;
            return this;
        }

        public LogEventBuilder data(String json) {
            this._json = json;
            return this;
        }

        public LogEvent build() {
            LogEvent logEvent;
            if (shouldLogEvent(_level)) {
                try {
                    if (_jsonCallable != null) {
                        _json = _jsonCallable.call();
                    }
                } catch (Exception e) {
                    // When the callable throws, the error is logged and the event is still built
                    // with whatever JSON was set before.
                    Logger.getInstance().log(LoggerInterface.Priority.ERROR, LOG_TAG, "Error : ", e);
                }

                logEvent = new LogEvent(this);
            } else {
                // The gated-out event carries only the NONE level, with no tags, message or data,
                // so its post does nothing.
                logEvent = new LogEvent(NONE);
            }

            return logEvent;
        }
    }
}

/*
 * Contract for log sinks that take a priority, a tag, a message and an optional throwable;
 * Priority runs from most to least severe.
 */
package com.ralvavan.utils;

/**
 * Logger service, looked up through the {@link ServiceLocator} by {@link Logger}.
 */
public interface LoggerInterface {

    enum Priority {
        FATAL, ERROR, WARN, INFO, DEBUG, TRACE
    }

    void log(Priority priority, String tag, String message);

    void log(Priority priority, String tag, String message, Throwable throwable);
}

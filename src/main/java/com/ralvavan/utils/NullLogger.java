package com.ralvavan.utils;

/***
 * Implementation for the logger service that does not log anything. This allows the logger service calls to be safe from NullPointerExceptions and does not
 * change anything in the release code.
 */
public class NullLogger implements LoggerInterface {

    /**
     * Shared stateless instance; all log calls are no-ops, so it can stand in wherever a logger is
     * required.
     */
    public static final NullLogger INSTANCE = new NullLogger();

    @Override
    public void log(Priority priority, String tag, String message) {
        // empty implementation
    }

    @Override
    public void log(Priority priority, String tag, String message, Throwable throwable) {
        // empty implementation
    }
}

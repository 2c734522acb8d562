package com.ralvavan.utils;

import com.ralvavan.utils.logger.LoggerCommon;

/**
 * Wrapper for the logger service returned from the service locator.
 */
public class Logger {

    /**
     * Holder idiom: the logger is looked up once, on first getInstance call, so later
     * registrations in the service locator are not seen.
     */
    private static class LoggerHolder {
        private final static LoggerInterface INSTANCE = ServiceLocator.getInstance().getServiceOrDefault(LoggerInterface.class, LoggerCommon.INSTANCE);
    }

    private Logger() {
        // empty constructor
    }

    /***
     * Gets the logger instance from the service locator.
     * @return instance of the logger
     */
    public static LoggerInterface getInstance() {
        return LoggerHolder.INSTANCE;
    }
}

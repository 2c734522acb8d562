package com.ralvavan.stitch.presentation.service.exception;

/**
 * Exception thrown when the stitch service is not initialized
 */
public class StitchServiceNotInitializedException extends RuntimeException {

    /**
     * Unchecked, so callers need not declare it. The message is fixed and takes no arguments.
     */
    public StitchServiceNotInitializedException() {
        super("StitchService has not been initialized. Please registered it inside ServiceLocator");
    }
}

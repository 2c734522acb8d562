/*
 * Unchecked exception that carries only a caller-supplied message up to RuntimeException.
 */
package com.ralvavan.stitch.domain.model.info.exception;

public class InvalidStitchKeyException extends RuntimeException {

    public InvalidStitchKeyException(String message) {
        super(message);
    }
}

/*
 * Unchecked exception that carries only a message string.
 */
package com.ralvavan.utils.crypto;

public class DecryptionException extends RuntimeException {

    public DecryptionException(String message) {
        super(message);
    }
}

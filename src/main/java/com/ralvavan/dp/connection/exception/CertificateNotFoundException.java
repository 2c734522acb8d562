/*
 * Unchecked exception carrying only a message, for a certificate that cannot be found.
 */
package com.ralvavan.dp.connection.exception;

public class CertificateNotFoundException extends RuntimeException {

    private static final long serialVersionUID = -5544430985266308080L;

    public CertificateNotFoundException(String message) {
        super(message);
    }

}

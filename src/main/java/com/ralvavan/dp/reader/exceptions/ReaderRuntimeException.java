/*
 * Unchecked base exception for the reader, always built with a detail message and a cause.
 */
package com.ralvavan.dp.reader.exceptions;

public class ReaderRuntimeException extends RuntimeException {
	
	public ReaderRuntimeException(final String detailMessage, final Throwable throwable) {
		super(detailMessage, throwable);
	}

}

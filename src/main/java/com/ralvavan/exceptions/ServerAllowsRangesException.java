/*
 * Checked exception whose default message says the server refuses range requests.
 */
package com.ralvavan.exceptions;

public class ServerAllowsRangesException extends Exception {

	public ServerAllowsRangesException(String message) {
		super(message);
	}

	public ServerAllowsRangesException() {
		super("Server doesn't allow ranges request");
	}

}

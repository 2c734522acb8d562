/*
 * Unchecked reader exception raised when initialization fails, optionally tagged afterwards with
 * the id of the issue involved.
 */
package com.ralvavan.dp.reader.exceptions;

public class ReaderInitializationException extends ReaderRuntimeException {
	
	private String _issueId;
	
	public ReaderInitializationException(final String detailMessage, final Throwable throwable) {
		super(detailMessage, throwable);
	}
	
	public String getIssueId() {
		return _issueId;
	}
	
	public void setIssueId(final String issueId) {
		this._issueId = issueId;
	}

}

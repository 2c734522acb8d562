/*
 * Callback interface for page decoding: success tells whether it was the first page, and failure
 * carries the decode status.
 */
package com.ralvavan.playerscreen.screenview;

/**
 * Told when the page being decoded for the player view is ready, or could not be decoded.
 */
public interface AFOnLoadPageListener
{
	void pageLoadedWithSuccess(boolean isDisplayFirstPage);

	void pageLoadedWithError(int statusDecode);
}

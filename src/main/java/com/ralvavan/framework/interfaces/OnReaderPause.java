/*
 * Single-method callback, usable as a lambda, that takes the reader's result Intent.
 */
package com.ralvavan.framework.interfaces;

/**
 * Told through the DispatchListenersManager when the reader pauses, with its result data.
 */
public interface OnReaderPause {

    void onReaderPause(android.content.Intent data);
}

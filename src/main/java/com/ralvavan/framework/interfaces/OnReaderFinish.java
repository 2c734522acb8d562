/*
 * Single-method callback, usable as a lambda, that takes the reader's result Intent.
 */
package com.ralvavan.framework.interfaces;

/**
 * Told through the DispatchListenersManager when the reader finishes, with its result data.
 */
public interface OnReaderFinish {

    void onReaderFinish(android.content.Intent data);
}

/*
 * A single no-argument callback; ReaderActivity answers it by toggling its glasspane.
 */
package com.ralvavan.dp.reader;

/**
 * Told through the DispatchListenersManager when an action asks to show or hide the reader's bars.
 */
public interface OnUIChangeRequestListener
{
    void toggleReaderUI();
}

/*
 * Single no-argument callback; the listener alone decides how to open the view.
 */
package com.ralvavan.dp.reader.reflow;

/**
 * Told when the reflow popup asks to open the article in the reflow (HTML) view.
 */
public interface OnReflowPopupListener
{
    void onGoToReflow();
}

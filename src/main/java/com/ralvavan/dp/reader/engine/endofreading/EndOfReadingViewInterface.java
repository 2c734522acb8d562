/*
 * Lets the reader attach listeners, read the background colour and popup width, switch the quit
 * action on or off, and report an ended animation.
 */
package com.ralvavan.dp.reader.engine.endofreading;

/**
 * A view shown after the last page; the implementing class is a View.
 */
public interface EndOfReadingViewInterface {

    public void addListener(EndOfReadingViewListener listener);

    public void removeAllListeners();

    public int getBackgroundColor();

    public void toggleQuitAction(boolean enabled);

    public int getPopupWidth();

    public void animationEnded();
}

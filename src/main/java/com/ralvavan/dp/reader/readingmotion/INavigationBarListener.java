/*
 * Commands shared by the bars: the four move and quit commands carry the object that fired them,
 * while the zoom and mode-switch commands take no argument.
 */
package com.ralvavan.dp.reader.readingmotion;

/**
 * The commands of the guided reading detector and navigation bars.
 */
public interface INavigationBarListener {

    public void toPrevious(Object sender);

    public void toNext(Object sender);

    public void toFirst(Object sender);

    public void quit(Object sender);

    public void decreaseZoom();

    public void increaseZoom();

    public void goToInitialRM();

    public void goToReflow();
}

package com.ralvavan.stitch.presentation.view.fresco.draweeview;

/**
 * Action sent if no internet connection
 */
public interface ActionOnNoInternet {
    /**
     * Method called when no internet connection
     */
    void action();
}

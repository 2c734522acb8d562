package com.ralvavan.dp.reader.guidednavigation;

import com.ralvavan.dp.reader.readingmotion.INavigationManager;

/**
 * Base for navigation managers; keeps only the reading motion mode flag.
 */
abstract public class NavigationManager implements INavigationManager {

    /*
     * Log
     */
    private static final String LOG_TAG = NavigationManager.class.getSimpleName();

    /**
     * Defaults to false; GuidedNavigationManager.initialize sets it to true.
     */
    private boolean _isRMNavigationMode;

    /**
     * Gets Reading Motion mode.
     *
     * @return True if Reading Motion is active.
     */
    public boolean isRMNavigationMode() {

        return _isRMNavigationMode;
    }

    /**
     * Defines Reading Motion mode.
     *
     * @param isRMNavigationMode - true to activate to detector.
     */
    public void setRMNavigationMode(boolean isRMNavigationMode) {

        this._isRMNavigationMode = isRMNavigationMode;
    }

}

/*
 * A single getter that returns the Class of the reporting activity.
 */
package com.ralvavan.dp.kioskwidgets.debug;

/**
 * Gives the debug controller the app's own screens.
 */
public interface DebugControllerHelper {

    Class<?> getReportingActivityClass();
}

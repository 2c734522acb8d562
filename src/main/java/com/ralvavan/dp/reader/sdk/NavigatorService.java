package com.ralvavan.dp.reader.sdk;

import android.graphics.Point;
import android.support.annotation.NonNull;
import android.support.annotation.UiThread;

import java.util.List;

/**
 * Navigation entry points of the reader SDK; locations passed in must have a type that
 * LocationUtils can convert, otherwise a RuntimeException is thrown.
 */
public interface NavigatorService extends EngineService {

    /**
     * A listener for navigation events.
     */
    interface NavigationListener {
        /**
         * notify when new location is set on reader
         *
         * @param locations The location
         */
        @UiThread
        void onNewLocations(@NonNull List<Location> locations);
    }

    /**
     * Goto.
     *
     * @param location the location
     * @param animation the animation
     */
    void goTo(@NonNull Location location, boolean animation);

    /**
     * Goto the next Page.
     */
    void goToNextPage();

    /**
     * Goto the previous page.
     */
    void goToPreviousPage();

    /**
     * Goto the next article.
     */
    void goToNextArticle();

    /**
     * Goto the previous article.
     */
    void goToPreviousArticle();

    /**
     * Goto location.
     *
     * @param location the location
     * @param animation the animation
     * @param startPosition the start position
     */
    void goTo(@NonNull Location location, boolean animation, Point startPosition);

    /**
     * Gets the current location.
     *
     * @return the current location
     */
    @NonNull
    Location getCurrentLocation();

    /**
     * Gets the current locations.
     *
     * @return the current locations
     */
    @NonNull
    List<Location> getCurrentLocations();

    /**
     * Adds the gesture listener.
     *
     * @param gestureListener the gesture listener
     */
    void addGestureListener(@NonNull GestureListener gestureListener);

    /**
     * Removes the gesture listener.
     *
     * @param gestureListener the gesture listener
     */
    void removeGestureListener(@NonNull GestureListener gestureListener);

    /**
     * Add a navigation listener
     *
     * @param navigationListener The given listener
     */
    void addNavigationListener(@NonNull NavigationListener navigationListener);

    /**
     * Remove an existing navigation listener
     *
     * @param navigationListener The listener to be removed
     */
    void removeNavigationListener(@NonNull NavigationListener navigationListener);

    /**
     * Dispatch a list of locations to all the current NavigationListener
     *
     * @param locations The list of locations to be dispatched
     */
    void dispatchNewLocations(@NonNull List<Location> locations);
}

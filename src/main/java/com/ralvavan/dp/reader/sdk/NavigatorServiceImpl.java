/*
 * Bridges the public navigation API to a ReaderActivity and its ReaderView. Jump requests turn the
 * public Location into a ReaderLocation through LocationUtils and go to the activity, while page
 * and article stepping go straight to the engine. Page-visibility events arrive from
 * DispatchListenersManager, become public locations again and are posted to the UI thread for
 * every NavigationListener. Taps seen by a NavigatorGesture registered on the activity fan out to
 * every GestureListener. The constructor makes both registrations and onReaderContextFinish
 * removes them, so a finished instance receives neither kind of event.
 */
package com.ralvavan.dp.reader.sdk;

import android.graphics.Point;
import android.support.annotation.NonNull;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.ralvavan.dp.reader.ReaderActivity;
import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.engine.navigation.OnPageVisibleListener;
import com.ralvavan.dp.reader.gesture.NavigatorGesture;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.Reader;
import com.ralvavan.dp.reader.model.locations.PagePositionLocation;
import com.ralvavan.events.DispatchListenersManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * This class allows to navigate in the reader.
 *
 */
final class NavigatorServiceImpl implements NavigatorService, OnPageVisibleListener {

    /** The _listeners. */
    protected List<NavigationListener> _listeners = new CopyOnWriteArrayList<>();

    /** The container. */
    protected ReaderActivity _container;

    /** The engine. */
    protected ReaderView _engine;

    /** The navigator gesture. */
    protected NavigatorGesture _navigatorGesture = null;

    /** The _gesture listeners. */
    protected CopyOnWriteArrayList<GestureListener> _gestureListeners = new CopyOnWriteArrayList<>();

    /**
     * Instantiates a new navigator service impl.
     *
     * @param container the reader activity
     */
    NavigatorServiceImpl(ReaderActivity container) {
        // _container is assigned first because getEngine reads it; the engine may still be null
        // here if the activity has no ReaderView yet, and getEngine then retries on later calls.
        _container = container;
        _engine = getEngine();

        // Each callback forwards the event to the gesture listeners and then returns the
        // SimpleOnGestureListener default, which is false, so nothing the listeners do changes
        // what the detector reports as handled.
        _navigatorGesture = new NavigatorGesture(new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent event) {
                performOnSingleTapUp(event);
                return super.onSingleTapUp(event);
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent event) {
                performOnSingleTapConfirmed(event);
                return super.onSingleTapConfirmed(event);
            }

            @Override
            public boolean onDoubleTap(MotionEvent event) {
                performOnDoubleTap(event);
                return super.onDoubleTap(event);
            }

            @Override
            public void onLongPress(MotionEvent event) {
                performOnLongPress(event);
                super.onLongPress(event);
            }
        });

        // This same NavigatorGesture instance is what onReaderContextFinish removes, so the field
        // must keep it for the lifetime of the service.
        _container.addNewGesture(_navigatorGesture);

        DispatchListenersManager.getInstance().addListener(OnPageVisibleListener.class, this);
    }

    /**
     * Gets the engine.
     *
     * @return the engine
     */
    private ReaderView getEngine() {
        // Caches the first non-null view; while the activity still returns null, every call asks
        // again and the callers' null checks skip the action.
        if (_engine == null) {
            _engine = _container.getReaderView();
        }
        return _engine;
    }

    /**
     * @see com.ralvavan.dp.reader.sdk.NavigatorService#getCurrentLocations()
     */
    @Override
    @NonNull
    public List<Location> getCurrentLocations() {
        // Reuses the engine's last dispatched visible locations instead of recomputing them; a
        // null list yields an empty result, and each entry keeps its order and reader id through
        // fromReaderLocation.
        List<PagePositionLocation> pagePositionLocations = getEngine().getLastDispatchedVisibleLocations();

        List<Location> currentLocations = new ArrayList<>();

        if (pagePositionLocations != null) {
            for (PagePositionLocation pagePositionLocation : pagePositionLocations) {
                currentLocations.add(LocationUtils.fromReaderLocation(pagePositionLocation));
            }
        }

        return currentLocations;
    }

    /**
     * @see com.ralvavan.dp.reader.sdk.NavigatorService#goTo(Location, boolean)
     */
    @Override
    public void goTo(@NonNull Location location, boolean animation) {
        // toReaderLocation throws RuntimeException for a type it cannot map and copies the
        // location's reader id onto the result.
        _container.goToLocation(LocationUtils.toReaderLocation(location), animation);
    }

    /**
     * @see com.ralvavan.dp.reader.sdk.NavigatorService#goToNextPage()
     */
    @Override
    public void goToNextPage() {
        if (getEngine() != null) {
            getEngine().goToNextPage();
        }
    }

    /**
     * @see com.ralvavan.dp.reader.sdk.NavigatorService#goToPreviousPage()
     */
    @Override
    public void goToPreviousPage() {
        if (getEngine() != null) {
            getEngine().goToPreviousPage();
        }
    }

    /**
     * @see com.ralvavan.dp.reader.sdk.NavigatorService#goToNextArticle()
     */
    @Override
    public void goToNextArticle() {
        if (getEngine() != null) {
            getEngine().goToNextArticle();
        }
    }

    /**
     * @see com.ralvavan.dp.reader.sdk.NavigatorService#goToPreviousArticle()
     */
    @Override
    public void goToPreviousArticle() {
        if (getEngine() != null) {
            getEngine().goToPreviousArticle();
        }
    }

    @Override
    public void goTo(@NonNull Location location, boolean animation, Point startPosition) {
        _container.goToLocation(LocationUtils.toReaderLocation(location), animation, startPosition);
    }

    /**
     * @see com.ralvavan.dp.reader.sdk.NavigatorService#getCurrentLocation()
     */
    @Override
    @NonNull
    public Location getCurrentLocation() {
        // Returns null when there is no activity or no current reader, and throws
        // UnsupportedOperationException for either reflow reader type; only other readers reach
        // the engine.
        if (_container == null) {
            return null;
        }

        Reader currentReader = _container.getCurrentReader();

        if (currentReader == null) {
            return null;
        }

        _container.getReflowController();

        if (Constants.ReaderType.isReaderType(currentReader.getType(), Constants.ReaderType.ReaderTypeReflowHTML)) {
            throw new UnsupportedOperationException("Sorry, can't get the location in reflow, yet.");
        } else if (Constants.ReaderType.isReaderType(currentReader.getType(), Constants.ReaderType.ReaderTypeReflowNextgen)) {
            throw new UnsupportedOperationException("Sorry, can't get the location in reflow, yet.");
        }
        // The engine gives only a probable location; a null one gives a null result, otherwise it
        // is converted like the visible locations in getCurrentLocations.
        PagePositionLocation location = getEngine().getProbableCurrentLocation();

        if (location == null) {
            return null;
        }
        return LocationUtils.fromReaderLocation(location);
    }

    /**
     * @see com.ralvavan.dp.reader.sdk.NavigatorService#addNavigationListener(com.ralvavan.dp.reader.sdk.NavigatorService.NavigationListener)
     */
    @Override
    public void addNavigationListener(@NonNull NavigationListener navigationListener) {
        // No duplicate check, unlike addGestureListener, so a listener added twice is called twice
        // per dispatch.
        _listeners.add(navigationListener);
    }

    /**
     * @see com.ralvavan.dp.reader.sdk.NavigatorService#removeNavigationListener(com.ralvavan.dp.reader.sdk.NavigatorService.NavigationListener)
     */
    @Override
    public void removeNavigationListener(@NonNull NavigationListener navigationListener) {
        _listeners.remove(navigationListener);
    }

    /**
     * @see com.ralvavan.dp.reader.sdk.NavigatorService#dispatchNewLocations(java.util.List)
     */
    @Override
    public void dispatchNewLocations(@NonNull final List<Location> locations) {

        // runOnUiThread runs the loop at once when already on the UI thread and posts it
        // otherwise, which keeps the UiThread contract of onNewLocations; every listener receives
        // the same list instance.
        _container.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Iterates a snapshot, so a listener added or removed from inside onNewLocations
                // takes effect on the next dispatch.
                for (NavigationListener listener : _listeners) {
                    listener.onNewLocations(locations);
                }
            }
        });
    }

    @Override
    public void onReaderContextFinish() {
        // Undoes the two registrations made in the constructor; the listener lists themselves are
        // left as they are.
        DispatchListenersManager.getInstance().removeListener(OnPageVisibleListener.class, this);
        _container.removeGesture(_navigatorGesture);
    }

    @Override
    public void onPageVisible(@NonNull List<PagePositionLocation> locations, @NonNull AVEDocument doc) {
        // Presized to the incoming count; each PagePositionLocation becomes a
        // Location.PagePositionLocation with its section, spread, page and reader id, so three
        // visible pages give a three-element list in the same order.
        List<Location> listLocation = new ArrayList<>(locations.size());

        for (PagePositionLocation location : locations) {
            listLocation.add(LocationUtils.fromReaderLocation(location));
        }

        dispatchNewLocations(listLocation);
    }

    /**
     * @see NavigatorService#addGestureListener(GestureListener)
     */
    @Override
    public void addGestureListener(@NonNull GestureListener listener) {
        // A listener already present is not added again, so registering it twice still delivers
        // each gesture once, and one removeGestureListener call detaches it.
        if (!_gestureListeners.contains(listener)) {
            _gestureListeners.add(listener);
        }
    }

    /**
     * @see NavigatorService#removeGestureListener(GestureListener)
     */
    @Override
    public void removeGestureListener(@NonNull GestureListener listener) {
        _gestureListeners.remove(listener);
    }

    /**
     * Perform on single tap up.
     *
     * @see GestureListener#onSingleTapUp(MotionEvent)
     * @param e the motion event
     */
    protected void performOnSingleTapUp(MotionEvent e) {
        // Listeners run in registration order on the thread that delivered the gesture, and their
        // return values are ignored; the copy-on-write iteration means a listener removed during
        // the loop may still get the current event.
        for (GestureListener listener : _gestureListeners) {
            listener.onSingleTapUp(e);
        }
    }

    /**
     * Perform on single tap confirmed.
     *
     * @see GestureListener#onSingleTapConfirmed(MotionEvent)
     * @param e the motion event
     */
    protected void performOnSingleTapConfirmed(MotionEvent e) {
        for (GestureListener listener : _gestureListeners) {
            listener.onSingleTapConfirmed(e);
        }
    }

    /**
     * Perform on double tap.
     *
     * @see GestureListener#onDoubleTap(MotionEvent)
     * @param e the motion event
     */
    protected void performOnDoubleTap(MotionEvent e) {
        for (GestureListener listener : _gestureListeners) {
            listener.onDoubleTap(e);
        }
    }

    /**
     * Perform on long press.
     *
     * @see GestureListener#onLongPress(MotionEvent)
     * @param e the motion event
     */
    protected void performOnLongPress(MotionEvent e) {
        for (GestureListener listener : _gestureListeners) {
            listener.onLongPress(e);
        }
    }

}

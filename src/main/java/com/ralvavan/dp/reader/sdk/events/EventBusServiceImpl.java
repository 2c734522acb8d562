/*
 * Collects callbacks from the reader's annotation, clipping, search, navigation, reader-switch and
 * interface services and republishes each as a ReaderEvent to registered BusListener objects. Each
 * callback picks a numeric event code and arguments, usually prefixed with the current location by
 * dispatchWithLocation. dispatch then maps the code to an event class, finds a constructor whose
 * parameter types match the arguments' runtime classes, builds the event and hands it to every
 * listener in registration order. _lastLocation and its timestamp are shared by
 * dispatchWithLocation and onNewLocations to time how long each location stayed current.
 * onReaderContextFinish drops the listeners and unregisters from the services.
 */
package com.ralvavan.dp.reader.sdk.events;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.ralvavan.dp.reader.R;
import com.ralvavan.dp.reader.engine.ReaderEngineConstants;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.sdk.AVEReaderContext;
import com.ralvavan.dp.reader.sdk.AnnotationService;
import com.ralvavan.dp.reader.sdk.ClippingService;
import com.ralvavan.dp.reader.sdk.EventBusService;
import com.ralvavan.dp.reader.sdk.Location;
import com.ralvavan.dp.reader.sdk.NavigatorService;
import com.ralvavan.dp.reader.sdk.ReaderManagerService;
import com.ralvavan.dp.reader.sdk.SearchService;
import com.ralvavan.dp.reader.sdk.TableOfContentsService;
import com.ralvavan.dp.reader.sdk.UserInterfaceService;
import com.ralvavan.framework.utils.datetime.DateTimeUtils;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The constructor registers this instance with each service, so one object receives the callbacks
 * of all six listener interfaces.
 */
public class EventBusServiceImpl implements EventBusService,
        AnnotationService.AnnotationListener, SearchService.SearchListener,
        ClippingService.ClippingListener, NavigatorService.NavigationListener,
        ReaderManagerService.ReaderSwitchListener,
        UserInterfaceService.InteractivityListener
{
    /**
     * Passed to every listener with each event, and used to look up services and resources.
     */
    AVEReaderContext _container = null;
    /**
     * Source of the current location that dispatchWithLocation prepends; null if the context had
     * no navigator at construction.
     */
    NavigatorService _navigator = null;
    /**
     * Kept in registration order; duplicates are allowed, so a listener added twice receives each
     * event twice.
     */
    Collection<BusListener> _listeners = new ArrayList<>();

    /**
     * Time from DateTimeUtils.getUTCTime at which _lastLocation became current; 0 until first set.
     */
    private long _lastLocationsTimestamp = 0;
    /**
     * Old location for the next 1041 event; null until onNewLocations or dispatchWithLocation
     * first sets it.
     */
    private Location _lastLocation;

    /**
     * Time of construction or of the last reported reader switch; onReaderSwitch measures from it.
     */
    private long _lastReaderTimestamp;

    public EventBusServiceImpl(AVEReaderContext container)
    {
        super();
        _lastReaderTimestamp = DateTimeUtils.getUTCTime();

        _container = container;

        if(ReaderEngineConstants.DEBUG_MODE)
        {
            // In debug builds the logging listener is added first, so it sees each event before
            // the configured listeners.
            addListener(new BusListener() {
                @Override
                public void onBusEvent(@NonNull AVEReaderContext container, @NonNull ReaderEvent event) {
                    Log.d("BUSEVENTS", "Got event: " + event);
                }
            });
        }

        //Adding others listeners from xml declaration

        String[] interfaceNames = _container.getResources().getStringArray(R.array.event_bus_listener_classes);

        // Each configured name must denote a BusListener with a public no-argument constructor; a
        // class that fails to load, construct or cast is logged and skipped, and the remaining
        // names still register.
        for(String singleClassName: interfaceNames)
        {
            try
            {
                Class singleClass = Class.forName(singleClassName);
                Object singleObject = singleClass.getConstructor().newInstance();

                this.addListener((BusListener) singleObject);
            }
            catch (Exception e)
            {
                Log.e("EventBusServiceImpl", "Couldn't used the specified BusInterface ("+singleClassName+")");
                e.printStackTrace();
            }
        }

        // A service the context does not provide comes back null and is skipped, so its events are
        // never reported.
        _navigator = (NavigatorService) container.getReaderService(AVEReaderContext.SERVICE_NAVIGATOR);
        if(_navigator != null) {_navigator.addNavigationListener(this);}

        AnnotationService annotationService = (AnnotationService) container.getReaderService(AVEReaderContext.SERVICE_ANNOTATION);
        if(annotationService != null){annotationService.addListener(this);}

        ClippingService clippingService = (ClippingService) container.getReaderService(AVEReaderContext.SERVICE_CLIPPING);
        if(clippingService != null){clippingService.addListener(this);}

        SearchService searchService = (SearchService) container.getReaderService(AVEReaderContext.SERVICE_SEARCH);
        if(searchService != null){searchService.addGlobalSearchListener(this);}

        NavigatorService navigatorService = (NavigatorService) container.getReaderService(AVEReaderContext.SERVICE_NAVIGATOR);
        if(navigatorService != null){navigatorService.addNavigationListener(this);}

        ReaderManagerService rmService = (ReaderManagerService) container.getReaderService(AVEReaderContext.SERVICE_READER_MANAGER);
        if (rmService != null) {rmService.addReaderSwitchListener(this);}

        UserInterfaceService ui = (UserInterfaceService) container.getReaderService(AVEReaderContext.SERVICE_UI);
        if(ui != null) {ui.addInteractivityListener(this);}
    }

    @Override
    public void onReaderContextFinish()
    {
        // Listeners are cleared before unregistering, so a callback arriving during the steps
        // below reaches nobody.
        _listeners.clear();

        AnnotationService annotationService = (AnnotationService) _container.getReaderService(AVEReaderContext.SERVICE_ANNOTATION);
        if(annotationService != null){annotationService.removeListener(this);}

        ClippingService clippingService = (ClippingService) _container.getReaderService(AVEReaderContext.SERVICE_CLIPPING);
        if(clippingService != null){clippingService.removeListener(this);}

        SearchService searchService = (SearchService) _container.getReaderService(AVEReaderContext.SERVICE_SEARCH);
        if(searchService != null){searchService.removeGlobalSearchListener(this);}

        NavigatorService navigatorService = (NavigatorService) _container.getReaderService(AVEReaderContext.SERVICE_NAVIGATOR);
        if(navigatorService != null){navigatorService.removeNavigationListener(this);}

        ReaderManagerService rmService = (ReaderManagerService) _container.getReaderService(AVEReaderContext.SERVICE_READER_MANAGER);
        if (rmService != null) {rmService.removeReaderSwitchListener(this);}

        UserInterfaceService ui = (UserInterfaceService) _container.getReaderService(AVEReaderContext.SERVICE_UI);
        if(ui != null) {ui.removeInteractivityListener(this);}

    }

    @Override
    public void addListener(@NonNull BusListener listener) {
        _listeners.add(listener);
    }

    @Override
    public void removeListener(@NonNull BusListener listener) {
        _listeners.remove(listener);
    }

    /**
     * A new event is built by reflection on each call, so the argument count, order and boxed
     * types must match a constructor of the class chosen for eventType. Failures are caught and
     * printed, never rethrown to the calling service.
     */
    @Override
    public void dispatch(int eventType, Object... eventParameters) {
        try {
            Constructor<? extends ReaderEventImpl> cons = getContructorForEventType(eventType, eventParameters);
            ReaderEvent event = cons.newInstance(eventParameters);
            // An exception from one listener jumps to the catch below, so the listeners after it
            // miss that event.
            for(BusListener listener : _listeners) {
                listener.onBusEvent(_container, event);
            }
        } catch (NoSuchMethodException e) {
            Log.d("EventBus", "Coudln't find the specified constructor, did you change the signature of a ReaderEvent without refactoring it's notifies?");
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Puts the current location first, to match event constructors that begin with a Location.
     * Example: onClippingCreated passes [bounds], which becomes [currentLocation, bounds] for code
     * 1021.
     */
    public void dispatchWithLocation(int eventType, Object... params) {
        try {
            int newParamsSize = params.length + 1;
            Object[] newParams = new Object[newParamsSize];
            // With no navigator this throws, and the catch below drops the event.
            Location currLoc = _navigator.getCurrentLocation();
            newParams[0] = currLoc;
            // Once seeded here, a later onNewLocations skips its first-report branch and measures
            // elapsed time from this call.
            if(_lastLocation == null) {
                _lastLocation = currLoc;
                _lastLocationsTimestamp = DateTimeUtils.getUTCTime();
            }
            System.arraycopy(params, 0, newParams, 1, params.length);
            dispatch(eventType, newParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAnnotationCreated(@NonNull AnnotationService.Annotation annotation) {
        // Annotation events carry only the annotation's type, not the annotation itself.
        dispatchWithLocation(1012, annotation.getType());
    }

    @Override
    public void onAnnotationUpdated(@NonNull AnnotationService.Annotation annotation) {
        dispatchWithLocation(1014, annotation.getType());
    }

    @Override
    public void onAnnotationDeleted(@NonNull AnnotationService.Annotation annotation) {
        dispatchWithLocation(1013, annotation.getType());
    }

    @Override
    public void onSearchDone(@NonNull SearchService.SearchEngine searchEngine, @NonNull String query, @Nullable List<SearchService.SearchResult> results) {
        // Only queries of four or more characters are reported: "abc" is ignored, "abcd" is
        // dispatched. A null result list is reported as a count of 0.
        if(query.length() > 3) {
            dispatchWithLocation(1032, query, results != null ? results.size() : 0);
        }
    }

    @Override
    public void onClippingUpdated(@NonNull ClippingService.Clipping clipping) {
        // Not reporting this event.
    }

    @Override
    public void onClippingCreated(@NonNull ClippingService.Clipping clipping) {
        dispatchWithLocation(1021, clipping.getRelativeBounds());
    }

    @Override
    public void onClippingDeleted(@NonNull ClippingService.Clipping clipping) {
        // A deleted clipping is reported with the location alone.
        dispatchWithLocation(1022);
    }

    @Override
    public void onMenuItemClicked(int itemId) {
        dispatchWithLocation(1031, itemId);
    }

    @Override
    public void onFeatureStateChanged(int feature, boolean visible) {
        dispatchWithLocation(1035, feature, visible);
    }

    @Override
    public void onAnnotationJump(AnnotationService.Annotation annotation, Location newLocation) {
        dispatchWithLocation(1015, annotation.getType(), newLocation);
    }

    @Override
    public void onTocJump(TableOfContentsService.TableOfContentItem item, Location newLocation) {
        dispatchWithLocation(1033, item, newLocation);
    }

    @Override
    public void onBrowserJump(Location newLocation) {
        dispatchWithLocation(1034, newLocation);
    }

    @Override
    public void onAnnotationsToggled(boolean annotationsAreVisible) {
        dispatchWithLocation(1011, annotationsAreVisible);
    }

    @Override
    public void onAnnotationsLoaded(@NonNull Collection<AnnotationService.Annotation> annotations) {
    }

    /**
     * Indicate whether the last location is already on the recorded locations
     * @param recordedLocations
     * @return "true" if the last location is in the recordedLocations list
     */
    private boolean isLastDispatched(List<Location> recordedLocations) {
        // Amounts to checking whether any entry equals _lastLocation: the single-element branch
        // makes the same test as the loop, and an empty list gives false.
        if(recordedLocations.size() > 1) {
            for(Location l: recordedLocations) {
                if(l.equals(_lastLocation)) {
                    return true;
                }
            }
        }
        else if(!recordedLocations.isEmpty() && recordedLocations.get(0).equals(_lastLocation)){
            return true;
        }
        return false;
    }

    /**
     * Only the first entry becomes the new current location. Example: with _lastLocation A set at
     * time 100, a call with [B, C] at time 130 dispatches 1041 with (A, B, 30, false). If A
     * appears anywhere in the list, as in [B, A], nothing is dispatched and the timestamp is not
     * reset.
     */
    @Override
    public void onNewLocations(@NonNull List<Location> locations) {
        if(_lastLocation == null && !locations.isEmpty()) {
            // The first report uses the same location as both old and new, with zero elapsed time.
            // An empty list falls through to the else branch, where the emptiness check ignores
            // it.
            dispatch(1041, locations.get(0),locations.get(0), 0L, false);
            _lastLocation = locations.get(0);
            _lastLocationsTimestamp = DateTimeUtils.getUTCTime();
        }
        else if (!isLastDispatched(locations)){
            if (!locations.isEmpty()) {
                // Elapsed time is in whatever unit DateTimeUtils.getUTCTime returns.
                long timeSpentSeconds = DateTimeUtils.getUTCTime() - _lastLocationsTimestamp;
                Location newCurrentLocation = locations.get(0);
                dispatch(1041, _lastLocation, newCurrentLocation, timeSpentSeconds, false);
                _lastLocation = newCurrentLocation;
                // Both fields change only after the dispatch, so listeners receive the previous
                // location as the old one.
                _lastLocationsTimestamp = DateTimeUtils.getUTCTime();
            }
        }
    }

    /**
     * Reports a switch only when the old location has a reader ID that differs from the new one; a
     * null old ID or equal IDs send nothing and leave the timer running. Example: built at time
     * 1000, a switch at 1600 dispatches 1002 with 600 elapsed, and the next switch measures from
     * 1600.
     */
    @Override
    public void onReaderSwitch(@NonNull Location oldLocation, @NonNull Location newLocation)
    {
        if(oldLocation.getReaderID() != null)
        {
            if(!oldLocation.getReaderID().equals(newLocation.getReaderID()))
            {
                long ts = DateTimeUtils.getUTCTime();
                dispatch(1002, oldLocation, newLocation, ts - _lastReaderTimestamp);
                _lastReaderTimestamp = ts;
            }
        }
    }


    /**
     * Parameter types come from the arguments' runtime classes, so autoboxed values look for
     * Integer, Boolean, Float or Long parameters, never primitives. An argument that is a
     * Location, LayoutElementDescription or AveActionDescription (first match in that order) is
     * looked up by that base type. Example: (a Location subclass, 5, true) looks up (Location,
     * Integer, Boolean). A null argument throws at getClass, and dispatch drops the event.
     */
    private static Constructor<? extends ReaderEventImpl> getConstructorForEvent(Class<? extends ReaderEventImpl> cl, Object... params) throws NoSuchMethodException {
        final int numParams = params.length;
        Class[] constructorClasses = new Class[numParams];

        Class[] baseClasses = {
                Location.class,
                LayoutElementDescription.class,
                AveActionDescription.class
        };

        for (int i = 0; i < numParams; i++) {
            constructorClasses[i] = params[i].getClass();

            // In order to use a "base" constructor, we fallback to a more general element if the type matches.
            for(Class baseClass : baseClasses) {
                if(baseClass.isInstance(params[i])) {
                    constructorClasses[i] = baseClass;
                    break;
                }
            }
        }
        // getDeclaredConstructor also finds the package-private constructors the event classes
        // declare, but needs an exact type match beyond the base-type substitution above.
        return cl.getDeclaredConstructor(constructorClasses);
    }

    /**
     * An unknown code throws NoSuchMethodException, which dispatch logs like a missing
     * constructor. Codes that no callback here produces, such as 1001 and 1051 to 1063, arrive
     * only through direct dispatch calls.
     */
    private static Constructor<? extends ReaderEventImpl> getContructorForEventType(int eventType, Object... params) throws NoSuchMethodException {
        switch (eventType) {
            case 1041:
                return getConstructorForEvent(LocationChangingEventImpl.class, params);
            case 1002:
                return getConstructorForEvent(EngineSwitchedEventImpl.class, params);
            case 1001:
                return getConstructorForEvent(ReaderLaunchedEventImpl.class, params);
            case 1003:
                return getConstructorForEvent(ReaderFinishingEventImpl.class, params);

            case 1011:
                return getConstructorForEvent(AnnotationToggledEventImpl.class, params);
            case 1012:
                return getConstructorForEvent(AnnotationCreatedEventImpl.class, params);
            case 1013:
                return getConstructorForEvent(AnnotationDeletedEventImpl.class, params);
            case 1014:
                return getConstructorForEvent(AnnotationUpdatedEventImpl.class, params);
            case 1015:
                return getConstructorForEvent(AnnotationJumpingEventImpl.class, params);

            case 1021:
                return getConstructorForEvent(ClippingCreatedEventImpl.class, params);
            case 1022:
                return getConstructorForEvent(ClippingDeletedEventImpl.class, params);

            case 1031:
                return getConstructorForEvent(MenuItemClickedEventImpl.class, params);
            case 1032:
                return getConstructorForEvent(SearchedEventImpl.class, params);
            case 1033:
                return getConstructorForEvent(TocJumpingEventImpl.class, params);
            case 1034:
                return getConstructorForEvent(BrowseBarJumpingEventImpl.class, params);
            case 1035:
                return getConstructorForEvent(FeatureStateChangedEventImpl.class, params);

            case 1051:
                return getConstructorForEvent(LEFullscreenedEventImpl.class, params);
            case 1052:
                return getConstructorForEvent(LEUserGestureDetectedEventImpl.class, params);
            case 1053:
                return getConstructorForEvent(LEIndexChangedEventImpl.class, params);
            case 1054:
                return getConstructorForEvent(LEVisibilityChangedEventImpl.class, params);
            case 1055:
                return getConstructorForEvent(AveActionEventImpl.class, params);

            case 1061:
                return getConstructorForEvent(LEMediaStartedEventImpl.class, params);
            case 1062:
                return getConstructorForEvent(LEMediaPausedEventImpl.class, params);
            case 1063:
                return getConstructorForEvent(LEMediaStoppedEventImpl.class, params);

            default:
                throw new NoSuchMethodException("Unknown event type" + eventType);
        }
    }

    /**
     * Must list the same codes as getContructorForEventType, but an unknown code throws an
     * unchecked RuntimeException rather than the checked exception used there.
     */
    static String getTextForEventType(int eventType) {
        switch (eventType) {
            case 1041:
                return "LocationChanging";
            case 1002:
                return "EngineSwitching";
            case 1001:
                return "ReaderLaunched";
            case 1003:
                return "ReaderFinishing";

            case 1011:
                return "AnnotationToggled";
            case 1012:
                return "AnnotationCreated";
            case 1013:
                return "AnnotationDeleted";
            case 1014:
                return "AnnotationUpdated";
            case 1015:
                return "AnnotationJumping";

            case 1021:
                return "ClippingCreated";
            case 1022:
                return "ClippingDeleted";

            case 1031:
                return "MenuItemClicked";
            case 1032:
                return "Searched";
            case 1033:
                return "TocJumping";
            case 1034:
                return "BrowseJumping";
            case 1035:
                return "FeatureStateChanged";

            case 1051:
                return "Fullscreened";
            case 1052:
                return "GestureDetected";
            case 1053:
                return "IndexChanged";
            case 1054:
                return "VisibilityChanged";
            case 1055:
                return "AveActionExecuted";

            case 1061:
                return "LEStarted";
            case 1062:
                return "LEPaused";
            case 1063:
                return "LEStopped";

            default:
                throw new RuntimeException("Unknown event type" + eventType);
        }
    }
}

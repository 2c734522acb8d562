/*
 * Fans each analytics call out to a list of controllers, which are either built by reflection from
 * class names or added later. Each class name is loaded with Class.forName and needs a public
 * constructor taking a Context; any failure is logged and that name skipped, so the list can end
 * up shorter than the names given. Every track and send method first checks the static
 * sAppTrackingEnable flag, which all instances share and which starts false, so nothing is
 * dispatched until the three-argument constructor or other code sets it. Login and logout events
 * lose USER_ID unless user-ID tracking is enabled.
 */
package com.ralvavan.analyticsmanagerlibrary;

import android.content.Context;
import android.util.Log;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AnalyticsDispatcherImpl implements AnalyticsDispatcherInterface {

    protected Context _context;

    /**
     * Read only by getModifiedUserProps, and false unless the three-argument constructor sets it,
     * so by default USER_ID is stripped from login and logout events.
     */
    private boolean _userIDTrackingEnabled = false;

    /**
     * Static, so setting it through any instance or constructor turns dispatch on or off for every
     * instance at once.
     */
    public static boolean sAppTrackingEnable = false;

    protected List<AnalyticsControllerInterface> _analyticsControllerInterfaces;

    /**
     * Returns the live list, not a copy, so changes made through it change which controllers
     * receive later calls.
     */
    public List<AnalyticsControllerInterface> getAnalyticsControllerInterfaces() {
        return _analyticsControllerInterfaces;
    }

    /**
     * Leaves _context null and starts with no controllers; they must be added through
     * addAnalyticsController or addAnalyticsControllers.
     */
    public AnalyticsDispatcherImpl() {
        _analyticsControllerInterfaces = new ArrayList<AnalyticsControllerInterface>();
    }

    public AnalyticsDispatcherImpl(Context context, String[] analyticsClasses) {
        _context = context.getApplicationContext();
        _analyticsControllerInterfaces = new ArrayList<AnalyticsControllerInterface>();
        for (String className : analyticsClasses) {
            try {
                Class<?> forName = Class.forName(className);
                Constructor<?> constructor = forName.getConstructor(Context.class);

                // Builds the controller with the caller's context, not the application context
                // kept in _context.
                AnalyticsControllerInterface newInstance = (AnalyticsControllerInterface) constructor.newInstance(context);
                _analyticsControllerInterfaces.add(newInstance);
            } catch (Exception e) {
                Log.e("AnalyticsDispatcherImpl", "Couldn't used the specified Analytics controller (" + className + ")");
                e.printStackTrace();
            }
        }
    }

    public AnalyticsDispatcherImpl(Context context, boolean analyticsEnable, boolean userIDEnable) {
        // Loads the controller class names from the string-array resource, then sets the flags;
        // the static flag is overwritten for all instances.
        this(context, R.array.analytics_dispatcher_classes);
        sAppTrackingEnable = analyticsEnable;
        _userIDTrackingEnabled = userIDEnable;
    }

    public AnalyticsDispatcherImpl(Context context, int analyticsArrayId) {
        this(context, context.getResources().getStringArray(analyticsArrayId));
    }

    @Override
    public void addAnalyticsControllers(List<AnalyticsControllerInterface> analyticsControllerInterfaces) {
        _analyticsControllerInterfaces.addAll(analyticsControllerInterfaces);
    }

    @Override
    public void addAnalyticsController(AnalyticsControllerInterface analyticsControllerInterface) {
        _analyticsControllerInterfaces.add(analyticsControllerInterface);
    }

    @Override
    public void trackLogin(DefaultAnalyticsEvent analyticsEvent) {
        if (sAppTrackingEnable) {
            for (AnalyticsControllerInterface analyticsControllerInterface : _analyticsControllerInterfaces) {
                // getModifiedUserProps runs once per controller and removes USER_ID from the
                // caller's event itself, so every controller and the caller see the stripped
                // event.
                analyticsControllerInterface.trackLogin(getModifiedUserProps(analyticsEvent));
            }
        }
    }

    @Override
    public void trackLogOut(DefaultAnalyticsEvent analyticsEvent) {
        if (sAppTrackingEnable) {
            for (AnalyticsControllerInterface analyticsControllerInterface : _analyticsControllerInterfaces) {
                analyticsControllerInterface.trackLogOut(getModifiedUserProps(analyticsEvent));
            }
        }
    }

    @Override
    public void sendEvent(DefaultAnalyticsEvent analyticsEvent) {
        if (sAppTrackingEnable && analyticsEvent != null) {
            for (AnalyticsControllerInterface analyticsControllerInterface : _analyticsControllerInterfaces) {
                analyticsControllerInterface.sendEvent(analyticsEvent);
            }
        }
    }

    @Override
    public void sendEvent(String action, Map<String, String> props) {
        if (sAppTrackingEnable) {
            DefaultAnalyticsEvent analyticsEvent = new DefaultAnalyticsEvent();
            // ACTION is put before props, so an entry keyed "ACTION" in props replaces the action
            // argument; sendEvent then checks the flag again before dispatching.
            analyticsEvent.putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.ACTION, action);
            analyticsEvent.putProperties(props);
            sendEvent(analyticsEvent);
        }
    }

    @Override
    public void sendView(String viewIdentifier) {
        if (sAppTrackingEnable) {
            DefaultAnalyticsEvent analyticsEvent = new DefaultAnalyticsEvent();
            analyticsEvent.putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.VIEW_NAME, viewIdentifier);
            sendView(analyticsEvent);
        }
    }

    @Override
    public void sendView(DefaultAnalyticsEvent analyticsEvent) {
        if (sAppTrackingEnable && analyticsEvent != null) {
            for (AnalyticsControllerInterface analyticsControllerInterface : _analyticsControllerInterfaces) {
                analyticsControllerInterface.sendView(analyticsEvent);
            }
        }
    }

    private DefaultAnalyticsEvent getModifiedUserProps(DefaultAnalyticsEvent analyticsEvent) {
        if (!_userIDTrackingEnabled) {
            return analyticsEvent.removeProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.USER_ID.name());
        }
        return analyticsEvent;
    }
}

/*
 * Contract of an analytics hub and of the providers behind it. The dispatcher takes providers one
 * by one or as a list and exposes login, logout, view and event calls. Each provider can build an
 * AnalyticsEventTransformerInterface that turns the shared DefaultAnalyticsEvent into its own view
 * and event types.
 */
package com.ralvavan.analyticsmanagerlibrary;

import java.util.List;
import java.util.Map;

/**
 * Entry point of the analytics calls: fans views, events, login and logout out to its controllers.
 */
public interface AnalyticsDispatcherInterface {

    void addAnalyticsControllers(List<AnalyticsControllerInterface> analyticsControllerInterfaces);

    void addAnalyticsController(AnalyticsControllerInterface analyticsControllerInterface);

    void trackLogin(DefaultAnalyticsEvent analyticsEvent);

    void trackLogOut(DefaultAnalyticsEvent analyticsEvent);

    void sendEvent(DefaultAnalyticsEvent analyticsEvent);

    /**
     * Event given as an action name and a property map instead of a built DefaultAnalyticsEvent.
     */
    void sendEvent(String action, Map<String, String> props);

    /**
     * View given by its identifier alone.
     */
    void sendView(String viewIdentifier);

    void sendView(DefaultAnalyticsEvent analyticsEvent);

    /**
     * One analytics provider; T turns a DefaultAnalyticsEvent into what the provider sends
     * (may be null when the controller sends the event as it is).
     */
    interface AnalyticsControllerInterface<T extends AnalyticsEventTransformerInterface> {

        T buildEventTransformer();

        void trackLogin(DefaultAnalyticsEvent analyticsEvent);

        void trackLogOut(DefaultAnalyticsEvent analyticsEvent);

        void sendView(DefaultAnalyticsEvent analyticsEvent);

        void sendEvent(DefaultAnalyticsEvent analyticsEvent);
    }

    /**
     * Turns a DefaultAnalyticsEvent into the provider's view (V) and event (E) objects.
     */
    interface AnalyticsEventTransformerInterface<V, E> {

        V transformViewEvent(DefaultAnalyticsEvent analyticsEvent);

        E transformEvent(DefaultAnalyticsEvent analyticsEvent);
    }
}

package com.ralvavan.dp.reader.sdk;

import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.sdk.events.EventBusServiceImpl;

/**
 * Helper class to dispatch events on the EventBusService
 */
public class EventBusUtils {

    /**
     * Dispatch the event with the location params.
     * @param context current {@link AVEReaderContext}.
     * @param eventID current event ID.
     * @param params array of parameters.
     */
    public static void dispatchWithLocation (AVEReaderContext context, int eventID, Object... params) {
        // Service 6 is cast to EventBusServiceImpl; if the service is absent, the event is
        // silently dropped.
        EventBusServiceImpl eventBusService = (EventBusServiceImpl) context.getReaderService(AVEReaderContext.SERVICE_EVENT_BUS);
        if (eventBusService != null) {
            eventBusService.dispatchWithLocation(eventID, params);
        }
    }

    /**
     * Dispatch a new Layout Element Event with a specific type of event, a given LayoutElementDescription description and more parameters.
     * @param context current {@link AVEReaderContext}.
     * @param specificEvent specific event to be sent.
     * @param description LayoutElementDescription from the event.
     * @param params array of parameters.
     */
    public static void dispatchLEEvent (AVEReaderContext context, int specificEvent, LayoutElementDescription description, Object... params) {
        // The description is placed in front, so listeners get it as parameter 0 followed by the
        // caller's parameters in order.
        Object[] paramsPlusDesc = new Object[params.length+1];
        paramsPlusDesc[0] = description;
        System.arraycopy( params,0, paramsPlusDesc, 1, params.length );

        EventBusServiceImpl eventBusService = (EventBusServiceImpl) context.getReaderService(AVEReaderContext.SERVICE_EVENT_BUS);
        if (eventBusService != null) {
            eventBusService.dispatchWithLocation(specificEvent, paramsPlusDesc);
        }
    }
}

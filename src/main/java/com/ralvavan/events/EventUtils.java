package com.ralvavan.events;

import com.ralvavan.utils.EventListenerList;

public class EventUtils
{

    /**
     * Passes null as args to every listener.
     */
    public static <Listener> void fireEvent(Object source, EventListenerList listeners, FireListener<Listener, Object> event)
    {
        fireEvent(source, listeners, event, null);
    }

    /**
     * Fires the event to every listener of the list.
     * 
     * @param source
     * @param listeners
     * @param event
     */
    @SuppressWarnings("unchecked")
    public static <Listener, Args> void fireEvent(Object source, EventListenerList listeners, FireListener<Listener, Args> event, Args args)
    {
        // Guaranteed to return a non-null array

        Object[] listenerArray = listeners.getListenerList();

        // Process the listeners last to first, notifying those
        // that are to be notified. This gives highest priority

        // to the most recent listeners

        // the array contains them in the order added,
        // so we must process them in reverse.
        for (int ii = listenerArray.length - 2; ii >= 0; ii -= 2)
        {

            // The list stores pairs of type then listener, so ii steps by two and ii+1 is the
            // listener; walking backwards notifies the most recently added first.
            event.process(source, (Listener) listenerArray[ii + 1], args);
        }
    }

    /**
     * A version of fire event for firing events to EventListenerList with a single Listener type.
     * <p>
     * Note the listeners list <strong>MUST</strong> only contain Listeners of specified type.
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public static <Listener extends java.util.EventListener, Args> void fireTypedEvent(Class<Listener> listenerType, Object source, EventListenerList listeners, FireListener<Listener, Args> event,
            Args args)
    {
        // Only listeners registered under exactly this type are returned, so the unchecked call to
        // process matches the caller's listener type.
        java.util.EventListener[] listenerArray = listeners.getListeners(listenerType);
        for (java.util.EventListener listener : listenerArray)
        {
            ((FireListener) event).process(source, listener, args);
        }

    }
}

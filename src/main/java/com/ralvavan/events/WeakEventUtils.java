package com.ralvavan.events;

import com.ralvavan.utils.EventListenerList;

public class WeakEventUtils {
    
    /**
     * Executes a WeakEvent. Removes the weak listener if the ref is not valid anymore.
     *
     * @param source
     * @param listeners
     * @param event
     * @param <Listener>
     */
    public static <Listener> void fireWeakEvent(Object source, EventListenerList listeners, FireListener<Listener, Object> event){
        fireWeakEvent(source, listeners, event, null);
    }

    /**
     * Executes a WeakEvent. Removes the weak listener if the ref is not valid anymore.
     *
     * @param source
     * @param listeners
     * @param event
     * @param args
     * @param <Listener>
     * @param <Args>
     */
    @SuppressWarnings("unchecked")
    public static <Listener, Args> void fireWeakEvent(Object source, EventListenerList listeners, FireListener<Listener, Args> event, Args args)
    {
        // Guaranteed to return a non-null array

        Object[] listenerArray = listeners.getListenerList();
        
        // Entries come as type and listener pairs; only pairs registered under WeakEvent are
        // handled, in order added.
        for (int i = 0; i < listenerArray.length; i += 2) {
            
            if (listenerArray[i] == WeakEvent.class) {
                
                WeakEvent<?> weakEvent = (WeakEvent<?>) listenerArray[i + 1];
                Object ref = weakEvent.getRef();
                if (ref != null) {
                    // Passes the referent, not the wrapper, to the listener.
                    event.process(source, (Listener) ref, args);
                    
                } else {
                    // Removing while looping is fine because the loop walks the array fetched
                    // before it.
                    listeners.remove(WeakEvent.class, weakEvent);
                }
            }
        }
    }

    /**
     * Removes the corresponding WeakEvent
     * 
     * @param listeners
     * @param referent
     * @param <Listener>
     */
    @SuppressWarnings("unchecked")
    public static <Listener> void removeWeakEvent(EventListenerList listeners, Listener referent)
    {
        // Guaranteed to return a non-null array

        Object[] listenerArray = listeners.getListenerList();

        for (int i = 0; i < listenerArray.length; i += 2) {
            
            if (listenerArray[i] == WeakEvent.class) {
                
                WeakEvent<?> weakEvent = (WeakEvent<?>) listenerArray[i + 1];
                Object ref = weakEvent.getRef();
                // Compares by identity; also drops any collected entry found along the way.
                if (ref == null || ref == referent) {
                    
                    listeners.remove(WeakEvent.class, weakEvent);
                }
            }
        }
    }

    /**
     * Clear all WeakEvents
     * 
     * @param listeners
     * @param <Listener>
     */
    @SuppressWarnings("unchecked")
    public static <Listener> void clearWeakEvents(EventListenerList listeners)
    {
        // Guaranteed to return a non-null array

        Object[] listenerArray = listeners.getListenerList();
        
        for (int i = 0; i < listenerArray.length; i += 2) {
            
            if (listenerArray[i] == WeakEvent.class) {

                WeakEvent<?> weakEvent = (WeakEvent<?>) listenerArray[i + 1];
                // Listeners registered under other types stay untouched.
                listeners.remove(WeakEvent.class, weakEvent);
            }
        }
    }

    /**
     * Creates a generic WeakEvent
     * 
     * @param referent
     * @param <T>
     * @return
     */
    public static <T> WeakEvent<T> create(T referent){
        
        return new WeakEvent<T>(referent);
    }
}

/*
 * Process-wide registry mapping a listener class to the listeners registered under it. Each
 * perform overload looks up the list by the event's getGenericClass and calls its dispatch once
 * per non-null listener, passing the extra arguments unchanged. addListener creates lists on
 * demand. releaseInstance empties the registry and swaps in a fresh one.
 */
package com.ralvavan.events;

import com.ralvavan.utils.Logger;
import com.ralvavan.utils.LoggerInterface;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class DispatchListenersManager {

    private static final String LOG_TAG = "DispatchListenersManager";

    /*
     * SINGLETON
     */
    private static class DispatchListenersManagerHolder {
        /**
         * The holder class is initialised on the first getInstance call, which creates the
         * instance lazily. The field is not final so that releaseInstance can replace it.
         */
        private static DispatchListenersManager sInstance = new DispatchListenersManager();
    }

    public static DispatchListenersManager getInstance() {
        return DispatchListenersManagerHolder.sInstance;
    }

    public static void releaseInstance() {
        if (DispatchListenersManagerHolder.sInstance != null) {
            // Clearing the old map means a caller still holding the old instance finds no
            // listeners, rather than stale ones.
            DispatchListenersManagerHolder.sInstance._map.clear();
        }
        DispatchListenersManagerHolder.sInstance = new DispatchListenersManager();
    }

    /**
     * The HashMap is wrapped in a synchronized map; each list also tolerates concurrent change.
     */
    private Map<Class<?>, CopyOnWriteArrayList<?>> _map;

    private DispatchListenersManager() {
        // The synchronized wrapper makes each single call atomic. The check-then-put in
        // addListener still needs an explicit lock on _map.
        _map = Collections.synchronizedMap(new HashMap<Class<?>, CopyOnWriteArrayList<?>>());
    }

    public <T> void perform(DispatchEvent<T> dispatchEvent) {
        try {
            Class<T> genericClass = dispatchEvent.getGenericClass();
            if (this._map.containsKey(genericClass)) {
                // The null check covers a map cleared by releaseInstance between containsKey and
                // get.
                CopyOnWriteArrayList<?> listeners = this._map.get(genericClass);
                if (listeners != null && listeners.size() > 0) {
                    // Iterating a CopyOnWriteArrayList walks a snapshot. Listeners added or
                    // removed during dispatch do not affect this pass, and no
                    // ConcurrentModificationException is raised.
                    for (Object object : listeners) {
                        if (object != null) {
                            dispatchEvent.dispatch((T) object);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // An exception from any listener ends the loop, so listeners after it are not notified
            // on this call. The exception is logged and not rethrown.
            Logger.getInstance().log(LoggerInterface.Priority.ERROR, LOG_TAG, "Error : ", e);
        }
    }

    public <T, Param1> void perform(DispatchEvent1<T, Param1> dispatchEvent, Param1 param1) {
        try {
            Class<T> genericClass = dispatchEvent.getGenericClass();
            if (this._map.containsKey(genericClass)) {
                CopyOnWriteArrayList<?> listeners = this._map.get(genericClass);
                if (listeners != null && listeners.size() > 0) {
                    for (Object object : listeners) {
                        if (object != null) {
                            dispatchEvent.dispatch((T) object, param1);
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger.getInstance().log(LoggerInterface.Priority.ERROR, LOG_TAG, "Error : ", e);
        }
    }

    public <T, Param1, Param2> void perform(DispatchEvent2<T, Param1, Param2> dispatchEvent, Param1 param1, Param2 param2) {
        try {
            Class<T> genericClass = dispatchEvent.getGenericClass();
            if (this._map.containsKey(genericClass)) {
                CopyOnWriteArrayList<?> listeners = this._map.get(genericClass);
                if (listeners != null && listeners.size() > 0) {
                    for (Object object : listeners) {
                        if (object != null) {
                            dispatchEvent.dispatch((T) object, param1, param2);
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger.getInstance().log(LoggerInterface.Priority.ERROR, LOG_TAG, "Error", e);
        }
    }

    public <T, Param1, Param2, Param3> void perform(DispatchEvent3<T, Param1, Param2, Param3> dispatchEvent, Param1 param1, Param2 param2, Param3 param3) {
        try {
            Class<T> genericClass = dispatchEvent.getGenericClass();
            if (this._map.containsKey(genericClass)) {
                CopyOnWriteArrayList<?> listeners = this._map.get(genericClass);
                if (listeners != null && listeners.size() > 0) {
                    for (Object object : listeners) {
                        if (object != null) {
                            dispatchEvent.dispatch((T) object, param1, param2, param3);
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger.getInstance().log(LoggerInterface.Priority.ERROR, LOG_TAG, "Error", e);
        }
    }

    public <T, Param1, Param2, Param3, Param4> void perform(DispatchEvent4<T, Param1, Param2, Param3, Param4> dispatchEvent, Param1 param1, Param2 param2, Param3 param3,
            Param4 param4) {
        try {
            Class<T> genericClass = dispatchEvent.getGenericClass();
            if (this._map.containsKey(genericClass)) {
                CopyOnWriteArrayList<?> listeners = this._map.get(genericClass);
                if (listeners != null && listeners.size() > 0) {
                    for (Object object : listeners) {
                        if (object != null) {
                            dispatchEvent.dispatch((T) object, param1, param2, param3, param4);
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger.getInstance().log(LoggerInterface.Priority.ERROR, LOG_TAG, "Error", e);
        }
    }

    /**
     * Reads the first type argument of the event's direct generic superclass. For example, an
     * anonymous subclass declared with <Foo> yields Foo.class. It returns null when the superclass
     * is not parameterized. The cast fails if that argument is a type variable or a parameterized
     * type rather than a Class.
     */
    public <T> Class<?> getGenericClass(DispatchEvent<T> dispatchEvent) {

        Class<?> classe = null;
        Type superclass = dispatchEvent.getClass().getGenericSuperclass();
        if (superclass instanceof ParameterizedType) {
            ParameterizedType pt = (ParameterizedType) superclass;
            classe = (Class<?>) pt.getActualTypeArguments()[0];
        }
        return classe;
    }

    /**
     * A null listener is ignored. Holding the lock makes create-if-absent and contains-then-add
     * one step, so two threads cannot install two lists for one class or add the same listener
     * twice. Duplicates are detected with equals.
     */
    public <T> void addListener(Class<T> dispatchEventClass, T listener) {
        if (listener != null) {
            synchronized (_map) {
                if (!_map.containsKey(dispatchEventClass)) {
                    _map.put(dispatchEventClass, new CopyOnWriteArrayList<T>());
                }
                CopyOnWriteArrayList<T> listeners = (CopyOnWriteArrayList<T>) _map.get(dispatchEventClass);
                if (!listeners.contains(listener)) {
                    listeners.add(listener);
                }
            }

        }
    }

    /**
     * Removal does not take the lock, because the list's own remove tolerates concurrent use. A
     * list left empty stays in the map.
     */
    public <T> void removeListener(Class<?> dispatchEventClass, T listener) {
        if (listener != null && _map.containsKey(dispatchEventClass)) {
            _map.get(dispatchEventClass).remove(listener);
        }
    }

}

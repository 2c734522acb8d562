/*
 * An event with no argument besides the listener, for DispatchListenersManager. The class token
 * passed in tells which listeners it reaches, and dispatch, empty here, is overridden to call each
 * one.
 */
package com.ralvavan.events;

/**
 * Base for events dispatched through {@link DispatchListenersManager}; subclasses override
 * dispatch, which does nothing by default.
 */
public abstract class DispatchEvent<T> {

    /**
     * Class token of the listener type, read through getGenericClass.
     */
    private Class<T> _genericClass;

    public DispatchEvent(Class<T> genericClass) {
        _genericClass = genericClass;
    }

    public Class<T> getGenericClass() {
        return _genericClass;
    }

    /**
     * Called once per registered listener of the generic class.
     */
    public void dispatch(T listener) {

    }
}

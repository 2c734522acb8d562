/*
 * An event with four typed arguments, for DispatchListenersManager. The class token passed in
 * tells which listeners it reaches. dispatch, empty here, is overridden to call each listener with
 * the four values.
 */
package com.ralvavan.events;

/**
 * Base for events dispatched through {@link DispatchListenersManager}; subclasses override
 * dispatch, which does nothing by default.
 */
public abstract class DispatchEvent4<T, Param1, Param2, Param3, Param4> {

    /**
     * Class token of the listener type, read through getGenericClass.
     */
    private Class<T> _genericClass;

    public DispatchEvent4(Class<T> genericClass) {
        _genericClass = genericClass;
    }

    public Class<T> getGenericClass() {
        return _genericClass;
    }

    /**
     * Called once per registered listener of the generic class.
     */
    public void dispatch(T listener, Param1 param1, Param2 param2, Param3 param3, Param4 param4) {

    }
}

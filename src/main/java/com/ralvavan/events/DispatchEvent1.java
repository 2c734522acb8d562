/*
 * Base class for one-argument events: it holds the listener class used as the lookup key, and
 * dispatch does nothing unless overridden.
 */
package com.ralvavan.events;

public abstract class DispatchEvent1<T, Param1> {

    private Class<T> _genericClass;

    public DispatchEvent1(Class<T> genericClass) {
        _genericClass = genericClass;
    }

    public Class<T> getGenericClass() {
        return _genericClass;
    }

    public void dispatch(T listener, Param1 param1) {

    };
}

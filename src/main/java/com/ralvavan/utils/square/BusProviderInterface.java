/*
 * Contract of an event bus for registering subscribers and posting events.
 */
package com.ralvavan.utils.square;

/**
 * Event bus service.
 */
public interface BusProviderInterface {

    void register(Object aObject);

    void unregister(Object aObject);

    void post(Object aEvent);
}

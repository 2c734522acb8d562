/*
 * Declares a listener receiving the sender and an EventArgs holding one value.
 */
package com.ralvavan.events;

/**
 * Listener of an event carrying one value.
 */
public interface GenericEvent<T> extends java.util.EventListener {

    void performed(Object sender, EventArgs<T> args);
}

/*
 * Declares a listener receiving the sender and an EventArgs2 holding two values.
 */
package com.ralvavan.events;

/**
 * Listener of an event carrying two values.
 */
public interface GenericEvent2<A, B> extends java.util.EventListener {

    void performed(Object sender, EventArgs2<A, B> args);
}

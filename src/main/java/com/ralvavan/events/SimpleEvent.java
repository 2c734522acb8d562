/*
 * Declares a listener told only which object sent the event.
 */
package com.ralvavan.events;

/**
 * Listener of an event carrying no argument but its sender.
 */
public interface SimpleEvent extends java.util.EventListener {

    void performed(Object sender);
}

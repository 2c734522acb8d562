/*
 * Declares a typed listener told of an event's sender and its data of type M.
 */
package com.ralvavan.events;

/**
 * Listener registered on an {@link Event}.
 */
public interface EventListener<M> extends java.util.EventListener {

    void onNotify(Object sender, M data);
}

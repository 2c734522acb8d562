/*
 * Declares the step that hands one event's source and arguments to a single listener.
 */
package com.ralvavan.events;

/**
 * Delivers one event to one listener of a list (see {@link EventUtils}).
 */
public interface FireListener<L, A> {

    void process(Object source, L listener, A args);
}

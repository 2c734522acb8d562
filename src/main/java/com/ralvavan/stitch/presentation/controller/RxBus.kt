package com.ralvavan.stitch.presentation.controller

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

/**
 * An RxJava bus to allow the entities to send events and listeners to captured them
 */
object RxBus {

    /**
     * A PublishSubject replays nothing, so a listener only receives events published after it
     * subscribes.
     */
    private val publisher = PublishSubject.create<Any>()

    /**
     * Publish an event
     * @param event the event to publish
     */
    fun publish(event: Any) {
        // Events with no current listener are dropped.
        publisher.onNext(event)
    }

    /**
     * Listen paticular event and give response to it
     * @param eventType the type of event to capture, returned value in the chain
     */
    fun <T> listen(eventType: Class<T>): Observable<T> = publisher.ofType(eventType)
}

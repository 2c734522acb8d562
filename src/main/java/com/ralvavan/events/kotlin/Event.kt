package com.ralvavan.events.kotlin

import java.util.concurrent.CopyOnWriteArrayList

/**
 * Simple class for manage an "Event" : a list of handler and the possibility to notify all listeners
 */
class Event<T> : Iterable<(T) -> Unit> {
    /**
     * Copy-on-write lets a handler add or remove handlers while handle is iterating without a
     * ConcurrentModificationException.
     */
    private val list = CopyOnWriteArrayList<(T) -> Unit>()

    @JvmName("size")
    fun size(): Int = list.size

    val listeners: Collection<(T) -> Unit>
        get() = list

    fun clear() {
        list.clear()
    }

    override fun iterator(): Iterator<(T) -> Unit> = list.iterator()

    @JvmName("add")
    operator fun plusAssign(handler: (T) -> Unit) {
        // Inserts at the head, so the most recently added handler runs first.
        list.add(0, handler)
    }

    @JvmName("remove")
    operator fun minusAssign(handler: (T) -> Unit) {
        list.remove(handler)
    }

    @JvmName("handle")
    fun handle(data: T) {
        // Handlers run in order on the caller's thread; an exception stops the remaining handlers.
        forEach { it(data) }
    }
}

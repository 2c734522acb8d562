package com.ralvavan.dp.reader.layoutelements.draw;

import java.util.LinkedList;
import java.util.Queue;

/**
 * FIFO queue that reuses removed entries: recycle moves the head into a pool, and implace refills
 * an entry from that pool before asking for a new one.
 */
public class PooledQueue<T, P> extends LinkedList<T> {

    private static final long serialVersionUID = -3438158614314368386L;

    private Recycler<T, P> _recycler;

    private Queue<T> _recyclables = new LinkedList<>();

    /**
     * Constructor
     */
    PooledQueue(Recycler<T, P> recycler) {
        _recycler = recycler;
    }

    /**
     * Return the recycler
     */
    public Recycler<T, P> getRecycler() {
        return _recycler;
    }

    /**
     * Create an entry if needed and add it to the queue
     */
    public boolean implace(P ... params) {
        // With an empty pool, the recycler receives null and must create a new entry.
        if (_recyclables.isEmpty()) {
            return offer(_recycler.recycle(null, params));
        } else {
            T recycled = _recycler.recycle(_recyclables.poll(), params);
            return offer(recycled);
        }
    }

    /**
     * Recycle an entry, ie move it to the recyclable queue and return its value
     */
    public T recycle() {
        // On an empty queue, poll returns null, and that null is also pooled; a later implace
        // would then pass null to the recycler.
        T val = poll();
        _recyclables.offer(val);
        return val;
    }

    public interface Recycler<T, P> {
        /**
         * t is either a pooled entry to reinitialise with params or null, meaning a new entry must
         * be made.
         */
        T recycle(T t, P ... params);

        void debugStats();
    }
}

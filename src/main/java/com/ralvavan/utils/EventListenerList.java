/*
 * Stores the listeners as a flat array of alternating type and listener entries, and replaces the
 * whole array on every add or remove. Writes are synchronized and publish the new array through a
 * volatile field. Reads take one snapshot of that field without locking, so a reader sees either
 * the old array or the new one in full.
 */
package com.ralvavan.utils;

import java.lang.reflect.Array;
import java.util.EventListener;

/**
 * List of (listener type, listener) pairs, the shape of the desktop
 * javax.swing.event.EventListenerList that Android lacks. Changes copy the array, so a list
 * fetched through getListenerList is never changed afterwards and can be walked while listeners
 * are added or removed.
 */
public class EventListenerList {

    private static final Object[] NULL_ARRAY = new Object[0];

    /**
     * The length is always even: entry 2i is a Class and entry 2i+1 is a listener of it.
     */
    protected transient volatile Object[] listenerList = NULL_ARRAY;

    /**
     * Pairs of type then listener, in the order added.
     */
    public Object[] getListenerList() {
        return listenerList;
    }

    @SuppressWarnings("unchecked")
    public <T extends EventListener> T[] getListeners(Class<T> t) {
        // All the work uses one snapshot, so the count and the copy agree even if another thread
        // changes the list.
        Object[] lList = listenerList;
        int n = getListenerCount(lList, t);
        T[] result = (T[]) Array.newInstance(t, n);
        int j = 0;
        // The walk runs from the end, so listeners come out newest first: adding A then B gives
        // [B, A].
        for (int i = lList.length - 2; i >= 0; i -= 2) {
            if (lList[i] == t) {
                result[j++] = (T) lList[i + 1];
            }
        }
        return result;
    }

    public int getListenerCount() {
        // Counts every pair, whatever its type.
        return listenerList.length / 2;
    }

    public int getListenerCount(Class<?> t) {
        return getListenerCount(listenerList, t);
    }

    private static int getListenerCount(Object[] list, Class<?> t) {
        int count = 0;
        for (int i = 0; i < list.length; i += 2) {
            // Types are compared by identity, so a listener registered under a supertype is not
            // counted for a subtype.
            if (t == (Class<?>) list[i]) {
                count++;
            }
        }
        return count;
    }

    public synchronized <T extends EventListener> void add(Class<T> t, T l) {
        // Null listeners are ignored without error.
        if (l == null) {
            return;
        }
        if (!t.isInstance(l)) {
            throw new IllegalArgumentException("Listener " + l + " is not of type " + t);
        }
        Object[] old = listenerList;
        // A new array one pair longer is filled and only then published, so readers never see a
        // half-written pair.
        Object[] list = new Object[old.length + 2];
        System.arraycopy(old, 0, list, 0, old.length);
        list[old.length] = t;
        list[old.length + 1] = l;
        listenerList = list;
    }

    public synchronized <T extends EventListener> void remove(Class<T> t, T l) {
        if (l == null) {
            return;
        }
        Object[] old = listenerList;
        int index = -1;
        // The search runs from the end, so the most recently added matching pair is removed. One
        // call removes one pair only, even when the same listener was added twice.
        for (int i = old.length - 2; i >= 0; i -= 2) {
            if (old[i] == t && old[i + 1].equals(l)) {
                index = i;
                break;
            }
        }
        if (index != -1) {
            Object[] list = new Object[old.length - 2];
            System.arraycopy(old, 0, list, 0, index);
            // The second copy is skipped when the removed pair was the last one.
            if (index < list.length) {
                System.arraycopy(old, index + 2, list, index, list.length - index);
            }
            // When nothing is left, the list goes back to the shared empty array.
            listenerList = (list.length == 0) ? NULL_ARRAY : list;
        }
    }
}

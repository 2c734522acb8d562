/*
 * Holds a listener only weakly; getRef returns null once it has been garbage collected.
 */
package com.ralvavan.events;

import java.lang.ref.WeakReference;

public class WeakEvent<T> implements java.util.EventListener {

	WeakReference<T> _ref;
	public WeakEvent(T ref) {
		_ref = new WeakReference<T>(ref);
	}
	
	public T getRef() {
		return _ref.get();
	}
}

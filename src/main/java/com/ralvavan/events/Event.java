/*
 * Per-instance listener list. add creates the list on first use and ignores null, but accepts
 * duplicates, so a listener added twice is notified twice. dispatch calls listeners in the order
 * they were added, and does nothing before the first add.
 */
package com.ralvavan.events;

import android.annotation.SuppressLint;

import java.util.concurrent.CopyOnWriteArrayList;

public class Event<M> {

	private CopyOnWriteArrayList<EventListener<M>> _listeners;
	
	@SuppressLint("NewApi")
	public void add(EventListener<M> listener) {
		if (_listeners == null) {
			_listeners = new CopyOnWriteArrayList<EventListener<M>>();
		}
		
		if (listener != null) {
			this._listeners.add(listener);
		}
	}

	
	public void dispatch(Object sender, M data) {
		CopyOnWriteArrayList<EventListener<M>> listeners = _listeners;
		if (listeners != null) {
			for (EventListener<M> listener : listeners) {
				listener.onNotify(sender, data);
			}
		}
	}
	
	public void remove(EventListener<?> listener) {
		
		if (_listeners != null && listener != null) {
			_listeners.remove(listener);
		}
	}

}

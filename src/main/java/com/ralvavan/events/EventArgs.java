/*
 * Mutable holder for one event value; the no-argument constructor leaves it null.
 */
package com.ralvavan.events;

public class EventArgs<V1> {
	
	private V1 _v1;

	public EventArgs() {
		super();
	}
	
	public EventArgs(V1 v1) {
		super();
		_v1 = v1;
	}
	
	public V1 getValue1() {
		return _v1;
	}
	
	public void setParams(V1 v1) {
		_v1 = v1;
	}
}

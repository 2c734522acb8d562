/*
 * Mutable holder for two event values, each read and replaced independently through its own getter
 * and setter.
 */
package com.ralvavan.events;

public class EventArgs2<V1,V2> {
	
	private V1 _v1;
	private V2 _v2;

	public EventArgs2(V1 v1, V2 v2) {
		super();
		_v1 = v1;
		_v2 = v2;
	}
	
	public V1 getValue1() {
		return _v1;
	}
	
	public void setValue1(V1 v) {
		_v1 = v;
	}
	
	public V2 getValue2() {
		return _v2;
	}
	
	public void setValue2(V2 v) {
		_v2 = v;
	}
}

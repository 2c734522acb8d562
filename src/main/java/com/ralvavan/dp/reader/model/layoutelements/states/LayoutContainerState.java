/*
 * Serializable map of child states by element id. addChildState puts entries into it, and
 * getChildrenStates returns the live map, not a copy.
 */
package com.ralvavan.dp.reader.model.layoutelements.states;

import java.util.HashMap;
import java.util.Map;

/**
 * State of an element holding other elements: the states of its children, by element id.
 */
public class LayoutContainerState extends LayoutElementState {

	private static final long serialVersionUID = 1L;

	private final HashMap<String, LayoutElementState> _childrenStates = new HashMap<String, LayoutElementState>();

	public Map<String, LayoutElementState> getChildrenStates() {
		return _childrenStates;
	}

	public void addChildState(String id, LayoutElementState state) {
		// A second state for the same id replaces the first.
		_childrenStates.put(id, state);
	}

	@Override
	public String toString() {
		// Prints the map, showing each id with its child state.
		return _childrenStates.toString();
	}
}

/*
 * Groups transitions keyed by target name, with an order code that defaults to
 * AFAveSceneTransitionOrderWith. addTransition stores each transition under its target, and a
 * later one with the same target replaces the earlier. transitionForTarget looks one up by that
 * name.
 */
package com.ralvavan.xml.zave;

import java.util.Dictionary;
import java.util.Hashtable;

public class AFAveSceneTransitionGroup {
	public String _targets;
	public int _order;
	public Dictionary<String, AFAveSceneTransition> _transitions;


	public AFAveSceneTransitionGroup(String pTargets) {
		super();
		_targets = pTargets;
		_order = AFAveSceneTransition.AFAveSceneTransitionOrderWith;
		_transitions = new Hashtable<String, AFAveSceneTransition>();
	}

	public String getTarget() { return _targets; }
	public void setTargets(String pTargets) { _targets = pTargets; }

	public int getOrder() { return _order; }
	public void setOrder(int pOrder) {
		this._order = pOrder;
	}

	public void addTransition(AFAveSceneTransition pObj) {
		// The null check keeps null keys out of the Hashtable, which rejects them; the == test
		// against the empty string compares references, not contents.
		if (pObj == null || pObj.target == "" || pObj.target == null) {
			return;
		}
		_transitions.put(pObj.target, pObj);
	}

	public AFAveSceneTransition transitionForTarget(String pTarget) {
		if (pTarget == "" || pTarget == null)
		{
			return null;
		}
		// Hashtable.get returns null when no transition was stored for this target.
		return _transitions.get(pTarget);
	}

	public String toString() {
		return "group > targets: " + this._targets + "   order: " + this._order;
	}
}

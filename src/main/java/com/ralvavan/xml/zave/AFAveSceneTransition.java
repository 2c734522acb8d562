/*
 * Describes one transition for a named target: a type string, a direction, a duration and an
 * easing code, with defaults of direction In, time 500 and easing 1. The order constants supply
 * the order codes that AFAveSceneTransitionGroup stores.
 */
package com.ralvavan.xml.zave;

public class AFAveSceneTransition {
	public static final int AFAveSceneTransitionIn = 0;
	public static final int AFAveSceneTransitionOut = 1;
	 
	/**
	 * These reuse the values 0 and 1 of In and Out, so the numbers alone cannot tell the two pairs
	 * apart.
	 */
	public static final int AFAveSceneTransitionAppear = 0;
	public static final int AFAveSceneTransitionDisappear = 1;
	 
	public static final int AFAveSceneTransitionOrderWith = 301;
	public static final int AFAveSceneTransitionOrderNext = 302;
	public static final int AFAveSceneTransitionOrderPrevious = 303;
	 
	public String target = "";
	public String type = "";
	/**
	 * These three have package access, so other classes in this package can set them without the
	 * setters.
	 */
	int direction;
	float time;
	int easing;

	
	public AFAveSceneTransition(String pTarget) {
		super();
		this.target = pTarget;
		type = null;
		direction = AFAveSceneTransitionIn;
		time = 500.0f;
		easing = 1;
	}

	public String getTarget() { return this.target; }
	public void setTarget(String pTarget) { this.target = pTarget; }

	/**
	 * Replaces a null type with an empty string on read, so this getter never returns null, while
	 * toString reads the field directly and can print null.
	 */
	public String getType() { 
		if (type == null) type = "";
		return this.type;
	}
	public void setType(String pType) { this.type = pType; }

	public int getDirection() {return direction; }
	public void setDirection(int pDirection) { direction = pDirection; }

	public float getTime() { return time; }
	public void setTime(float pTime) { time = pTime; }

	public int getEasing() { return easing; }
	public void setEasing(int pEasing) { this.easing = pEasing; }

	public String toString() {
		return this.type + " > target: " + this.target + "   direction: " + this.direction + "   time: " + this.time + "   easing: " + this.easing;
	}
}

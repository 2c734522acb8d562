/*
 * Quadratic easing curves over normalized time t: easeIn is change*t^2, easeOut is change*t*(2-t),
 * and easeInOut joins the two at the middle.
 */
package com.ralvavan.easing.function;

import com.ralvavan.easing.EasingInstance;

public class Quadratic implements EasingInstance {
  private static final Quadratic instance = new Quadratic();
   
  private Quadratic() {}
  
  public static final EasingInstance get() {
    return instance;
  }
  
  public float easeIn(float time, float begin, float change, float duration) {
    return change * (time /= duration) * time + begin;
  }
  
  public float easeInOut(float time, float begin, float change, float duration) {
    if((time /= duration / 2) < 1) return (change / 2) * time * time + begin;
    // The pre-decrement shifts time from 1..2 to 0..1; at time 2 it becomes 1, and -(1*(1-2)-1) =
    // 2 makes the result begin+change.
    return -change / 2 * ((--time) * (time - 2) - 1) + begin;
  }
  
  public float easeOut(float time, float begin, float change, float duration) {
    return -change * (time /= duration) * (time - 2) + begin;
  }
}

/*
 * Quintic easing curves: easeIn is change*t^5 over normalized time t, easeOut is its point
 * reflection, and easeInOut joins the two halves at half the duration.
 */
package com.ralvavan.easing.function;

import com.ralvavan.easing.EasingInstance;

public class Quintic implements EasingInstance {
  private static final Quintic instance = new Quintic();
   
  private Quintic() {}
  
  public static final EasingInstance get() {
    return instance;
  }

  public float easeIn(float time, float begin, float change, float duration) {
    return change * (time /= duration) * time * time * time * time + begin;
  }

  public float easeInOut(float time, float begin, float change, float duration) {
    if((time /= duration/2) < 1) return change / 2 * time * time * time * time * time + begin;
    // An odd power keeps the sign after time -= 2, so no negation is needed; at time 2 the shifted
    // value is 0, giving change/2*2 = change.
    return change / 2 * ((time -= 2) * time * time * time * time + 2) + begin;
  }
  
  public float easeOut(float time, float begin, float change, float duration) {
    // At time 0 the shifted time is -1 and (-1)^5 + 1 = 0, so the result starts at begin.
    return change * ((time = time / duration - 1) * time * time * time * time + 1) + begin;
  }
}

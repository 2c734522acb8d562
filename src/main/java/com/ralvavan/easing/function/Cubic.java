/*
 * Cubic easing curves: easeIn is change*t^3 over normalized time t, easeOut is its point
 * reflection, and easeInOut joins the two halves at the middle.
 */
package com.ralvavan.easing.function;

import com.ralvavan.easing.EasingInstance;

public class Cubic implements EasingInstance {
  private static final Cubic instance = new Cubic();
   
  private Cubic() {}
  
  public static final Cubic get() {
    return instance;
  }
  
  public float easeIn(float time, float begin, float change, float duration) {
    return change * (time /= duration) * time * time + begin;
  }
  
  public float easeInOut(float time, float begin, float change, float duration) {
    if((time /= duration / 2) < 1) return change / 2 * time * time * time + begin;
    // At time = duration/2 the scaled time is 1 and this line runs: (1-2)^3+2 = 1, giving
    // begin+change/2, the value the first branch approaches.
    return change / 2 * ((time -= 2) * time * time + 2) + begin;
  }
  
  public float easeOut(float time, float begin, float change, float duration) {
    return change * ((time = time / duration - 1) * time * time + 1) + begin;
  }
}

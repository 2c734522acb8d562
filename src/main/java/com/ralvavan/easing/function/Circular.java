/*
 * Circular easing curves taken from the unit quarter circle sqrt(1 - t*t) over normalized time t.
 */
package com.ralvavan.easing.function;

import com.ralvavan.easing.EasingInstance;

public class Circular implements EasingInstance {
  private static final Circular instance = new Circular();
   
  private Circular() {}
  
  public static final Circular get() {
    return instance;
  }
  
  public float easeIn(float time, float begin, float change, float duration) {
    // Time must stay within 0..duration: outside that range the square-root argument turns
    // negative and Math.sqrt returns NaN.
    return -change * ((float) Math.sqrt(1 - (time /= duration) * time) - 1) + begin;
  }
  
  public float easeOut(float time, float begin, float change, float duration) {
    return change * (float) Math.sqrt(1 - (time = time / duration - 1) * time) + begin;
  }
  
  public float easeInOut(float time, float begin, float change, float duration) {
    // The two halves meet at time = duration/2, where both give begin+change/2.
    if((time /= duration / 2) < 1) return -change / 2 * ((float) Math.sqrt(1 - time * time) - 1) + begin;
    return change / 2 * ((float) Math.sqrt(1 - (time -= 2) * time) + 1) + begin;
  }
}

/*
 * Straight-line interpolation; the in, out and in/out variants all return change*time/duration +
 * begin.
 */
package com.ralvavan.easing.function;

import com.ralvavan.easing.EasingInstance;

public class Linear implements EasingInstance {
  private static final Linear instance = new Linear();
   
  private Linear() {}
  
  public static final EasingInstance get() {
    return instance;
  }
  
  public float easeIn(float time, float begin, float change, float duration) {
    // Example: time 5 of duration 10, with begin 0 and change 100, gives 50.
    return change * time / duration + begin;
  }
  
  public float easeInOut(float time, float begin, float change, float duration) {
    return change * time / duration + begin;
  }
  
  public float easeOut(float time, float begin, float change, float duration) {
    return change * time / duration + begin;
  }
}

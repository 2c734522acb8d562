/*
 * Back easing curves: easeIn dips below begin before rising to the target, and easeOut overshoots
 * the target before settling on it.
 */
package com.ralvavan.easing.function;

import com.ralvavan.easing.EasingInstance;

public class Back implements EasingInstance {
  private static final Back instance = new Back();
   
  private Back() {}
  
  public static final Back get() {
    return instance;
  }
  
  public float easeIn(float time, float begin, float change, float duration) {
    time /= duration;
    float s = 1.70158f;
    // Normalized time 0.5 gives 0.25*(2.70158*0.5-1.70158), about -0.088, so the value dips below
    // begin; time 1 gives exactly begin+change.
    return change * time * time * ((s + 1.0f) * time - s) + begin;
  }
  
  public float easeInOut(float time, float begin, float change, float duration) {
    float s = 1.70158f;
    time /= (duration / 2.0f);
    // s is scaled by 1.525 inside the expression; each branch scales it once, and s starts fresh
    // on every call.
    if(time < 1.0f) return (change / 2.0f) * (time * time * (((s *= (1.525f)) + 1.0f) * time - s)) + begin;
    return (change / 2.0f) * ((time -= 2.0f) * time * (((s *= (1.525f)) + 1.0f) * time + s) + 2.0f) + begin;
  }
  
  public float easeOut(float time, float begin, float change, float duration) {
    float s = 1.70158f;
    return change * ((time = time / duration - 1.0f) * time * ((s + 1.0f) * time + s) + 1.0f) + begin;
  }
}

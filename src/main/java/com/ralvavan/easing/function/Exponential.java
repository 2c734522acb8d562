/*
 * Exponential easing curves built from powers of 2, with the exponent scaled by 10 over normalized
 * time.
 */
package com.ralvavan.easing.function;

import com.ralvavan.easing.EasingInstance;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

public class Exponential implements EasingInstance {
  private static final Exponential instance = new Exponential();
   
  private Exponential() {}
  
  public static final EasingInstance get() {
    return instance;
  }

  public float easeIn(float time, float begin, float change, float duration) {
    // The time==0 shortcut returns begin exactly; the formula alone would give begin +
    // change*2^-10, about change/1024 above it.
    return (time == 0) ? begin : change * (float) Math.pow(2, 10 * (time / duration - 1)) + begin;
  }
  
  @SuppressFBWarnings(value="DLS_DEAD_LOCAL_STORE", justification="Was working, don't want to break anything")  
  public float easeInOut(float time, float begin, float change, float duration) {
    if(time == 0) return begin;
    // Returns begin+change exactly at the end; the second-half formula would otherwise give
    // change*(1 - 2^-11), about change/2048 short.
    if(time == duration) return begin + change;
    if((time /= duration / 2) < 1) return change / 2 * (float) Math.pow(2, 10 * (time - 1)) + begin;
    return change / 2 * (float) (-Math.pow(2, -10 * --time) + 2) + begin;
  }
  
  public float easeOut(float time, float begin, float change, float duration) {
    // At time = duration the formula would give change*(1 - 2^-10), so the end is special-cased to
    // reach begin+change.
    return (time == duration) ? begin + change : change * (float) (-Math.pow(2, -10 * time / duration) + 1) + begin;
  }
}

/*
 * Bounce curves built from a four-segment parabola in easeOut. easeIn mirrors it in time and
 * value, and easeInOut joins a double-speed easeIn and easeOut, each scaled to half the change.
 */
package com.ralvavan.easing.function;

import com.ralvavan.easing.EasingInstance;

public class Bounce implements EasingInstance {
  private static final Bounce instance = new Bounce();
   
  private Bounce() {}
  
  public static final Bounce get() {
    return instance;
  }
   
  public float easeIn(float time, float begin, float change, float duration) {
    // Mirror: at time 0, easeOut(duration) equals change, so the result is begin.
    return change - easeOut(duration - time, 0, change, duration) + begin;
  }
  
  public float easeInOut(float time, float begin, float change, float duration) {
    // At exactly half the duration, the else branch runs easeOut at time 0 and gives
    // begin+change/2, meeting the end of the first half.
    if(time < duration / 2) return easeIn(time * 2, 0, change, duration) * 0.5f + begin;
    else return easeOut(time * 2 - duration, 0, change, duration) * 0.5f + change * 0.5f + begin;
  }
  
  public float easeOut(float time, float begin, float change, float duration) {
    // Segment limits are 1/2.75, 2/2.75 and 2.5/2.75 of the duration; at time = duration the last
    // segment gives 7.5625*(0.125/2.75)^2 + 0.984375 = 1, that is begin+change.
    if((time /= duration) < (1 / 2.75f)) return change * (7.5625f * time * time) + begin;
    else if(time < (2 / 2.75f)) return change * (7.5625f * (time -= (1.5f / 2.75f)) * time + 0.75f) + begin;
    else if(time < (2.5f / 2.75f)) return change * (7.5625f * (time -= (2.25f / 2.75f)) * time + 0.9375f) + begin;
    else return change * (7.5625f * (time -= (2.625f / 2.75f)) * time + 0.984375f) + begin;
  }
}

/*
 * Quartic easing curves: easeIn is change*t^4 over normalized time t, easeOut is its reflection,
 * and easeInOut joins the two at half the duration.
 */
package com.ralvavan.easing.function;

import com.ralvavan.easing.EasingInstance;

public class Quartic implements EasingInstance {
  private static final Quartic instance = new Quartic();
   
  private Quartic() {}
  
  public static final EasingInstance get() {
    return instance;
  }

  public float easeIn(float time, float begin, float change, float duration) {
    return change * (time /= duration) * time * time * time + begin;
  }

  public float easeInOut(float time, float begin, float change, float duration) {
    if((time /= duration / 2) < 1) return change / 2 * time * time * time * time + begin;
    // With an even power, (time^4 - 2) is negative after time -= 2, so the sign is flipped; at
    // time 2 this gives -(change/2)*(-2) = change.
    return -change / 2 * ((time -= 2) * time * time * time - 2) + begin;
  }
  
  public float easeOut(float time, float begin, float change, float duration) {
    // At time 0 the shifted time is -1 and (-1)^4 - 1 = 0, so the result starts at begin.
    return -change * ((time = time / duration - 1) * time * time * time - 1) + begin;
  }
}

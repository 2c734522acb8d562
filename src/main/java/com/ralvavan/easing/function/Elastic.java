/*
 * Elastic curves: an exponentially growing or decaying sine oscillation around the path from begin
 * to begin+change. p is the oscillation period, s shifts the phase by a quarter period, and a is
 * the amplitude, equal to change.
 */
package com.ralvavan.easing.function;

import com.ralvavan.easing.EasingInstance;

public class Elastic implements EasingInstance {
  private static final Elastic instance = new Elastic();
   
  private Elastic() {}
  
  public static final EasingInstance get() {
    return instance;
  }
  
  public float easeIn(float time, float begin, float change, float duration) {
    // Time 0 and the exact end return fixed endpoints without evaluating pow and sin; the end test
    // compares the normalized float with 1 exactly.
    if(time == 0) return begin;
    if((time /= duration) == 1) return begin + change;
    float p = duration * 0.3f;
    float a = change;
    float s = p / 4.0f;
    // time*duration turns the shifted time back into duration units; at the end, sin(-s*2*PI/p) =
    // sin(-PI/2) = -1, so the formula also approaches begin+change.
    return -(a * (float) Math.pow(2, 10 * (time -= 1)) * (float) Math.sin((time * duration - s) * (2 * Math.PI) / p)) + begin;
  }
  
  public float easeInOut(float time, float begin, float change, float duration) {
    if(time == 0) return begin;
    if((time /= duration / 2) == 2) return begin + change;
    // The in/out period is 1.5 times the in and out period: 0.45*duration instead of 0.3*duration.
    float p = duration * (0.3f * 1.5f);
    float a = change;
    float s = p / 4.0f;
    if(time < 1) return -0.5f * (a * (float) Math.pow(2, 10 * (time -= 1)) * (float) Math.sin((time * duration - s) * (2 * Math.PI) / p)) + begin;
    // In the second half the sine is damped by 2^(-10*(time-1)), so the oscillation shrinks toward
    // begin+change.
    return a * (float) Math.pow(2, -10 * (time -= 1)) * (float) Math.sin((time * duration - s) * (2 * Math.PI) / p) * 0.5f + change + begin;
  }
  
  public float easeOut(float time, float begin, float change, float duration) {
    if(time == 0) return begin;
    if((time /= duration) == 1) return begin + change;
    float p = duration * 0.3f;
    float a = change;
    float s = p / 4.0f;
    return (a * (float) Math.pow(2, -10 * time) * (float) Math.sin((time * duration - s) * (2 * Math.PI) / p) + change + begin);
  }
}

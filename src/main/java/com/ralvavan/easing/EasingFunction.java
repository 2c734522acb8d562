/*
 * Declares an eased value from begin at time 0 to begin plus change at duration: with begin 10,
 * change 20 and duration 2, it goes from 10 to 30.
 */
package com.ralvavan.easing;

/**
 * Value at a time of an eased change: begin at time 0, begin + change at duration.
 */
public interface EasingFunction
{
  float ease(float time, float begin, float change, float duration);
}

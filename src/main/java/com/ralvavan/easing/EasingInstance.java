/*
 * Declares one easing curve three ways, sharing the arguments of EasingFunction: accelerating at
 * the start, slowing at the end, or both.
 */
package com.ralvavan.easing;

/**
 * An easing curve in its three variants: accelerating, decelerating, and both.
 */
public interface EasingInstance
{
  float easeIn(float time, float begin, float change, float duration);

  float easeOut(float time, float begin, float change, float duration);

  float easeInOut(float time, float begin, float change, float duration);
}

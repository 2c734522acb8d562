/*
 * Selects one of an EasingInstance's three curves by a type code fixed at construction.
 */
package com.ralvavan.easing;

// Adapts an EasingInstance to an EasingFunction using its in, out or in/out variant.
class EaseWrapper implements EasingFunction
{
  public static final int IN     = 1;
  public static final int OUT    = 2;
  public static final int IN_OUT = 3;
  
  private EasingInstance _function;
  private int            _type;
  
  public EaseWrapper(EasingInstance function, int type)
  {
    _function = function;
    _type     = type;
  }
  
  public float ease(float time, float begin, float change, float duration)
  {
    // The constructor does not check the type; any value other than 1, 2 or 3 throws here, on
    // every ease call.
    switch(_type)
    {
    case IN:
      return _function.easeIn(time,begin,change,duration);
    case OUT:
      return _function.easeOut(time,begin,change,duration);
    case IN_OUT:
      return _function.easeInOut(time,begin,change,duration);
    default:
      throw new RuntimeException("Invalid ease type: " + _type);
    }
  }
}

/*
 * Keeps one global, insertion-ordered list of named easing curves, each wrapping an
 * EasingFunction. Instances are handed out by id, by case-insensitive name or at random. The
 * public constants register the built-in curves during class initialisation through create, which
 * also accepts new curves at runtime. An easing's id is its position in the list, so get(getId())
 * returns the same object.
 */
package com.ralvavan.easing;

import com.ralvavan.easing.function.Back;
import com.ralvavan.easing.function.Bounce;
import com.ralvavan.easing.function.Circular;
import com.ralvavan.easing.function.Cubic;
import com.ralvavan.easing.function.Elastic;
import com.ralvavan.easing.function.Exponential;
import com.ralvavan.easing.function.Linear;
import com.ralvavan.easing.function.Quadratic;
import com.ralvavan.easing.function.Quartic;
import com.ralvavan.easing.function.Quintic;
import com.ralvavan.easing.function.Sine;

import java.util.ArrayList;
import java.util.List;

/**
 * Registry of named easing functions; each created easing gets the next id.
 */
public class Easing
{
  /**
   * Must be declared before the constants below: static initialisers run in textual order, and
   * each create call reads this list.
   */
  private static final List<Easing> EASINGS = new ArrayList<Easing>();

  /**
   * Only one linear entry is registered, because Linear returns the same value for all three
   * variants; the other linear constants alias it.
   */
  public static final Easing LINEAR_IN = create("linearIn", new EaseWrapper(Linear.get(), EaseWrapper.IN));
  public static final Easing LINEAR = LINEAR_IN;
  public static final Easing LINEAR_OUT = LINEAR_IN;
  public static final Easing LINEAR_IN_OUT = LINEAR_IN;

  /**
   * Ids follow registration order: linearIn is 0, backIn 1, backOut 2, and so on.
   */
  public static final Easing BACK_IN = create("backIn", new EaseWrapper(Back.get(), EaseWrapper.IN));
  public static final Easing BACK_OUT = create("backOut", new EaseWrapper(Back.get(), EaseWrapper.OUT));
  public static final Easing BACK_IN_OUT = create("backInOut", new EaseWrapper(Back.get(), EaseWrapper.IN_OUT));

  public static final Easing BOUNCE_IN = create("bounceIn", new EaseWrapper(Bounce.get(), EaseWrapper.IN));
  public static final Easing BOUNCE_OUT = create("bounceOut", new EaseWrapper(Bounce.get(), EaseWrapper.OUT));
  public static final Easing BOUNCE_IN_OUT = create("bounceInOut", new EaseWrapper(Bounce.get(), EaseWrapper.IN_OUT));

  public static final Easing CIRCULAR_IN = create("circularIn", new EaseWrapper(Circular.get(), EaseWrapper.IN));
  public static final Easing CIRCULAR_OUT = create("circularOut", new EaseWrapper(Circular.get(), EaseWrapper.OUT));
  public static final Easing CIRCULAR_IN_OUT = create("circularInOut", new EaseWrapper(Circular.get(), EaseWrapper.IN_OUT));

  public static final Easing CUBIC_IN = create("cubicIn", new EaseWrapper(Cubic.get(), EaseWrapper.IN));
  public static final Easing CUBIC_OUT = create("cubicOut", new EaseWrapper(Cubic.get(), EaseWrapper.OUT));
  public static final Easing CUBIC_IN_OUT = create("cubicInOut", new EaseWrapper(Cubic.get(), EaseWrapper.IN_OUT));

  public static final Easing ELASTIC_IN = create("elasticIn", new EaseWrapper(Elastic.get(), EaseWrapper.IN));
  public static final Easing ELASTIC_OUT = create("elasticOut", new EaseWrapper(Elastic.get(), EaseWrapper.OUT));
  public static final Easing ELASTIC_IN_OUT = create("elasticInOut", new EaseWrapper(Elastic.get(), EaseWrapper.IN_OUT));

  public static final Easing EXPONENTIAL_IN = create("exponentialIn", new EaseWrapper(Exponential.get(), EaseWrapper.IN));
  public static final Easing EXPONENTIAL_OUT = create("exponentialOut", new EaseWrapper(Exponential.get(), EaseWrapper.OUT));
  public static final Easing EXPONENTIAL_IN_OUT = create("exponentialInOut", new EaseWrapper(Exponential.get(), EaseWrapper.IN_OUT));

  public static final Easing QUADRATIC_IN = create("quadraticIn", new EaseWrapper(Quadratic.get(), EaseWrapper.IN));
  public static final Easing QUADRATIC_OUT = create("quadraticOut", new EaseWrapper(Quadratic.get(), EaseWrapper.OUT));
  public static final Easing QUADRATIC_IN_OUT = create("quadraticInOut", new EaseWrapper(Quadratic.get(), EaseWrapper.IN_OUT));

  public static final Easing QUARTIC_IN = create("quarticIn", new EaseWrapper(Quartic.get(), EaseWrapper.IN));
  public static final Easing QUARTIC_OUT = create("quarticOut", new EaseWrapper(Quartic.get(), EaseWrapper.OUT));
  public static final Easing QUARTIC_IN_OUT = create("quarticInOut", new EaseWrapper(Quartic.get(), EaseWrapper.IN_OUT));

  public static final Easing QUINTIC_IN = create("quinticIn", new EaseWrapper(Quintic.get(), EaseWrapper.IN));
  public static final Easing QUINTIC_OUT = create("quinticOut", new EaseWrapper(Quintic.get(), EaseWrapper.OUT));
  public static final Easing QUINTIC_IN_OUT = create("quinticInOut", new EaseWrapper(Quintic.get(), EaseWrapper.IN_OUT));

  public static final Easing SINE_IN = create("sineIn", new EaseWrapper(Sine.get(), EaseWrapper.IN));
  public static final Easing SINE_OUT = create("sineOut", new EaseWrapper(Sine.get(), EaseWrapper.OUT));
  public static final Easing SINE_IN_OUT = create("sineInOut", new EaseWrapper(Sine.get(), EaseWrapper.IN_OUT));

  private int _id;
  
  private String _name;
  private EasingFunction _ease;

  private Easing(String name, EasingFunction ease)
  {
    // Reading the size before adding makes ids 0-based and contiguous.
    _id = EASINGS.size();
    _name = name;
    _ease = ease;
    EASINGS.add(this);
  }  

  /**
   * If a curve with that name already exists (compared case-insensitively), it is returned and the
   * given function is ignored; for example, create("BackIn", f) returns backIn.
   */
  public static final synchronized Easing create(String name, EasingFunction ease)
  {
    Easing easing = get(name);
    return easing != null ? easing : new Easing(name, ease);
  }
  
  public static final Easing get(int index)
  {
    // Throws IndexOutOfBoundsException for an index outside 0..size-1.
    return EASINGS.get(index);
  }
  
  public static final Easing get(String name)
  {
    // Linear search that returns null when nothing matches; with any entry registered, a null name
    // throws NullPointerException.
    for (Easing easing : EASINGS)
    {
      if (name.equalsIgnoreCase(easing.getName()))
        return easing;
    }
    return null;
  }

  public static final Easing[] values()
  {
    // Returns a new array, so changing it does not affect the registry.
    return EASINGS.toArray(new Easing[EASINGS.size()]);
  }

  public static final Easing random()
  {
    // Worked example with three entries: length is 4, so rand*4 lies in [0,4). Rounding gives 0
    // for [0,0.5) and 4 for [3.5,4), which the loop rejects, and 1, 2 or 3 for ranges one unit
    // wide. Each entry is therefore equally likely before index-1 turns it into a list position.
    int length = EASINGS.size() + 1;
    
    int index = 0;
    while (index <= 0 || index >= length)
    {
      double rand = Math.random();
      index = (int) Math.round(rand * length);
    }
    
    return EASINGS.get(index-1);
  }

  public float ease(float time, float begin, float change, float duration)
  {
    return _ease.ease(time, begin, change, duration);
  }  
  public final int getId()
  {
    return _id;
  }  
  /**
   * Enum-style alias of getId.
   */
  public final int ordinal()
  {
    return getId();
  }
  public final String getName()
  {
    return _name;
  }
  /**
   * Enum-style alias of getName; toString returns the same name.
   */
  public final String name()
  {
    return getName();
  }
  public String toString()
  {
    return name();
  }
}

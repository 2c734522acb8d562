/*
 * Sine-shaped easing curves from one shared instance: each method maps t from 0 to d onto a value
 * moving from b to b + c. Near the ends, easeIn starts slowly, easeOut ends slowly, and easeInOut
 * does both.
 */
package com.ralvavan.easing.function;

import com.ralvavan.easing.EasingInstance;

/**
 * This class hold implementation of sine easing functions
 *
 */
public class Sine implements EasingInstance
{
    private static final Sine instance = new Sine();
    
    public static final EasingInstance get() {
        return instance;
    }
    /**
     * Private constructor
     */
    private Sine() {
        
    }
    @Override
    public float easeIn (float t,float b, float c, float d ) {
        // At t = 0, cos is 1, so the result is -c + c + b = b. At t = d, cos(PI/2) is 0, giving b
        // + c.
        return (-c * (float)Math.cos(t/d * (Math.PI/2)) + c + b);
    }

    @Override
    public float easeOut(float t,float b, float c, float d ) {
            return (c * (float)Math.sin(t/d * (Math.PI/2)) + b);
    }

    @Override
    public float easeInOut(float t,float b, float c, float d ) {
            // At t = d/2, cos(PI/2) is 0, so the result is c/2 + b, the midpoint.
            return (-c/2 * (float)(Math.cos(Math.PI*t/d) - 1) + b);
    }
}

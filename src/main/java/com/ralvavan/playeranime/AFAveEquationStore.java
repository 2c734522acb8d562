/*
 * Computes eased animation values. Each static ease method takes a current time, a start value, a
 * change amount (the parameter named end or c) and a duration, scales time against the duration,
 * and returns the start plus the change shaped by a curve. getEquationResultforCode switches on
 * one of the integer codes declared below and calls a curve method; unknown codes are logged and
 * fall back to the linear curve. The out-in methods split the duration in half and chain two
 * simpler curves, each covering half the change. There is no instance state, so calls can come in
 * any order.
 */
package com.ralvavan.playeranime;

import android.util.Log;

public class AFAveEquationStore {

    private static final boolean DEBUG_MODE = false;

    /*
     * Enum for known easing code
     */
    public static final int AFAveEasingLinear = 1;
    /**
     * Code values are not contiguous and are read only through the switch in
     * getEquationResultforCode, so a new code needs its own unused value and its own case there.
     */
    public static final int AFAveEasingOutBounce = 2;
    public static final int AFAveEasingInExpo = 3;
    public static final int AFAveEasingOutExpo = 4;
    public static final int AFAveEasingInOutExpo = 5;
    public static final int AFAveEasingOutElastic = 6;
    public static final int AFAveEasingInQuad = 7;
    public static final int AFAveEasingOutQuad = 8;
    public static final int AFAveEasingInOutQuad = 9;
    public static final int AFAveEasingInSine = 0xA;
    public static final int AFAveEasingOutSine = 0xB;
    public static final int AFAveEasingInOutSine = 0xC;
    public static final int AFAveEasingOutInSine = 0x10;
    public static final int AFAveEasingInCubic = 0x15;
    public static final int AFAveEasingOutCubic = 0x16;
    public static final int AFAveEasingOutInCubic = 0x17;
    public static final int AFAveEasingOutInQuad = 0x14;
    public static final int AFAveEasingInQuart = 0x18;
    public static final int AFAveEasingOutQuart = 0x19;
    public static final int AFAveEasingInOutQuart = 0x1A;
    public static final int AFAveEasingOutInQuart = 0x1B;
    public static final int AFAveEasingInQuint = 0x1C;
    public static final int AFAveEasingOutQuint = 0x1D;
    public static final int AFAveEasingInOutQuint = 0x1E;
    public static final int AFAveEasingOutInQuint = 0x1F;
    public static final int AFAveEasingOutInExpo = 0x23;
    public static final int AFAveEasingInCirc = 0x24;
    public static final int AFAveEasingOutCirc = 0x25;
    public static final int AFAveEasingInOutCirc = 0x26;
    public static final int AFAveEasingOutInCirc = 0x27;
    public static final int AFAveEasingInElastic = 0x28;
    public static final int AFAveEasingInOutElastic = 0x2A;
    public static final int AFAveEasingOutInElastic = 0x2B;
    public static final int AFAveEasingInBack = 0x2c;
    public static final int AFAveEasingOutBack = 0x2D;
    public static final int AFAveEasingInOutBack = 0x2E;
    public static final int AFAveEasingOutInBack = 0x2F;
    public static final int AFAveEasingInBounce = 0x30;
    public static final int AFAveEasingInOutCubic = 0x3F;
    public static final int AFAveEasingInOutBounce = 0x32;
    public static final int AFAveEasingOutInBounce = 0x33;

    //just copied some definition from "math" library
    public static final double M_2_SQRTPI = (1.12837916709551257390);
    public static final double M_LN10 = (2.30258509299404568402);
    public static final double M_LOG10E = (4.34294481903251816668e-1);
    public static final double M_LOG2E = (1.44269504088896340736);
    public static final double M_2_PI = (0.636619772367581343075535);
    public static final double M_SQRT2 = (1.41421356237309504880);
    public static final double M_SQRT1_2= (7.07106781186547524401e-1);
    /**
     * M_PI and M_PI_2 are the only constants of this group that this class reads, both in the sine
     * curves.
     */
    public static final double M_PI= (3.14159265358979323846);
    public static final double M_PI_2= (1.57079632679489661923);
    public static final double M_PI_4= (7.85398163397448309616e-1);
    public static final double M_1_PI= (3.18309886183790671538e-1);
    public static final double M_E = (2.7182818284590452354);
    public static final double M_LN2= (0.69314718055994530942);





    /**
     * Construction is never needed to compute a value, since every curve and the dispatcher are
     * static.
     */
    public AFAveEquationStore(){

    }


    /*
     * Easing used to know the float return at a certain time in a certain case (easing code, duration, begin and end value)
     */


    public static float easeInCubic(float currentTime, float begin, float end, float duration) {

        // At time 1 with duration 2, begin 0 and change 10, normalized time is 0.5 and the result
        // is 10 * 0.125 = 1.25. A zero duration does not throw: float division yields infinity or
        // NaN.
        float normalizedTime = currentTime / duration;
        return (end * normalizedTime * normalizedTime * normalizedTime) + begin;
    }

    public static float easeOutCubic(float currentTime, float begin, float end, float duration)
    {
        float normalizedTime = currentTime / duration;
        // Shifting to t - 1 mirrors the in-cubic: time 1 of 2 gives (-0.5)^3 + 1 = 0.875, so 8.75
        // for change 10.
        return (end * ((normalizedTime-1) * (normalizedTime-1) * (normalizedTime-1) + 1)) + begin;
    }

    public static float easeOutInCubic(float currentTime, float begin, float end, float duration) {
        // The first half replays the out curve at double speed over half the change, and the
        // second half starts at begin + end/2 with the in curve. The duration passed on is
        // unchanged, so the doubled time spans the full curve. With duration 2, begin 0, change 10
        // and time 1.5, the second branch calls easeInCubic(1, 5, 5, 2), giving 5 * 0.125 + 5 =
        // 5.625.
        if(currentTime < duration / (float)2)
        {
            return easeOutCubic(currentTime * 2, begin, end / (float) 2, duration);
        }

        return easeInCubic((currentTime* 2) - duration, begin + (end / (float) 2), end / (float) 2, duration);
    }

    public static float easeInOutCubic(float currentTime, float begin, float end, float duration) {
        // Dividing by half the duration maps time onto 0..2, so the first branch covers the first
        // half with half the change.
        float normalizedTime = currentTime / (duration / (float)2);

        if(normalizedTime < 1)
        {
            return (end / 2 * normalizedTime * normalizedTime * normalizedTime) + begin;
        }

        // Shifting by 2 moves the second half onto -1..0, where the cube plus 2 rises from 1 to 2.
        // Time 1.5 of 2 gives -0.125 + 2 = 1.875, times 5 = 9.375.
        normalizedTime -= 2;
        return end / 2 * (normalizedTime * normalizedTime * normalizedTime + 2) + begin;

    }

    public static float easeOutInQuad(float currentTime, float begin, float end, float duration)
    {

        // Same split as easeOutInCubic: out-quad to begin + end/2 over the first half, then
        // in-quad from there to begin + end.
        if(currentTime < (duration / 2)) // first part
        {
            return easeOutQuad((currentTime * 2), begin,end/2, duration);
        }
        else // second part
        {
            return easeInQuad((currentTime * 2) - duration, begin + end/2, end/2, duration);
        }
    }

    public static float easeOutInBack(float currentTime, float begin, float end, float duration) {


        // Both halves use back curves with the default overshoot. The value passes begin + end/2
        // just before the midpoint and dips back below it just after.
        if(currentTime < (duration / 2)) // first part
        {
            return easeOutBack((currentTime * 2), begin,end/2, duration);
        }
        else // second part
        {
            return easeInBack((currentTime * 2) - duration, begin + end/2, end/2, duration);
        }
    }

    public static float easeOutInQuart(float currentTime, float begin, float end, float duration) {

        // Quartic version of the half-and-half chaining used by the other out-in methods.
        if(currentTime < (duration / 2)) // first part
        {
            return easeOutQuart((currentTime * 2), begin,end/2, duration);
        }
        else // second part
        {
            return easeInQuart((currentTime * 2) - duration, begin + end/2, end/2, duration);
        }
    }

    public static float easeInQuad(float currentTime, float begin, float end, float duration)
    {
        // Quadratic: normalized time 0.5 yields a quarter of the change.
        float normalizedTime = currentTime / duration;
        return (end * normalizedTime * normalizedTime) + begin;
    }

    public static float easeInQuart(float currentTime, float begin, float end, float duration) {
        // Time 0.5 of the duration yields 0.0625 of the change.
        float normalizedTime = currentTime / duration;
        return (end * normalizedTime * normalizedTime * normalizedTime * normalizedTime) + begin;
    }

    public static float easeInQuint(float currentTime, float begin, float end, float duration) {
        // Time 0.5 of the duration yields 0.03125 of the change.
        float normalizedTime = currentTime / duration;
        return (end * normalizedTime * normalizedTime * normalizedTime * normalizedTime * normalizedTime) + begin;
    }

    public static float easeInBack(float currentTime, float begin, float end, float duration) {
        // Passes the same default overshoot that the five-argument form substitutes for zero.
        return easeInBack(currentTime, begin, end, duration, 1.70158f);
    }

    public static float easeInBack(float currentTime, float begin, float end, float duration, float overshootOrAmplitude) {

        // Zero counts as unset, so an overshoot of exactly zero (a pure cubic with no backward
        // dip) cannot be requested here.
        if (0 == overshootOrAmplitude) {
            overshootOrAmplitude = 1.70158f;
        }

        float normalizedTime = currentTime / duration;




        // (1 + s) * t - s is negative while t < s / (1 + s), about 0.63 for the default, so the
        // result first drops below begin, then reaches begin + end at t = 1.
        float backFactor = ((float)1 + overshootOrAmplitude) * normalizedTime - overshootOrAmplitude;

        return (end * normalizedTime * normalizedTime * backFactor) + begin;

    }

    public static float easeOutBack(float currentTime, float begin, float end, float duration) {
        // Default overshoot, as in the easeInBack overload.
        return easeOutBack(currentTime, begin, end, duration, 1.70158f);
    }

    public static float easeOutBack(float currentTime, float begin, float end, float duration, float overshootOrAmplitude) {

        // Same zero-means-default rule as easeInBack.
        if (0 == overshootOrAmplitude) {
            overshootOrAmplitude = 1.70158f;
        }

        // Time shifted onto -1..0 so the curve is the time-mirror of easeInBack.
        float normalizedTime = currentTime / duration - 1;

        // The factor stays positive near t = 0, which pushes the value above begin + end just
        // before it settles there.
        float backFactor = ((float)1 + overshootOrAmplitude) * normalizedTime + overshootOrAmplitude;

        return end * ( normalizedTime * normalizedTime * backFactor + 1) + begin;

    }



    public static float easeOutQuad(float currentTime, float begin, float end, float duration)
    {
        // -t(t - 2) equals 2t - t^2: time 0.5 yields 0.75 of the change and time 1 the full
        // change.
        float normalizedTime = currentTime / duration;
        return ( -end * normalizedTime * (normalizedTime-2)) + begin;
    }

    public static float easeOutQuart(float currentTime, float begin, float end, float duration) {
        // At half time the shifted value is -0.5, so -(0.0625 - 1) gives 0.9375 of the change.
        float normalizedTime = currentTime / duration - 1;
        return -end * ( normalizedTime * normalizedTime * normalizedTime * normalizedTime - 1 ) + begin;
    }


    public static float easeOutQuint(float currentTime, float begin, float end, float duration) {
        float normalizedTime = currentTime / duration - 1;
        // An odd power keeps the sign of the negative shifted time, so + 1 lifts -1..0 onto 0..1
        // without the negation the quartic needs.
        return end * (normalizedTime * normalizedTime * normalizedTime * normalizedTime * normalizedTime + 1) + begin;
    }



    public static float easeNoneLinear(float currentTime, float begin, float end, float duration)
    {
        // With begin 2, change 8, duration 4 and time 1 this returns 8 * 1 / 4 + 2 = 4. The
        // dispatcher also falls back to this curve for unknown codes.
        return (end * currentTime / duration) + begin;
    }
    
    public static float easeOutInExpo(float currentTime, float begin, float end, float duration) {

        // Exponential out then in, each over half the change.
        if(currentTime < (duration / 2)) // first part
        {
            return easeOutExpo((currentTime * 2), begin,end/2, duration);
        }
        else // second part
        {
            return easeInExpo((currentTime * 2) - duration, begin + end/2, end/2, duration);
        }
    }

    public static float easeInExpo (float currentTime, float begin, float end, float duration) {
        // Time zero is special-cased because 2^(10(t - 1)) at t = 0 is 2^-10, not 0. Times just
        // above zero still carry that offset of about end/1024.
        return (float) ((currentTime==0) ? begin : end * Math.pow(2, 10 * (currentTime/duration - 1.0f)) + begin);
    }

    public static float easeOutExpo (float currentTime, float begin, float end, float duration) {
        // Exact duration is special-cased because 1 - 2^-10 would stop short of begin + end. The
        // exact float comparison applies only when time equals duration bit for bit.
        return (float) ((currentTime==duration) ? begin+end : end * (-Math.pow(2, -10 * currentTime/duration) + 1.0f) + begin);
    }

    public static float easeInOutExpo (float currentTime, float begin, float end, float duration) {
        // Both endpoints return exactly, for the same reason as in the single-sided exponential
        // curves.
        if (currentTime==0) return begin;

        if (currentTime==duration) return begin+end;


        // Time mapped onto 0..2 so each half gets its own exponential over half the change.
        float normalizedTime = currentTime / (duration/2.0f);

        if (normalizedTime < 1.0f)
        {
            // At normalized 1 this yields exactly end/2, joining the second branch at the
            // midpoint.
            return (float) (end/2.0f * Math.pow(2, 10 * (normalizedTime - 1.0f)) + begin);
        }

        // Mirrors the first half: at normalized 1 the power is 1, so end/2 * (−1 + 2) = end/2
        // again.
        return (float) (end/2.0f * (-Math.pow(2, -10 * (normalizedTime-1.0f)) + 2.0f) + begin);
    }


    public static float easeInOutQuart(float currentTime, float begin, float end, float duration) {

        // Time mapped onto 0..2; the first half rises as a quartic over half the change.
        float normalizedTime = currentTime / (duration / (float)2);

        if(normalizedTime < 1)
        {
            return (end / 2 * normalizedTime * normalizedTime * normalizedTime * normalizedTime) + begin;
        }

        // After the shift the time lies in -1..0, and -(t^4 - 2) = 2 - t^4. Time 1.5 of 2 gives 2
        // - 0.0625 = 1.9375, times 5 = 9.6875.
        normalizedTime -= 2;
        return -end / 2 * (normalizedTime * normalizedTime * normalizedTime * normalizedTime - 2) + begin;

    }

    public static float easeInOutQuint(float currentTime, float begin, float end, float duration) {

        // The quintic follows the cubic layout, not the quartic: the odd power keeps its sign, so
        // the second half adds 2 instead of negating.
        float normalizedTime = currentTime / (duration / (float)2);

        if(normalizedTime < 1)
        {
            return (end / 2 * normalizedTime * normalizedTime * normalizedTime * normalizedTime * normalizedTime) + begin;
        }

        normalizedTime -= 2;
        return end / 2 * (normalizedTime * normalizedTime * normalizedTime * normalizedTime * normalizedTime + 2) + begin;

    }


    public static float easeOutInQuint(float currentTime, float begin, float end, float duration) {

        // Quintic out then in, split at the midpoint like the other out-in methods.
        if(currentTime < (duration / 2)) // first part
        {
            return easeOutQuint((currentTime * 2), begin,end/2, duration);
        }
        else // second part
        {
            return easeInQuint((currentTime * 2) - duration, begin + end/2, end/2, duration);
        }

    }

    public static float easeInOutQuad(float currentTime, float begin, float end, float duration)
    {
        // Time mapped onto 0..2; the first half is a quadratic over half the change.
        float normalizedTime = currentTime / (duration / (float) 2);

        if (normalizedTime < 1) {
            return (end / 2 * normalizedTime * normalizedTime) + begin;
        }

        // This shift is 1, not 2: t in 0..1 gives -(t^2 - 2t - 1), rising from 1 to 2. Time 1.5 of
        // 2 gives t = 0.5, so -5 * (-0.75 - 1) = 8.75.
        normalizedTime--;

        return -end / 2 * (normalizedTime * (normalizedTime-2) - 1) + begin;
    }
    
    
    public static float easeInSine(float currentTime, float begin, float end, float duration) {
        // 1 - cos(t * pi/2) runs from 0 to 1 over the duration, so time 0 returns begin exactly.
        return (float) (-end * Math.cos(currentTime / duration * M_PI_2) + end + begin);
    }

    public static float easeOutSine(float currentTime, float begin, float end, float duration) {
        // sin(t * pi/2) reaches 1 at t = 1, so the end value is begin + end.
        return (float) (end * Math.sin(currentTime / duration * M_PI_2) + begin);
    }

    public static float easeInOutSine(float currentTime, float begin, float end, float duration) {
        // (1 - cos(pi * t)) / 2 covers both halves in one formula, with value end/2 at half time.
        return (float) (-end / 2 * (Math.cos(M_PI * currentTime / duration) - 1) + begin);
    }

    public static float easeOutInSine(float currentTime, float begin, float end, float duration) {

        // Sine out then in over half the change each, split at half the duration.
        if(currentTime < (duration / 2)) // first part
        {
            return easeOutSine((currentTime * 2), begin,end/2, duration);
        }
        else // second part
        {
            return easeInSine((currentTime * 2) - duration, begin + end/2, end/2, duration);
        }

    }




    public static float easeInCirc(float currentTime, float begin, float end, float duration) {
        // The parameter is reused as normalized time. Times outside 0..duration make the square
        // root argument negative, and the result is NaN.
        currentTime /= duration;

        return (float) (- end * (Math.sqrt(1 - (currentTime) * currentTime) - 1) + begin);
    }

    public static float easeOutCirc(float currentTime, float begin, float end, float duration) {
        // Shifted onto -1..0, so the square root traces a quarter circle up to 1.
        currentTime = currentTime / duration - 1;
        return (float) (end * Math.sqrt(1 - currentTime * currentTime) + begin);
    }

    public static float easeInOutCirc(float currentTime, float begin, float end, float duration) {


        // Halving maps time onto 0..2. The second branch shifts by 2 so the same square root works
        // on -1..0.
        currentTime /= duration/2.0f;

        if (currentTime < 1)
        {
            return (float) (-end/2.0f * (Math.sqrt(1-currentTime*currentTime) - 1) + begin);
        }


        currentTime -= 2;
        return (float) (end/2.0f * (Math.sqrt(1-currentTime*currentTime) + 1) + begin);
    }

    public static float easeOutInCirc(float currentTime, float begin, float end, float duration) {
        // Circular out then in over half the change each.
        if(currentTime < (duration / 2)) // first part
        {
            return easeOutCirc((currentTime * 2), begin,end/2, duration);
        }
        else // second part
        {
            return easeInCirc((currentTime * 2) - duration, begin + end/2, end/2, duration);
        }

    }
    
    

    
    
    
    /*
t: current time
b: begin value
c: change value
d: duration
a: amplitude (elastic)
p: period (elastic)
s: phase shift (elastic)
*/


    public static float easeInBounce (float t, float b, float c, float d) {
        // Runs the out-bounce backwards in time and value: at t = 0 the inner call sees the full
        // duration and returns c, so the result is c - c + b = b.
        return c - easeOutBounce (d-t, 0, c, d) + b;
    }

    public static float easeOutBounce (float t, float b, float c, float d)
    {
        // Time is normalized; four parabolic segments follow, split at 1/2.75, 2/2.75 and
        // 2.5/2.75.
        t /= d;

        if(t < 1/2.75)
        {
            // 7.5625 equals 2.75 squared, so this parabola reaches exactly 1 at t = 1/2.75, the
            // first breakpoint.
            return c * ((float)7.5625 * t * t) + b;
        }
        else if(t < 2/2.75)
        {
            t -= (float)1.5/(float)2.75;
            // Each later parabola is centred between its breakpoints. At t = 2/2.75 the offset is
            // 0.5/2.75, giving 0.25 + 0.75 = 1, so every segment touches the full change at its
            // ends.
            return c * ((float)7.5625 * t * t + (float)0.75) + b;
        }
        else if(t < 2.5/2.75)
        {
            t -= (float)2.25/(float)2.75;
            return c * ((float)7.5625 * t * t + (float)0.9375) + b;
        }
        else
        {
            t -= (float)2.625/(float)2.75;
            // At t = 1 the offset is 0.125/2.75, giving 0.015625 + 0.984375 = 1, so the curve ends
            // at begin + c.
            return c * ((float)7.5625 * t * t + (float)0.984375) + b;
        }

    }

    public static float easeInOutBounce (float t, float b, float c, float d) {
        // The inner curves run from zero and are halved, then b is added. The second half also
        // adds c/2, so the halves meet at b + c/2.
        if (t < d/2) {
            return easeInBounce (t*2, 0, c, d) * .5f + b;
        } else {
            return easeOutBounce (t*2-d, 0, c, d) * .5f + c*.5f + b;
        }
    }


    public static float easeOutInBounce(float currentTime, float begin, float end, float duration)
    {
        // Bounce out then in over half the change each.
        if(currentTime < (duration / 2)) // first part
        {
            return easeOutBounce((currentTime * 2), begin,end/2, duration);
        }
        else // second part
        {
            return easeInBounce((currentTime * 2) - duration, begin + end/2, end/2, duration);
        }
    }



    public static float easeInElastic (float t, float b, float c, float d) {
        // Defaults are amplitude c and period 0.3 times the duration.
        return easeInElastic (t, b, c, d, c, d*(float)0.3);
    }

    public static float easeInElastic (float t, float b, float c, float d, float a, float p) {
        float s;
        // The comparison divides t by d in place, so from here t is normalized and an exact 1
        // returns the endpoint. A zero period falls back to 0.3 * d.
        if (t==0) return b;  if ((t/=d)==1) return b+c;  if (p == 0) p=d*(float)0.3;
        // With the default a = c, both branches give s = p/4: asin(1) is pi/2 when c is positive,
        // and a < |c| holds when c is negative.
        if (a == 0 || a < Math.abs(c)) { a=c; s=p/4; }
        else s = (float)(p/(Math.PI*2) * Math.asin(c/a));
        // Java evaluates operands left to right, so the t -= 1 inside pow happens before the sine
        // reads t. Reordering the two factors would change the curve.
        return (float)(-(a*Math.pow(2,10*(t-=1)) * Math.sin( (t*d-s)*(Math.PI*2)/p )) + b);
    }


    public static float easeOutElastic (float t, float b, float c, float d) {
        // Same defaults as easeInElastic.
        return easeOutElastic (t, b, c, d, c, d*(float)0.3);
    }


    public static float easeOutElastic (float t, float b, float c, float d, float a, float p) {
        float s;
        // Same normalization, endpoint and period rules as easeInElastic.
        if (t==0) return b;  if ((t/=d)==1) return b+c;  if (p == 0) p=d*(float)0.3;
        if (a == 0 || a < Math.abs(c)) { a=c; s=p/4; }
        else s = (float)(p/(Math.PI*2) * Math.asin(c/a));
        // 2^(-10t) decays the oscillation, so the value settles around begin + c. Here t is not
        // shifted, unlike the in variant.
        return (float)(a*Math.pow(2,-10*t) * Math.sin( (t*d-s)*(Math.PI*2)/p ) + c + b);
    }


    public static float easeInOutElastic (float t, float b, float c, float d) {
        // Defaults are amplitude c and a period of the duration times a factor just under 0.45.
        return easeInOutElastic (t, b, c, d, c, (float)(d*0.44999999999999996));
    }


    public static float easeInOutElastic (float t, float b, float c, float d, float a, float p) {
        float s;
        // Dividing by half the duration maps t onto 0..2, so the exact end test compares against
        // 2. The zero-period fallback uses almost the same factor as the default.
        if (t==0) return b;  if ((t/=d/2)==2) return b+c;  if (p == 0) p=d*(float)0.45000002;

        if (a == 0 || a < Math.abs(c)) { a=c; s=p/4; }
        else s = (float)(p/(Math.PI*2) * Math.asin (c/a));
        // In both branches t -= 1 inside pow runs before the sine reads t, and each half is scaled
        // by 0.5. The first half stays near b and the second settles near b + c.
        if (t < 1) return (float)(-0.5*(a*Math.pow(2,10*(t-=1)) * Math.sin( (t*d-s)*(Math.PI*2)/p )) + b);
        return (float)(a*Math.pow(2,-10*(t-=1)) * Math.sin( (t*d-s)*(Math.PI*2)/p )*0.5 + c + b);
    }


    public static float easeOutInElastic(float currentTime, float begin, float end, float duration)
    {
        // Elastic out then in over half the change each, using the default amplitude and period.
        if(currentTime < (duration / 2)) // first part
        {
            return easeOutElastic((currentTime * 2), begin,end/2, duration);
        }
        else // second part
        {
            return easeInElastic((currentTime * 2) - duration, begin + end/2, end/2, duration);
        }

    }
    
    




    /**
     * Case labels are compile-time constants, so giving two codes the same value would stop
     * compilation rather than shadow a case. The curve receives the caller's four arguments
     * unchanged.
     */
    public static float getEquationResultforCode(int easingCode, float currentTime, float begin, float end, float duration) {

        float value;

        switch (easingCode) {

            case AFAveEasingLinear:
                value = easeNoneLinear(currentTime, begin, end, duration);
                break;
            case AFAveEasingOutBounce:
                value = easeInBounce(currentTime, begin, end, duration);
                break;
            case AFAveEasingOutInBounce:
                value = easeOutInBounce(currentTime, begin, end, duration);
                break;
            case AFAveEasingInBounce:
                value = easeOutBounce(currentTime, begin, end, duration);
                break;
            case AFAveEasingInOutBounce:
                value = easeInOutBounce(currentTime, begin, end, duration);
                break;
            case AFAveEasingInQuad:

                value = easeOutQuad(currentTime, begin, end, duration);

                break;
            case AFAveEasingOutQuad:
                value = easeInQuad(currentTime, begin, end, duration);
                break;
            case AFAveEasingInOutQuad:
                value = easeInOutQuad(currentTime, begin, end, duration);
                break;

            case AFAveEasingOutInQuad:
                value = easeOutInQuad(currentTime, begin, end, duration);
                break;
            case AFAveEasingInQuart:
                value = easeInQuart(currentTime, begin, end, duration);
                break;
            case AFAveEasingOutQuart:
                value = easeOutQuart(currentTime, begin, end, duration);
                break;
            case AFAveEasingInOutQuart:
                value = easeInOutQuart(currentTime, begin, end, duration);
                break;
            case AFAveEasingOutInQuart:
                value = easeOutInQuart(currentTime, begin, end, duration);
                break;

            case AFAveEasingInQuint:
                value = easeInQuint(currentTime, begin, end, duration);
                break;

            case AFAveEasingOutQuint:
                value = easeOutQuint(currentTime, begin, end, duration);
                break;

            case AFAveEasingInOutQuint:
                value = easeInOutQuint(currentTime, begin, end, duration);
                break;
            case AFAveEasingOutInQuint:
                 value = easeOutInQuint(currentTime, begin, end, duration);
                break;
            case AFAveEasingInExpo:
                value = easeOutExpo(currentTime, begin, end, duration);
                break;
            case AFAveEasingOutExpo:
                value = easeInExpo(currentTime, begin, end, duration);
                break;
            case AFAveEasingInOutExpo:
                value = easeInOutExpo(currentTime, begin, end, duration);

                break;

            case AFAveEasingOutInExpo:
                value = easeOutInExpo(currentTime, begin, end, duration);
                break;
            case AFAveEasingInSine:
                value = easeInSine(currentTime, begin, end, duration);
                break;
            case AFAveEasingOutSine:
                value = easeOutSine(currentTime, begin, end, duration);
                break;
            case AFAveEasingInOutSine:
                value = easeInOutSine(currentTime, begin, end, duration);
                break;
            case AFAveEasingOutInSine:
                value = easeOutInSine(currentTime, begin, end, duration);
                break;

            case AFAveEasingInElastic:
                value = easeOutElastic(currentTime, begin, end, duration);
                break;
            case AFAveEasingOutElastic:
                value = easeInElastic(currentTime, begin, end, duration);
                break;

            case AFAveEasingInOutElastic:
                value = easeInOutElastic(currentTime, begin, end, duration);
                break;
            case AFAveEasingOutInElastic:
                value = easeOutInElastic(currentTime, begin, end, duration);
                break;


            case AFAveEasingInCirc:

                value = easeInCirc(currentTime, begin, end, duration);
                break;
            case AFAveEasingOutCirc:
                value = easeOutCirc(currentTime, begin, end, duration);
                break;
            case AFAveEasingInOutCirc:
                value = easeInOutCirc(currentTime, begin, end, duration);
                break;
            case AFAveEasingOutInCirc:
                value = easeOutInCirc(currentTime, begin, end, duration);
                break;

            case AFAveEasingInCubic:
                value = easeInCubic(currentTime, begin, end, duration);
                break;
            case AFAveEasingOutCubic:
                value = easeOutCubic(currentTime, begin, end, duration);
                break;
            case AFAveEasingOutInCubic:
                value = easeOutInCubic(currentTime, begin, end, duration);
                break;
            case AFAveEasingInOutCubic:
                value = easeInOutCubic(currentTime, begin, end, duration);
                break;

            case AFAveEasingInBack:
                value = easeOutBack(currentTime, begin, end, duration);
                break;
            case AFAveEasingOutBack:
                value = easeInBack(currentTime, begin, end, duration);
                break;
            case AFAveEasingOutInBack:
                value = easeOutInBack(currentTime, begin, end, duration);
                break;

            case AFAveEasingInOutBack:
                value = easeInOutBack(currentTime, begin, end, duration);
                break;


            default:

                // An unknown code never throws: it logs and still returns a linear value. For
                // example, begin 0, change 10, duration 2 and time 1 give 5.
                Log.e("EquationStore", "unknown easingCode : " + easingCode + " ... use linear instead");

                value = easeNoneLinear(currentTime, begin, end, duration);
                break;


        }


        return value;
    }


    public static float easeInOutBack(float currentTime, float begin, float end, float duration) {
        // Default overshoot, matching the other back curves.
        return easeInOutBack(currentTime, begin, end, duration, 1.70158f);
    }


    public static float easeInOutBack(float currentTime, float begin, float end, float duration, float overshootOrAmplitude) {

        // Zero counts as unset here too, as in easeInBack and easeOutBack.
        if (0 == overshootOrAmplitude) {
            overshootOrAmplitude = 1.70158f;
        }

        // Time mapped onto 0..2; each half uses a back curve over half the change.
        float normalizedTime = currentTime / (duration / (float) 2);

        if (normalizedTime < 1) {
            // Only one branch runs per call, so the scale is applied exactly once to the local
            // copy and callers never see it.
            overshootOrAmplitude *= 1.525;
            return end / 2 * (normalizedTime * normalizedTime * (((float)1 + overshootOrAmplitude) * normalizedTime - overshootOrAmplitude)) + begin;
        }

        // The second half is shifted onto -1..0. The + 2 below lifts it from end/2 to end,
        // overshooting just before the end.
        normalizedTime -= 2;
        overshootOrAmplitude *= 1.525;
        return end / 2 * (normalizedTime * normalizedTime * (((float)1 + overshootOrAmplitude) * normalizedTime + overshootOrAmplitude) + 2) + begin;
    }
}

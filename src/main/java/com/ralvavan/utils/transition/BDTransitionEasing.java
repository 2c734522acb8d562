/*
 * Turns a point in time into an eased position with the classic Penner-style curves, each built as
 * b + c * curve(t / d). There are in, out, in-out and out-in variants of the polynomial, sine,
 * exponential, circular, elastic, back and bounce curves. The private curve methods hold no state.
 * Callers reach them only through getEquationResultforCode, which picks one method by integer code
 * and passes the four floats through unchanged. The only shared mutable state is the DEBUG_MODE
 * flag, which turns on a log line for each call. Out-in variants and the bounce variants are built
 * by calling other curve methods on half-scaled inputs.
 */
package com.ralvavan.utils.transition;

import android.util.Log;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

/**
 * Suppresses the FindBugs warning about a public static field that is not final; DEBUG_MODE is the
 * only such field in the class.
 */
@SuppressFBWarnings({"MS_SHOULD_BE_FINAL"})
public class BDTransitionEasing {

    // Log tag under which the dispatcher writes the name of the chosen curve when DEBUG_MODE is
    // on.
    public static final String TAG = "Easing";
    // Process-wide switch read on every dispatch; because it is public, static and not final,
    // setting it anywhere turns on a Log.d line for every later call from any caller.
    public static boolean DEBUG_MODE = false;

    // Double-precision math constants; the trigonometric curves do their math in double with M_PI
    // and M_PI_2 and only cast the result to float at the end.
    public static final double M_E = 2.718281828459045;
    public static final double M_LOG2E = 1.4426950408889634;
    public static final double M_LOG10E = 0.4342944819032518;
    public static final double M_LN2 = 0.6931471805599453;
    public static final double M_LN10 = 2.302585092994046;
    public static final double M_PI = 3.141592653589793;
    public static final double M_PI_2 = 1.5707963267948966;
    public static final double M_PI_4 = 0.7853981633974483;
    public static final double M_1_PI = 0.3183098861837907;
    public static final double M_2_PI = 0.6366197723675814;
    public static final double M_2_SQRTPI = 1.1283791670955126;
    public static final double M_SQRT2 = 1.4142135623730951;
    public static final double M_SQRT1_2 = 0.7071067811865476;

    // const for available easings
    public static final int AFAveEasingLinear = 1;
    // Codes are not contiguous and not grouped by family (InOutCubic is 63). The dispatcher
    // matches exact values only, so a new code needs both a constant and a case.
    public static final int AFAveEasingOutBounce = 2;
    public static final int AFAveEasingInExpo = 3;
    public static final int AFAveEasingOutExpo = 4;
    public static final int AFAveEasingInOutExpo = 5;
    public static final int AFAveEasingOutElastic = 6;
    public static final int AFAveEasingInQuad = 7;
    public static final int AFAveEasingOutQuad = 8;
    public static final int AFAveEasingInOutQuad = 9;
    public static final int AFAveEasingInSine = 10;
    public static final int AFAveEasingOutSine = 11;
    public static final int AFAveEasingInOutSine = 12;
    public static final int AFAveEasingOutInSine = 16;
    public static final int AFAveEasingOutInQuad = 20;
    public static final int AFAveEasingInCubic = 21;
    public static final int AFAveEasingOutCubic = 22;
    public static final int AFAveEasingOutInCubic = 23;
    public static final int AFAveEasingInQuart = 24;
    public static final int AFAveEasingOutQuart = 25;
    public static final int AFAveEasingInOutQuart = 26;
    public static final int AFAveEasingOutInQuart = 27;
    public static final int AFAveEasingInQuint = 28;
    public static final int AFAveEasingOutQuint = 29;
    public static final int AFAveEasingInOutQuint = 30;
    public static final int AFAveEasingOutInQuint = 31;
    public static final int AFAveEasingOutInExpo = 35;
    public static final int AFAveEasingInCirc = 36;
    public static final int AFAveEasingOutCirc = 37;
    public static final int AFAveEasingInOutCirc = 38;
    public static final int AFAveEasingOutInCirc = 39;
    public static final int AFAveEasingInElastic = 40;
    public static final int AFAveEasingInOutElastic = 42;
    public static final int AFAveEasingOutInElastic = 43;
    public static final int AFAveEasingInBack = 44;
    public static final int AFAveEasingOutBack = 45;
    public static final int AFAveEasingInOutBack = 46;
    public static final int AFAveEasingOutInBack = 47;
    public static final int AFAveEasingInBounce = 48;
    public static final int AFAveEasingInOutBounce = 50;
    public static final int AFAveEasingOutInBounce = 51;
    public static final int AFAveEasingInOutCubic = 63;

    /*
     * All easing equations take:
     *   t current time
     *   b beginning position
     *   c change in position
     *   d duration
     * and return the eased position, i.e. b + c * curve(t / d).
     */

    private static float easeNoneLinear(float t, float b, float c, float d) {
        // Straight proportional step: t = 5, b = 0, c = 100, d = 10 gives 50. A zero d yields
        // float infinity or NaN rather than an exception, and the same holds for every curve here.
        return c * t / d + b;
    }

    private static float easeInQuad(float t, float b, float c, float d) {
        // Normalises t to progress in [0, 1] for times within [0, d]; the result is then b + c *
        // t², e.g. t = 5, d = 10, c = 100 gives 25.
        t /= d;
        return ((c) * t * t + b);
    }

    private static float easeOutQuad(float t, float b, float c, float d) {
        t /= d;
        // Computes c * t * (2 - t): progress 0.5 with c = 100 gives -100 * 0.5 * -1.5 = 75, so the
        // curve moves fast early and eases into b + c.
        return ((-(c) * (t) * ((t) - 2) + b));
    }

    private static float easeInOutQuad(float t, float b, float c, float d) {
        // Measures t in half-durations so the switch to the second half happens at 1. For t = 2.5,
        // d = 10: t = 0.5 and the result is 50 * 0.25 = 12.5. For t = 5: t = 1, the else branch
        // pre-decrements to 0, and the result is -50 * (0 - 1) = 50, the midpoint.
        if ((t /= d / 2) < 1) {
            return (((c) / 2 * t * t) + b);
        } else return (((-(c) / 2) * (((--t) * ((t) - 2)) - 1) + b));
    }

    private static float easeOutInQuad(float t, float b, float c, float d) {
        // First half runs the out curve over c / 2 at double speed; the second half restarts time
        // at 0 with t * 2 - d and runs the in curve from b + c / 2. With c = 100 and d = 10: t =
        // 2.5 gives easeOutQuad(5, 0, 50, 10) = 37.5, and t = 7.5 gives easeInQuad(5, 50, 50, 10)
        // = 62.5. Both halves meet at 50.
        if (t < d / 2)
            return easeOutQuad(t * 2, b, (c) / 2, d);
        return easeInQuad((t * 2) - d, b + (c) / 2, (c) / 2, d);
    }

    private static float easeInCubic(float t, float b, float c, float d) {
        t /= d;
        return ((c) * t * t * t + b);
    }

    private static float easeOutCubic(float t, float b, float c, float d) {
        t /= d;
        // Shifts progress to [-1, 0] so that t³ + 1 rises from 0 to 1. Progress 0.5 becomes -0.5,
        // giving 1 - 0.125 = 0.875, i.e. 87.5 for c = 100.
        t--;
        return ((c) * (t * t * t + 1) + b);
    }

    private static float easeInOutCubic(float t, float b, float c, float d) {
        // Same half-duration split as the quad version. In the second half, t -= 2 maps [1, 2] to
        // [-1, 0]; at t = 7.5, d = 10, that is -0.5, so 50 * (-0.125 + 2) = 93.75.
        if ((t /= d / 2) < 1) {
            return (((c) / 2 * t * t * t) + b);
        } else return (((c) / 2 * ((t -= 2) * t * t + 2) + b));
    }

    private static float easeOutInCubic(float t, float b, float c, float d) {
        // Out-in composition as in easeOutInQuad: the out cubic covers the first c / 2 and the in
        // cubic the second c / 2, joining at b + c / 2 when t = d / 2.
        if (t < d / 2)
            return easeOutCubic(t * 2, b, (c) / 2, d);
        return easeInCubic((t * 2) - d, b + (c) / 2, (c) / 2, d);
    }

    private static float easeInQuart(float t, float b, float c, float d) {
        t /= d;
        return ((c) * t * t * t * t + b);
    }

    private static float easeOutQuart(float t, float b, float c, float d) {
        t /= d;
        // Shifted progress in [-1, 0]; result is -c * (t⁴ - 1), so progress 0.5 gives -100 *
        // (0.0625 - 1) = 93.75.
        t--;
        return ((-(c) * (t * t * t * t - 1) + b));
    }

    private static float easeInOutQuart(float t, float b, float c, float d) {
        // Second half shifts t into [-1, 0] and evaluates -c/2 * (t⁴ - 2); at t = 7.5, d = 10 that
        // is -50 * (0.0625 - 2) = 96.875.
        if ((t /= d / 2) < 1) {
            return (((c) / 2 * t * t * t * t) + b);
        } else return (((-(c) / 2) * (((t -= 2) * t * t * t) - 2) + b));
    }

    private static float easeOutInQuart(float t, float b, float c, float d) {
        // Out-in composition of the quart curves, joining at b + c / 2 at half duration.
        if (t < d / 2)
            return easeOutQuart(t * 2, b, (c) / 2, d);
        return easeInQuart((t * 2) - d, b + (c) / 2, (c) / 2, d);
    }

    private static float easeInQuint(float t, float b, float c, float d) {
        t /= d;
        return ((c) * t * t * t * t * t + b);
    }

    private static float easeOutQuint(float t, float b, float c, float d) {
        // Progress 0.5 becomes -0.5, so c * (-0.03125 + 1) = 96.875 for c = 100; the odd power
        // keeps the sign, which is why the formula adds 1 rather than subtracting as the quart
        // version does.
        t /= d;
        t--;
        return ((c) * (t * t * t * t * t + 1) + b);
    }

    private static float easeInOutQuint(float t, float b, float c, float d) {
        // Half-duration split; the second half uses the same shifted odd-power form as
        // easeOutQuint, scaled by c / 2 and lifted by 2.
        if ((t /= d / 2) < 1) {
            return (((c) / 2 * t * t * t * t * t) + b);
        } else return (((c) / 2 * ((t -= 2) * t * t * t * t + 2) + b));
    }

    private static float easeOutInQuint(float t, float b, float c, float d) {
        if (t < d / 2)
            return easeOutQuint(t * 2, b, (c) / 2, d);
        return easeInQuint((t * 2) - d, b + (c) / 2, (c) / 2, d);
    }

    private static float easeInSine(float t, float b, float c, float d) {
        // Uses -c * cos + c so that cos(0) = 1 gives b at t = 0 and cos(π/2) = 0 gives b + c at t
        // = d.
        return (float) (-(c) * Math.cos(t / d * (M_PI_2)) + (c) + b);
    }

    private static float easeOutSine(float t, float b, float c, float d) {
        // Quarter sine wave: at t = d / 2 the result is c * sin(π/4) ≈ 0.7071 * c above b.
        return (float) (((c) * Math.sin(t / d * (M_PI_2)) + b));
    }

    private static float easeInOutSine(float t, float b, float c, float d) {
        // Half cosine wave from 1 to -1 mapped onto b..b + c; at t = d / 2 the cosine is 0, so the
        // result is exactly b + c / 2.
        return (float) (-(c) / 2 * (Math.cos(M_PI * t / d) - 1) + b);
    }

    private static float easeOutInSine(float t, float b, float c, float d) {
        if (t < d / 2)
            return easeOutSine(t * 2, b, (c) / 2, d);
        return easeInSine((t * 2) - d, b + (c) / 2, (c) / 2, d);
    }

    private static float easeInExpo(float t, float b, float c, float d) {
        // The formula alone would give b + c * 2⁻¹⁰ at t = 0 (about 0.098 above b for c = 100), so
        // t == 0 is special-cased to return b exactly; the check is an exact float comparison.
        return (float) ((t == 0) ?
                (b) :
                ((c) * Math.pow(2, 10 * (t / d - 1)) + b));
    }

    private static float easeOutExpo(float t, float b, float c, float d) {
        // Without this branch t = d would give b + c * (1 - 2⁻¹⁰), so the end is pinned to b + c
        // by an exact equality test.
        return (float) ((t == d) ?
                (b + c) :
                ((c) * (-Math.pow(2, -10 * t / d) + 1) + b));
    }

    @SuppressFBWarnings(value = "DLS_DEAD_LOCAL_STORE", justification = "--t is working, don't want to break anything")
    private static float easeInOutExpo(float t, float b, float c, float d) {
        // Both ends are pinned exactly, since the exponential halves never reach 0 or the full
        // step by themselves.
        if (t == 0)
            return b;
        if (t == d)
            return b + c;
        // t is now in half-durations. For t = 2.5, d = 10: t = 0.5, giving 50 * 2⁻⁵ = 1.5625.
        if ((t /= d / 2) < 1) {
            return (float) (((c) / 2 * Math.pow(2, 10 * (t - 1)) + b));
        }
        // The pre-decrement moves t from [1, 2] to [0, 1] before it is used; at t = 5, d = 10 that
        // is 0, giving 50 * (-1 + 2) = 50.
        return (float) (((c) / 2 * (-Math.pow(2, -10 * --t) + 2) + b));
    }

    private static float easeOutInExpo(float t, float b, float c, float d) {
        if (t < d / 2)
            return easeOutExpo(t * 2, b, (c) / 2, d);
        return easeInExpo((t * 2) - d, b + (c) / 2, (c) / 2, d);
    }

    private static float easeInCirc(float t, float b, float c, float d) {
        // Normalises t inside the expression. Progress 0.5 gives -100 * (√0.75 - 1) ≈ 13.4. Times
        // beyond d make 1 - t² negative, and Math.sqrt then returns NaN.
        return (float) (-(c) * (Math.sqrt(1 - (t /= d) * t) - 1) + b);
    }

    private static float easeOutCirc(float t, float b, float c, float d) {
        // Shifts progress to [-1, 0] before squaring; progress 0.5 gives c * √0.75 ≈ 86.6 for c =
        // 100.
        return (float) ((c) * Math.sqrt(1 - (t = t / d - 1) * t) + b);
    }

    private static float easeInOutCirc(float t, float b, float c, float d) {
        // First half in half-durations t in [0, 1]; the second half shifts by 2 so √(1 - t²) runs
        // from 0 back up to 1. At t = 5, d = 10 the second branch gives 50 * (0 + 1) = 50.
        if ((t /= d / 2) < 1) {
            return (float) (-(c) / 2 *
                    (Math.sqrt(1 - t * t) - 1) + b);
        }
        return (float) (((c) / 2 *
                (Math.sqrt(1 - (t -= 2) * t) + 1) + b));
    }

    private static float easeOutInCirc(float t, float b, float c, float d) {
        // Out-in composition of the circular curves, joining at b + c / 2.
        if (t < d / 2)
            return easeOutCirc(t * 2, b, (c) / 2, d);
        return easeInCirc((t * 2) - d, b + (c) / 2, (c) / 2, d);
    }

    private static float easeInElastic(float t, float b, float c, float d) {
        // Default amplitude is c and default period is 0.3 of the duration.
        return easeInElastic(t, b, c, d, c, d * 0.3f);

    }

    /**
     * easeInElastic with more easing parameters.
     *
     * @param a amplitude
     * @param p period
     */
    private static float easeInElastic(float t, float b, float c, float d, float a, float p) {
        // s is the phase shift that makes the sine start in step with the amplitude chosen below.
        float s;
        if (t == 0)
            return b;
        // Normalises t to progress. Both ends are returned exactly, so the oscillation never shows
        // at t = 0 or t = d.
        if ((t /= d) == 1)
            return b + c;
        // A zero period would divide by zero in the sine argument, so it is replaced by the
        // default 0.3 * d.
        if (0 == p)
            p = d * 0.3f;
        // With the default a = c, both branches give s = p / 4: a negative c takes this branch,
        // and a positive c takes the else branch, where asin(1) * p / (2π) is also p / 4.
        if (a == 0 || a < Math.abs(c)) {
            a = c;
            s = p / 4;
        } else {
            s = (float) (p / (2 * M_PI) * Math.asin(c / a));
        }

        // After t -= 1, t * d is the time left before the end as a negative number, and the
        // growing power of two swells the wave toward the end. For d = 1, c = 1, p = 0.3, s =
        // 0.075 and t = 0.5, the sine argument is -0.575 * 2π / 0.3, which is π/6 modulo 2π, so
        // the result is -(2⁻⁵ * 0.5) = -0.015625, just below b.
        return (float) (-(a * Math.pow(2, 10 * (t -= 1)) *
                Math.sin((t * d - s) * (2 * M_PI) / p)) + b);
    }

    private static float easeOutElastic(float t, float b, float c, float d) {

        // Same defaults as easeInElastic: amplitude c, period 0.3 * d.
        return easeOutElastic(t, b, c, d, c, d * 0.3f);

    }

    /**
     * easeOutElastic with more easing parameters.
     *
     * @param a amplitude
     * @param p period
     */
    private static float easeOutElastic(float t, float b, float c, float d, float a, float p) {
        float s;
        if (t == 0)
            return b;
        // Progress is pinned at both ends exactly; otherwise the decaying wave would leave a small
        // offset from b + c at t = d.
        if ((t /= d) == 1)
            return b + c;
        if (0 == p)
            p = d * 0.3f;

        // Same amplitude and phase rule as the in variant; with a = c the phase is p / 4 for
        // either sign of c.
        if (a == 0 || a < Math.abs(c)) {
            a = c;
            s = p / 4;
        } else {
            s = (float) (p / (2 * M_PI) * Math.asin(c / a));
        }

        // A decaying wave added on top of b + c. For d = 1, c = 1, p = 0.3 and t = 0.5, the sine
        // argument 0.425 * 2π / 0.3 is 5π/6 modulo 2π, giving 1 + 2⁻⁵ * 0.5 = 1.015625, an
        // overshoot past the target.
        return (float) ((a * Math.pow(2, -10 * t) *
                Math.sin((t * d - s) * (2 * M_PI) / p) + c + b));
    }

    private static float easeInOutElastic(float t, float b, float c, float d) {
        // Default period is about 0.45 of the duration, longer than the 0.3 used by the one-sided
        // elastic curves; the amplitude is c.
        return easeInOutElastic(t, b, c, d, c, (float) ((d) * 0.44999999999999996));
    }

    /**
     * easeInOutElastic with more easing parameters.
     *
     * @param a amplitude
     * @param p period
     */
    private static float easeInOutElastic(float t, float b, float c, float d, float a, float p) {
        float s;
        if (t == 0)
            return b;
        // Time is measured in half-durations, so the end of the animation is t == 2 and returns b
        // + c exactly.
        if ((t /= d / 2) == 2)
            return b + c;
        // A zero period is replaced by about 0.45 * d, matching the default passed by the
        // four-argument overload.
        if (0 == p)
            p = d * 0.45000002f;

        if (a == 0 || a < Math.abs(c)) {
            a = c;
            s = p / 4;
        } else {
            s = (float) (p / (2 * M_PI) * Math.asin(c / a));
        }

        // First half: an in-elastic wave scaled by 0.5, growing toward the midpoint. The second
        // half mirrors it with a decaying wave added to c + b, both measured after shifting t back
        // by one half-duration.
        if (t < 1)
            return (float) (-0.5 * (a * Math.pow(2, 10 * (t -= 1)) *
                    Math.sin((t * d - s) * (2 * M_PI) / p)) + b);
        return (float) (a * Math.pow(2, -10 * (t -= 1)) *
                Math.sin((t * d - s) * (2 * M_PI) / p) * 0.5 + c + b);
    }

    private static float easeOutInElastic(float t, float b, float c, float d) {
        // Out-in composition: an elastic settle onto b + c / 2 in the first half, then an elastic
        // wind-up from there to b + c.
        if (t < d / 2)
            return easeOutElastic(t * 2, b, (c) / 2, d);
        return easeInElastic((t * 2) - d, b + (c) / 2, (c) / 2, d);
    }

    private static float easeInBack(float t, float b, float c, float d) {
        // 1.70158 is the default overshoot; the larger s is, the further the curve dips before
        // moving.
        return easeInBack(t, b, c, d, 1.70158f);
    }

    /**
     * easeInBack with more parameters.
     *
     * @param s overshoot amount
     */
    private static float easeInBack(float t, float b, float c, float d, float s) {
        // Zero is treated as "use the default", so an overshoot of exactly 0 cannot be requested
        // here.
        if (0 == s)
            s = 1.70158f;
        // Computes t² * ((s + 1) * t - s) on progress t. Progress 0.5 gives 0.25 * (1.35079 -
        // 1.70158) ≈ -0.0877, so c = 100 dips to about 8.77 below b before rising to b + c at t =
        // d.
        return c * (t /= d) * t * ((s + 1) * t - s) + b;
    }

    private static float easeOutBack(float t, float b, float c, float d) {

        return easeOutBack(t, b, c, d, 1.70158f);
    }

    /**
     * easeOutBack with more parameters.
     *
     * @param s overshoot amount
     */
    private static float easeOutBack(float t, float b, float c, float d, float s) {
        if (0 == s)
            s = 1.70158f;
        // Shifts progress to [-1, 0]. Progress 0.5 gives 0.25 * (-1.35079 + 1.70158) + 1 ≈ 1.0877,
        // so c = 100 overshoots to about 108.77 before settling at b + c.
        return c * ((t = t / d - 1) * t * ((s + 1) * t + s) + 1) + b;
    }

    private static float easeInOutBack(float t, float b, float c, float d) {
        return easeInOutBack(t, b, c, d, 1.70158f);
    }

    /**
     * easeInOutBack with more parameters.
     *
     * @param s overshoot amount
     */
    private static float easeInOutBack(float t, float b, float c, float d, float s) {
        if (0 == s)
            s = 1.70158f;
        // Widens the overshoot by 1.525 (about 2.595 for the default) because each half covers
        // only half of the change.
        float s2 = (float) (s * 1.525);
        // Half-duration split: the first half dips below b like easeInBack, and the second half,
        // after t -= 2, overshoots past b + c like easeOutBack. Both halves meet at b + c / 2.
        if ((t /= d / 2) < 1)
            return c / 2 * (t * t * ((1 + s2) * t - s2)) + b;
        return c / 2 * ((t -= 2) * t * ((1 + s2) * t + s2) + 2) + b;
    }

    private static float easeOutInBack(float t, float b, float c, float d) {
        // Out-in composition of the back curves: it overshoots past b + c / 2 at the midpoint and
        // then dips back below it before finishing at b + c.
        if (t < d / 2)
            return easeOutBack(t * 2, b, c / 2, d);
        return easeInBack(t * 2 - d, b + c / 2, c / 2, d);
    }

    private static float easeInBounce(float t, float b, float c, float d) {
        // Mirror of the out bounce, played in reverse time. At t = 0, easeOutBounce(d) returns c,
        // so the result is b; at t = d it returns 0, so the result is b + c.
        return c - easeOutBounce(d - t, 0, c, d) + b;
    }

    private static float easeOutBounce(float t, float b, float c, float d) {
        // Progress is split into four parabolic arcs at 1/2.75, 2/2.75 and 2.5/2.75. 7.5625 is
        // 2.75², so the first arc reaches exactly 1 at progress 1/2.75.
        if ((t /= d) < (1 / 2.75)) {
            // First arc: pure acceleration from b to the first touch of b + c.
            return (c * (7.5625f * t * t) + b);
        } else if (t < (2 / 2.75)) {
            return (c * (7.5625f * (t -= (1.5f / 2.75f)) * t + .75f) + b);
        } else if (t < (2.5 / 2.75)) {
            return (c * (7.5625f * (t -= (2.25f / 2.75f)) * t + .9375f) + b);
        } else {
            // Each later arc is recentred on its own midpoint and lifted close to 1. At progress
            // 1, t becomes 1 - 2.625/2.75 ≈ 0.04545, and 7.5625 * t² = 0.015625 brings the total
            // to exactly 0.984375 + 0.015625 = 1.
            return (c * (7.5625f * (t -= (2.625f / 2.75f)) * t + .984375f) + b);
        }
    }

    private static float easeInOutBounce(float t, float b, float c, float d) {
        // The halves are computed from 0 with the full c and then halved and offset, rather than
        // passed b and c / 2; the first half therefore spans b to b + c / 2.
        if (t < d / 2)
            return easeInBounce(t * 2, 0, c, d) * 0.5f + b;
        // Second half: an out bounce on restarted time, halved and lifted by c / 2. At t = d / 2
        // the out bounce gives 0, so both halves meet at b + c / 2.
        return easeOutBounce(t * 2 - d, 0, c, d) * 0.5f + c * 0.5f + b;
    }

    private static float easeOutInBounce(float t, float b, float c, float d) {
        // Out-in composition of the bounce curves: it bounces onto b + c / 2, then bounces away
        // from it to b + c.
        if (t < d / 2)
            return easeOutBounce(t * 2, b, c / 2, d);
        return easeInBounce((t * 2) - d, b + c / 2, c / 2, d);
    }

    /**
     * Computes the eased value for the given easing code; unknown codes fall back to linear.
     *
     * @param easingType     one of the AFAveEasing constants
     * @param timeFloat      current time
     * @param beginningFloat beginning position
     * @param quantity       change in position
     * @param durationFloat  duration
     * @return equation result
     */
    public static float getEquationResultforCode(int easingType, final float timeFloat, final float beginningFloat,
                                                 final float quantity, final float durationFloat) {
        // Each case optionally logs the curve name and then returns directly, so no case falls
        // through. The arguments are passed to the curve method in the same t, b, c, d order.
        switch (easingType) {
            case AFAveEasingInBack:
                if (DEBUG_MODE) {
                    Log.d(TAG, "Easing : AFAveEasingInBack");
                }
                return easeInBack(timeFloat, beginningFloat, quantity, durationFloat);
            case AFAveEasingOutBack:
                if (DEBUG_MODE) {
                    Log.d(TAG, "Easing : AFAveEasingOutBack");
                }
                return easeOutBack(timeFloat, beginningFloat, quantity, durationFloat);
            case AFAveEasingInOutBack:
                if (DEBUG_MODE) {
                    Log.d(TAG, "Easing : AFAveEasingInOutBack");
                }
                return easeInOutBack(timeFloat, beginningFloat, quantity, durationFloat);
            case AFAveEasingOutInBack:
                if (DEBUG_MODE) {
                    Log.d(TAG, "Easing : AFAveEasingOutInBack");
                }
                return easeOutInBack(timeFloat, beginningFloat, quantity, durationFloat);
            case AFAveEasingInCirc:
                if (DEBUG_MODE) {
                    Log.d(TAG, "Easing : AFAveEasingInCirc");
                }
                return easeInCirc(timeFloat, beginningFloat, quantity, durationFloat);
            case AFAveEasingOutCirc:
                if (DEBUG_MODE) {
                    Log.d(TAG, "Easing : AFAveEasingOutCirc");
                }
                return easeOutCirc(timeFloat, beginningFloat, quantity, durationFloat);
            case AFAveEasingInOutCirc:
                if (DEBUG_MODE) {
                    Log.d(TAG, "Easing : AFAveEasingInOutCirc");
                }
                return easeInOutCirc(timeFloat, beginningFloat, quantity, durationFloat);
            case AFAveEasingOutInCirc:
                if (DEBUG_MODE) {
                    Log.d(TAG, "Easing : AFAveEasingOutInCirc");
                }
                return easeOutInCirc(timeFloat, beginningFloat, quantity, durationFloat);
            case AFAveEasingOutExpo:
                if (DEBUG_MODE) {
                    Log.d(TAG, "Easing : AFAveEasingOutExpo");
                }
                return easeOutExpo(timeFloat, beginningFloat, quantity, durationFloat);
            case AFAveEasingInOutExpo:
                if (DEBUG_MODE) {
                    Log.d(TAG, "Easing : AFAveEasingInOutExpo");
                }
                return easeInOutExpo(timeFloat, beginningFloat, quantity, durationFloat);
            case AFAveEasingOutInExpo:
                if (DEBUG_MODE) {
                    Log.d(TAG, "Easing : AFAveEasingOutInExpo");
                }
                return easeOutInExpo(timeFloat, beginningFloat, quantity, durationFloat);
            case AFAveEasingInElastic:
                if (DEBUG_MODE) {
                    Log.d(TAG, "Easing : AFAveEasingInElastic");
                }
                return easeInElastic(timeFloat, beginningFloat, quantity, durationFloat);
            case AFAveEasingOutElastic:
                if (DEBUG_MODE) {
                    Log.d(TAG, "Easing : AFAveEasingOutElastic");
                }
                return easeOutElastic(timeFloat, beginningFloat, quantity, durationFloat);
            case AFAveEasingInOutElastic:
                if (DEBUG_MODE) {
                    Log.d(TAG, "Easing : AFAveEasingInOutElastic");
                }
                return easeInOutElastic(timeFloat, beginningFloat, quantity, durationFloat);
            case AFAveEasingOutInElastic:
                if (DEBUG_MODE) {
                    Log.d(TAG, "Easing : AFAveEasingOutInElastic");
                }
                return easeOutInElastic(timeFloat, beginningFloat, quantity, durationFloat);
            case AFAveEasingInCubic:
                if (DEBUG_MODE) {
                    Log.d(TAG, "Easing : AFAveEasingInCubic");
                }
                return easeInCubic(timeFloat, beginningFloat, quantity, durationFloat);
            case AFAveEasingOutCubic:
                if (DEBUG_MODE) {
                    Log.d(TAG, "Easing : AFAveEasingOutCubic");
                }
                return easeOutCubic(timeFloat, beginningFloat, quantity, durationFloat);
            case AFAveEasingInOutCubic:
                if (DEBUG_MODE) {
                    Log.d(TAG, "Easing : AFAveEasingInOutCubic");
                }
                return easeInOutCubic(timeFloat, beginningFloat, quantity, durationFloat);
            case AFAveEasingOutInCubic:
                if (DEBUG_MODE) {
                    Log.d(TAG, "Easing : AFAveEasingOutInCubic");
                }
                return easeOutInCubic(timeFloat, beginningFloat, quantity, durationFloat);
            case AFAveEasingInExpo:
                if (DEBUG_MODE) {
                    Log.d(TAG, "Easing : AFAveEasingInExpo");
                }
                return easeInExpo(timeFloat, beginningFloat, quantity, durationFloat);
            case AFAveEasingOutBounce:
                if (DEBUG_MODE) {
                    Log.d(TAG, "Easing : AFAveEasingOutBounce");
                }
                return easeOutBounce(timeFloat, beginningFloat, quantity, durationFloat);
            case AFAveEasingInQuad:
                if (DEBUG_MODE) {
                    Log.d(TAG, "Easing : AFAveEasingInQuad");
                }
                return easeInQuad(timeFloat, beginningFloat, quantity, durationFloat);
            case AFAveEasingOutQuad:
                if (DEBUG_MODE) {
                    Log.d(TAG, "Easing : AFAveEasingOutQuad");
                }
                return easeOutQuad(timeFloat, beginningFloat, quantity, durationFloat);
            case AFAveEasingInOutQuad:
                if (DEBUG_MODE) {
                    Log.d(TAG, "Easing : AFAveEasingInOutQuad");
                }
                return easeInOutQuad(timeFloat, beginningFloat, quantity, durationFloat);
            case AFAveEasingInSine:
                if (DEBUG_MODE) {
                    Log.d(TAG, "Easing : AFAveEasingInSine");
                }
                return easeInSine(timeFloat, beginningFloat, quantity, durationFloat);
            case AFAveEasingOutSine:
                if (DEBUG_MODE) {
                    Log.d(TAG, "Easing : AFAveEasingOutSine");
                }
                return easeOutSine(timeFloat, beginningFloat, quantity, durationFloat);
            case AFAveEasingInOutSine:
                if (DEBUG_MODE) {
                    Log.d(TAG, "Easing : AFAveEasingInOutSine");
                }
                return easeInOutSine(timeFloat, beginningFloat, quantity, durationFloat);
            case AFAveEasingInQuart:
                if (DEBUG_MODE) {
                    Log.d(TAG, "Easing : .AFAveEasingInQuart");
                }
                return easeInQuart(timeFloat, beginningFloat, quantity, durationFloat);
            case AFAveEasingOutQuart:
                if (DEBUG_MODE) {
                    Log.d(TAG, "Easing : AFAveEasingOutQuart");
                }
                return easeOutQuart(timeFloat, beginningFloat, quantity, durationFloat);
            case AFAveEasingInOutQuart:
                if (DEBUG_MODE) {
                    Log.d(TAG, "Easing : AFAveEasingInOutQuart");
                }
                return easeInOutQuart(timeFloat, beginningFloat, quantity, durationFloat);
            case AFAveEasingOutInQuart:
                if (DEBUG_MODE) {
                    Log.d(TAG, "Easing : AFAveEasingOutInQuart");
                }
                return easeOutInQuart(timeFloat, beginningFloat, quantity, durationFloat);
            case AFAveEasingInQuint:
                if (DEBUG_MODE) {
                    Log.d(TAG, "Easing : AFAveEasingInQuint");
                }
                return easeInQuint(timeFloat, beginningFloat, quantity, durationFloat);
            case AFAveEasingOutQuint:
                if (DEBUG_MODE) {
                    Log.d(TAG, "Easing : AFAveEasingOutQuint");
                }
                return easeOutQuint(timeFloat, beginningFloat, quantity, durationFloat);
            case AFAveEasingInOutQuint:
                if (DEBUG_MODE) {
                    Log.d(TAG, "Easing : AFAveEasingInOutQuint");
                }
                return easeInOutQuint(timeFloat, beginningFloat, quantity, durationFloat);
            case AFAveEasingOutInQuint:
                if (DEBUG_MODE) {
                    Log.d(TAG, "Easing : AFAveEasingOutInQuint");
                }
                return easeOutInQuint(timeFloat, beginningFloat, quantity, durationFloat);
            case AFAveEasingLinear:
                if (DEBUG_MODE) {
                    Log.d(TAG, "Easing : AFAveEasingLinear");
                }
                return easeNoneLinear(timeFloat, beginningFloat, quantity, durationFloat);
            case AFAveEasingOutInSine:
                if (DEBUG_MODE) {
                    Log.d(TAG, "Easing : FAveEasingOutInSine");
                }
                return easeOutInSine(timeFloat, beginningFloat, quantity, durationFloat);
            case AFAveEasingOutInQuad:
                if (DEBUG_MODE) {
                    Log.d(TAG, "Easing : AFAveEasingOutInQuad");
                }
                return easeOutInQuad(timeFloat, beginningFloat, quantity, durationFloat);
            case AFAveEasingInBounce:
                if (DEBUG_MODE) {
                    Log.d(TAG, "Easing : AFAveEasingInBounce");
                }
                return easeInBounce(timeFloat, beginningFloat, quantity, durationFloat);
            case AFAveEasingInOutBounce:
                if (DEBUG_MODE) {
                    Log.d(TAG, "Easing : AFAveEasingInOutBounce");
                }
                return easeInOutBounce(timeFloat, beginningFloat, quantity, durationFloat);
            case AFAveEasingOutInBounce:
                if (DEBUG_MODE) {
                    Log.d(TAG, "Easing : AFAveEasingOutInBounce");
                }
                return easeOutInBounce(timeFloat, beginningFloat, quantity, durationFloat);
            // Covers every code without a case, including 0, negative values and the gaps between
            // constants; each of these animates linearly.
            default:
                if (DEBUG_MODE) {
                    Log.d(TAG, "Easing : Linear (DEFAULT)");
                }
                return easeNoneLinear(timeFloat, beginningFloat, quantity, durationFloat);
        }
    }
}

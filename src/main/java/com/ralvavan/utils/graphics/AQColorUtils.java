/*
 * Static color arithmetic on packed ARGB ints. Alpha is changed with bit masks and luminosity goes
 * through HSV. Readability uses the WCAG relative-luminance contrast ratio, which the text,
 * vibrant, darkest and outline choices all build on. The only state is a shared Random.
 */
package com.ralvavan.utils.graphics;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import java.util.Random;

/**
 * Color helpers. Luminosity is the V of HSV.
 */
public final class AQColorUtils {

    private static final Random RANDOM = new Random();

    private AQColorUtils() {
    }

    /**
     * The color with the alpha given.
     */
    public static int setColorAlpha(int color, byte alpha) {
        // The byte is read as 0..255, so (byte) 0x80 gives alpha 128 and not a negative value.
        return (color & 0x00ffffff) | ((alpha & 0xff) << 24);
    }

    public static boolean isOpaque(int color) {
        return Color.alpha(color) == 0xff;
    }

    /**
     * The color with its alpha multiplied by the factor.
     */
    public static int scaleAlpha(int color, float factor) {
        // Rounded, then clamped: alpha 200 with factor 1.5 gives 300.5 and is kept as 255, and
        // alpha 255 with factor 0.5 gives 128.
        int alpha = clamp((int) (Color.alpha(color) * factor + 0.5f));
        return (color & 0x00ffffff) | (alpha << 24);
    }

    public static int scaleLuminosity(int color, float factor) {
        // Allocates a new buffer on each call; the overload below lets a loop reuse one.
        return scaleLuminosity(new float[3], color, factor);
    }

    /**
     * The color with its luminosity multiplied by the factor (kept within 0..1), alpha kept.
     *
     * @param buffer scratch array of 3 floats
     */
    public static int scaleLuminosity(float[] buffer, int color, float factor) {
        Color.colorToHSV(color, buffer);
        // V is clamped, so doubling a V of 0.7 gives 1 and not 1.4.
        buffer[2] = Math.max(0f, Math.min(1f, buffer[2] * factor));
        return Color.HSVToColor(Color.alpha(color), buffer);
    }

    public static int scaleLuminosityAndAlpha(float[] buffer, int color, float luminosityFactor, float alphaFactor) {
        // Luminosity comes first and alpha second; scaleLuminosity keeps the alpha, so the alpha
        // factor applies to the original alpha.
        return scaleAlpha(scaleLuminosity(buffer, color, luminosityFactor), alphaFactor);
    }

    /**
     * The color with the delta added to its luminosity (kept within 0..1).
     */
    public static int shiftLuminosity(int color, float delta) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        // A V of 0.9 shifted by 0.3 gives 1.
        hsv[2] = Math.max(0f, Math.min(1f, hsv[2] + delta));
        return Color.HSVToColor(Color.alpha(color), hsv);
    }

    /**
     * Relative luminance (0 dark to 1 light) of the color.
     */
    private static double luminance(int color) {
        // Each channel is linearised from sRGB before weighting, with green weighing most; white
        // gives 1 and black gives 0.
        double r = channel(Color.red(color));
        double g = channel(Color.green(color));
        double b = channel(Color.blue(color));
        return 0.2126 * r + 0.7152 * g + 0.0722 * b;
    }

    private static double channel(int value) {
        double c = value / 255.0;
        // Small values are scaled linearly and the rest follow the 2.4 gamma curve.
        return c <= 0.03928 ? c / 12.92 : Math.pow((c + 0.055) / 1.055, 2.4);
    }

    private static double contrast(int a, int b) {
        double la = luminance(a);
        double lb = luminance(b);
        // The ratio runs from 1 (same luminance) to 21 (black on white: 1.05 / 0.05); the 0.05
        // also keeps black from dividing by zero.
        return (Math.max(la, lb) + 0.05) / (Math.min(la, lb) + 0.05);
    }

    /**
     * Black or white, whichever reads best on the background.
     */
    public static int getVibrantColorFromBackground(int backgroundColor) {
        // Black is chosen on a tie.
        return contrast(Color.BLACK, backgroundColor) >= contrast(Color.WHITE, backgroundColor) ? Color.BLACK : Color.WHITE;
    }

    /**
     * The text color to use on the background: the preferred one when it is readable at that text
     * size (contrast 3:1 for large text, 4.5:1 otherwise), else the fallback.
     *
     * @param textSize text size in pixels
     */
    public static int getForegroundTextColor(int preferredColor, int fallbackColor, int backgroundColor, int textSize) {
        // Sizes of 24 px and over count as large text and need only 3:1.
        double needed = textSize >= 24 ? 3.0 : 4.5;
        if (contrast(preferredColor, backgroundColor) >= needed) {
            return preferredColor;
        }
        // Below the threshold, the fallback is taken only if it contrasts at least as well, so a
        // less readable fallback never replaces the preferred color.
        return contrast(fallbackColor, backgroundColor) >= contrast(preferredColor, backgroundColor) ? fallbackColor : preferredColor;
    }

    public static int getDarkestColor(int a, int b) {
        // Compares relative luminance rather than HSV V; a is returned on a tie.
        return luminance(a) <= luminance(b) ? a : b;
    }

    /**
     * Color of an outline around a shape of the color: darker for a light color, lighter for a dark
     * one.
     */
    public static int outlineColor(int color) {
        // Above 0.5 relative luminance, V drops by 0.3, otherwise it rises by 0.3, clamped to 0..1
        // either way.
        return luminance(color) > 0.5 ? shiftLuminosity(color, -0.3f) : shiftLuminosity(color, 0.3f);
    }

    public static int getRandomColor() {
        return Color.rgb(RANDOM.nextInt(256), RANDOM.nextInt(256), RANDOM.nextInt(256));
    }

    /**
     * 0xAARRGGBB to 0xRRGGBBAA.
     */
    public static int ARGToRGBA(int argb) {
        // Rotates the alpha byte to the bottom: 0x80FF0000 becomes 0xFF000080. The unsigned shift
        // keeps sign bits out of the low byte.
        return (argb << 8) | (argb >>> 24);
    }

    /**
     * 0xRRGGBBAA to 0xAARRGGBB.
     */
    public static int RGBAToARGB(int rgba) {
        // The inverse rotation: 0xFF000080 becomes 0x80FF0000.
        return (rgba >>> 8) | (rgba << 24);
    }

    /**
     * A copy of the drawable tinted with the color.
     */
    public static Drawable forceColorFilter(Context context, int color, int resId) {
        Drawable drawable = ContextCompat.getDrawable(context, resId);
        if (drawable == null) {
            return null;
        }
        // mutate gives this drawable its own state, so the filter does not tint other drawables
        // loaded from the same resource.
        drawable = drawable.mutate();
        // SRC_IN keeps the drawable's alpha as the shape and paints all of it in the color.
        drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        return drawable;
    }

    private static int clamp(int value) {
        // Keeps alpha within a byte before it is shifted into bits 24 to 31.
        return Math.max(0, Math.min(255, value));
    }
}

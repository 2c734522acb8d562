package com.ralvavan.framework.utils.view;

import android.util.DisplayMetrics;

import com.ralvavan.lang.NotInitializedException;

/**
 * Pixels is an helper class to convert int values between Pixels and Dips, Pt or Sp
 */
public final class Pixels {

    /**
     * Added before the int cast so truncation rounds half up. For example, 3 dp at density 1.5
     * gives 4.5 + 0.5 = 5. This holds only for non-negative results, since the cast truncates
     * toward zero.
     */
    private final static float DIVIDER = 0.5f;
    private static final String NOT_INITIALIZED_MSG = "Pixels has not been initialized. Please calls Pixels.initCache(DisplayMetrics) function before using it";

    private Pixels() {
    }

    //////////////////////////////////////////////////////////////
    /// Static Values
    //////////////////////////////////////////////////////////////

    private static float sInverseDensityCache;
    private static float sDensityCache;
    private static int sDensityDpiCache;
    private static float sScaledDensityCache;

    //////////////////////////////////////////////////////////////
    /// Static Functions
    //////////////////////////////////////////////////////////////

    static {
        // -1 marks the caches as not initialised. sDensityDpiCache uses 0 as its marker instead.
        sScaledDensityCache = -1;
        sDensityCache = -1;
        sInverseDensityCache = -1;
    }

    public static void initCache(DisplayMetrics displayMetrics) {
        sDensityDpiCache = displayMetrics.densityDpi;
        sScaledDensityCache = displayMetrics.scaledDensity;
        sDensityCache = displayMetrics.density;
        // Stored so that pixel-to-dip conversion multiplies instead of dividing. Density 2.0 gives
        // 0.5.
        sInverseDensityCache = 1.0f / sDensityCache;
    }

    /**
     * dips to pixels conversion
     *
     * @param pixels dips value in int
     * @return pixels value in int
     */
    public static int convertDipsToPixels(int pixels) {
        if (sDensityCache == -1) {
            throw new NotInitializedException(NOT_INITIALIZED_MSG);
        }

        return (int) (pixels * sDensityCache + DIVIDER);
    }

    public static int convertDipsToPixels(float pixels) {
        if (sDensityCache == -1) {
            throw new NotInitializedException(NOT_INITIALIZED_MSG);
        }

        return (int) (pixels * sDensityCache + DIVIDER);
    }

    /**
     * Convert pixels to dips
     *
     * @param dips pixels value in int
     * @return dips value in int
     */
    public static int convertPixelsToDips(int dips) {
        if (sDensityCache == -1) {
            throw new NotInitializedException(NOT_INITIALIZED_MSG);
        }

        return (int) (dips * sInverseDensityCache + DIVIDER);
    }

    /**
     * Convert pixels to dips given the source density
     *
     * @param dips pixels value in int
     * @param density source density
     * @return dips value in int
     */
    public static int convertPixelsToDips(int dips, float density) {
        if (sDensityCache == -1) {
            throw new NotInitializedException(NOT_INITIALIZED_MSG);
        }

        // Uses the given density, not the cached one, but still requires initCache.
        return (int) (dips * 1.0f / density + DIVIDER);
    }

    /**
     * Convert Pixels to Pt
     *
     * @param pixels number value in int
     * @return value in Pt
     */
    public static int convertPixelsToPt(int pixels) {
        if (sDensityDpiCache == 0) {
            throw new NotInitializedException("AFramework not initialized");
        }

        // 72 points per inch, and integer division truncates. For example, 320 px at 160 dpi gives
        // 144 pt.
        return (pixels * 72) / sDensityDpiCache;
    }

    /**
     * convert sp in pixels
     *
     * @param pSp number value in int for scalable pixels
     * @return value in Pixels, converted from sp
     */
    public static int convertSpToPx(int pSp) {

        if (sDensityCache == -1 && sScaledDensityCache == -1) {
            throw new NotInitializedException(NOT_INITIALIZED_MSG);
        }

        // Multiplies by the scaled density, which already includes the density.
        return (int) (pSp * sScaledDensityCache + DIVIDER);
    }

}

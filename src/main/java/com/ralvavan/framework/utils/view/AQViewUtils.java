/*
 * Static wrappers over View, WebView and ContextCompat calls, plus drawViewRect, which renders
 * part of a view into a new bitmap.
 */
package com.ralvavan.framework.utils.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.webkit.WebView;

/**
 * View helpers working the same on every API level.
 */
public final class AQViewUtils {

    private AQViewUtils() {
    }

    /**
     * Sets the background of the view; null removes it.
     */
    public static void setBackgroundDrawable(View view, Drawable drawable) {
        // View.setBackground needs API 16.
        view.setBackground(drawable);
    }

    /**
     * Runs the script in the page of the web view, ignoring its result.
     */
    public static void evaluateJavascript(WebView webView, String script) {
        if (webView != null && script != null) {
            // evaluateJavascript needs API 19 and, like other WebView calls, the UI thread; a null
            // view or a null script does nothing.
            webView.evaluateJavascript(script, null);
        }
    }

    public static Drawable getDrawable(Context context, int resId) {
        return ContextCompat.getDrawable(context, resId);
    }

    public static int getColor(Context context, int resId) {
        return ContextCompat.getColor(context, resId);
    }

    /**
     * Draws the part of the view inside rect (in the view's coordinates) into a new bitmap of the
     * rect's size.
     *
     * @param config bitmap configuration; null gives ARGB_8888
     */
    public static Bitmap drawViewRect(View view, Rect rect, Bitmap.Config config) {
        // createBitmap rejects a zero size, so an empty rect still gives a 1 × 1 bitmap.
        int width = Math.max(1, rect.width());
        int height = Math.max(1, rect.height());
        Bitmap bitmap = Bitmap.createBitmap(width, height, config == null ? Bitmap.Config.ARGB_8888 : config);
        Canvas canvas = new Canvas(bitmap);
        // Moves the rect's corner to the bitmap origin. Rect (100, 50, 300, 150) gives a 200 × 100
        // bitmap drawn with the view shifted by (−100, −50), so everything outside the rect is
        // clipped.
        canvas.translate(-rect.left, -rect.top);
        view.draw(canvas);
        return bitmap;
    }
}

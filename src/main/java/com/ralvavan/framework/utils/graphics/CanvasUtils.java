/*
 * Helpers for drawing on an Android Canvas: centering one line of text in a rectangle, and debug
 * overlays that mark rectangles or give text a translucent outline. The debug methods borrow the
 * caller's Paint, change its color or stroke settings, and restore them before returning.
 */
package com.ralvavan.framework.utils.graphics;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.text.TextPaint;

public class CanvasUtils {

    public static void drawUnwrapableTextInRect(@NonNull final Canvas canvas, @NonNull final String text, @NonNull final RectF rect,
            @NonNull final TextPaint paint) {
        float cH = rect.centerX();
        // Baseline is centre plus half the text height minus descent; with ascent -20 and descent
        // 5 that is centerY + 7.5, so the glyph box spans 12.5 above and below centre. Horizontal
        // centering also needs the paint aligned to CENTER.
        float cV = rect.centerY() + ((paint.descent() - paint.ascent()) / 2f - paint.descent());
        canvas.drawText(text, cH, cV, paint);
    }

    /**
     * Draws the rectangle in the paint's own style and color, then the diagonals and border in
     * translucent black.
     */
    public static void debugRect(Canvas canvas, float left, float top, float right, float bottom, Paint paint) {
        int oldColor = paint.getColor();

        // draw rectangle
        canvas.drawRect(left, top, right, bottom, paint);

        // draw X
        paint.setColor(0x60000000);
        canvas.drawLine(left, top, right, bottom, paint);
        canvas.drawLine(left, bottom, right, top, paint);

        // draw frame
        canvas.drawLine(left, top, left, bottom, paint);
        canvas.drawLine(left, top, right, top, paint);
        canvas.drawLine(right, top, right, bottom, paint);
        canvas.drawLine(left, bottom, right, bottom, paint);

        paint.setColor(oldColor);
    }

    public static void debugRect(Canvas canvas, Rect rect, Paint paint) {
        debugRect(canvas, rect.left, rect.top, rect.right, rect.bottom, paint);
    }

    public static void debugRect(Canvas canvas, RectF rect, Paint paint) {
        debugRect(canvas, rect.left, rect.top, rect.right, rect.bottom, paint);
    }

    public static void debugText(Canvas canvas, String txt, float x, float y, Paint paint) {
        int oldColor = paint.getColor();
        Paint.Style oldStyle = paint.getStyle();
        float oldSize = paint.getStrokeWidth();

        paint.setColor(0x60000000);
        paint.setStyle(Paint.Style.STROKE);
        // Stroke grows with text size but never drops below 2: size 18 gives 3, size 6 gives 2.
        paint.setStrokeWidth(Math.max(paint.getTextSize() / 6, 2));
        canvas.drawText(txt, x, y, paint);

        paint.setColor(oldColor);
        paint.setStyle(oldStyle);
        paint.setStrokeWidth(oldSize);
        // Drawn second with the original settings so the text sits on top of its outline.
        canvas.drawText(txt, x, y, paint);
    }

}

/*
 * Creates the highlight, underline and cross-out decorators and holds paint settings for them.
 * Each factory method wraps the given annotation in the matching decorator unless in.has reports
 * that class; in that case the input is returned unchanged, so repeated calls do not stack
 * duplicates. The factories use the options passed in. The stored options, a blue fill for
 * highlights and the default and red strokes for underline and cross-out, are only exposed through
 * getters and setters.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.customisation;

import android.graphics.Color;
import android.graphics.Paint;

import com.ralvavan.dp.reader.layoutelements.pdf.annotation.ZalteroTextCrossOut;
import com.ralvavan.dp.reader.layoutelements.pdf.annotation.ZalteroTextHighlight;
import com.ralvavan.dp.reader.layoutelements.pdf.annotation.ZalteroTextUnderline;
import com.ralvavan.dp.reader.layoutelements.pdf.annotation.PDFTextAnnotation;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.AnnotationDrawOptions;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.PDFTextHelper;

public class DefaultAnnotationDecorator implements AnnotationEnhancer {
    //<editor-fold desc="Final Properties">

    public static final int BLUE = Color.argb(140, 115, 205, 255);
    /**
     * These highlight colours use alpha 140 out of 255, and YELLOW uses 128, so the fills stay
     * see-through and the text shows beneath them.
     */
    public static final int GREEN = Color.argb(140, 195, 255, 75);
    public static final int PINK = Color.argb(140, 255, 160, 230);
    public static final int GREY = Color.argb(140, 119, 136, 153);
    public static final int TRANSPARENT = Color.argb(255, 0, 0, 0);
    public static final int YELLOW = Color.argb(128, 255, 255, 101);
    /**
     * DEFAULT is the same value as BLUE, which is also the colour createDefault paints with.
     */
    public static final int DEFAULT = BLUE;
    //</editor-fold>
    //<editor-fold desc="Member">
    private AnnotationDrawOptions _defaultOptions = createDefault();
    private AnnotationDrawOptions _underlineOptions;
    private AnnotationDrawOptions _crossOutOptions;
    private AnnotationDrawOptions _highlightOptions;
    //</editor-fold>

    public DefaultAnnotationDecorator() {
        // STROKE draws only the outline, 2 units wide, which is what a line annotation needs
        // instead of a filled block.
        final Paint linePaint = new Paint();
        linePaint.setColor(Color.argb(255, 255, 0, 0));
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(2);
        _underlineOptions = new AnnotationDrawOptions(linePaint);
        _underlineOptions.setMargin(2);

        final Paint paint = new Paint();
        paint.setColor(Color.argb(255, 255, 0, 0));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2);

        _crossOutOptions = new AnnotationDrawOptions(paint);
        // The highlight and default fields refer to one shared options object, so changing its
        // paint through either getter affects both until a setter replaces one of them.
        _highlightOptions = _defaultOptions;
    }

    @Override
    public PDFTextAnnotation hilghlight(final PDFTextAnnotation in, final PDFTextHelper helper, final AnnotationDrawOptions option) {
        // If a highlight decorator is already present, the same object is returned rather than a
        // second wrapper.
        if (in.has(ZalteroTextHighlight.class)) {
            return in;
        } else {
            return new ZalteroTextHighlight(in, helper, option);
        }
    }

    @Override
    public PDFTextAnnotation underline(final PDFTextAnnotation in, final PDFTextHelper helper, final AnnotationDrawOptions option) {
        if (in.has(ZalteroTextUnderline.class)) {
            return in;
        } else {
            return new ZalteroTextUnderline(in, helper, option);
        }
    }

    @Override
    public PDFTextAnnotation crossOut(final PDFTextAnnotation in, final PDFTextHelper helper, final AnnotationDrawOptions option) {
        if (in.has(ZalteroTextCrossOut.class)) {
            return in;
        } else {
            return new ZalteroTextCrossOut(in, helper, option);
        }
    }

    @Override
    public AnnotationDrawOptions getDefaultOptions() {
        // Builds a new options object on every call instead of returning _defaultOptions, so
        // callers can change it without touching the stored defaults.
        return createDefault();
    }

    private AnnotationDrawOptions createDefault() {
        final Paint rectPaint = new Paint();
        rectPaint.setColor(BLUE);
        // FILL paints solid, translucent blocks over the text rects.
        rectPaint.setStyle(Paint.Style.FILL);
        return new AnnotationDrawOptions(rectPaint);
    }

    public AnnotationDrawOptions getHighlightOptions() {
        return _highlightOptions;
    }

    public void set_highlightOptions(final AnnotationDrawOptions value) {
        _highlightOptions = value;
    }

    public AnnotationDrawOptions getCrossOutOptions() {
        return _crossOutOptions;
    }

    public void set_crossOutOptions(final AnnotationDrawOptions value) {
        _crossOutOptions = value;
    }

    public AnnotationDrawOptions get_defaultOptions() {
        return _defaultOptions;
    }

    public void set_defaultOptions(final AnnotationDrawOptions value) {
        _defaultOptions = value;
    }

    public AnnotationDrawOptions getUnderlineOptions() {
        return _underlineOptions;
    }

    public void set_underlineOptions(final AnnotationDrawOptions value) {
        _underlineOptions = value;
    }
}

/*
 * Draws a caller-supplied set of rectangles over a wrapped annotation: draw lets the parent
 * decorator draw first, then paints each cached RectF with the option's paint. Nothing is computed
 * here, so the rects must arrive through setCache, and until then draw adds nothing of its own.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.annotation;

import android.graphics.Canvas;
import android.graphics.RectF;

import com.ralvavan.dp.reader.layoutelements.pdf.selection.AnnotationDrawOptions;
import com.ralvavan.dp.reader.model.annotations.AnnotationTypeEnum;

import java.util.Arrays;

/**
 * RectAnnotation is decorator, no computing on data provided by annotation, just draw the cached rects on canvas.
 * <p/>
 * _cache stored rect to draw on canvas
 */
public class RectAnnotation extends AnnotationDecorator {
    /**
     * Rectangles in canvas coordinates, kept exactly as passed to setCache; null means this
     * decorator has nothing to draw.
     */
    private RectF[] _cache;

    public RectAnnotation(final Annotation annotation, final AnnotationDrawOptions option) {
        super(annotation, option, AnnotationTypeEnum.RECT);
    }

    //<editor-fold desc="Override">
    @Override
    public void draw(final Canvas canvas) {
        super.draw(canvas);
        if (_cache == null) {
            return;
        }
        for (final RectF rectF : _cache) {
            canvas.drawRect(rectF, _option.getPaint());
        }
    }

    @Override
    public boolean compute(final boolean spawn) {
        // True only while no rects have been set; the spawn flag has no effect here.
        return _cache == null;
    }
    //</editor-fold>

    @Override
    public RectAnnotation deepCopy() {
        final Annotation copy = _annotation != null ? _annotation.deepCopy() : null;
        final RectAnnotation decorator = new RectAnnotation(copy, _option.deepCopy());
        if (_cache != null) {
            // The array is new but Arrays.copyOf copies references, so both decorators share the
            // same RectF objects.
            decorator._cache = Arrays.copyOf(_cache, _cache.length);
        }
        return decorator;
    }

    public RectF[] getCache() {
        return _cache;
    }

    public void setCache(final RectF... value) {
        _cache = value;
    }

    @Override
    public long getOrderingPosition() {
        // The same constant for every instance, whatever rects it holds.
        return -1;
    }
}

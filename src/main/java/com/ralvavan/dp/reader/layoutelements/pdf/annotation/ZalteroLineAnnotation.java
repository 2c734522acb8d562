/*
 * Abstract decorator that draws line segments over the annotated text on top of the inner
 * annotation. Data flows from getEnclosingRects (memoised), through the subclass's createRatio,
 * which turns the rects into proportional values in _ratios, to createCache, which scales those
 * values by the context's width and height into the flat pixel array that Canvas.drawLines
 * consumes. update clears all three stores. setContext clears only the pixel cache and the rects,
 * so after a resize the stored ratios are simply rescaled. draw runs compute lazily.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.annotation;

import android.graphics.Canvas;
import android.graphics.RectF;

import com.ralvavan.dp.reader.layoutelements.pdf.selection.AnnotationDrawOptions;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.DisplayContext;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.PDFTextHelper;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.TextExcerpt;
import com.ralvavan.dp.reader.model.annotations.AnnotationTypeEnum;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Implementation de l'annotation de type souligné, soulignant le texte selectionné
 *
 */
public abstract class ZalteroLineAnnotation extends ZalteroAnnotationDecorator {
    private static final int DEFAULT_UNDERLINE_MARGIN = 2;

    /**
     * Pixel coordinates built from _ratios by createCache; null means it must be rebuilt before
     * drawing.
     */
    protected AtomicReference<float[]> _cache;
    /**
     * Alternating x and y ratios written by createRatio; they survive context changes.
     */
    protected AtomicReference<float[]> _ratios;
    protected RectF[] _enclosingRects;

    public ZalteroLineAnnotation(PDFTextAnnotation annotation, PDFTextHelper helper, AnnotationDrawOptions option,
            AnnotationTypeEnum ate) {
        super(annotation, helper, option, ate);
        _cache = new AtomicReference<float[]>(null);
        _ratios = new AtomicReference<float[]>(null);
    }

    @Override
    public void draw(Canvas c) {
        // The inner annotation is drawn first, so these lines appear above it.
        super.draw(c);
        // Without force, this rebuilds only when the pixel cache is empty.
        compute(false);
        if (_cache.get() == null) {
            return;
        }
        c.drawLines(_cache.get(), _option.getPaint());
    }

    /**
     * {@inheritDoc}<br>
     *
     * Delete cache and ratios
     *
     */
    @Override
    public void update(TextExcerpt excerpt, DisplayContext ctx) {
        super.update(excerpt, ctx);
        // A new excerpt invalidates every derived store, including the ratios.
        _cache.set(null);
        _ratios.set(null);
        _enclosingRects = null;
    }

    @Override
    public boolean compute(boolean force) {
        super.compute(force);
        // A forced recompute keeps any existing ratios and only rescales them; the helper-backed
        // rect path runs only when no ratios exist.
        if (_cache.get() == null || force) {
            if (_ratios.get() == null) {
                RectF[] extraRects = getEnclosingRects();
                if (extraRects != null) {
                    createRatio(extraRects);
                }
            }
            createCache();
        }
        return _cache.get() != null;
    }

    /**
     * Build cache list, based on ratios regarding current display
     */
    protected void createCache() {
        if (_ratios.get() == null) {
            return;
        }
        int size = _ratios.get().length * 2;
        // An empty ratio array leaves the cache null, and compute then reports false.
        if (size <= 0) {
            return;
        }
        float[] lines = new float[size];
        boolean ratioWidth = true;
        int i = 0;
        // Even-indexed ratios are scaled by the context width and odd ones by its height; for
        // example, ratios {0.1, 0.5} on a 1000×800 context give 100 and 400.
        for (Float ratio : _ratios.get()) {
            if (ratioWidth) {
                lines[i++] = ratio * getContext().getWidth();
            } else {
                lines[i++] = ratio * getContext().getHeight();
            }
            ratioWidth = !ratioWidth;
        }

        _cache.set(lines);
    }

    @Override
    public void setContext(DisplayContext context) {
        super.setContext(context);
        // The ratios are kept, so the next compute only rescales them to the new dimensions. The
        // rects are dropped because they were measured for the previous context.
        _cache.set(null);
        _enclosingRects = null;

    }

    @SuppressWarnings("unused")
    private boolean assertValidRatio() {
        float[] ratios = _ratios.get();
        if (ratios == null) {
            return false;
        }

        for (float ratio : ratios) {
            if (ratio < 0) {
                return false;
            }
        }

        return true;
    }

    /**
     * Create ratio regarding given bounding rects, each ratio must be between
     * 0 and 1
     */
    protected abstract void createRatio(RectF[] extraRects);

    @Override
    public RectF[] getEnclosingRects() {
        // A null result is not memoised, so the next call tries again.
        if (_enclosingRects != null) {
            return _enclosingRects;
        }
        _enclosingRects = super.getEnclosingRects();
        return _enclosingRects;
    }

    @Override
    public boolean isValid() {
        // Needs a valid excerpt in addition to whatever the base class checks.
        return getExcerpt() != null && getExcerpt().isValid() && super.isValid();
    }

}

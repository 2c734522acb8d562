/*
 * Highlights text by filling the rectangles that enclose it. The rects are held twice: once in the
 * current display context's coordinates as a cache, and once as ratios of the context bounds.
 * getEnclosingRects rebuilds the cache from the ratios when it can; otherwise it asks the parent
 * to measure the text and derives fresh ratios from the result. draw calls compute(false) so the
 * cache fills lazily on the first paint. setContext drops only the cache, so the rects are
 * rescaled, while update drops both, so the text is measured again.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.annotation;

import android.graphics.Canvas;
import android.graphics.RectF;

import com.ralvavan.dp.reader.layoutelements.pdf.selection.AnnotationDrawOptions;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.DisplayContext;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.PDFTextHelper;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.TextExcerpt;
import com.ralvavan.dp.reader.model.annotations.AnnotationTypeEnum;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

public class ZalteroTextHighlight extends ZalteroAnnotationDecorator {
    //<editor-fold desc="Members">
    private AtomicReference<RectF[]> _cache = new AtomicReference<>(null);
    //</editor-fold>
    private AtomicReference<RectF[]> _ratios = new AtomicReference<>(null);

    public ZalteroTextHighlight(final PDFTextAnnotation annotation, final PDFTextHelper helper, final AnnotationDrawOptions option) {
        super(annotation, helper, option, AnnotationTypeEnum.HIGHLIGHT);
    }

    //<editor-fold desc="Override">
    @Override
    public void draw(final Canvas canvas) {
        super.draw(canvas);
        // Fills the cache on demand; when no rects can be produced, only the parent's drawing
        // appears.
        compute(false);
        if (_cache.get() == null) {
            return;
        }
        for (final RectF rectF : _cache.get()) {
            canvas.drawRect(rectF, _option.getPaint());
        }
    }

    @Override
    public boolean compute(final boolean spawn) {
        super.compute(spawn);
        // spawn forces a rebuild. The cache is cleared first because otherwise getEnclosingRects
        // would return the old rects at its early exit.
        if (_cache.get() == null || spawn) {
            _cache.set(null);
            _cache.set(getEnclosingRects());
        }
        // Reports whether rects are available after the call, not whether anything was recomputed.
        return _cache.get() != null;
    }

    @Override
    public RectF[] getEnclosingRects() {
        // The lookup runs in order: cached rects first, then rects rebuilt from ratios, then rects
        // measured by the parent.
        if (_cache.get() != null) {
            return _cache.get();
        }

        if (_ratios.get() != null) {
            // A null result from the conversion falls through to measuring the text again.
            _cache.set(AnnotationDrawingHelper.getRectFromRatios(getContext().getBounds(), _ratios.get()));
            if (_cache.get() != null) {
                //all ratios are valid and we successfully converted them to point
                return _cache.get();
            }
        }

        //at this point ratios are invalid or no ratios where provided to compute rect from ratios
        _cache.set(super.getEnclosingRects());
        // When the parent cannot produce rects, the ratios are left as they were.
        if (_cache.get() == null) {
            //error computing RectF
            return null;
        }

        // Ratios are refreshed from the new rects, so a later context change can rescale them
        // without measuring the text again.
        _ratios.set(AnnotationDrawingHelper.getRatiosFrom(getContext().getBounds(), _cache.get()));
        return _cache.get();
    }

    public RectF[] getRatios() {
        return _ratios.get();
    }

    /**
     * Update ratios property of class.
     *
     * @param value new array of ratios member.
     */
    public void setRatios(final RectF... value) {
        // The cache is not cleared here, so new ratios only show once the cache is dropped by
        // setContext, update or compute(true).
        _ratios.set(value);
    }

    @Override
    public void update(final TextExcerpt excerpt, final DisplayContext contexte) {
        super.update(excerpt, contexte);
        // A new excerpt invalidates both forms, so the next lookup measures the text through the
        // parent.
        _cache.set(null);
        _ratios.set(null);
    }
    //</editor-fold>

    public void setCache(final RectF... rects) {
        _cache.set(rects);
    }

    @Override
    public void setContext(final DisplayContext context) {
        super.setContext(context);
        // The ratios survive, so the next compute rescales them to the new bounds.
        _cache.set(null);
    }

    /**
     * Every ratio rect must have non-negative edges and a positive width and height. A null array
     * fails this check, while an empty array passes.
     */
    private boolean assertValidRatio() {
        if (_ratios.get() == null) {
            return false;
        }
        for (RectF ratioRect : _ratios.get()) {
            if (ratioRect.left < 0) {
                return false;
            }
            if (ratioRect.top < 0) {
                return false;
            }
            if (ratioRect.right < 0) {
                return false;
            }
            if (ratioRect.bottom < 0) {
                return false;
            }
            if (ratioRect.right - ratioRect.left <= 0) {
                return false;
            }
            if (ratioRect.bottom - ratioRect.top <= 0) {
                return false;
            }
        }

        return true;
    }

    @Override
    public ZalteroTextHighlight deepCopy() {
        final PDFTextAnnotation copy = _annotation != null ? _annotation.deepCopy() : null;
        final ZalteroTextHighlight decorator = new ZalteroTextHighlight(copy, _helper, _option.deepCopy());
        if (_cache.get() != null) {
            // The copy is shallow, so the RectF objects are shared with the source.
            decorator._cache.set(Arrays.copyOf(_cache.get(), _cache.get().length));
        }

        if (_ratios.get() != null) {
            // The ratio rects are shared in the same way.
            decorator._ratios.set(Arrays.copyOf(_ratios.get(), _ratios.get().length));
        }
        decorator.setId(getId());
        decorator.setUserId(getUserId());
        decorator.setIssueId(getIssueId());
        decorator.setAnnotationId(getAnnotationId());
        decorator.setCreationDate(getCreationDate());
        decorator.setModificationDate(getModificationDate());
        return decorator;
    }

    @Override
    public boolean isValid() {
        // Adds the requirement of a non-null, valid excerpt on top of the parent's checks.
        return getExcerpt() != null && getExcerpt().isValid() && super.isValid();
    }
}

/*
 * Draws an underline beneath text by turning each of the text's enclosing rects into a horizontal
 * line just below that rect's bottom edge. The gap below the text is the margin from the draw
 * options. As with the other line annotations, the endpoints are kept as ratios of the display
 * context's width and height, so they can be rescaled. deepCopy duplicates the wrapped annotation,
 * cached rects, ratios, identity and timestamps into a new decorator.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.annotation;

import android.graphics.RectF;

import com.ralvavan.dp.reader.layoutelements.pdf.selection.AnnotationDrawOptions;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.PDFTextHelper;
import com.ralvavan.dp.reader.model.annotations.AnnotationTypeEnum;

import java.util.Arrays;

public class ZalteroTextUnderline extends ZalteroLineAnnotation {

    public ZalteroTextUnderline(final PDFTextAnnotation annotation, final PDFTextHelper helper, final AnnotationDrawOptions option) {
        super(annotation, helper, option, AnnotationTypeEnum.UNDERLINE);
    }

    @Override
    protected void createRatio(final RectF[] rectF) {
        float[] result = new float[rectF.length * 4];
        int i = 0;
        for (final RectF rect : rectF) {
            result[i++] = AnnotationDrawingHelper.getRatioFrom(getContext().getWidth(), rect.left);
            // Both ends share one y value: with bottom 120 and margin 2 the line sits at 122, just
            // under the glyphs.
            result[i++] = AnnotationDrawingHelper.getRatioFrom(getContext().getHeight(), rect.bottom + _option.getMargin());
            result[i++] = AnnotationDrawingHelper.getRatioFrom(getContext().getWidth(), rect.right);
            result[i++] = AnnotationDrawingHelper.getRatioFrom(getContext().getHeight(), rect.bottom + _option.getMargin());
        }
        _ratios.set(result);
    }

    @Override
    public ZalteroTextUnderline deepCopy() {

        final PDFTextAnnotation copy = _annotation != null ? _annotation.deepCopy() : null;
        final ZalteroTextUnderline decorator = new ZalteroTextUnderline(copy, _helper, _option.deepCopy());
        // Only the array is new; the RectF elements are shared with the source.
        if (_cache.get() != null) {
            decorator._cache.set(Arrays.copyOf(_cache.get(), _cache.get().length));
        }

        // Copies every float, so the copy's ratios are independent of the source.
        if (_ratios.get() != null) {
            // The copy has exactly the same length as the source.
            float[] result = new float[_ratios.get().length];
            int i = 0;
            for (final float rect : _ratios.get()) {
                result[i++] = rect;
            }
            decorator._ratios.set(result);
        }
        // Identity and timestamps are carried over, so the copy matches the source in these fields
        // as well as in geometry.
        decorator.setId(getId());
        decorator.setUserId(getUserId());
        decorator.setIssueId(getIssueId());
        decorator.setAnnotationId(getAnnotationId());
        decorator.setCreationDate(getCreationDate());
        decorator.setModificationDate(getModificationDate());
        return decorator;
    }
}

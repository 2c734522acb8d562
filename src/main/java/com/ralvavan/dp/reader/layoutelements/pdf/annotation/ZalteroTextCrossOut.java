/*
 * Draws a strike-through over text by turning each of the text's enclosing rects into a horizontal
 * line through that rect's vertical middle. The line machinery is inherited, and this class only
 * decides where each line's endpoints sit. The endpoints are kept as ratios of the display
 * context's width and height, so they can be rescaled when the context changes. deepCopy rebuilds
 * the decorator around a copied annotation and carries over cached rects, ratios, identity and
 * timestamps.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.annotation;

import android.graphics.RectF;

import com.ralvavan.dp.reader.layoutelements.pdf.selection.AnnotationDrawOptions;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.PDFTextHelper;
import com.ralvavan.dp.reader.model.annotations.AnnotationTypeEnum;

import java.util.Arrays;

public class ZalteroTextCrossOut extends ZalteroLineAnnotation {

    public ZalteroTextCrossOut(final PDFTextAnnotation annotation, final PDFTextHelper helper, final AnnotationDrawOptions option) {
        super(annotation, helper, option, AnnotationTypeEnum.CROSS_OUT);
    }

    @Override
    protected void createRatio(final RectF[] rectF) {
        float[] result = new float[rectF.length * 4];
        int i = 0;
        for (final RectF rect : rectF) {
            result[i++] = AnnotationDrawingHelper.getRatioFrom(getContext().getWidth(), rect.left);
            // Uses the vertical midpoint for both ends: top 100 and bottom 120 give 100 + 20 / 2 =
            // 110, so the line is horizontal.
            result[i++] = AnnotationDrawingHelper.getRatioFrom(getContext().getHeight(), rect.top + (rect.bottom - rect.top) / 2);
            result[i++] = AnnotationDrawingHelper.getRatioFrom(getContext().getWidth(), rect.right);
            result[i++] = AnnotationDrawingHelper.getRatioFrom(getContext().getHeight(), rect.top + (rect.bottom - rect.top) / 2);
        }
        _ratios.set(result);
    }

    @Override
    public ZalteroTextCrossOut deepCopy() {
        final PDFTextAnnotation copy = _annotation != null ? _annotation.deepCopy() : null;
        final ZalteroTextCrossOut decorator = new ZalteroTextCrossOut(copy, _helper, _option.deepCopy());
        // Only the array is new; the RectF elements are shared with the source.
        if (_cache.get() != null) {
            decorator._cache.set(Arrays.copyOf(_cache.get(), _cache.get().length));
        }

        // Copies every float into a new array, so changing the copy's ratios leaves the source
        // untouched.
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

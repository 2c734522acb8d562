/*
 * Wraps an inner PDFTextAnnotation and forwards drawing, computation, context, excerpt and helper
 * calls down to it, so that subclasses can add their own behaviour around a base annotation.
 * Enclosing rectangles come from the inner annotation first. Only when it yields none does the
 * decorator ask the helper itself, pushing the annotation's display context before the query and
 * popping it afterwards. The helper is stored here and is also handed down the chain.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.annotation;

import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Looper;

import com.ralvavan.dp.reader.layoutelements.pdf.selection.AnnotationDrawOptions;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.DisplayContext;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.PDFTextHelper;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.TextExcerpt;
import com.ralvavan.dp.reader.model.annotations.AnnotationTypeEnum;

/**
 * Default annotation decorator, implementing all original methods, but
 * delegating when inner annotation is set to decorate it
 *
 */
public class ZalteroAnnotationDecorator extends AnnotationDecorator<PDFTextAnnotation> implements PDFTextAnnotation {

	protected PDFTextHelper _helper;

	public ZalteroAnnotationDecorator(PDFTextAnnotation annotation, PDFTextHelper helper, AnnotationDrawOptions option,
			AnnotationTypeEnum ate) {
		super(annotation, option, ate);
		_helper = helper;
		_option = option;
	}

	@Override
	public void draw(Canvas c) {
		if (_annotation != null) {
			_annotation.draw(c);
		}
	}

	@Override
	public boolean has(Class c) {
		// Checks this layer first and then asks the inner chain, so a query for any layer's class
		// succeeds from the outermost wrapper.
		if (c.isInstance(this)) {
			return true;
		}
		return _annotation.has(c);
	}

	@Override
	public boolean compute(boolean force) {
		if (_annotation != null) {
			return _annotation.compute(force);
		}
		// With no inner annotation there is nothing left to compute, so this reports success.
		return true;
	}

	@Override
	public PDFTextAnnotation getOriginal() {
		return _annotation.getOriginal();
	}

	public Annotation getAnnotation() {
		return _annotation;
	}

	@Override
	public void setAnnotation(PDFTextAnnotation annotation) {
		super.setAnnotation(annotation);
		this._annotation = annotation;
	}

	public PDFTextHelper getHelper() {
		return _helper;
	}

	@Override
	public void setHelper(PDFTextHelper helper) {
		// Passing the helper down makes every layer of the chain use the same helper.
		if (_annotation != null) {
			_annotation.setHelper(helper);
		}
		_helper = helper;
	}

	@Override
	public TextExcerpt getExcerpt() {
		return _annotation.getExcerpt();
	}


	@Override
	public DisplayContext getContext() {
		return _annotation.getContext();
	}

	@Override
	public void setContext(DisplayContext context) {
		if (_annotation != null) {
			_annotation.setContext(context);
		}
	}

	@Override
	public void update(TextExcerpt excerpt, DisplayContext ctx) {
		if (_annotation != null) {
			_annotation.update(excerpt, ctx);
		}
	}

	@Override
	public RectF[] getEnclosingRects() {
		RectF[] res = null;
		if (_annotation != null) {
			res = _annotation.getEnclosingRects();
		}

		if (res != null) {
			return res;
		}

		// On the main thread this returns null, unless UI-thread computing was allowed, instead of
		// running the helper's text geometry there.
		if (!_allowUIThreadComputing && Looper.getMainLooper().equals(Looper.myLooper())) {
			return null;
		}

		// Needs a valid excerpt and a helper that is ready for this context. The push and pop
		// bracket the query so that the helper measures in the annotation's context and is then
		// restored.
		if (getExcerpt() != null && getExcerpt().isValid() && _helper != null && _helper.isReady(getContext())) {
			_helper.pushContext(getContext());
			res = _helper.getExcerptSurroundingRectF(_annotation.getExcerpt());
			_helper.popContext();
		}

		return res;
	}

	@Override
	public PDFTextAnnotation getDecorated() {
		return this._annotation;
	}

	@Override
	public String getAnnotationId() {
		return super.getAnnotationId();
	}

	@Override
	public PDFTextAnnotation remove(Class<? extends AnnotationDecorator> clazz) {
		return (PDFTextAnnotation) super.remove(clazz);
	}

	@Override
	public PDFTextAnnotation deepCopy() {
		PDFTextAnnotation copiedAnnotation = null;
		if (_annotation != null)
			copiedAnnotation = _annotation.deepCopy();
		// The helper is passed by reference, so the copy shares it with the original.
		AnnotationDrawOptions copiedOption = getDrawOption().deepCopy();
		return new ZalteroAnnotationDecorator(copiedAnnotation, _helper, copiedOption, getType());
	}

	@Override
	public PointF[] getSelectionPoints() {
		PointF[] res = null;
		if (_annotation != null) {
			res = _annotation.getSelectionPoints();
		}

		return res;
	}

	@Override
	public long getOrderingPosition() {
		// Decorators report -1 here, while the base ZalteroTextAnnotation reports 0.
		return -1;
	}

	@Override
	public void allowUIThreadComputing(boolean allow) {
		super.allowUIThreadComputing(allow);
	}
}

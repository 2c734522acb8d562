/*
 * Contract for a drawable page annotation built as a chain of decorators around an original.
 * Callers can test for, fetch or remove a decorator by class, list the decorations, compute and
 * then draw, make a deep copy, and choose whether computing may run on the UI thread.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.annotation;

import android.graphics.Canvas;
import android.graphics.PointF;

import com.ralvavan.dp.reader.model.annotations.IAnnotation;

import java.util.List;

/**
 * An annotation drawn over a page: an original annotation, possibly wrapped in a chain of
 * decorators that each add a way of drawing it.
 */
public interface Annotation extends IAnnotation {

    PointF[] getPositions();

    boolean has(Class c);

    <A extends Annotation> A get(Class<A> c);

    <A extends AnnotationDecorator> A getDecorator(Class<A> c);

    Annotation getOriginal();

    Annotation remove(Class<? extends AnnotationDecorator> c);

    List<AnnotationDecorator> getDecorationList();

    void draw(Canvas canvas);

    boolean compute(boolean forced);

    Annotation deepCopy();

    long getOrderingPosition();

    boolean isValid();

    void allowUIThreadComputing(boolean allow);

    boolean isUIThreadComputingAllowed();
}

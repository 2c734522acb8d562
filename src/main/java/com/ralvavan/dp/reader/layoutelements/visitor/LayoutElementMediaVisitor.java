/*
 * Visitor variant that takes any LayoutElementMedia, whatever its type argument, so one visit
 * method covers every media kind.
 */
package com.ralvavan.dp.reader.layoutelements.visitor;

import com.ralvavan.dp.reader.layoutelements.LayoutElementMedia;

/**
 * Visits the media elements (sound, video, karaoke...).
 */
public interface LayoutElementMediaVisitor extends LayoutElementVisitor
{
    void visit(LayoutElementMedia<?> media);
}

package com.ralvavan.dp.reader.layoutelements.visitor;

/**
 * Visitor of layout elements: each element kind accepts the visitors made for it (see
 * LayoutElement.accept) and ignores the others.
 */
public interface LayoutElementVisitor
{
}

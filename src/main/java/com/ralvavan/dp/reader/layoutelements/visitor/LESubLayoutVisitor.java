/*
 * Visitor variant that receives LESubLayout elements through its one visit overload.
 */
package com.ralvavan.dp.reader.layoutelements.visitor;

import com.ralvavan.dp.reader.layoutelements.sublayout.LESubLayout;

/**
 * Visits the sub-layout elements.
 */
public interface LESubLayoutVisitor extends LayoutElementVisitor
{
    void visit(LESubLayout subLayout);
}

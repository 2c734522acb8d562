/*
 * Visitor variant whose single visit overload takes LESound elements.
 */
package com.ralvavan.dp.reader.layoutelements.visitor;

import com.ralvavan.dp.reader.layoutelements.sound.LESound;

/**
 * Visits the sound elements.
 */
public interface LESoundVisitor extends LayoutElementVisitor
{
    void visit(LESound sound);
}

/*
 * Visitor variant whose single visit overload takes LEVideo elements.
 */
package com.ralvavan.dp.reader.layoutelements.visitor;

import com.ralvavan.dp.reader.layoutelements.video.LEVideo;

/**
 * Visits the video elements.
 */
public interface LEVideoVisitor extends LayoutElementVisitor
{
    void visit(LEVideo video);
}

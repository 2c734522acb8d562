/*
 * Fallback LEParser for a tag with no parser of its own: it passes only the document to the base
 * parser and has two fixed answers, null for the description and true for the child test, so the
 * base walks the whole subtree without building anything from it.
 */
package com.ralvavan.dp.reader.parser.layoutelements;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.LayoutElementDescription;

/**
 * Parser of a layout element tag that no parser knows: it reads over the tag and all it holds,
 * reports done at its closing tag, and builds no description, so the element is left out of the
 * page.
 */
public class UnknowLEParser extends LEParser<LayoutElementDescription>
{
    public UnknowLEParser(AVEDocument aveDocument)
    {
        super(aveDocument);
    }

    @Override
    public LayoutElementDescription getLayoutElementDescription()
    {
        return null;
    }

    /**
     * Every tag of the subtree is treated as a child, so the base parser only counts the depth.
     */
    @Override
    public boolean isParsingChildLayoutElement()
    {
        return true;
    }
}

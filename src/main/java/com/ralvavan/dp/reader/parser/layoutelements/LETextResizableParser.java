/*
 * Parses textResizable elements with the web view parser's logic. It only sets the tag name and
 * lazily creates an LETextResizableDescription with a document-issued id, returned as an
 * LEWebViewDescription.
 */
package com.ralvavan.dp.reader.parser.layoutelements;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.layoutelements.LETextResizableDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEWebViewDescription;

public class LETextResizableParser extends LEWebViewParser
{
    public LETextResizableParser(AVEDocument aveDocument)
    {
        super(aveDocument);
        _tagName = "textResizable";
    }
    
    @Override
    public LEWebViewDescription getLayoutElementDescription()
    {
        if (_layoutElementDescription == null)
        {
            _layoutElementDescription = new LETextResizableDescription();
            _layoutElementDescription.setUniqueID(this._aveDocument.createUniqueId());
        }
        return _layoutElementDescription;
    }
    
}

/*
 * Parses a scroll element with the full sub-layout parsing it inherits. The only change is that
 * the description it fills is an LEScrollDescription, created once with a fresh id from the
 * document.
 */
package com.ralvavan.dp.reader.parser.layoutelements.specific;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.layoutelements.LESubLayoutDescription;
import com.ralvavan.dp.reader.model.layoutelements.specific.LEScrollDescription;
import com.ralvavan.dp.reader.parser.layoutelements.LESubLayoutParser;

public class LEScrollParser extends LESubLayoutParser
{

    public LEScrollParser(AVEDocument aveDocument)
    {
        super(aveDocument);
    }

    @Override
    public LESubLayoutDescription getLayoutElementDescription()
    {
        if (_layoutElementDescription == null)
        {
            _layoutElementDescription = new LEScrollDescription();
            _layoutElementDescription.setUniqueID(_aveDocument.createUniqueId());
        }

        return _layoutElementDescription;
    }
}

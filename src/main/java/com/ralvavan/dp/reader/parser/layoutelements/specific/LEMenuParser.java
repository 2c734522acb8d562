/*
 * Builds the description of a menu layout element from a SAX stream. Its id is created the first
 * time the description is requested. Only the "menubayard" start tag is read here, and only for
 * its "type" attribute; all other events are left to LEParser. The parser reports that it has no
 * child layout elements.
 */
package com.ralvavan.dp.reader.parser.layoutelements.specific;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.layoutelements.specific.BayardType;
import com.ralvavan.dp.reader.model.layoutelements.specific.LEMenuDescription;
import com.ralvavan.dp.reader.parser.layoutelements.LEParser;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class LEMenuParser extends LEParser<LEMenuDescription>
{

    public LEMenuParser(AVEDocument aveDocument)
    {
        super(aveDocument);
    }

    @Override
    public LEMenuDescription getLayoutElementDescription()
    {
        // Lazily created, so every call after the first returns the same description and the same
        // id.
        if (_layoutElementDescription == null)
        {
            _layoutElementDescription = new LEMenuDescription();
            _layoutElementDescription.setUniqueID(_aveDocument.createUniqueId());
        }

        return _layoutElementDescription;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
    {
        super.startElement(uri, localName, qName, attributes);

        if (localName.contentEquals("menubayard"))
        {
            // The "type" text is read as an int, with 0 passed as the fallback, and that number is
            // mapped to a BayardType.
            _layoutElementDescription.setType(BayardType.decode(Constants.parseInt(attributes.getValue("type"), 0)));
        }
    }

    @Override
    public boolean isParsingChildLayoutElement()
    {
        return false;
    }

}

/*
 * Turns a "definition" layout element from a SAX stream into one LEDefinitionDescription. The
 * first "definition" tag seen is the root and only supplies attributes: type, image flag, image
 * path and image position. Any later "definition" tag, and any "word" tag, opens a text buffer
 * that characters() fills and endElement() copies into the description. The _onRoot flag and the
 * two buffers carry state between the three SAX callbacks, so one parser instance must see the
 * events of only one element, in document order.
 */
package com.ralvavan.dp.reader.parser.layoutelements.specific;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.layoutelements.specific.BayardType;
import com.ralvavan.dp.reader.model.layoutelements.specific.LEDefinitionDescription;
import com.ralvavan.dp.reader.parser.layoutelements.LEParser;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class LEDefinitionParser extends LEParser<LEDefinitionDescription>
{
    /**
     * Stays true until the root "definition" tag has been read, so that later "definition" tags
     * are treated as text bodies.
     */
    private boolean _onRoot = true;
    /**
     * Non-null only while inside a "word" tag.
     */
    private StringBuilder _sbWord = null;
    /**
     * Non-null only while inside a non-root "definition" tag.
     */
    private StringBuilder _sbDefinition = null;

    public LEDefinitionParser(AVEDocument aveDocument)
    {
        super(aveDocument);
    }

    @Override
    public LEDefinitionDescription getLayoutElementDescription()
    {
        // The description is created once and then reused, so repeated calls do not use up more
        // ids from the document.
        if (_layoutElementDescription == null)
        {
            _layoutElementDescription = new LEDefinitionDescription();
            _layoutElementDescription.setUniqueID(_aveDocument.createUniqueId());
        }

        return _layoutElementDescription;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
    {
        super.startElement(uri, localName, qName, attributes);

        if (localName.contentEquals("definition"))
        {
            if (_onRoot)
            {
                _layoutElementDescription.setType(BayardType.decode(Constants.parseInt(attributes.getValue("type"), 0)));
                _layoutElementDescription.setImageEnabled(Constants.parseBoolean(attributes.getValue("imageEnable"), false));
                // The attribute is taken as relative to the document folder, e.g. "/docs/book"
                // plus "img/a.png" gives "/docs/book/img/a.png".
                _layoutElementDescription.setImagePath(_aveDocument.getDocumentPath() + "/" + attributes.getValue("imagePath"));
                _layoutElementDescription.setImagePosition(LEDefinitionDescription.ImagePosition.decode(Constants.parseInt(attributes.getValue("imagePosition"), 0)));
                _onRoot = false;
            }
            else
            {
                _sbDefinition = new StringBuilder();
            }
        }
        else if (localName.equals("word"))
        {
            _sbWord = new StringBuilder();
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException
    {
        super.endElement(uri, localName, qName);

        // The root "definition" closes after its children, and by then _sbDefinition is null, so
        // it writes nothing.
        if (localName.contentEquals("definition") && !_onRoot && _sbDefinition != null)
        {
            _layoutElementDescription.setDefintion(_sbDefinition.toString());
            _sbDefinition = null;
        }
        else if (localName.contentEquals("word") && _sbWord != null)
        {
            _layoutElementDescription.setWord(_sbWord.toString());
            _sbWord = null;
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException
    {
        super.characters(ch, start, length);

        // If both buffers are open, the text goes only to the definition buffer.
        if (_sbDefinition != null)
        {
            _sbDefinition.append(ch, start, length);
        }
        else if (_sbWord != null)
        {
            _sbWord.append(ch, start, length);
        }
    }

    @Override
    public boolean isParsingChildLayoutElement()
    {
        return false;
    }

}

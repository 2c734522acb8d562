/*
 * Reads a trigger element into an LEMultiTriggerDescription. Each trigger tag adds a named trigger
 * with its default value. A triggeredAction element is handed to an AVEActionsParser from its
 * start tag to its end tag, and the result becomes the description's triggered action. While that
 * parser is open, every start, end and text event goes to it, so trigger tags inside the action
 * are not added as triggers.
 */
package com.ralvavan.dp.reader.parser.layoutelements;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.layoutelements.LEMultiTriggerDescription;
import com.ralvavan.dp.reader.parser.AVEActionsParser;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class LETriggerParser extends LEParser<LEMultiTriggerDescription>
{
    /**
     * Non-null only between a triggeredAction start tag and its end tag.
     */
    private AVEActionsParser<LEMultiTriggerDescription> _actionsParser;

    public LETriggerParser(AVEDocument aveDocument)
    {
        super(aveDocument);
    }

    @Override
    public LEMultiTriggerDescription getLayoutElementDescription()
    {
        if (_layoutElementDescription == null)
        {
            _layoutElementDescription = new LEMultiTriggerDescription();
            _layoutElementDescription.setUniqueID(this._aveDocument.createUniqueId());
        }
        return _layoutElementDescription;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
    {
        super.startElement(uri, localName, qName, attributes);

        if (_actionsParser != null)
        {
            _actionsParser.startElement(uri, localName, qName, attributes);
        }
        else if (localName.contentEquals("triggeredAction") && _actionsParser == null)
        {
            // Created with this parser and given the opening tag so it reads its own element.
            _actionsParser = new AVEActionsParser<>(_aveDocument, this);
            _actionsParser.startElement(uri, localName, qName, attributes);
        }
        else if (localName.contentEquals("trigger"))
        {
            _layoutElementDescription.addTrigger(
                    attributes.getValue("name"),
                    Constants.parseBoolean(attributes.getValue("defaultValue")));
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException
    {
        // The actions parser gets the closing tag before its result is read and it is cleared, and
        // all delegation happens before the base class sees the end tag.
        if (localName.contentEquals("triggeredAction") && _actionsParser != null)
        {
            _actionsParser.endElement(uri, localName, qName);
            _layoutElementDescription.setTriggeredAction(_actionsParser.getAveActions());
            _actionsParser = null;
        }
        else if (_actionsParser != null)
        {
            _actionsParser.endElement(uri, localName, qName);
        }

        super.endElement(uri, localName, qName);
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException
    {
        super.characters(ch, start, length);
        if (_actionsParser != null)
        {
            _actionsParser.characters(ch, start, length);
        }
    }

    @Override
    public boolean isParsingChildLayoutElement()
    {
        return false;
    }

}

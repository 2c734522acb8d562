/*
 * Collects the actions a page runs when it appears into an LEPageActionsDescription. A
 * pageDidAppears start creates a nested AVEActionsParser and hands it that tag; from then on every
 * start, end and text event goes to it until a closing pageDidAppears finds it done, when its
 * actions are added and it is dropped.
 */
package com.ralvavan.dp.reader.parser.layoutelements;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.layoutelements.LEPageActionsDescription;
import com.ralvavan.dp.reader.parser.AVEActionsParser;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Parses an XML that defines a layout element for page actions. <br/>
 */
public class LEPageActionsParser extends LEParser<LEPageActionsDescription> {

    /**
     * Non-null only while a pageDidAppears block is being read.
     */
    private AVEActionsParser<LEPageActionsDescription> _actionsParser;

    public LEPageActionsParser(AVEDocument aveDocument) {
        super(aveDocument);
    }

    @Override
    public boolean isParsingChildLayoutElement() {
        return false;
    }

    @Override
    public LEPageActionsDescription getLayoutElementDescription() {
        if (_layoutElementDescription == null) {
            _layoutElementDescription = new LEPageActionsDescription();
            _layoutElementDescription.setUniqueID(_aveDocument.createUniqueId());
        }
        return _layoutElementDescription;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);

        if (_actionsParser != null) {
            // Nested elements are handled by the actions parser:
            _actionsParser.startElement(uri, localName, qName, attributes);
        } else if (localName.contentEquals("pageDidAppears") && _actionsParser == null) {
            _actionsParser = new AVEActionsParser<>(_aveDocument, this);
            _actionsParser.startElement(uri, localName, qName, attributes);
        }

    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        // If the parser is not done after this closing tag, it stays set and keeps receiving
        // events until a later closing pageDidAppears finds it done.
        if (localName.contentEquals("pageDidAppears") && _actionsParser != null) {
            _actionsParser.endElement(uri, localName, qName);
            if (_actionsParser.isDone()) {
                _layoutElementDescription.addPageAppearsActions(_actionsParser.getAveActions());
                _actionsParser = null;
            }
            // then we know we do have all the elements associated with actions
        } else if (_actionsParser != null) {
            _actionsParser.endElement(uri, localName, qName);
        }
        // Unlike in startElement, the base class sees the end event after the actions parser has
        // handled it.
        super.endElement(uri, localName, qName);
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        super.characters(ch, start, length);

        if (_actionsParser != null)
            _actionsParser.characters(ch, start, length);
    }
}

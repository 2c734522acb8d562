/*
 * Extends the hidden-things parser to collect three object references of a hide-and-seek element:
 * the model, the spot title and the spot count. Start and end events go to the base parser, except
 * those for layout tags. The model, spotTitle and spotCount tags raise and lower flags that decide
 * which setter an objectReference feeds. isDone turns true once the hideAndSeek end tag has been
 * seen.
 */
package com.ralvavan.dp.reader.parser.layoutelements;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.layoutelements.LEHideAndSeekDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEWithHiddenThingsDescription;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class LEHideAndSeekParser extends LEWithHiddenThingsParser {

    /**
     * A typed view of the same object held in _layoutElementDescription, so the hide-and-seek
     * setters can be called without casts.
     */
    private LEHideAndSeekDescription _actualLEDesc;

    public boolean _isDone = false;

    public boolean _inModel = false;
    public boolean _inSpotTitle = false;
    public boolean _inSpotCount = false;

    public LEHideAndSeekParser(AVEDocument document) {
        super(document);
    }

    @Override
    public LEWithHiddenThingsDescription getLayoutElementDescription() {
        // On first use, the new description is stored in both fields, so the base parser and this
        // class fill the same object.
        if (_layoutElementDescription == null) {
            _actualLEDesc = new LEHideAndSeekDescription();
            _actualLEDesc.setUniqueID(_aveDocument.createUniqueId());
            _layoutElementDescription = _actualLEDesc;
        }
        return (LEHideAndSeekDescription) _layoutElementDescription;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {

        // Layout tags are withheld from the base parser in both startElement and endElement, which
        // keeps the base parser's start and end calls paired.
        if (!localName.equals("layout")) {
            super.startElement(uri, localName, qName, attributes);
        }

        if (localName.equals("objectReference")) {
            // The flags are checked in the order model, spotCount, spotTitle, so if they overlap
            // the first one wins. Outside all three sections the reference sets nothing here,
            // although the base parser has still seen it.
            if (_inModel) {
                _actualLEDesc.setModelReference(attributes.getValue("id"));
            } else if (_inSpotCount) {
                _actualLEDesc.setSpotCountReference(attributes.getValue("id"));
            } else if (_inSpotTitle) {
                _actualLEDesc.setSpotTitleReference(attributes.getValue("id"));
            }
        } else if (localName.equals("model")) {
            _inModel = true;
        } else if (localName.equals("spotTitle")) {
            _inSpotTitle = true;
        } else if (localName.equals("spotCount")) {
            _inSpotCount = true;
        }

    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {

        if (!localName.equals("layout")) {
            super.endElement(uri, localName, qName);
        }

        if (localName.equals("hideAndSeek")) {
            // Each section flag closes on its own end tag. The hideAndSeek end tag marks this
            // parser finished for any caller that polls isDone.
            _isDone = true;
        } else if (localName.equals("model")) {
            _inModel = false;
        } else if (localName.equals("spotTitle")) {
            _inSpotTitle = false;
        } else if (localName.equals("spotCount")) {
            _inSpotCount = false;
        }
    }

    @Override
    public boolean isDone() {
        return _isDone;
    }
}

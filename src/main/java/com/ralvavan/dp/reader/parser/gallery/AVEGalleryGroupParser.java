/*
 * Builds one AVEGalleryGroup from the attributes of a "group" element: an optional colour and text
 * colour, plus image and separator paths resolved against the description's folder. A depth
 * counter over the received events makes isDone() true once the outermost element closes.
 */
package com.ralvavan.dp.reader.parser.gallery;

import android.graphics.Color;

import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.gallery.AVEGalleryDescription;
import com.ralvavan.dp.reader.model.gallery.AVEGalleryGroup;

import java.io.File;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Classic parser (inherits from DefaultHandler) which parse the XML gallery
 */
public class AVEGalleryGroupParser extends DefaultHandler {

    // Parent parser which dispatches parsing in this parser for namespace layout
    private AVEGalleryDescriptionParser _parentParser;

    /**
     * Read only for its folder when building image paths.
     */
    private AVEGalleryDescription _galleryDescription;

    /**
     * Starts as an empty group and is replaced by a new one on each "group" start, so attributes
     * never carry over between groups.
     */
    private AVEGalleryGroup _currentGroup;

    // Saving elements level to keep track of inner & nested elements of the group
    private int _elementsInc = 0;
    /**
     * True once the depth counter returns to zero after the outermost element closes.
     */
    private boolean _rootElementParsed = false;

    public AVEGalleryGroupParser(AVEGalleryDescription galleryDescription) {
        _galleryDescription = galleryDescription;
        _currentGroup = new AVEGalleryGroup();
    }

    public AVEGalleryDescriptionParser getRootDocumentParser() {
        return _parentParser;
    }

    public AVEGalleryGroup getGalleryGroup() {
        return _currentGroup;
    }

    public void setGalleryGroup(AVEGalleryGroup group) {
        _currentGroup = group;
    }

    public AVEGalleryDescriptionParser getParentParser() {
        return _parentParser;
    }

    public void setParentParser(AVEGalleryDescriptionParser parentParser) {
        _parentParser = parentParser;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);
        // Opening a new outermost element clears the done flag.
        if (_elementsInc == 0)
            _rootElementParsed = false;

        ++_elementsInc;

        if (localName.contentEquals("group")) {
            _currentGroup = new AVEGalleryGroup();
            String color = attributes.getValue("color");
            // An absent colour leaves the group's default. A present one goes through RGBAtoARGB
            // and Color.parseColor, which throws IllegalArgumentException on a value it cannot
            // read.
            if (color != null)
                _currentGroup.setColor(Color.parseColor(Constants.RGBAtoARGB(color)));

            // A missing image or separator attribute is appended as the text "null" after the
            // folder path.
            _currentGroup.setImage(_galleryDescription.getFolder() + File.separator + attributes.getValue("image"));
            _currentGroup.setSeparator(_galleryDescription.getFolder() + File.separator + attributes.getValue("separator"));

            String textColor = attributes.getValue("textColor");
            if (textColor != null)
                _currentGroup.setTextColor(Color.parseColor(Constants.RGBAtoARGB(textColor)));
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        --_elementsInc;

        if (_elementsInc == 0)
            _rootElementParsed = true;

        super.endElement(uri, localName, qName);
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        super.characters(ch, start, length);
    }

    public boolean isDone() {
        return _rootElementParsed;
    }
}

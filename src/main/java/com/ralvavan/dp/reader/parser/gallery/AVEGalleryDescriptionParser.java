/*
 * Fills an AVEGalleryDescription with a gallery's visual settings from the SAX events
 * AVEGalleryParser forwards while a "layout" element is open. Each recognised element name sets
 * colours, sizes or image paths from its attributes, and every path is built as the layout folder
 * plus the attribute value. A "group" element starts an AVEGalleryGroupParser, whose group is
 * added to the description when "group" closes. A depth counter over the received events drives
 * isDone(), which the parent checks before taking the description.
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
public class AVEGalleryDescriptionParser extends DefaultHandler {

    // Parent parser which dispatches parsing in this parser for namespace layout
    private AVEGalleryParser _parentParser;

    // Saving elements level to keep track of inner & nested elements of the description
    private int _elementsInc = 0;
    /**
     * Set when the depth returns to zero and cleared when a new element opens at depth zero. So it
     * is true between top-level children and after the last one.
     */
    private boolean _rootElementParsed = false;

    private AVEGalleryDescription _galleryDescription;

    /**
     * Exists only between a "group" start and its end, and is given only the start event.
     */
    private AVEGalleryGroupParser _groupParser;

    /**
     * Folder that image paths are resolved against. It is also stored on the description so group
     * parsers can use it.
     */
    private String _folderPath;

    public AVEGalleryDescriptionParser(String documentPath) {
        _galleryDescription = new AVEGalleryDescription();
        _folderPath = documentPath;
        _galleryDescription.setFolder(_folderPath);
    }

    public AVEGalleryParser getRootDocumentParser() {
        return _parentParser;
    }

    public String getFolderPath() {
        return _folderPath;
    }

    public AVEGalleryDescription getGalleryDescription() {
        return _galleryDescription;
    }

    public void setGalleryDescription(AVEGalleryDescription galleryDescription) {
        _galleryDescription = galleryDescription;
    }

    public AVEGalleryParser getParentParser() {
        return _parentParser;
    }

    public void setParentParser(AVEGalleryParser parentParser) {
        _parentParser = parentParser;
    }

    protected void addGroupToDescription(AVEGalleryGroup galleryGroup) {
        _galleryDescription.addAveGroup(galleryGroup);
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);

        // Depth zero means a new top-level element, so the parser is not done until that element
        // closes.
        if (_elementsInc == 0)
            _rootElementParsed = false;

        ++_elementsInc;

        if (localName.contentEquals("background")) {
            String color = attributes.getValue("color");
            // Colours pass through Constants.RGBAtoARGB before Color.parseColor, which throws
            // IllegalArgumentException on a string it cannot read. An absent colour leaves the
            // description's value untouched.
            if (color != null)
                _galleryDescription.setBackgroundColor(Color.parseColor(Constants.RGBAtoARGB(color)));

            // String concatenation turns a missing attribute into the text "null", so an absent
            // image gives a path ending in that word instead of a null path.
            _galleryDescription.setBackgroundImage(_folderPath + File.separator + attributes.getValue("image"));
        } else if (localName.contentEquals("slider")) {
            _galleryDescription.setSliderWidth(Constants.parseInt(attributes.getValue("width")));
            _galleryDescription.setSliderImageLeft(_folderPath + File.separator + attributes.getValue("imageLeft"));
            _galleryDescription.setSliderImageRight(_folderPath + File.separator + attributes.getValue("imageRight"));
            _galleryDescription.setSliderImageCursor(_folderPath + File.separator + attributes.getValue("imageCursor"));
        } else if (localName.contentEquals("sortButton")) {
            String textColor = attributes.getValue("textColor");
            if (textColor != null)
                _galleryDescription.setTextColorSortButton(Color.parseColor(Constants.RGBAtoARGB(textColor)));

            _galleryDescription.setImageSortButton(_folderPath + File.separator + attributes.getValue("image"));
        } else if (localName.contentEquals("fullscreenBackground")) {
            String color = attributes.getValue("color");
            if (color != null)
                _galleryDescription.setFullScreenBackgroundColor(Color.parseColor(Constants.RGBAtoARGB(color)));
        } else if (localName.contentEquals("fullscreenButton")) {
            _galleryDescription.setFullScreenButtonImage(_folderPath + File.separator + attributes.getValue("image"));
        } else if (localName.contentEquals("detailButton")) {
            _galleryDescription.setImageDetailButton(_folderPath + File.separator + attributes.getValue("image"));
        } else if (localName.contentEquals("galleryButton")) {
            _galleryDescription.setImageGalleryButton(_folderPath + File.separator + attributes.getValue("image"));
        } else if (localName.contentEquals("quitButton")) {
            _galleryDescription.setImageQuitButton(_folderPath + File.separator + attributes.getValue("image"));
        } else if (localName.contentEquals("fullscreenCaption")) {
            String colorCaption = attributes.getValue("color");
            if (colorCaption != null)
                _galleryDescription.setFullScreenCaptionColor(Color.parseColor(Constants.RGBAtoARGB(colorCaption)));

            _galleryDescription.setFullscreenCaptionCSS(_folderPath + File.separator + attributes.getValue("css"));
        }
        else if (localName.contentEquals("groups")) {
            _galleryDescription.setGroupsHeight(Constants.parseInt(attributes.getValue("height")));
        }
        else if (localName.contentEquals("group")) {
            // Each "group" gets a new group parser tied to this description, which supplies the
            // folder for the group's image paths.
            _groupParser = new AVEGalleryGroupParser(_galleryDescription);
            _groupParser.startElement(uri, localName, qName, attributes);
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        // Decremented before the check, so the end tag of a top-level child brings the depth back
        // to zero and marks the parser done.
        --_elementsInc;

        if (_elementsInc == 0)
            _rootElementParsed = true;

        super.endElement(uri, localName, qName);
        if (localName.contentEquals("group")) {
            // The group parser created at the matching "group" start supplies the finished group,
            // and the parser is then released.
            _galleryDescription.addAveGroup(_groupParser.getGalleryGroup());
            _groupParser = null;
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        super.characters(ch, start, length);

    }

    /**
     * The parent checks this after forwarding the end of "layout".
     */
    public boolean isDone() {
        return _rootElementParsed;
    }
}

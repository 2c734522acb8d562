/*
 * Reads a pdf element into an LEPDFDescription: the page index from its own tag, the file from
 * fileSource and the crop and source rectangles from content.
 */
package com.ralvavan.dp.reader.parser.layoutelements;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.Constants.Rect;
import com.ralvavan.dp.reader.model.layoutelements.LEPDFDescription;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Parses an XML that defines a layout element for a PDF.
 */
public class LEPDFParser extends LEParser<LEPDFDescription> {


    public LEPDFParser(AVEDocument aveDocument) {
        super(aveDocument);
    }

    @Override
    public boolean isParsingChildLayoutElement() {
        return false;
    }

    @Override
    public LEPDFDescription getLayoutElementDescription() {
        // Created lazily with a unique id from the document, so repeated calls return the same
        // instance.
        if (_layoutElementDescription == null) {
            _layoutElementDescription = new LEPDFDescription();
            _layoutElementDescription.setUniqueID(_aveDocument.createUniqueId());
        }
        return _layoutElementDescription;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);

        if (localName.contentEquals("pdf")) {
            _layoutElementDescription.setPageIndex(Constants.parseInt(attributes.getValue("pageIndex")));
        } else if (localName.contentEquals("fileSource") && _actionParser == null) {
            _layoutElementDescription.setFileSource(parserFileSource(attributes));
        } else if (localName.contentEquals("content") && _actionParser == null) {

            // Relative rectangle to crop:
            float relX, relY, relWidth, relHeight;
            relX = Constants.parseFloat(attributes.getValue("relativeX"));
            relY = Constants.parseFloat(attributes.getValue("relativeY"));
            relWidth = Constants.parseFloat(attributes.getValue("relativeWidth"));
            relHeight = Constants.parseFloat(attributes.getValue("relativeHeight"));
            // Example: relativeWidth 0.5 and relativeHeight 0.25 store a crop rect; a zero or
            // negative width or height skips it.
            if (relWidth > 0 && relHeight > 0)
                _layoutElementDescription.setSrcRectRelative(new Rect(relX, relY, relWidth, relHeight));

            // Size of the PDF (original one)
            float absX, absY, absWidth, absHeight;
            absX = Constants.parseFloat(attributes.getValue("x"));
            absY = Constants.parseFloat(attributes.getValue("y"));
            absWidth = Constants.parseFloat(attributes.getValue("width"));
            absHeight = Constants.parseFloat(attributes.getValue("height"));
            // The absolute source rect likewise needs positive sides, e.g. 600 by 800 is stored
            // while 0 by 800 is ignored.
            if (absWidth > 0 && absHeight > 0)
                _layoutElementDescription.setSrcRect(new Rect(absX, absY, absWidth, absHeight));
        }
    }
}

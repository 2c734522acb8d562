/*
 * Parses a gallery XML document with SAX into an AVEGallery, which is created anew in
 * startDocument. It is the root of a parser chain: "layout" hands later events to an
 * AVEGalleryDescriptionParser, "sort" to an AVEGallerySortParser and "image" to an LEImageParser.
 * On the matching end tag, each sub-parser that reports isDone() has its result added to the
 * gallery. Image forwarding is checked apart from the other two, so an open image parser also sees
 * events routed to the description or sort parser.
 */
package com.ralvavan.dp.reader.parser.gallery;

import android.util.Log;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.gallery.AVEGallery;
import com.ralvavan.dp.reader.parser.ParserChainElement;
import com.ralvavan.dp.reader.parser.layoutelements.LEImageParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Classic parser (inherits from DefaultHandler) which parse the XML gallery
 */
public class AVEGalleryParser extends DefaultHandler implements ParserChainElement {

    /**
     * Base path below which each layout's folder is resolved.
     */
    protected String _documentPath;

    /**
     * XML file opened by parseDocument() and passed to each new AVEGallery.
     */
    private String _documentXMLPath;

    private AVEDocument _document;

    protected AVEGallery _aveGallery;

    /**
     * Fixed 768 by 1024 page, set once in the constructor and returned by getCurrentPage().
     */
    private Page _currentPage;

    /**
     * While true, every start, end and character event is also forwarded to
     * _layoutElementImageParser.
     */
    private boolean _imageIsParse = false;
    private LEImageParser _layoutElementImageParser;

    /**
     * While true, start events go to the description parser, and no new sort or image parser is
     * created.
     */
    private boolean _descriptionIsParse = false;
    private AVEGalleryDescriptionParser _descriptionParser;

    // True while a sort element is being parsed
    private boolean _sortParse = false;
    // The sort parser
    private AVEGallerySortParser _sortParser;

    public AVEGalleryParser(AVEDocument aveDocument, String documentPath, String documentXMLPath) {
        _document = aveDocument;

        _currentPage = new Page();
        _currentPage.setSize(new Constants.Size(768.0, 1024.0));

        _documentPath = documentPath;
        _documentXMLPath = documentXMLPath;
    }


    public AVEGallery parseDocument() {
        AVEGallery aveGallery = null;
        try {
            // The file stream is handed to the stream overload. A missing file is logged and gives
            // null.
            aveGallery = parseDocument(new FileInputStream(_documentXMLPath));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Log.e("AVEDocumentParser", "FileNotFoundException : " + _documentXMLPath);
        }
        return aveGallery;
    }

    public AVEGallery parseDocument(InputStream inputStream) {

        SAXParserFactory spf = SAXParserFactory.newInstance();
        spf.setNamespaceAware(true);
        try {
            // Disabling external entities keeps the SAX parser from loading outside resources
            // named in the XML. A parser that rejects the feature names keeps its defaults.
            spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (Exception e) {
            // Parser does not support these features: keep its defaults
        }

        try {
            //Récupération d'un SAXParser
            SAXParser sp = spf.newSAXParser();
            sp.parse(inputStream, this);
        } catch (Exception e) {
            Log.e("AVEDocumentParser", "Parse error : " + e.toString());
            e.printStackTrace();
        }

        return _aveGallery;
    }

    @Override
    public void startDocument() throws SAXException {
        super.startDocument();

        // Each parse starts from a new gallery for the XML path.
        _aveGallery = new AVEGallery(_documentXMLPath);
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);

        if (_imageIsParse)
            _layoutElementImageParser.startElement(uri, localName, qName, attributes);

        if (_descriptionIsParse) {
            _descriptionParser.startElement(uri, localName, qName, attributes);
        } else if (_sortParse) {
            _sortParser.startElement(uri, localName, qName, attributes);
        } else if (localName.contentEquals("layout")) {
            // Handle namespace layout
            if (!_descriptionIsParse) {
                _descriptionIsParse = true;
                // The "layout" start itself is not forwarded, so the description parser first sees
                // the layout's children. Its folder is the document path plus the layout's
                // "folder" attribute.
                _descriptionParser = new AVEGalleryDescriptionParser(_documentPath + File.separator + attributes.getValue("folder"));
                _descriptionParser.setParentParser(this);
            }
        } else if (localName.contentEquals("sort")) {
            if (!_sortParse) {
                _sortParse = true;
                _sortParser = new AVEGallerySortParser();
                // Unlike "layout", the "sort" and "image" starts are forwarded to their new
                // parsers, so those parsers can read the element's own attributes.
                _sortParser.startElement(uri, localName, qName, attributes);
            }
        } else if (localName.contentEquals("image")) {
            if (!_imageIsParse) {
                _imageIsParse = true;
                _layoutElementImageParser = new LEImageParser(_document);
                _layoutElementImageParser.setParentParser(this);
                _layoutElementImageParser.startElement(uri, localName, qName, attributes);
            }
        }

    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        super.endElement(uri, localName, qName);

        if (_imageIsParse)
            _layoutElementImageParser.endElement(uri, localName, qName);

        if (_descriptionIsParse)
            _descriptionParser.endElement(uri, localName, qName);

        if (_sortParse)
            _sortParser.endElement(uri, localName, qName);

        // The end of "layout" is forwarded before this check, so the description is attached only
        // if its parser has seen a top-level child close.
        if (localName.contentEquals("layout") && _descriptionParser != null && _descriptionParser.isDone()) {
            _aveGallery.setGalleryDescription(_descriptionParser.getGalleryDescription());
            _descriptionParser = null;
            _descriptionIsParse = false;
        }

        if (localName.contentEquals("sort") && _sortParser != null && _sortParser.isDone()) {
            // The sort parser is kept, but clearing the flag makes the next "sort" start create a
            // new one.
            _sortParse = false;
            _aveGallery.addSort(_sortParser.getGallerySort());
        }

        if (localName.contentEquals("image") && _layoutElementImageParser != null && _layoutElementImageParser.isDone()) {
            _aveGallery.addImageDescription(_layoutElementImageParser.getLayoutElementDescription());
            // The image parser is dropped once its description is stored, so the next "image"
            // start builds a new one.
            _layoutElementImageParser = null;
            _imageIsParse = false;
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        super.characters(ch, start, length);

        // Only the image parser receives character data. The description and sort parsers get
        // none.
        if (_imageIsParse)
            _layoutElementImageParser.characters(ch, start, length);
    }

    public Page getCurrentPage() {
        return _currentPage;
    }

    @Override
    public ParserChainElement getRootParser() {
        return this;
    }

    @Override
    public ParserChainElement getParentParser() {
        // This parser is the root of the chain, so it has no parent.
        return null;
    }

    public int getCurrentArticleIndex() {
        // A gallery reports article 0, and page 0 within it, from these two getters.
        return 0;
    }

    public int getCurrentPageInArticleIndex() {
        return 0;
    }

}

/*
 * Builds a tree of TocContent nodes from a table-of-contents XML file with SAX, turning anchor
 * locations into page positions where it can. The parser started by parseDocument() makes its
 * first element the root TocContent. Each nested "content" element then gets its own
 * TocContentParser, and while that child is active every start, end and character event is
 * forwarded to it, so nesting recurses with one parser per level. A child reports isDone() once
 * the open count of its own root element name returns to zero, and the parent then attaches the
 * child's TocContent. Text of title, subTitle, author and preview is gathered in a buffer and
 * stored on the node when the element closes.
 */
package com.ralvavan.dp.reader.parser;

import android.text.TextUtils;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Anchor;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.Spread;
import com.ralvavan.dp.reader.model.TocContent;
import com.ralvavan.dp.reader.model.locations.AnchorLocation;
import com.ralvavan.dp.reader.model.locations.PagePositionLocation;
import com.ralvavan.dp.reader.model.locations.ReaderLocation;
import com.ralvavan.utils.crypto.InputStreamFactory;

import java.io.InputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.commons.io.IOUtils;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Classic parser (inherits from DefaultHandler) which parse the toc file
 *
 */
public class TocContentParser extends DefaultHandler {

    /**
     * Used to create each node and to resolve anchors into spreads and pages.
     */
    private AVEDocument _document;
    private String _tocFilePath;
    /**
     * Node built by this parser. It is null until its root element starts, and it is what
     * parseDocument() and getTocCreated() return.
     */
    TocContent _mainTocContent;
    /**
     * Child parser for the "content" element currently open below this node. It receives all
     * events until it is done, then it is cleared.
     */
    TocContentParser _currentTocContentParser;
    private StringBuilder _parameterStringBuilder;
    /**
     * Local name of the first element this parser saw. Later elements with the same name adjust
     * _rootElementInc.
     */
    private String _rootElement;
    /**
     * True only on the parser started by parseDocument(), from the start of parsing until its
     * "contents" element closes. It makes the first element, whatever its name, become the root
     * node.
     */
    private boolean _firstContent = false;
    /**
     * Counts open elements named _rootElement, including those also forwarded to a child. For a
     * chain content > content, the outer child parser counts 2 until the inner one closes.
     */
    private int _rootElementInc = 0;
    /**
     * While true, every event is handed to _currentTocContentParser and this parser only tracks
     * its own root count.
     */
    private boolean isParsingAnOtherToc = false;

    public TocContentParser(AVEDocument document, String tocFilePath) {

        _document = document;
        _tocFilePath = tocFilePath;

        _parameterStringBuilder = new StringBuilder();
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);

        // If root element already is set and we get an element which is the same inc the number of children (same root element)
        if (_rootElement != null && _rootElement.contentEquals(localName))
            ++_rootElementInc;

        // On the top-level parser, the first element creates the root node and takes its location
        // attributes, whatever its name.
        if (_firstContent && _rootElement == null) {
            // It's there a level of contents before creating parent container in toc XML.
            // We create a new TocContent to avoid bad indexing
            _mainTocContent = new TocContent(_document.getDocumentPath());
            addLocationWithPossibleSimplification(attributes.getValue("location"), attributes.getValue("locationType"));
            _rootElement = localName;
            ++_rootElementInc;
        }

        //Dispatch parsing to _currentTocContentParser if in an other toc
        if (isParsingAnOtherToc)
            _currentTocContentParser.startElement(uri, localName, qName, attributes);
        else {
            if (_rootElement == null) {
                // Reached on parsers created for a nested element, whose first event is that
                // "content" start. The node takes its location from the element's attributes.
                if (localName.equals("content")) {
                    _mainTocContent = new TocContent(_document.getDocumentPath());
                    addLocationWithPossibleSimplification(attributes.getValue("location"), attributes.getValue("locationType"));
                }

                _rootElement = localName;
                ++_rootElementInc;
            } else if (localName.equals("content") && !isParsingAnOtherToc) {
                // The child receives this same start event, so it adopts "content" as its own root
                // and reads its location.
                _currentTocContentParser = new TocContentParser(_document, _tocFilePath);
                isParsingAnOtherToc = true;
                _currentTocContentParser.startElement(uri, localName, qName, attributes);
            } else if (localName.equals("title") && !isParsingAnOtherToc) {
                // Clearing here keeps text from earlier elements out of the value read when this
                // element ends.
                _parameterStringBuilder.setLength(0);
            } else if (localName.equals("subTitle") && !isParsingAnOtherToc) {
                _parameterStringBuilder.setLength(0);
            } else if (localName.equals("author") && !isParsingAnOtherToc) {
                _parameterStringBuilder.setLength(0);
            } else if (localName.equals("preview") && !isParsingAnOtherToc) {
                _parameterStringBuilder.setLength(0);
            }
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        super.endElement(uri, localName, qName);

        // If root element already is set and we get an element which is the same dec the number of children (same root element)
        if (_rootElement.contentEquals(localName))
            --_rootElementInc;

        // Dispatch parsing to _currentTocContentParser if in an other toc
        if (isParsingAnOtherToc)
            _currentTocContentParser.endElement(uri, localName, qName);

        if (localName.equals("content") && isParsingAnOtherToc) {
            // The end of a "content" deeper inside the child also reaches this check. Only when
            // the child's own root element closes is isDone() true and the node attached.
            if (_currentTocContentParser.isDone()) {
                TocContent toc = _currentTocContentParser.getTocCreated();
                // Child nodes whose isNull() is true are dropped instead of attached.
                if (toc != null && !toc.isNull())
                    _mainTocContent.addChildToc(toc);

                isParsingAnOtherToc = false;
                _currentTocContentParser = null;
            }
        } else if (localName.equals("title") && !isParsingAnOtherToc) {
            _mainTocContent.setTitle(_parameterStringBuilder.toString());
        } else if (localName.equals("subTitle") && !isParsingAnOtherToc) {
            _mainTocContent.setSubTitle(_parameterStringBuilder.toString());
        } else if (localName.equals("author") && !isParsingAnOtherToc) {
            _mainTocContent.setAuthor(_parameterStringBuilder.toString());
        } else if (localName.equals("preview") && !isParsingAnOtherToc) {
            _mainTocContent.setPreview(_parameterStringBuilder.toString());
        } else if (localName.equals("contents") && !isParsingAnOtherToc && _firstContent) {
            _firstContent = false;
        }
    }

    @Override
    public void startDocument() throws SAXException {
        super.startDocument();
    }

    public TocContent parseDocument() {
        // Marks this as the top-level parser, so the first element creates the root node.
        _firstContent = true;
        InputStream inputStream = null;
        try {
            // The stream from InputStreamFactory is closed quietly in the finally block, even when
            // parsing fails.
            inputStream = InputStreamFactory.getInstance().createInputStream(_tocFilePath);
            parseDocument(inputStream);
        } finally {
            IOUtils.closeQuietly(inputStream);
        }
        return _mainTocContent;
    }

    private void parseDocument(InputStream inputStream) {
        SAXParserFactory spf = SAXParserFactory.newInstance();
        spf.setNamespaceAware(true);
        try {
            // Turning off external general and parameter entities stops the SAX parser from
            // loading outside resources named in the XML. A parser that rejects these feature
            // names keeps its defaults.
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
            e.printStackTrace();
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        super.characters(ch, start, length);

        // While a child parser exists, text goes only to the child, so a nested title lands in the
        // child's buffer and not in this one.
        if (_currentTocContentParser != null)
            _currentTocContentParser.characters(ch, start, length);
        else
            _parameterStringBuilder.append(ch, start, length);
    }

    public boolean isDone() {
        // True once every root-named element this parser opened has closed. The null check keeps a
        // parser that has seen no element from reporting done.
        return _rootElementInc == 0 && _rootElement != null;
    }

    public TocContent getTocCreated() {
        return _mainTocContent;
    }

    /**
     * Add (and possibly simplify) a location to the main toc.
     *
     * @param param        : Location value
     * @param locationType : Type of the location to add
     */
    public void addLocationWithPossibleSimplification(String param, String locationType) {
        // A missing type or value leaves the node without a location. _mainTocContent must already
        // exist, as both callers ensure by creating it just before the call.
        if (TextUtils.isEmpty(locationType) || TextUtils.isEmpty(param))
            return;

        ReaderLocation newLocation = ReaderLocation.createReaderLocationFromInteger(locationType);
        boolean shouldBeOldLocation = true;

        newLocation.setLocation(param);

        // When processing anchor location (type 1), setup PagePosition as location instead
        if (newLocation.getLocationType() == ReaderLocation.LOCATION_TYPE_ANCHOR) {
            // Compute index of the page pointed by the anchor
            AnchorLocation anchorLocation = (AnchorLocation) newLocation;
            // For an anchor, find the spread holding the anchor's layout element and replace the
            // location with a page position inside that spread. A missing anchor or spread keeps
            // the anchor location.
            Anchor anchor = _document.getAnchor(anchorLocation.getAnchorName());

            if (anchor != null) {
                String spreadID = _document.getSceneIdOfLayoutElement(anchor.getLayoutElementID());
                Spread spread = _document.getScenes().get(spreadID);
                if (spread != null) {
                    double maxIntersection = -1.;

                    int pageIndex = -1;

                    Constants.Rect finalRect = new Constants.Rect();
                    Constants.Rect pageRect = new Constants.Rect();

                    for (Page page : spread.getPages()) {
                        // The same scene rectangle is looked up by spread id on every iteration.
                        Constants.Rect anchorRect = _document.getSceneRect().get(spreadID);

                        // Each page rectangle is expressed as a fraction of the spread and shifted
                        // right by the width of the page before it. For two pages 768 wide in a
                        // 1536-wide spread of equal height, the second starts at x 0.5 with width
                        // 0.5 and height 1.
                        finalRect.origin.x += finalRect.size.width;
                        finalRect.size.height = page.getSize().height / spread.getSize().height;
                        finalRect.size.width = page.getSize().width / spread.getSize().width;

                        pageRect.set(finalRect);

                        anchorRect.intersect(pageRect);

                        // The page whose pageRect area is largest after the intersect call wins.
                        // The strict comparison keeps the earlier page on ties, so two pages with
                        // equal areas pick page 0.
                        double proportion = pageRect.size.width * pageRect.size.height;
                        if (proportion > maxIntersection) {
                            maxIntersection = proportion;
                            pageIndex = spread.getPages().indexOf(page);
                        }
                    }

                    if (pageIndex != -1) {
                        // Combines the spread's article index and its index within the article
                        // with the chosen page index.
                        PagePositionLocation pagePositionLocation =
                                new PagePositionLocation(spread.getArticleIndex(), spread.getIndexInArticle(), pageIndex);
                        _mainTocContent.setReaderLocation(pagePositionLocation);

                        // Everything went well : don't save old anchor location along with TOC information
                        shouldBeOldLocation = false;
                    }
                }
            }
        }

        // Taken for non-anchor types and for anchors that could not be resolved to a page.
        if (shouldBeOldLocation) {
            _mainTocContent.setReaderLocation(newLocation);
        }
    }
}

/*
 * Parses a sub-layout element from SAX events into an LESubLayoutDescription that holds pages of
 * child layout elements. startElement and endElement route each tag by priority: first an open
 * transition parser, then an open child parser, and only then the sub-layout's own tags. A page
 * tag opens _currentPage. Inside a page, a transition tag gets its own AVEPageTransitionParser,
 * and any other tag gets a child parser from LEParserFactory that receives every event until its
 * element closes and reports isDone. Finished child descriptions join the current page, markers
 * also register an anchor with the root AVEDocumentParser, and the page joins the description at
 * its end tag.
 */
package com.ralvavan.dp.reader.parser.layoutelements;

import android.text.TextUtils;
import android.util.Log;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Anchor;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.layoutelements.LEMarkerDescription;
import com.ralvavan.dp.reader.model.layoutelements.LESubLayoutDescription;
import com.ralvavan.dp.reader.model.layoutelements.LESubLayoutPageDescription;
import com.ralvavan.dp.reader.model.locations.ReaderLocation;
import com.ralvavan.dp.reader.parser.AVEDocumentParser;
import com.ralvavan.dp.reader.parser.AVEPageTransitionParser;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class LESubLayoutParser extends LEParser<LESubLayoutDescription>
{
    private static String LOG_TAG = "LESubLayoutParser";

    /**
     * Page being filled between a page start tag and its end tag. It is null outside pages, which
     * is what lets later tags such as start count as sub-layout-level tags.
     */
    protected LESubLayoutPageDescription _currentPage = null;
    /**
     * Local name of the tag that created the current child parser, kept so that only an end tag
     * with this name is checked for completion.
     */
    protected String _currentLayoutNode = null;
    /**
     * Child parser for one element of the current page; while non-null it gets start, end and
     * character events ahead of this class's own tag handling.
     */
    protected LEParser<? extends LayoutElementDescription> _layoutElementParser = null;

    /**
     * Set after the first subLayout tag, so a second subLayout tag reaching that branch does not
     * overwrite the attributes already read.
     */
    protected boolean _alreadyParsed = false;

    /**
     * Checked before the child parser, so every start tag inside a transition goes to it.
     */
    protected AVEPageTransitionParser _transitionParser = null;

    public LESubLayoutParser(AVEDocument aveDocument)
    {
        super(aveDocument);
    }

    @Override
    public LESubLayoutDescription getLayoutElementDescription()
    {
        // Lazily creates the description with an id from the document, so repeated calls return
        // the same object.
        if (_layoutElementDescription == null)
        {
            _layoutElementDescription = new LESubLayoutDescription();
            _layoutElementDescription.setUniqueID(_aveDocument.createUniqueId());
        }
        return _layoutElementDescription;
    }

    @Override
    public boolean isParsingChildLayoutElement()
    {
        return _layoutElementParser != null;
    }

    public Page getCurrentPage()
    {
        return _currentPage;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
    {
        super.startElement(uri, localName, qName, attributes);

        if (_transitionParser != null)
        {
            _transitionParser.startElement(uri, localName, qName, attributes);
        }
        else if (_layoutElementParser != null)
        {
            _layoutElementParser.startElement(uri, localName, qName, attributes);
        }
        else if (localName.equalsIgnoreCase("subLayout") && ! _alreadyParsed)
        {
            // These attributes are read once from the sub-layout's own tag, and each Constants
            // call is given a fallback as its second argument.
            _layoutElementDescription.setPageNavigationMode(Constants.parseInt(attributes.getValue("pageNavigationMode"), 0));
            _layoutElementDescription.setScrollBarShown(Constants.parseBoolean(attributes.getValue("showScrollBar"), false));
            _layoutElementDescription.setArrowsShown(Constants.parseBoolean(attributes.getValue("showArrows"), false));
            _layoutElementDescription.setScrollPropagated(Constants.parseBoolean(attributes.getValue("propagateScroll"), true));
            _layoutElementDescription.setScrollDirection(Constants.parseInt(attributes.getValue("scrollDirection"), 0));
            _layoutElementDescription.setUserInteractionEnable(Constants.parseBoolean(attributes.getValue("userInteractionEnabled"), true));

            _alreadyParsed = true;
        }
        else if (localName.equalsIgnoreCase("page"))
        {
            _currentPage = new LESubLayoutPageDescription();
            _currentPage.setLayoutDescriptions(_aveDocument.getLayoutDesc());
            _currentPage.setReaderSettings(_aveDocument.getReaderSettings());
            _currentPage.setStatTag(attributes.getValue("statsInfo"));
            _currentPage.setSize(new Constants.Size(
                    Constants.parseFloat(attributes.getValue("width")),
                    Constants.parseFloat(attributes.getValue("height"))));
            _currentPage.setFadeSize(Constants.parseFloat(attributes.getValue("fadeSize"), 5f));
            // Passes the sub-layout's scrollDirection, read above, as this page's fallback.
            _currentPage.setScrollDirection(Constants.parseInt(attributes.getValue("scrollDirection"), _layoutElementDescription.getScrollDirection()));
            _currentPage.setPageContentMode(Constants.parseInt(attributes.getValue("pageContentMode"), 0));
            _currentPage.setAlignmentPosition(Constants.parseInt(attributes.getValue("alignmentPosition"), -1));
        }
        else if (_currentPage != null && localName.equalsIgnoreCase("transition"))
        {
            // A transition is only recognised inside a page; its start tag is forwarded so the new
            // parser sees its own root element.
            _transitionParser = new AVEPageTransitionParser();

            _transitionParser.startElement(uri, localName, qName, attributes);
        }
        else if (_currentPage != null)
        {
            // Once a node is pending and the factory gave no parser, tags inside that unrecognised
            // element are skipped, because a parser is only picked when no node is pending.
            if (_currentLayoutNode == null)
            {
                _currentLayoutNode = localName;
                _layoutElementParser = LEParserFactory.getLayoutElementParser(_aveDocument, _currentLayoutNode);

                if (_layoutElementParser != null)
                {
                    _layoutElementParser.setParentParser(this);
                }
            }

            if (_layoutElementParser != null)
            {
                // The opening tag itself is forwarded so the child reads its own element's
                // attributes.
                _layoutElementParser.startElement(uri, localName, qName, attributes);
            }
        }
        else if (localName.equals("start") && !TextUtils.isEmpty(attributes.getValue("location")) && !TextUtils.isEmpty(attributes.getValue("locationType")))
        {
            // A start tag counts only outside any page and only when both location and
            // locationType are non-empty.
            ReaderLocation readerLocation = ReaderLocation.createReaderLocationFromInteger(attributes.getValue("locationType"));
            readerLocation.setLocation(attributes.getValue("location"));
            _layoutElementDescription.setStartLocation(readerLocation);
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException
    {
        super.endElement(uri, localName, qName);

        // A page closes only when no child element is open; a page end tag met inside a child
        // element goes to that child through the branch below.
        if (_layoutElementParser == null && localName.equalsIgnoreCase("page") && _currentPage != null)
        {
            _layoutElementDescription.addPage(_currentPage);
            _currentPage = null;
        }
        else if (_transitionParser != null && localName.equalsIgnoreCase("transition"))
        {
            _transitionParser.endElement(uri, localName, qName);

            if (_currentPage != null)
            {
                _currentPage.setTransition(_transitionParser.getPageTransition());
            }
            else
            {
                Log.w(LOG_TAG, "Transition parsed but no page associated with it.");
            }

            // Clearing the parser hands start tags back to the page-level branches.
            _transitionParser = null;
        }
        else if (_layoutElementParser != null)
        {
            _layoutElementParser.endElement(uri, localName, qName);

            // Only the end tag matching the opening node is checked, and the child is kept while
            // isDone is false, so a nested tag with the same name closing first does not end it.
            if (localName.contentEquals(_currentLayoutNode))
            {
                if (_layoutElementParser.isDone())
                {
                    LayoutElementDescription desc  = _layoutElementParser.getLayoutElementDescription();
                    _currentPage.add(desc);

                    if (_layoutElementParser instanceof LEMarkerParser)
                    {
                        LEMarkerDescription markerDesc = (LEMarkerDescription) _layoutElementParser.getLayoutElementDescription();
                        Anchor anchor = ((LEMarkerParser)_layoutElementParser).getAnchor();

                        if (anchor != null)
                        {
                            anchor.setLayoutElementID(_layoutElementDescription.getID());
                            // The current page is added only at its end tag, so the page count is
                            // its zero-based index; e.g. with two pages already added, a marker on
                            // the third page gets index 2.
                            anchor.setIndexInLayoutElement(_layoutElementDescription.getPages().size());

                            // The root parser is cast to AVEDocumentParser, and its current
                            // article and page indexes place the anchor before it is registered
                            // there.
                            AVEDocumentParser documentParser = (AVEDocumentParser) this.getRootParser();
                            if (documentParser != null)
                            {
                                anchor.setArticleIndex(documentParser.getCurrentArticleIndex());
                                anchor.setPageIndexInArticle(documentParser.getCurrentPageInArticleIndex());
                                documentParser.registerAnchor(anchor);
                            }
                            else
                            {
                                Log.w(LOG_TAG, "Can't retrive root document parser!");
                            }
                        }

                        // The marker is added to the page's marker list whether or not it has an
                        // anchor, besides being added as an element above.
                        _currentPage.addMarker(markerDesc);
                    }

                    // Clearing both fields lets the next tag in the page pick a new child parser.
                    _layoutElementParser = null;
                    _currentLayoutNode = null;
                }
            }
        }
        else if (_currentLayoutNode != null && localName.contentEquals(_currentLayoutNode))
        {
            // No parser could be made for this tag; its end tag hands the next tag back to the factory.
            _currentLayoutNode = null;
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException
    {
        // Text is passed on only to an open child parser; text between this class's own tags is
        // not kept.
        super.characters(ch, start, length);
        if (_layoutElementParser != null)
        {
            _layoutElementParser.characters(ch, start, length);
        }
    }
}

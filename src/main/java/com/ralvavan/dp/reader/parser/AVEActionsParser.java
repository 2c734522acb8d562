/*
 * SAX handler that collects the action descriptions inside one XML element subtree, delegating
 * each action element to a fresh AVEActionParser. The first element it sees becomes the root, and
 * a counter tracks nesting of same-named elements so isDone reports completion once the matching
 * end tag closes. Finished actions go into a sorted set, so getAveActions returns them in natural
 * order, with duplicates by compareTo dropped. The caller feeds startElement, characters and
 * endElement in document order and checks isDone after each end tag.
 */
package com.ralvavan.dp.reader.parser;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;

import java.util.ArrayList;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class AVEActionsParser<T extends LayoutElementDescription> extends DefaultHandler implements ParserChainElement {

    /**
     * Depth of open elements named like the root; back to zero once the outermost root element
     * closes.
     */
    private int _rootElementInc;
    /**
     * Local name of the first element seen; set once per parser instance.
     */
    private String _rootElement;
    protected ParserChainElement _parentParser;
    /**
     * Target of addActionToLayoutElement; it must be set through setLayoutElementDescription
     * first, or that method throws NullPointerException.
     */
    protected T _layoutElementDescription;
    /**
     * Non-null while an action element is open; every event is forwarded to it until it reports
     * done.
     */
    private AVEActionParser _actionParser;
    private AVEDocument _aveDocument;
    private AveActionDescription.TriggerType _actionTriggerType;
    // parsed actions, returned by getAveActions
    private SortedSet<AveActionDescription> _actionsDescription;
    private AveActionDescription _actionDescription;
    private String contentID;
    private Integer score;
    private Integer timeLeft;

    public AVEActionsParser(AVEDocument aveDocument, ParserChainElement parent) {
        _rootElementInc = 0;
        _aveDocument = aveDocument;
        // TreeSet orders actions by AveActionDescription's compareTo, and two actions that compare
        // equal keep only the first.
        _actionsDescription = new TreeSet<AveActionDescription>();
        _parentParser = parent;
    }

    @Override
    public ParserChainElement getParentParser() {
        return _parentParser;
    }

    @Override
    public ParserChainElement getRootParser() {
        ParserChainElement rootParser = this;
        // Follows parent links up to the element with no parent; AVEDocumentParser returns null
        // there, so a chain ending in it resolves to the document parser.
        while (rootParser.getParentParser() != null) {
            rootParser = rootParser.getParentParser();
        }
        return rootParser;
    }

    public void setLayoutElementDescription(T alayoutElementDescription) {
        _layoutElementDescription = alayoutElementDescription;
    }

    @Override
    public void startElement(String uri, String localName, String qName,
                             Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);

        if (_rootElement == null) {
            _rootElement = localName;
        }

        // Counting only same-named elements handles a nested root name: root, root, /root leaves
        // the count at 1, so the parser is not done yet.
        if (_rootElement != null && _rootElement.contentEquals(localName)) {
            _rootElementInc++;
        }

        if (_actionParser != null) {
            _actionParser.startElement(uri, localName, qName, attributes);
        } else if (localName.contentEquals("action") && _actionParser == null) {
            _actionParser = new AVEActionParser(_aveDocument);
            // The delegate gets this parser's parent rather than this parser, so its chain skips
            // this level.
            _actionParser.setParentParser(_parentParser);
            _actionParser.startElement(uri, localName, qName, attributes);

        }
    }

    protected void addActionToLayoutElement(AveActionDescription actionDescription) {
        _layoutElementDescription.addAveAction(actionDescription);
    }

    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {

        // Throws NullPointerException if endElement arrives before any startElement, since
        // _rootElement is still null.
        if (_rootElement.contentEquals(localName)) {
            _rootElementInc--;
        }

        if (localName.contentEquals("action") && _actionParser != null) {
            _actionParser.endElement(uri, localName, qName);

            // The delegate decides when its action is complete; only then is the result stored,
            // with a null result skipped, and the delegate dropped so the next action element gets
            // a fresh one.
            if (_actionParser.isDone()) {

                _actionDescription = _actionParser.getAction();

                if (_actionDescription != null) {
                    _actionsDescription.add(_actionDescription);
                }
                _actionParser = null;
            }
            // Returning here keeps the closing action tag from being forwarded a second time
            // below.
            return;
        } else if (localName.contentEquals("actions")) {
            _actionTriggerType = AveActionDescription.TriggerType.Click;
        } else if (localName.contentEquals("scrollActions")) {
            _actionTriggerType = AveActionDescription.TriggerType.Click;
        }

        // Forwards other end tags that occur inside an open action.
        if (_actionParser != null) {
            _actionParser.endElement(uri, localName, qName);
        }
    }

    @Override
    public void characters(char[] ch, int start, int length)
            throws SAXException {
        super.characters(ch, start, length);
        if (_actionParser != null) {
            _actionParser.characters(ch, start, length);
        }

    }

    public boolean isDone() {
        // True only after a root was seen and every same-named opening has closed, so a fresh
        // parser reports false.
        return (_rootElementInc == 0 && _rootElement != null);
    }

    public List<AveActionDescription> getAveActions() {
        // A new list copied in set order; changing it does not affect the parser.
        return new ArrayList<AveActionDescription>(_actionsDescription);
    }
}

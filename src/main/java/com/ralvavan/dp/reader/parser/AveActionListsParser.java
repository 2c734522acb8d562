/*
 * Reads every actionList element under a root element into a map from the list's id to the actions
 * parsed by an AVEActionsParser. While a list is open, every start tag, end tag and text chunk is
 * forwarded to that AVEActionsParser, which is created on the actionList start tag and dropped on
 * its end tag. The first tag seen is taken as the root, and a count of open tags with that name
 * lets isDone tell callers when the root has closed.
 */
package com.ralvavan.dp.reader.parser;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX document handler to parse only actions tags actionLists in a document.
 * <p/>
 * The main known tags are handled: actionList nodes<br>
 * </p>
 * <p/>
 * It relies on the following packages:
 * <ul>
 * <li>Model: {@link com.ralvavan.dp.reader.model} provides the DOM for AVE file format</li>
 * </ul>
 * </p>
 */
public class AveActionListsParser extends DefaultHandler implements ParserChainElement {

    protected ParserChainElement _parentParser;
    private AVEDocument _aveDocument;
    /**
     * Name of the first element received; later elements with the same name nest deeper and are
     * counted in _rootElementInc.
     */
    private String _rootElement;
    private int _rootElementInc;

    protected AveActionDescription.TriggerType _actionTriggerType = AveActionDescription.TriggerType.Click;
    /**
     * Id of the list being parsed, reused between lists by resetting its length.
     */
    private StringBuilder _currentListId = new StringBuilder();
    private StringBuilder _captionBuilder = new StringBuilder();

    private Map<String,List<AveActionDescription>> _actionLists;
    private AVEActionsParser<?> _actionsParser;

    /**
     * @param aveDocument : the aveDocument in construction
     */
    public AveActionListsParser(AVEDocument aveDocument, ParserChainElement parent) {
        this._aveDocument = aveDocument;
        _actionLists = new HashMap<String, List<AveActionDescription>>();
        _parentParser = parent;
    }

    @Override
    public ParserChainElement getRootParser() {
        // Walks the parent links until a parser with no parent is found, which is this parser
        // itself when it has no parent.
        ParserChainElement parent = this;
        while(parent.getParentParser() != null){
            parent = parent.getParentParser();
        }
        return parent;
    }

    @Override
    public ParserChainElement getParentParser() {
        return _parentParser;
    }

    public Map<String, List<AveActionDescription>> getLists() {
        return _actionLists;
    }


    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);

        // Checked before the root is set, so the first tag is counted once: a root named actions
        // opened once gives 1, and its closing tag brings the count back to 0.
        if(_rootElement != null &&  _rootElement.contentEquals(localName)){
            _rootElementInc++;
        }

        if(_rootElement == null){
            _rootElement = localName;
            _rootElementInc++;

        }

        if (_actionsParser != null) {
            _actionsParser.startElement(uri, localName, qName, attributes);
        } else {
            if ( localName.contentEquals("actionList"))
            {

                _currentListId.setLength(0);
                // A missing id is appended as the text null, so such lists share that key.
                _currentListId.append(attributes.getValue("id"));

                if(_actionsParser == null){
                    // The new actions parser also receives the actionList start tag itself.
                    _actionsParser = new AVEActionsParser<>(_aveDocument,this);
                    _actionsParser.startElement(uri, localName, qName, attributes);
                }
            }
        }

    }

    public void endElement(String uri, String localName, String qName) throws SAXException {
        super.endElement(uri, localName, qName);

        // A closing tag with the root's name lowers the depth count that isDone reads.
        if(_rootElement.contentEquals(localName)){
            _rootElementInc--;
        }

        if ( localName.contentEquals("actionList"))
        {
            _actionsParser.endElement(uri, localName, qName);
            // Stores the parsed actions under the list id; a list whose id is already in the map
            // replaces the earlier one.
            _actionLists.put(_currentListId.toString(),_actionsParser.getAveActions());
            _actionsParser = null;
        }
         else  if (_actionsParser != null) {
            _actionsParser.endElement(uri, localName, qName);
         }

    }

    public void characters(char[] ch, int start, int length) throws SAXException {
        super.characters(ch, start, length);

        if (_actionsParser != null) {
            _actionsParser.characters(ch, start, length);
        }

        _captionBuilder.append(ch , start , length);

    }

    /**
     * True once a root has been seen and every open tag with its name has closed.
     */
    public boolean isDone() {
        return ((_rootElementInc == 0) && (_rootElement != null));
    }

}

/*
 * Turns SAX events for a quiz element into an LEQuizzDescription, and calls the LEParser
 * superclass before each handler runs. The quizz tag supplies the scoring, attempt and activity
 * attributes. objectReference ids inside elementsList, element and frame become the quiz's layout
 * element ids, and those under attemptBoxesList become attempt-box ids. Each successActions,
 * badTryActions or failActions block goes to a child AVEActionsParser, which receives the start,
 * end and text events until the block closes. The block's actions are then stored under its tag
 * name and the child is dropped.
 */
package com.ralvavan.dp.reader.parser.layoutelements;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.layoutelements.LEQuizzDescription;
import com.ralvavan.dp.reader.parser.AVEActionsParser;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class LEQuizzParser extends LEParser<LEQuizzDescription>
{
	/**
	 * These three flags follow the chain elementsList, element, frame. An inner flag is set only
	 * while the outer one is set, so an element or frame tag outside that chain leaves them false.
	 */
	protected boolean _isParsingElementList;
    protected boolean _isParsingElement;
    protected boolean _isParsingFrame;
    /**
     * Tag name of the action block being delegated. Its actions are stored under this name when
     * the block closes.
     */
    protected String _quizEndActionName = "";
    /**
     * Non-null only between the opening and closing tag of an action block.
     */
    protected AVEActionsParser<?> _actionsParser = null;

    /**
     * True between the opening and closing attemptBoxesList tags, so objectReference ids in that
     * span count as attempt boxes.
     */
    protected boolean _attemptBoxFound = false;

    /**
     * Constructor
     */
    public LEQuizzParser(AVEDocument inDocument)
    {
        super(inDocument);
    }

    @Override
    public LEQuizzDescription getLayoutElementDescription()
    {
        // Created once, with a fresh id from the document; later calls return the same instance.
        if (_layoutElementDescription == null)
        {
            _layoutElementDescription = new LEQuizzDescription();
            _layoutElementDescription.setUniqueID(_aveDocument.createUniqueId());
        }

        return _layoutElementDescription;
    }

    /*
     * (non-Javadoc)
     * @see org.xml.sax.helpers.DefaultHandler#startElement(java.lang.String, java.lang.String, java.lang.String, org.xml.sax.Attributes)
     */
    @Override
    public void startElement(String uri, String name, String qName, Attributes atts) throws SAXException
    {
        super.startElement(uri, name, qName, atts);

        // While an action block is open, every start tag goes only to the child parser. An
        // objectReference inside actions is therefore never taken as a layout element or an
        // attempt box.
        if (_actionsParser != null)
        {
            _actionsParser.startElement(uri, name, qName, atts);
            return;
        }

        if (name.contentEquals("quizz"))
        {
        	_layoutElementDescription.setAutoSave(Constants.parseBoolean(atts.getValue("autoSave"), false));
        	_layoutElementDescription.setActivityId(atts.getValue("activity_id"));
        	_layoutElementDescription.setActivityDescription(atts.getValue("activity_description"));
        	_layoutElementDescription.setActivityName(atts.getValue("activity_name"));
        	_layoutElementDescription.setMaxAttempt(Constants.parseInt(atts.getValue("maxAttempt")));
        	_layoutElementDescription.setMaxScore(Constants.parseInt(atts.getValue("maxScore")));
        	_layoutElementDescription.setPassScore(Constants.parseInt(atts.getValue("passScore")));
        	_layoutElementDescription.setUseTincan(Constants.parseBoolean(atts.getValue("useTincan"), false));

        }
        else if (name.contentEquals("elementsList"))
        {
            _isParsingElementList = true;
        }
        else if (name.contentEquals("element"))
        {
            if (_isParsingElementList)
            {
                _isParsingElement = true;
            }
        }
        else if (name.contentEquals("frame"))
        {
            if (_isParsingElement)
            {
                _isParsingFrame = true;
            }
        }
        else if (name.contentEquals("objectReference") && _isParsingFrame)
        {
            // This branch is tested before the attempt-box branch. An objectReference that sits
            // both inside a frame and inside attemptBoxesList is recorded only as a layout element
            // id.
            String referenceId = atts.getValue("id");
            _layoutElementDescription.addLayoutElementId(referenceId);
        }
        else if (name.contentEquals("attemptBoxesList"))
        {
            _attemptBoxFound = true;
        }
        else if (_attemptBoxFound && name.contentEquals("objectReference"))
        {
            String referenceId = atts.getValue("id");
            _layoutElementDescription.addAttemptBoxId(referenceId);
        }
        else if ((name.contentEquals("successActions") || name.contentEquals("badTryActions") || name.contentEquals("failActions")) && _actionsParser == null)
        {
            // For a badTryActions block the saved key is "badTryActions". The child gets this quiz
            // parser as its parent and is then fed the opening tag itself, so the block's root tag
            // is its first event.
            _quizEndActionName = name;
            _actionsParser = new AVEActionsParser<>(_aveDocument, this);
            _actionsParser.startElement(uri, name, qName, atts);
        }
    }

    /*
     * (non-Javadoc)
     * @see org.xml.sax.helpers.DefaultHandler#endElement(java.lang.String, java.lang.String, java.lang.String)
     */
    @Override
    public void endElement(String uri, String name, String qName) throws SAXException
    {
        super.endElement(uri, name, qName);

        if (name.contentEquals("elementsList"))
        {
            _isParsingElementList = false;
        }
        else if (name.contentEquals("element") && _isParsingElementList)
        {
            _isParsingElement = false;
        }
        else if (name.contentEquals("frame") && _isParsingElement)
        {
            _isParsingFrame = false;
        }
        else if (name.contentEquals("attemptBoxesList"))
        {
            _attemptBoxFound = false;
        }
        else if (_actionsParser != null && (name.contentEquals("successActions") || name.contentEquals("badTryActions") || name.contentEquals("failActions")))
        {
            // The closing tag is forwarded before the actions are collected. The child is then
            // dropped so later tags reach the quiz branches again, while any other end tag inside
            // the block still goes to the child.
            _actionsParser.endElement(uri, name, qName);
            _layoutElementDescription.addAveActionDescriptions(_quizEndActionName, _actionsParser.getAveActions());
            _actionsParser = null;
        }
        else if (_actionsParser != null)
            _actionsParser.endElement(uri, name, qName);
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException
    {
        super.characters(ch, start, length);

        // Text is passed on only while an action block is open; outside one, only the superclass
        // sees it.
        if (_actionsParser != null)
        {
            _actionsParser.characters(ch, start, length);
        }
    }

    /**
     * Reports false whatever the parsing state.
     */
    @Override
    public boolean isParsingChildLayoutElement()
    {
        return false;
    }
}

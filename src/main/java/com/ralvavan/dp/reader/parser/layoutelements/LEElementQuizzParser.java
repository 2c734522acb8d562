/*
 * Builds an LEElementQuizzDescription from SAX events for a quiz element. startElement copies
 * attributes into the description according to each tag, characters collects question text, and
 * endElement closes the nested sections. Three pieces of state carry across events: _haveAQuestion
 * gates text capture between question tags, _isParsingMultiChoice lets choice tags count only
 * inside a choices block, and the _checkbox fields hold a checkbox's attributes until its
 * objectReference child turns them into an answer. No child layout element parser is ever used.
 */
package com.ralvavan.dp.reader.parser.layoutelements;

import android.graphics.Color;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.TextStyle;
import com.ralvavan.dp.reader.model.layoutelements.LEElementQuizzDescription;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class LEElementQuizzParser extends LEParser<LEElementQuizzDescription> {
	
	protected boolean _isParsingMultiChoice;
	protected boolean _haveAQuestion = false;
	protected boolean _isCheckImage = false;

 	protected String _elementQuizId = "";
	protected StringBuilder _questionContent = new StringBuilder();
	
	private boolean _checkboxIsAnswer;
	private String _checkboxScore;
	private String _checkboxValue;
	
	public LEElementQuizzParser(AVEDocument document) {
		super(document);
	}
	
	@Override
	public LEElementQuizzDescription getLayoutElementDescription() {
		// Creates the description once and gives it a unique id from the document, then returns
		// that same instance on later calls. startElement and endElement use
		// _layoutElementDescription without a null check, so the description must exist before the
		// first event arrives.
		if (_layoutElementDescription == null) {
			_layoutElementDescription = new LEElementQuizzDescription();
			_layoutElementDescription.setUniqueID(_aveDocument.createUniqueId());
		}
		return _layoutElementDescription;
	}
	
	@Override
	public boolean isParsingChildLayoutElement() {
		// All quiz content is handled here, and no events are delegated to a child parser.
		return false;
	}
	
	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		
		if (localName.contentEquals("elementQuizz")) {
			
			_layoutElementDescription.setElementQuizId(attributes.getValue("id"));
			// The colour attribute is reordered from RGBA to ARGB by Constants.RGBAtoARGB, because
			// Color.parseColor reads eight-digit colours as alpha first.
			_layoutElementDescription.setBackgroundColor(Color.parseColor(Constants.RGBAtoARGB(attributes.getValue("backgroundColor"))));
			
		} else if (localName.contentEquals("elementType")) {
            
            _layoutElementDescription.setElementType(attributes.getValue("typeId"));
			// getNodeValues reads the type back from the description, so the type has to be set
			// first. It then reads extra attributes of this same elementType tag, depending on the
			// type.
			getNodeValues(_layoutElementDescription.getElementType(), attributes);
			
		} else if (localName.contentEquals("question")) {

			// Opens question text capture. characters appends every text chunk until the matching
			// end tag, including the text of any elements nested inside the question.
			_haveAQuestion = true;
			
		} else if ((localName.contentEquals("multichoice") || localName.contains("choices"))) {
            
            // contains matches any tag name that includes "choices", not only an exact name. A
            // plain "choice" tag does not contain it, so it falls through to the next branch.
            _isParsingMultiChoice = true;
			
		} else if (localName.contentEquals("choice") && _isParsingMultiChoice) {

            // Each choice inside a choices block adds one answer, and the value attribute serves
            // as both its id and its value. Choice tags outside such a block are ignored. The
            // score is written once for each choice, from that choice's own attributes.
            _layoutElementDescription.addAnswer(attributes.getValue("value"), attributes.getValue("value"), Constants.parseBoolean(attributes.getValue("isAnswer")));
            _layoutElementDescription.updateValue("score", attributes.getValue("score"));

        } else if (localName.contentEquals("checkbox")) {
            
            // A checkbox's attributes are only stored here. The answer is added when its
            // objectReference child arrives, and endElement clears the stored values.
            _checkboxValue = attributes.getValue("value");
            _checkboxScore = attributes.getValue("score");
            _checkboxIsAnswer = Constants.parseBoolean(attributes.getValue("isAnswer"));
			
		} else if (localName.contentEquals("textChoice")) {

			// A free-text answer is always recorded as correct, and the answer text serves as both
			// its id and its value.
			_layoutElementDescription.addAnswer(attributes.getValue("answer"), attributes.getValue("answer"), true);
			_layoutElementDescription.updateValue("defaultText", attributes.getValue("defaultText"));
			_layoutElementDescription.updateValue("score", attributes.getValue("score"));
			_layoutElementDescription.updateValue("caseSensitive", attributes.getValue("caseSensitive"));
			_layoutElementDescription.updateValue("checkAccents", attributes.getValue("checkAccents"));
			
		} else if (localName.contentEquals("checkImage")) {

			// The check image and uncheck image tags are recorded as the markers "1" and "0" under
			// their own keys.
			_layoutElementDescription.updateValue("checkImage", Integer.toString(1));

		} else if (localName.contentEquals("uncheckImage")) {

			_layoutElementDescription.updateValue("uncheckImage", Integer.toString(0));
			
		} else if (localName.contentEquals("fileSource")) {
			
			// Resolves the path relative to the document folder. For example, a document path
			// "/docs/a" and a path attribute "img/x.png" give "/docs/a/img/x.png".
			_layoutElementDescription.updateValue("path", _aveDocument.getDocumentPath() + "/" + attributes.getValue("path"));
			
        } else if (localName.contentEquals("objectReference")) {
            
            // Uses the values stored by the enclosing checkbox; outside a checkbox they are null
            // and false. The referenced id becomes the answer id and is also registered as a
            // linked layout element.
            _layoutElementDescription.addAnswer(attributes.getValue("id"), _checkboxValue, _checkboxIsAnswer);
            _layoutElementDescription.updateValue("score", _checkboxScore);
            _layoutElementDescription.addLayoutElementId(attributes.getValue("id"));
			
        } else if (localName.contentEquals("textStyle")) {
        	
        	// An id that is not found in the document's text styles leaves the current style
        	// unchanged.
        	TextStyle textStyle = _aveDocument.getTextStyles().get(attributes.getValue("id"));
        	if (textStyle != null) {
	        	_layoutElementDescription.setTextStyle(textStyle); 
        	}
        }
		
	}
	
	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		super.characters(ch, start, length);
		
		if (_haveAQuestion) {
			// SAX may split one run of text across several calls, so each chunk is appended rather
			// than assigned.
			_questionContent.append(ch, start, length);
		}
	}
	
	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		super.endElement(uri, localName, qName);
		
        if (localName.contentEquals("checkbox")) {
            
            // Clears the values so that an objectReference outside a checkbox cannot reuse the
            // last checkbox's value, score or answer flag.
            _checkboxValue = null;
            _checkboxScore = null;
            _checkboxIsAnswer = false;
            
        } else if ((localName.contentEquals("multichoice") || localName.contains("choices"))) {
            
            _isParsingMultiChoice = false;
        
        } else if (localName.contentEquals("question")) {

			// Stores the collected text and starts a fresh buffer, so a second question does not
			// append to the first.
			_layoutElementDescription.setQuestion(_questionContent.toString()); 
			_questionContent = new StringBuilder();
			_haveAQuestion = false;
		}
		
	}
	
	private void getNodeValues(String type, Attributes attributes)
	{
		// The type is compared ignoring case. multichoice and freeText both read defaultText,
		// checkboxes reads oneAnswerOnly, and any other type reads no extra attributes.
		if (type.equalsIgnoreCase("multichoice")) {
			
			_layoutElementDescription.updateValue("defaultText", attributes.getValue("defaultText"));
		
		} else if (type.equalsIgnoreCase("checkboxes")) {
			
			_layoutElementDescription.updateValue("oneAnswerOnly", attributes.getValue("oneAnswerOnly"));
			
		} else if (type.equalsIgnoreCase("freeText")) {
			
			_layoutElementDescription.updateValue("defaultText", attributes.getValue("defaultText"));
			
		}
	}

}

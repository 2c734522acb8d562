/*
 * Collects highlight rectangles, grouped by word, into an LEHighlightDescription. A word tag opens
 * a list, each rect inside it adds one Constants.Rect, and the word end tag hands the list to the
 * description. _currentWord is the only state shared between start and end events.
 */
package com.ralvavan.dp.reader.parser.layoutelements;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.layoutelements.LEHighlightDescription;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class LEHighlightParser extends LEParser<LEHighlightDescription> {

	private List<Constants.Rect> _currentWord;
	
	public LEHighlightParser(AVEDocument document) {
		super(document);
	}
	
	@Override
	public LEHighlightDescription getLayoutElementDescription() {
		if (_layoutElementDescription == null) {
			_layoutElementDescription = new LEHighlightDescription();
			_layoutElementDescription.setUniqueID(_aveDocument.createUniqueId());
		}
		return _layoutElementDescription;
	}
	
	@Override
	public boolean isParsingChildLayoutElement() {
		return false;
	}
	
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		
		if (localName.contentEquals("word")) {
			// A word nested inside an open word keeps the existing list, so its rectangles join
			// the outer word.
			if (_currentWord == null) {
				_currentWord = new ArrayList<Constants.Rect>();
			}
		}
		
		if(localName.contentEquals("rect")) {
			// rect tags outside a word are ignored. The x, y, width and height values are read
			// through Constants.parseFloat.
			if (_currentWord != null) {
				float x = Constants.parseFloat(attributes.getValue("x"));
				float y = Constants.parseFloat(attributes.getValue("y"));
				float width = Constants.parseFloat(attributes.getValue("width"));
				float height = Constants.parseFloat(attributes.getValue("height"));
				_currentWord.add(new Constants.Rect(x, y, width, height));
			}
		}
	}
	
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);
		
		if (localName.contentEquals("word")) {
			if (_currentWord != null) {
				// The list is handed over and then dropped, so the next word starts a new one. For
				// example, a word with two rect tags yields one entry holding two rectangles.
				_layoutElementDescription.addHighlights(_currentWord);
				_currentWord = null;
			}
		}
	}

}

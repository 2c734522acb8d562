/*
 * Parses an action-concentrator layout element, whose description is created lazily with a unique
 * id issued by the document. While an actionLists element is open, every start, end and character
 * event is passed on to a nested AveActionListsParser. When that parser reports done on a closing
 * actionLists tag, its lists are added to the description and the nested parser is dropped, so a
 * later actionLists block starts a fresh one.
 */
package com.ralvavan.dp.reader.parser.layoutelements;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.layoutelements.LEActionConcentratorDescription;
import com.ralvavan.dp.reader.parser.AveActionListsParser;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class LEActionConsentratorParser extends LEParser<LEActionConcentratorDescription<String>> {

	private AveActionListsParser _actionListsParser;
	private StringBuilder _captionBuilder = new StringBuilder();

	public LEActionConsentratorParser(AVEDocument aveDocument) {
		super(aveDocument);
	}

	@Override
	public LEActionConcentratorDescription<String> getLayoutElementDescription() {

		// The description is built only once per parser, so later calls return the same object
		// with the same id.
		if (_layoutElementDescription == null) {

			_layoutElementDescription = new LEActionConcentratorDescription<String>();
			_layoutElementDescription.setUniqueID(_aveDocument.createUniqueId());

		}
		return _layoutElementDescription;
	}

	@Override
	public boolean isParsingChildLayoutElement() {
		return false;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {

		super.startElement(uri, localName, qName, attributes);

		// is inside the action list
		if (_actionListsParser != null) {

			_actionListsParser.startElement(uri, localName, qName, attributes);

		}
		else {

			if (localName.contentEquals("actionLists") && _actionListsParser == null) {
				
				_actionListsParser = new AveActionListsParser(_aveDocument, this);
				_actionListsParser.startElement(uri, localName, qName, attributes);
			}
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {

		// An actionLists end tag is forwarded first and only then checked for completion, because
		// the nested parser decides whether this tag closes its outermost list.
		if (localName.contentEquals("actionLists") && _actionListsParser != null) {

			_actionListsParser.endElement(uri, localName, qName);

			if (_actionListsParser.isDone()) {

				_layoutElementDescription.addAveActionsLists(
				        _actionListsParser.getLists());
				_actionListsParser = null;
			}
		}
		else if (_actionListsParser != null) {
			_actionListsParser.endElement(uri, localName, qName);
		}

		super.endElement(uri, localName, qName);
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		super.characters(ch, start, length);

		if (_actionListsParser != null) {
			_actionListsParser.characters(ch, start, length);
		}

		_captionBuilder.append(ch, start, length);
	}
}

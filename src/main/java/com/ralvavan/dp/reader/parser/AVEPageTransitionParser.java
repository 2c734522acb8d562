/*
 * Holds one PageTransition and fills it from the attributes of a transition tag and its nested
 * type tag, as the page parser forwards those tags to it.
 */
package com.ralvavan.dp.reader.parser;

import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.PageTransition;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class AVEPageTransitionParser {

	public PageTransition getPageTransition() {
		return _pageTransition;
	}

	private static String LOG_TAG = "AVEPageTransitionParser";
	/**
	 * Created together with the parser and filled in place; callers read it through
	 * getPageTransition once the transition tag has closed.
	 */
	private PageTransition _pageTransition = new PageTransition();

	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {

		// Only attributes that are present overwrite the defaults of the new PageTransition; the
		// transition tag carries duration and id, and the type tag carries fade, parallax and the
		// transition type.
		if (_pageTransition != null && localName.equalsIgnoreCase("transition")) {
			if (attributes.getValue("duration") != null) {
				_pageTransition.setDuration(Constants.parseFloat(attributes.getValue("duration")));
			}

			if (attributes.getValue("id") != null) {
				_pageTransition.setId(attributes.getValue("id"));
			}
		} else if (_pageTransition != null && localName.equalsIgnoreCase("type")) {

			if (attributes.getValue("useFade") != null) {
				_pageTransition.setUseFade(Constants.parseBoolean(attributes.getValue("useFade")));
			}

			if (attributes.getValue("parallaxType") != null) {
				_pageTransition.setParallaxType(PageTransition.ParallaxType.getParallaxType(Constants.parseInt(attributes.getValue("parallaxType"))));
			}
			
			if (attributes.getValue("parallaxAmplitude") != null) {
				_pageTransition.setParallaxAmplitude(Constants.parseFloat(attributes.getValue("parallaxAmplitude")));
			}
			
			if (attributes.getValue("typeId") != null) {
				_pageTransition.setType(PageTransition.TransitionType.getTransitionType(attributes.getValue("typeId")));
			}
		}

	}

	/**
	 * Closing tags need no handling, because every value comes from attributes.
	 */
	public void endElement(String uri, String localName, String qName) throws SAXException {

	}

	/**
	 * Text content is ignored.
	 */
	public void characters(char[] ch, int start, int length) throws SAXException {

	}

}

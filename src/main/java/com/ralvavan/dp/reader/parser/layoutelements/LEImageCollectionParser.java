/*
 * Builds an LEImageCollectionDescription and delegates each image to its own LEImageParser. While
 * _parseLayoutElementImage is set, every start, end and character event is also forwarded to that
 * child parser. The child is created on an image tag, and its description is added once the child
 * reports that it is done. Collection-level tags set display options, Ken Burns defaults and
 * slideshow timing. When the imageCollection tag closes, those defaults are pushed down into each
 * child image's Ken Burns settings.
 */
package com.ralvavan.dp.reader.parser.layoutelements;

import android.graphics.Color;
import android.text.TextUtils;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.layoutelements.LEImageCollectionDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEImageDescription;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class LEImageCollectionParser extends LEParser<LEImageCollectionDescription> {
	
	/**
	 * True while an image's events are routed to _layoutElementImageParser;
	 * isParsingChildLayoutElement reports this same flag.
	 */
	private boolean _parseLayoutElementImage = false;
	
	private LEImageParser _layoutElementImageParser = null;
		
	public LEImageCollectionParser(AVEDocument document) {
		super(document);
	}
	
	@Override
	public LEImageCollectionDescription getLayoutElementDescription() {
		if (_layoutElementDescription == null) {
			_layoutElementDescription = new LEImageCollectionDescription();
			_layoutElementDescription.setUniqueID(_aveDocument.createUniqueId());
		}
		return _layoutElementDescription;
	}
	
	@Override
	public boolean isParsingChildLayoutElement() {
		return _parseLayoutElementImage;
	}
	
	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		
		// Delegation is checked first, so tags inside an image that share a name with collection
		// tags go to the child and not to the branches below.
		if (_parseLayoutElementImage) {
			_layoutElementImageParser.startElement(uri, localName, qName, attributes);
		} else if (localName.contentEquals("imageCollection")) {

			_layoutElementDescription.setFullScreen(Constants.parseBoolean(attributes.getValue("fullScreen")));
			_layoutElementDescription.setShowPageControl(Constants.parseBoolean(attributes.getValue("showPageControl")));
			_layoutElementDescription.setShowPageControlFullScreen(Constants.parseBoolean(attributes.getValue("showPageControlFullScreen")));
			// showCaption, canScroll, canScrollFullScreen and loop default to true when the
			// attribute is absent. startIndex defaults to 0, and the remaining flags use the
			// one-argument form of Constants.parseBoolean.
			_layoutElementDescription.setShowCaption(Constants.parseBoolean(attributes.getValue("showCaption"), true));
			_layoutElementDescription.setShowCaptionFullScreen(Constants.parseBoolean(attributes.getValue("showCaptionFullScreen")));
			_layoutElementDescription.setCanScroll(Constants.parseBoolean(attributes.getValue("canScroll"), true));
			_layoutElementDescription.setCanScrollFullScreen(Constants.parseBoolean(attributes.getValue("canScrollFullScreen"), true));
			_layoutElementDescription.setStartIndex(Constants.parseInt(attributes.getValue("startIndex"), 0));
			
			String cellBackgroundColorString = attributes.getValue("cellBackgroundColor");
			// A missing colour falls back to Color.TRANSPARENT rather than being left unset.
			if (cellBackgroundColorString != null) {
				_layoutElementDescription.setCellBackgroundColor(Color.parseColor(Constants.RGBAtoARGB(cellBackgroundColorString)));
			} else {
				_layoutElementDescription.setCellBackgroundColor(Color.TRANSPARENT);
			}
			
			String backgroundColorString = attributes.getValue("backgroundColor");
			if (backgroundColorString != null) {
				_layoutElementDescription.setBackgroundColor(Color.parseColor(Constants.RGBAtoARGB(backgroundColorString)));
			} else {
				_layoutElementDescription.setBackgroundColor(Color.TRANSPARENT);
			}
			
			_layoutElementDescription.setHidden(Constants.parseBoolean(attributes.getValue("hidden")));
			
		} else if (localName.contentEquals("kenBurns")) {
			
			// These Ken Burns values are collection-wide defaults. They are copied into the images
			// only when imageCollection ends.
			_layoutElementDescription.setKenBurnsDelay(Constants.parseFloat(attributes.getValue("delay")));
			_layoutElementDescription.setKenBurnsDuration(Constants.parseFloat(attributes.getValue("duration")));
			_layoutElementDescription.setKenBurnsMode(attributes.getValue("kenBurnsMode"));
			_layoutElementDescription.setKenBurnsAmplitude(Constants.parseFloat(attributes.getValue("amplitude")));
			
		} else if (localName.contentEquals("slideshow")) {
			
			_layoutElementDescription.setSlideshowTransitionDuration(Constants.parseFloat(attributes.getValue("transitionDuration")));
			_layoutElementDescription.setSlideshowImageDuration(Constants.parseFloat(attributes.getValue("imageDuration")));
			_layoutElementDescription.setSlideshowEffect(attributes.getValue("effect"));
			_layoutElementDescription.setSlideshowLoop(Constants.parseBoolean(attributes.getValue("loop"), true));
			
		} else if (localName.contentEquals("image") && !_parseLayoutElementImage) {

			_parseLayoutElementImage = true;

			// The child receives this parser as its parent and is fed the image start tag itself,
			// so it sees its own opening element.
			_layoutElementImageParser = new LEImageParser(_aveDocument);
			_layoutElementImageParser.setParentParser(this);
			_layoutElementImageParser.startElement(uri, localName, qName, attributes);
			
		}
		
	}
	
	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		super.endElement(uri, localName, qName);
		
		if (_parseLayoutElementImage) {
			// The child receives every end tag first, including the image end tag, so it can
			// decide whether it is done before the check below.
			_layoutElementImageParser.endElement(uri, localName, qName);
		}
		
		// Delegation stops only on an image end tag after which the child reports done. For an
		// image end tag where isDone is false, events keep going to the child.
		if (localName.contentEquals("image") && _layoutElementImageParser != null && _layoutElementImageParser.isDone()) {
			_layoutElementDescription.addLayoutElementImageDescription(_layoutElementImageParser.getLayoutElementDescription());
			_layoutElementImageParser = null;
			_parseLayoutElementImage = false;
		} else if (localName.contentEquals("imageCollection")) {
			
			// Runs when the collection closes, after all child images have been added.
			for (LEImageDescription childLE : _layoutElementDescription.getLayoutElementsImageDescription()) {
			
				LEImageDescription.KenBurnsDescription kbDescription = childLE.getKenBurnsDescription();
				if (kbDescription == null) {
					// An image with no Ken Burns settings gets a fresh set, created as an inner
					// instance of that image, so the collection defaults have somewhere to go.
					kbDescription = childLE.new KenBurnsDescription();
					childLE.setKenBurnsDescription(kbDescription);
				}
				
				// In the image's settings, a value of zero means unset and takes the collection's
				// non-zero value. An image's own non-zero values are kept.
				if (kbDescription.getKenBurnsDelay() == 0 && _layoutElementDescription.getKenBurnsDelay() != 0) {
					kbDescription.setKenBurnsDelay(_layoutElementDescription.getKenBurnsDelay());
				}
				
				if (kbDescription.getKenBurnsDuration() == 0 && _layoutElementDescription.getKenBurnsDuration() != 0) {
					kbDescription.setKenBurnsDuration(_layoutElementDescription.getKenBurnsDuration());
				}
				
				// The cap runs after inheritance, so inherited durations are capped too. For
				// example, an image duration of 0 inherits a collection duration of 8, and a
				// slideshow imageDuration of 5 then caps it at 5. When imageDuration is 0 or less,
				// no cap applies.
				if (_layoutElementDescription.getSlideshowImageDuration() > 0 && kbDescription.getKenBurnsDuration() > _layoutElementDescription.getSlideshowImageDuration()) {
					kbDescription.setKenBurnsDuration(_layoutElementDescription.getSlideshowImageDuration());
				}
				
				// The image's mode is compared with 0, while the collection's mode is a string. A
				// null or empty collection mode is not copied.
				if (kbDescription.getKenBurnsMode() == 0 && !TextUtils.isEmpty(_layoutElementDescription.getKenBurnsMode())) {
					kbDescription.setKenBurnsMode(_layoutElementDescription.getKenBurnsMode());
				}
				
				if (kbDescription.getKenBurnsAmplitude() == 0 && _layoutElementDescription.getKenBurnsAmplitude() != 0) {
					kbDescription.setKenBurnsAmplitude(_layoutElementDescription.getKenBurnsAmplitude());
				}
				
			}
			
		}
		
	}
	
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
		
		// Text is also passed to the child while it is active, so the child receives the text
		// inside its own elements.
		if (_parseLayoutElementImage) {
			_layoutElementImageParser.characters(ch, start, length);
		}
		
	}

}

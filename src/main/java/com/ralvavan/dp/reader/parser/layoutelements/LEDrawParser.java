/*
 * Builds a drawing description from the draw element's attributes, a default color taken from the
 * text of a color child, overlays that each carry an image and a default image, and a brush. A
 * brush start tag creates a nested BrushParser that receives later start tags until the brush end
 * tag, when the finished brush is stored. Each constructor writes the static _docPath, which
 * BrushParser reads to build absolute paths for brush images.
 */
package com.ralvavan.dp.reader.parser.layoutelements;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.FileSource;
import com.ralvavan.dp.reader.model.layoutelements.LEDrawDescription;

import java.io.File;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class LEDrawParser extends LEParser<LEDrawDescription> {

	private boolean _parsingDrawElement;
	/**
	 * Non-null only while a color element inside draw is open; it gathers that element's text,
	 * which SAX may deliver over several characters calls.
	 */
	private StringBuilder _defaultColor;
	private LEDrawDescription.Overlay _curOverlay;
	private BrushParser _brushParser = null;
	/**
	 * Decides where an overlay's fileSource goes: true after a defaultImage tag, false after an
	 * overlayImage tag.
	 */
	private boolean _parsingDefaultImage;

	/**
	 * Static, so it holds the path of the document given to the most recently constructed
	 * LEDrawParser; the static nested BrushParser reads it from here.
	 */
	private static String _docPath = "";

	/**
	 * Builds one brush from the attributes of the brush start tag, with defaults such as size 25,
	 * opacity 1 and pixel step 5 when an attribute is absent, then takes an image from any
	 * fileSource it is given.
	 */
	public static class BrushParser extends DefaultHandler {
		
		private LEDrawDescription.Brush _result;

		public BrushParser(LEDrawDescription parentDescription,
				Attributes attributes) {
			_result = parentDescription.new Brush();
			_result.setSize(Constants.parseInt(
					attributes.getValue("brushSize"), 25));
			_result.setSizeScatter(Constants.parseFloat(
					attributes.getValue("brushSizeScatter"), 0));
			_result.setOpacity(Constants.parseFloat(
					attributes.getValue("brushOpacity"), 1));
			_result.setOpacityScatter(Constants.parseFloat(
					attributes.getValue("brushOpacityScatter"), 0));
			_result.setAngle(Constants.parseInt(
					attributes.getValue("brushAngle"), 0));
			_result.setAngleScatter(Constants.parseFloat(
					attributes.getValue("brushAngleScatter"), 0));
			_result.setAngleTracked(Constants.parseBoolean(
					attributes.getValue("brushAngleTracking"), false));
			_result.setStep(Constants.parseInt(
					attributes.getValue("brushPixelStep"), 5));
			_result.setScatteringRadius(Constants.parseInt(
					attributes.getValue("brushScatteringRadius"), 0));
			_result.setAssisted(Constants.parseBoolean(
					attributes.getValue("drawAssistance"), false));
		}

		@Override
		public void startElement(String uri, String localName,
				String qName, Attributes attributes) throws SAXException {
			super.startElement(uri, localName, qName, attributes);
			if (localName.contentEquals("fileSource")) {
				FileSource fs = new FileSource();
				fs.setRelativePath(attributes.getValue("path"));
				// Joins the document path and the relative path with the platform separator: "doc"
				// and "img/b.png" give "doc/img/b.png" on Unix.
				fs.setAbsoluteFilePath(_docPath+File.separator+attributes.getValue("path"));
				_result.setImage(fs);
			}
		}

		public LEDrawDescription.Brush getResult() {
			return _result;
		}
	}

	public LEDrawParser(AVEDocument document) {
		super(document);
		_parsingDrawElement = false;
		_defaultColor = null;
		_curOverlay = null;
		_brushParser = null;

		_docPath = document.getDocumentPath();
	}

	@Override
	public LEDrawDescription getLayoutElementDescription() {
		if (this._layoutElementDescription == null) {
			this._layoutElementDescription = new LEDrawDescription();
			this._layoutElementDescription.setUniqueID(_aveDocument.createUniqueId());
		}
		return _layoutElementDescription;
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);

		// While a brush is open, all start tags go to the BrushParser, so a fileSource inside a
		// brush sets the brush image and never reaches the overlay branches below.
		if (_brushParser != null)
			_brushParser.startElement(uri, localName, qName, attributes);

		else if (localName.contentEquals("draw")) {
			_parsingDrawElement = true;

			_layoutElementDescription.setColorChannel(Constants.parseInt(
					attributes.getValue("colorChannel"), 0));
			_layoutElementDescription.setScrollable(Constants.parseBoolean(
					attributes.getValue("canScroll"), false));
			_layoutElementDescription.setEraseWhenShaked(Constants
					.parseBoolean(attributes.getValue("eraseWhenShaked"),
							false));
			_layoutElementDescription.setTool(Constants.parseInt(
					attributes.getValue("defaultTool"), 0));
		} else if (_parsingDrawElement && localName.contentEquals("color")) {
			_defaultColor = new StringBuilder();
		} else if (_parsingDrawElement && localName.contentEquals("overlay")) {
			// Scales the percentage onto 0 to 256: the default 50 gives 50 / 100 * 256 = 128, and
			// 25 gives 64.
			int alphaThreshold = (int) (Constants.parseFloat(
					attributes.getValue("alphaTolerance"), 50) / 100 * 256);
			_curOverlay = _layoutElementDescription.new Overlay(
					attributes.getValue("id"), alphaThreshold);
		} else if (_curOverlay != null
				&& localName.contentEquals("overlayImage"))
			_parsingDefaultImage = false;
		else if (_curOverlay != null
				&& localName.contentEquals("defaultImage"))
			_parsingDefaultImage = true;
		else if (_curOverlay != null
				&& localName.contentEquals("fileSource")) {
			if (_parsingDefaultImage)
				_curOverlay.setDefaultImage(parserFileSource(attributes));
			else
				_curOverlay.setImage(parserFileSource(attributes));
		} else if (_parsingDrawElement && localName.contentEquals("brush"))
			_brushParser = new BrushParser(_layoutElementDescription,
					attributes);
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);

		// End tags are not forwarded, since BrushParser handles only start tags; the brush is
		// stored when its own end tag arrives.
		if (_brushParser != null && localName.contentEquals("brush")) {

			_layoutElementDescription.setBrush(_brushParser.getResult());
			_brushParser = null;

		} else if (_parsingDrawElement && localName.contentEquals("draw"))
			_parsingDrawElement = false;
		else if (_defaultColor != null && localName.contentEquals("color")) {
			_layoutElementDescription.setDefaultColor(_defaultColor
					.toString());
			_defaultColor = null;
		} else if (_curOverlay != null && localName.contentEquals("overlay")) {
			// The overlay is added only when it is complete, after its image and default-image
			// fileSources have been applied.
			_layoutElementDescription.addOverlay(_curOverlay);
			_curOverlay = null;
		}
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
		if (_defaultColor != null)
			_defaultColor.append(ch, start, length);
	}

	@Override
	public boolean isParsingChildLayoutElement() {
		return false;
	}
}

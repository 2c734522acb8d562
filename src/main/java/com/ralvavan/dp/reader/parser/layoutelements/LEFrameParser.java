/*
 * Reads a frame element's colour and gradient attributes into an LEFrameDescription. All the work
 * happens on the frame start tag, and nothing is delegated to a child parser.
 */
package com.ralvavan.dp.reader.parser.layoutelements;

import android.graphics.Color;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.layoutelements.LEFrameDescription;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class LEFrameParser extends LEParser<LEFrameDescription> {
	
    public LEFrameParser(AVEDocument document) {
        super(document);
    }
	
	@Override
	public LEFrameDescription getLayoutElementDescription() {
		// Creates the description once, with a unique id from the document, and returns that same
		// instance afterwards. startElement uses it without a null check.
		if (_layoutElementDescription == null) {
			_layoutElementDescription = new LEFrameDescription();
			_layoutElementDescription.setUniqueID(_aveDocument.createUniqueId());
		}
		return _layoutElementDescription;
	}
	
	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		
		if (localName.contentEquals("frame")) {
			
			String colorString = attributes.getValue("color");
			// Each of the three colours is optional. A missing attribute leaves that colour unset,
			// while a present one is reordered from RGBA to ARGB before Color.parseColor reads it.
			if (colorString != null) {
				_layoutElementDescription.setColor(Color.parseColor(Constants.RGBAtoARGB(colorString)));
			}
			
			String color1String = attributes.getValue("color1");
			if (color1String != null) {
				_layoutElementDescription.setColor1(Color.parseColor(Constants.RGBAtoARGB(color1String)));
			}
			
			String color2String = attributes.getValue("color2");
			if (color2String != null) {
				_layoutElementDescription.setColor2(Color.parseColor(Constants.RGBAtoARGB(color2String)));
			}
			
			// gradientDirection is passed through unchanged, and is null when the attribute is
			// absent.
			_layoutElementDescription.setGradientDirection(attributes.getValue("gradientDirection"));
			
		    String colorsString = attributes.getValue("colors");
			// The colors attribute is kept as the raw string; unlike the single colours, it is not
			// parsed here.
			if (colorsString != null) {
                _layoutElementDescription.setColors(colorsString);
            }
		}
	}
	
	@Override
	public boolean isParsingChildLayoutElement() {
		return false;
	}

}

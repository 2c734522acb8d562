/*
 * Fills an LEToggleButtonDescription from a toggleButton element and its selectedState,
 * defaultImage and colorOverlay children. Flags set on each container's start tag and cleared on
 * its end tag decide which image a fileSource tag supplies. While the inherited _actionParser is
 * set, both handlers return right after the base class call.
 */
package com.ralvavan.dp.reader.parser.layoutelements;

import android.graphics.Color;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.layoutelements.LEToggleButtonDescription;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class LEToggleButtonParser extends LEParser<LEToggleButtonDescription>
{

	public LEToggleButtonParser(AVEDocument aveDocument)
	{
		super(aveDocument);
	}
	
	/**
	 * Container flags; a fileSource tag is used only while one of these is true or an overlay is
	 * open.
	 */
	private boolean _parsingSelectedState = false;
	private boolean _parsingDefaultState = false;
	private LEToggleButtonDescription.ColorOverlay _tmpOverlay = null;
	
	@Override
	public LEToggleButtonDescription getLayoutElementDescription()
	{
		if (_layoutElementDescription == null)
		{
			_layoutElementDescription = new LEToggleButtonDescription();
			_layoutElementDescription.setUniqueID(this._aveDocument.createUniqueId());
		}
		return _layoutElementDescription;
	}

	@Override
	public boolean isParsingChildLayoutElement()
	{
		return false;
	}
	
	/**
	 * Only strings of 7 or 9 characters are parsed; 9 characters are taken as RGBA and reordered
	 * by Constants.RGBAtoARGB before Color.parseColor. Any other length gives opaque black.
	 */
	protected int parseColor(String colorString)
	{
		int colorValue = 0xff000000;  // If invalid color string
		
		if (colorString.length() == 7)
		{
			colorValue = Color.parseColor(colorString);
		}
		else if (colorString.length() == 9)
		{
			colorValue = Color.parseColor(Constants.RGBAtoARGB(colorString));
		}
	
		return colorValue;
	}
				

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
	{
		super.startElement(uri, localName, qName, attributes);
		
		if (_actionParser != null)
		{
			return;
		}
		
		if (localName.contentEquals("toggleButton"))
		{
			if (attributes.getValue("touchType") != null)
			{
				// touchType goes through Integer.parseInt, so a non-numeric value throws
				// NumberFormatException; grayedWhenPressed is true only for the exact string "1".
				_layoutElementDescription.setTouchType(LEToggleButtonDescription.LEToggleTouchType.getTouchType(Integer.parseInt(attributes.getValue("touchType"))));
			}
			if (attributes.getValue("grayedWhenPressed") != null)
			{
				_layoutElementDescription.setGrayedWhenPressed(attributes.getValue("grayedWhenPressed").contentEquals("1"));
			}

            _layoutElementDescription.setNeedHighlight(Constants.parseBoolean(attributes.getValue("needHighlight"), false));
		}
		else if (localName.contentEquals("selectedState"))
		{
			if (attributes.getValue("selected") != null)
			{
				// selected is true only for "1"; exclusionChannel, like touchType, must parse as
				// an integer.
				_layoutElementDescription.setInitialySelected(attributes.getValue("selected").contentEquals("1"));
			}
			if (attributes.getValue("exclusionChannel") != null)
			{
				_layoutElementDescription.setChannel(Integer.parseInt(attributes.getValue("exclusionChannel")));
			}
			_parsingSelectedState = true;
		}
		else if (localName.contentEquals("fileSource") && (_parsingSelectedState || _tmpOverlay != null || _parsingDefaultState)) // Inside "selectedState", "colorOverlay" or "defaultImage"
		{
			// Priority is selectedState, then an open overlay, then defaultImage, so a fileSource
			// in an overlay inside selectedState becomes the selected image.
			if (_parsingSelectedState)
			{
				_layoutElementDescription.setSelectedImage(parserFileSource(attributes));
			}
			else if (_tmpOverlay != null)
			{
				_tmpOverlay.setOverlay(parserFileSource(attributes));
			}
			else
			{
				_layoutElementDescription.setDefaultImage(parserFileSource(attributes));
			}
		}
		else if (localName.contentEquals("colorOverlay"))
		{
			// Inner-class overlay bound to the description, held until its end tag attaches it.
			_tmpOverlay = _layoutElementDescription.new ColorOverlay();
			_tmpOverlay.setBlendMode(Integer.parseInt(attributes.getValue("blendMode")));
			_tmpOverlay.setColor(parseColor(attributes.getValue("color")));
			_tmpOverlay.setColorChannel(Integer.parseInt(attributes.getValue("colorChannel")));
		}
		else if (localName.contentEquals("defaultImage"))
		{
			_parsingDefaultState = true;
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException
	{
		super.endElement(uri, localName, qName);
		
		// Still inside an action
		if (_actionParser != null)
		{
			return;
		}

		if (localName.contentEquals("selectedState"))
		{
			_parsingSelectedState = false;
		}
		else if (localName.contentEquals("colorOverlay"))
		{
			_layoutElementDescription.setColorOverlay(_tmpOverlay);
			_tmpOverlay = null;
		}
		else if (localName.contentEquals("defaultImage"))
		{
			_parsingDefaultState = false;
		}
	}
}

/*
 * Fills an animated-image description from the attributes of animatedImage, scroll, autoAnimation
 * and fileSource elements. The loop flag is written by each of animatedImage, scroll and
 * autoAnimation, so the last of these elements in the input wins. A fileSource replaces the single
 * source until a fileSources element has been seen; after that, each fileSource is appended to the
 * source list instead.
 */
package com.ralvavan.dp.reader.parser.layoutelements;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.layoutelements.LEAnimatedImageDescription;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class LEAnimatedImageParser extends LEParser<LEAnimatedImageDescription>
{
    // Whether file sources are being parsed inside a fileSources list
    private boolean _parsingMultipleFileSources = false;

    public LEAnimatedImageParser(AVEDocument document)
    {
        super(document);
    }

    @Override 
    public boolean isParsingChildLayoutElement()
    {
        return false;
    }
    
    @Override
    public LEAnimatedImageDescription getLayoutElementDescription()
    {
        // startElement writes to the field without this null check, so the description must
        // already exist when the first element arrives.
        if(_layoutElementDescription == null)
        {
            _layoutElementDescription = new LEAnimatedImageDescription();
            _layoutElementDescription.setUniqueID(_aveDocument.createUniqueId());
        }
        return _layoutElementDescription;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
    {
        super.startElement(uri, localName, qName, attributes);
        
        if(localName.contentEquals("animatedImage"))
        {
            // A missing loop or autoPlay attribute falls back to false through the default
            // argument of parseBoolean.
            _layoutElementDescription.setLoop(Constants.parseBoolean(attributes.getValue("loop"), false));
            _layoutElementDescription.setAutoPlay(Constants.parseBoolean(attributes.getValue("autoPlay"), false));
            // The attribute is in milliseconds and kept in milliseconds, so 2500 stays 2500.
            _layoutElementDescription.setDuration((long) Constants.parseFloat(attributes.getValue("animDuration")));
        }
        else if(localName.contentEquals("scroll"))
        {
        	_layoutElementDescription.setLoop(Constants.parseBoolean(attributes.getValue("loop"), false));
        	_layoutElementDescription.setDirection(Constants.parseInt(attributes.getValue("direction")));
        	_layoutElementDescription.setScrollStepSize(Constants.parseFloat(attributes.getValue("scrollFrameSize")));
        	_layoutElementDescription.setIndicatorStyle(Constants.parseInt(attributes.getValue("indicatorStyle")));
        }
        else if(localName.contentEquals("fileSources"))
        {
            // Once set, this switches every later fileSource seen by this parser into append mode.
            _parsingMultipleFileSources = true;
        }
        else if(localName.contentEquals("fileSource"))
        {
            if(_parsingMultipleFileSources)
            {
                _layoutElementDescription.addFileSource(parserFileSource(attributes));
            }
            else
            {
                _layoutElementDescription.setFileSource(parserFileSource(attributes));
            }
        }
        else if(localName.contentEquals("autoAnimation"))
        {
            _layoutElementDescription.setLoop(Constants.parseBoolean(attributes.getValue("loop"), false));
            _layoutElementDescription.setAnimationFrameRate(Constants.parseFloat(attributes.getValue("frameRate")));
            
            // An autoAnimation element always turns autoplay on, overriding any autoPlay value
            // read earlier from animatedImage.
            _layoutElementDescription.setAutoPlay(true);
        }
    }
}

/*
 * Reads a color-picker layout element. The colorPicker element's attributes set the color channel
 * (default 0) and the continuous-update flag (default false), and a fileSource nested inside it
 * becomes the picker image. A flag that the colorPicker start tag sets and its end tag clears
 * limits which fileSource elements are taken.
 */
package com.ralvavan.dp.reader.parser.layoutelements;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.layoutelements.LEColorPickerDescription;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class LEColorPickerParser extends LEParser<LEColorPickerDescription>
{
    /**
     * True only between the colorPicker start and end tags; fileSource elements outside that span
     * are ignored.
     */
    private boolean _parsingPickerElement = false;
    
    public LEColorPickerParser(AVEDocument aveDocument)
    {
        super(aveDocument);
    }

    @Override
    public boolean isParsingChildLayoutElement()
    {
        return false;
    }
    
    @Override
    public LEColorPickerDescription getLayoutElementDescription()
    {
        // Built lazily with a unique id from the document; startElement uses the field directly,
        // so this must have run before elements arrive.
        if(_layoutElementDescription == null)
        {
            _layoutElementDescription = new LEColorPickerDescription();
            _layoutElementDescription.setUniqueID(_aveDocument.createUniqueId());
        }
        return _layoutElementDescription;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
    {
        super.startElement(uri, localName, qName, attributes);
        
        if (localName.contentEquals("colorPicker"))
        {
            _parsingPickerElement = true;
            
            _layoutElementDescription.setColorChannel(Constants.parseInt(attributes.getValue("channel"), 0));
            _layoutElementDescription.setContinuouslyUpdated(Constants.parseBoolean(attributes.getValue("continuslyUpdate"), false));
        }
        else if (_parsingPickerElement && localName.contentEquals("fileSource"))
        {
            _layoutElementDescription.setImage(parserFileSource(attributes));
        }
    }
    
    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException
    {
        super.endElement(uri, localName, qName);
        
        if(_parsingPickerElement && localName.contentEquals("colorPicker"))
        {
            _parsingPickerElement = false;
        }
    }
}

/*
 * Fills an LEImageComparatorDescription with two lists of images, one for before and one for
 * after. Flags raised by the comparatorBefore, comparatorAfter and alternate tags tell the
 * handlers which section they are in. An image tag opens _currentImage, fileSource and thumbSource
 * tags set its image and thumbnail, and the image end tag files it in the before or after list. No
 * child parser is used.
 */
package com.ralvavan.dp.reader.parser.layoutelements;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.layoutelements.LEImageComparatorDescription;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * This parser will fill a LEImageComparatorDescription
 */
public class LEImageComparatorParser extends LEParser<LEImageComparatorDescription> {
    
    /**
     * Section flags; each is set by its start tag and cleared by its matching end tag.
     */
    private boolean _parseComparatorBefore;
    private boolean _parseComparatorAfter;
    private boolean _parseAlternateSource;
    /**
     * The image being built between an image start tag and its end tag; it is null at other times.
     */
    private LEImageComparatorDescription.Image _currentImage;
   
    public LEImageComparatorParser(AVEDocument master) {
        super(master);
    }
    
	@Override
	public LEImageComparatorDescription getLayoutElementDescription() {
		if (_layoutElementDescription == null) {
			_layoutElementDescription = new LEImageComparatorDescription();
			_layoutElementDescription.setUniqueID(_aveDocument.createUniqueId());
		}
		return _layoutElementDescription;
	}
    
    @Override
    public void startElement(String uri, String localName, String qName,Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);

        if (localName.contentEquals("imageComparator")) {
            // fullScreen and showLabels default to false. The caption texts are stored as given,
            // and are null when absent.
            _layoutElementDescription.setFullScreenable(Constants.parseBoolean(attributes.getValue("fullScreen"), false));
            _layoutElementDescription.setCaptionShown(Constants.parseBoolean(attributes.getValue("showLabels"), false));
            _layoutElementDescription.setBeforeCaption(attributes.getValue("beforeText"));
            _layoutElementDescription.setAfterCaption(attributes.getValue("afterText"));
        } else if (localName.contentEquals("comparatorBefore")) {
            _parseComparatorBefore = true;
        } else if (localName.contentEquals("alternate")) {
            _parseAlternateSource = true;
        } else if (localName.contentEquals("comparatorAfter")) {
            _parseComparatorAfter = true;
        } else if (localName.contentEquals("image")) {
            _currentImage = _layoutElementDescription.new Image();
        } else if (!_parseAlternateSource && localName.contentEquals("fileSource")) {
            if (_currentImage != null)
                _currentImage.setImage(parserFileSource(attributes));
        } else if (!_parseAlternateSource && localName.contentEquals("thumbSource")) {
            if (_currentImage != null)
                _currentImage.setThumbnail(parserFileSource(attributes));
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        super.endElement(uri, localName, qName);
        if (localName.contentEquals("comparatorBefore")) {
            _parseComparatorBefore = false;
        } else if (localName.contentEquals("comparatorAfter")) {
            _parseComparatorAfter = false;
        } else if (localName.contentEquals("alternate")) {
            _parseAlternateSource = false;
        } else if (localName.equals("image")) {
            // The before section is checked first. An image outside both sections is dropped, and
            // the reference is cleared in every case, so a stray source tag cannot change an image
            // that has already been filed.
            if(_parseComparatorBefore)
                _layoutElementDescription.addBeforeImage(_currentImage);
            else if (_parseComparatorAfter)
                _layoutElementDescription.addAfterImage(_currentImage);
            
            _currentImage = null;
        }
    }
    
    @Override
    public boolean isParsingChildLayoutElement() {
        return false;
    }

}

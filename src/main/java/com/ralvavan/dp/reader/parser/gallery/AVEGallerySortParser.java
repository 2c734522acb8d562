/*
 * Reads a gallery sort definition from SAX events. Any "sort" element copies its sort, group and
 * name attributes onto the current AVEGallerySort, which callers can swap in beforehand with
 * setGallerySort and read back with getGallerySort. A depth counter follows the nesting so that
 * isDone turns true once the outermost element this handler saw has closed.
 */
package com.ralvavan.dp.reader.parser.gallery;

import com.ralvavan.dp.reader.model.gallery.AVEGallerySort;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Handle the parsing of the sort part of a gallery.
 */
public class AVEGallerySortParser extends DefaultHandler
{
    /**
     * Current nesting depth: it rises on each start tag and falls on each end tag, so the input
     * <a><sort/></a> takes it through 1, 2, 1, 0.
     */
    private int _elementsInc = 0;
    private boolean _rootElementParsed = false;
    
    private AVEGallerySort _currentSort = new AVEGallerySort();
    private AVEGalleryParser _parentParser;

	/**
	 * Gets the root document parser.
	 * 
	 * @return the root document parser
	 */
	public AVEGalleryParser getRootDocumentParser()
	{
		return this._parentParser;
	}
	
    public AVEGallerySort getGallerySort() {
        return _currentSort;
    }
    
    public void setGallerySort(AVEGallerySort gallerySort) {
    	this._currentSort = gallerySort;
    }
	
	public AVEGalleryParser getParentParser() {
		return _parentParser;
	}
	
	public void setParentParser(AVEGalleryParser parentParser) {
		this._parentParser = parentParser;
	}
	
    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
    {
        super.startElement(uri, localName, qName, attributes);
        
        // A new outermost element clears the done flag, so the same handler can go on to a
        // following root.
        if(_elementsInc == 0)
        {
            _rootElementParsed = false;
        }

        _elementsInc++;
        
        if (localName.contentEquals("sort"))
        {
        	this._currentSort.setSort(attributes.getValue("sort"));
        	this._currentSort.setGroup(attributes.getValue("group"));
        	this._currentSort.setName(attributes.getValue("name"));
        }
    }
    
    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException
    {
        super.endElement(uri, localName, qName);
        
        _elementsInc--;
        
        if(_elementsInc == 0)
        {
            _rootElementParsed = true;
        }
    }
    
    @Override
    public void characters(char[] ch, int start, int length) throws SAXException
    {
        super.characters(ch, start, length);
    }
    
    public boolean isDone()
    {
        return _rootElementParsed;
    }
}

/*
 * Parses comic XML from a file path or a byte array with a namespace-aware SAX parser and an
 * AFAveXMLDocumentHandler, then appends the handler's comic to the shared `comic` list. Each read
 * builds its own factory, parser and handler, so the only state kept between reads is in the
 * public fields. Parse failures are printed or logged and return early, before anything is
 * appended. readXMLByteArray also replaces `pages` with a new empty vector and reports success as
 * a boolean, while readXMLAtPath returns nothing.
 */
package com.ralvavan.xml.zave;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.Vector;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

public class AFAveXMLReader
{


    /**
     * DRM flag
     */
    public boolean hasDRM = false;

    /**
     * Dictionary of object use for parsing
     */
    public Dictionary<String, AFAveComic> modelObjectDictionary = new Hashtable<String, AFAveComic>();

    /**
     * comic from xml
     */
    public Vector<AFAveComic> comic = null;

    /**
     * pages from comic xml
     */
    public Vector<AFAvePage> pages = null;

    public Boolean hasMultiplePhones = false;
    
    public Boolean isVersion10 = true;

    /**
     * Creates a reader with an empty comic list
     */
    public AFAveXMLReader()
    {
        // The list starts non-null, so both read methods can append to it without a check, unless
        // setComic has since stored null.
        comic = new Vector<AFAveComic>();
    }

    /**
     * get comic attribut
     * 
     * @return Vector - comics read so far
     */
    public Vector<AFAveComic> getComic()
    {
        return comic;
    }

    /**
     * set comic attribut
     * 
     * @param vector
     */
    public void setComic(Vector<AFAveComic> vector)
    {
        // Later reads append to the vector passed here, so the caller and this reader share one
        // list.
        comic = vector;
    }

    /**
     * get pages
     * 
     * @return Vector - pages from comic xml
     */

    public Vector<AFAvePage> getPages()
    {
        return pages;
    }

    /**
     * set page
     * 
     * @param vector
     */
    public void setPages(Vector<AFAvePage> vector)
    {
        pages = vector;
    }

    /**
     * get ModelObjectDictionary
     * 
     * @return Dictionary
     */
    public Dictionary<String, ?> getModelObjectDictionary()
    {
        return modelObjectDictionary;
    }

    /**
     * set ModelObjectDictionary
     * 
     * @param aDict
     */
    public void setCurrentModelObject(Dictionary<String, AFAveComic> aDict)
    {
        modelObjectDictionary = aDict;
    }

    public String currentElementContent;

    /**
     * get currentElementContent
     * 
     * @return String
     */
    public String getCurrentElementContent()
    {
        return currentElementContent;
    }

    /**
     * set currentElementContent
     * 
     * @param aString
     */
    public void setCurrentElementContent(String aString)
    {
        currentElementContent = aString;
    }

    /**
     * Read XML file at path
     * 
     * @param path
     */
    public void readXMLAtPath(String path)
    {
        String extension = "";
        // Worked cases: "a.XML" gives i=1 and extension "xml"; "file." has its dot last, so the
        // extension stays empty; ".xml" gives i=0, which is not greater than 0, so it is rejected
        // too.
        int i = path.lastIndexOf('.');
        if ((i > 0) && (i < (path.length() - 1)))
        {
            extension = path.substring(i + 1).toLowerCase();
        }

        // The comparison is effectively case-insensitive because the extension was lowercased;
        // only "xml" and "proj" pass.
        if (!extension.equals("xml") && !extension.equals("proj"))
        {
            Log.e("AveXmlReader", "error : wrong extension");
            return;
        }

        File file = new File(path);
        if (!file.exists())
        {
            Log.e("AveXmlReader", "File doesn't exist!");
            return;
        }

        // A fresh handler per call means the appended comic holds only what this parse produced.
        AFAveXMLDocumentHandler xmlDocumentHandler = new AFAveXMLDocumentHandler();

        SAXParserFactory spf = SAXParserFactory.newInstance();
        spf.setNamespaceAware(true);
        try
        {
            // do not resolve external entities
            spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        }
        catch (Exception e)
        {
            // If the factory rejects either feature, the error is only printed and parsing goes
            // ahead with the factory's default entity handling.
            e.printStackTrace();
        }
        SAXParser parser = null;

        try
        {
            parser = spf.newSAXParser();
        }
        catch(ParserConfigurationException parserConfigurationException)
        {
             parserConfigurationException.printStackTrace();
             return;
        }
        catch(SAXException saxException)
        {
            saxException.printStackTrace();
            return;
        }

        try
        {
            // If newSAXParser failed, the method has already returned and no comic is added.
            parser.parse(file, xmlDocumentHandler);
        }
        catch(NullPointerException nullPointerException)
        {
            nullPointerException.printStackTrace();
            return;
        }
        catch(SAXException saxException)
        {
            saxException.printStackTrace();
            return;
        }
        catch(IOException ioException)
        {
            ioException.printStackTrace();
            return;
        }

        // Only reached on success, so the comic list grows by exactly one per successful read.
        comic.add(xmlDocumentHandler.getComic());
    }

    /**
     * Returns true only after the parsed comic has been appended; a null array or any parser or
     * parse error returns false with the comic list unchanged.
     */
    public boolean readXMLByteArray(byte[] xmlData)
    {
    	if (xmlData == null)
    	{
    		return false;
    	}
    	
    	ByteArrayInputStream is = null;
        try
        {
        	is = new ByteArrayInputStream(xmlData);
        }
        catch (Exception e)
        {
            return false;
        }
 
        AFAveXMLDocumentHandler xmlDocumentHandler = new AFAveXMLDocumentHandler();

        SAXParserFactory spf = SAXParserFactory.newInstance();
        spf.setNamespaceAware(true);
        try
        {
            // do not resolve external entities
            spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        SAXParser parser = null;

         // Runs before the parser is created, so after any later failure `pages` is left as a new
         // empty vector rather than its old contents; a null input returns earlier and keeps the
         // old `pages`.
         if (pages != null)
        {
            pages = null;
        }
        pages = new Vector<AFAvePage>();

        try
        {
            parser = spf.newSAXParser();
        }
        catch(ParserConfigurationException parserConfigurationException)
        {
             parserConfigurationException.printStackTrace();
             return false;
        }
        catch(SAXException saxException)
        {
            saxException.printStackTrace();
            return false;
        }

        try
        {
            parser.parse(is, xmlDocumentHandler);
        }
        catch(NullPointerException nullPointerException)
        {
            nullPointerException.printStackTrace();
            return false;
        }
        catch(SAXException saxException)
        {
            saxException.printStackTrace();
            return false;
        }
        catch(IOException ioException)
        {
            ioException.printStackTrace();
            return false;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return false;
        }

        comic.add(xmlDocumentHandler.getComic());
        return true;
    }
}

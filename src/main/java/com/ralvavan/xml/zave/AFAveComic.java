/*
 * Holds a comic's parsed description: a version, free key/value info, page references keyed by
 * page id, one cinematic per device id string, and book metadata fields. The maps are Hashtables,
 * which throw NullPointerException on null keys or values, so the add and lookup methods refuse or
 * drop null input rather than pass it on. asDictionary copies some of the metadata into a flat
 * string map, and toString dumps every part.
 */
package com.ralvavan.xml.zave;

import java.util.Dictionary;
import java.util.Hashtable;

public class AFAveComic
{
    public String aveVersion;
    /**
     * Free-form metadata, written through setInfoForKey and read through infoForKey.
     */
    public Dictionary<String, String> comicInfo;
    /**
     * Keyed by page id, so two references with the same id leave only the later one.
     */
    public Dictionary<String, AFAvePageReference> _pagesRef;
    /**
     * Keyed by device id string, holding one cinematic per device.
     */
    public Dictionary<String, AFAveCinematic> cinematics;
    public String AFAveComicID;
    /**
     * Separate from AFAveComicID; getComicId, asDictionary and toString read this field.
     */
    public String comicID;
    public String comicXMLPath;
    public String AFAveComicBookTitle;
    public String AFAveComicBookVolume;
    public String AFAveComicBookAuthors;
    public String AFAveComicBookPublisher;
    public String AFAveComicBookPublishingYear;
    public String AFAveComicBookCollection;
    public String AFAveComicBookReadingDirection;
    public String AFAveComicBookOrientation;
    public String AFAveComicBookCover;
    public String AFAveComicBookChapter;
    public String AFAveComicBookISBN10;
    public String AFAveComicBookISBN13;
    public String AFAveComicBookIsSampleOnly;

    // public init methods
    public AFAveComic (String version)
    {
        this.aveVersion = version;
        this.comicInfo = new Hashtable<String, String>();
        this._pagesRef = new Hashtable<String, AFAvePageReference>();
        this.cinematics = new Hashtable<String, AFAveCinematic>();
    }

    /**
     * Returns the live table, so changes made by the caller affect this comic.
     */
    public Dictionary<String, AFAvePageReference> getPages()
    {
        return _pagesRef;
    }

    public void setPages(Dictionary<String, AFAvePageReference> pages)
    {
        this._pagesRef = pages;
    }

    public Dictionary<String, AFAveCinematic> getCinematics()
    {
        return cinematics;
    }

    public void setCinematics(Dictionary<String, AFAveCinematic> cinematics)
    {
        this.cinematics = cinematics;
    }

    public String getComicId()
    {
        return comicID;
    }

    public void setComicId(String comicId)
    {
        this.comicID = comicId;
    }

    public String getAFAveComicID()
    {
        return AFAveComicID;
    }

    public void setAFAveComicID(String comicID)
    {
        AFAveComicID = comicID;
    }

    public String getAFAveComicBookTitle()
    {
        return AFAveComicBookTitle;
    }

    public void setAFAveComicBookTitle(String comicBookTitle)
    {
        AFAveComicBookTitle = comicBookTitle;
    }

    public String getAFAveComicBookVolume()
    {
        return AFAveComicBookVolume;
    }

    public void setAFAveComicBookVolume(String comicBookVolume)
    {
        AFAveComicBookVolume = comicBookVolume;
    }

    public String getAveVersion()
    {
        return aveVersion;
    }

    public void setAveVersion(String version)
    {
        this.aveVersion = version;
    }

    public String getComicXMLPath()
    {
        return comicXMLPath;
    }

    public void setComicXMLPath(String comicXMLPath)
    {
        this.comicXMLPath = comicXMLPath;
    }

    public Dictionary<?, ?> getComicInfo()
    {
        return comicInfo;
    }

    public void setComicInfo(Dictionary<String, String> comicInfo)
    {
        this.comicInfo = comicInfo;
    }

    public String getAFAveComicBookAuthors()
    {
        return AFAveComicBookAuthors;
    }

    public void setAFAveComicBookAuthors(String comicBookAuthors)
    {
        AFAveComicBookAuthors = comicBookAuthors;
    }

    public String getAFAveComicBookPublisher()
    {
        return AFAveComicBookPublisher;
    }

    public void setAFAveComicBookPublisher(String comicBookPublisher)
    {
        AFAveComicBookPublisher = comicBookPublisher;
    }

    public String getAFAveComicBookPublishingYear()
    {
        return AFAveComicBookPublishingYear;
    }

    public void setAFAveComicBookPublishingYear(String comicBookPublishingYear)
    {
        AFAveComicBookPublishingYear = comicBookPublishingYear;
    }

    public String getAFAveComicBookCollection()
    {
        return AFAveComicBookCollection;
    }

    public void setAFAveComicBookCollection(String comicBookCollection)
    {
        AFAveComicBookCollection = comicBookCollection;
    }

    public String getAFAveComicBookReadingDirection()
    {
        return AFAveComicBookReadingDirection;
    }

    public void setAFAveComicBookReadingDirection(
            String comicBookReadingDirection)
    {
        AFAveComicBookReadingDirection = comicBookReadingDirection;
    }

    public String getAFAveComicBookOrientation()
    {
        return AFAveComicBookOrientation;
    }

    public void setAFAveComicBookOrientation(String comicBookOrientation)
    {
        AFAveComicBookOrientation = comicBookOrientation;
    }

    public String getAFAveComicBookCover()
    {
        return AFAveComicBookCover;
    }

    public void setAFAveComicBookCover(String comicBookCover)
    {
        AFAveComicBookCover = comicBookCover;
    }

    public String getAFAveComicBookChapter()
    {
        return AFAveComicBookChapter;
    }

    public void setAFAveComicBookChapter(String comicBookChapter)
    {
        AFAveComicBookChapter = comicBookChapter;
    }

    /**
     * Builds a new map holding only the fields that are not null, because Hashtable rejects null
     * values; a missing field leaves its key out. "Number of Pages" is the count of page
     * references written as a string.
     */
    public Dictionary<String, String> asDictionary()
    {
        Dictionary<String, String> result = new Hashtable<String, String>();

        if (comicID != null)
            result.put("Comic_ID", comicID);
        if (AFAveComicBookCover != null)
            result.put("Cover", AFAveComicBookCover);
        if (AFAveComicBookOrientation != null)
            result.put("Orientation", AFAveComicBookOrientation);
        if (AFAveComicBookPublisher != null)
            result.put("Publisher", AFAveComicBookPublisher);
        if (AFAveComicBookTitle != null)
            result.put("Title", AFAveComicBookTitle);
        if (AFAveComicBookAuthors != null)
            result.put("Authors", AFAveComicBookAuthors);
        if (_pagesRef != null)
            result.put("Number of Pages", "" + _pagesRef.size());
        if (aveVersion != null)
            result.put("ave-version", aveVersion);

        return result;
    }

    // pages methods
    public int pageCount()
    {
        return this._pagesRef.size();
    }

    /**
     * The null check comes first because Hashtable.get(null) throws NullPointerException.
     */
    public AFAvePageReference pageWithId(String pageId)
    {
        if (pageId == null)
        {
            return null;
        }

        return _pagesRef.get(pageId);
    }

    /**
     * A page without an id is dropped silently; a page whose id is already present replaces the
     * old entry.
     */
    public void addPage(AFAvePageReference page)
    {
        if (page == null || page.getPageId() == null)
            return;
        
        _pagesRef.put(page.getPageId(), page);
    }

    public int cinematicsCount()
    {
        return cinematics.size();
    }

    /**
     * Nothing is stored when the cinematic or the device is missing; a second cinematic for the
     * same device replaces the first.
     */
    public void addCinematic(AFAveCinematic cinematic, String device)
    {
        if(cinematic!=null && device!= null && device!= "")
        {
            cinematics.put(device, cinematic);
        }
    }

    public AFAveCinematic cinematicForDevice(String device)
    {
        if(device!= null && device!= "")
        {
            return cinematics.get(device);
        }
        else
        {
            return null;
        }
    }

    public Boolean hasCinematicForDevice(String device)
    {
        if (cinematicForDevice(device) == null)
        {
            return false;
        }
        
        return true;
    }

    // Comic info
    public void setInfoForKey(String value, String key)
    {
        if(key==null || key == "")
        {
            return;
        }

        if(value==null || key.equals(""))
        {
            comicInfo.remove(key);
        } 
        else
        {
            comicInfo.put(key, value);
        }        
    }

    /**
     * Gives null for a missing key as well as for a null key.
     */
    public String infoForKey(String key)
    {
        if(key==null || key == "")
        {
            return null;
        }

        return comicInfo.get(key);
    }
    
    @Override
    public String toString()
    {
        String result = "";

        result += "comicId: " + this.getComicId() + "\n";
        result += " path   : " + this.comicXMLPath + "\n";
        result += "version: " + this.aveVersion + "\n";
        result += "info   : " + "\n" +  this.comicInfo.toString() + "\n";
        result += "pages  : " + "\n" + this._pagesRef.toString() + "\n";
        result += "cinematics  : " + "\n" + this.cinematics.toString() + "\n";
        
        return result;
    }
}

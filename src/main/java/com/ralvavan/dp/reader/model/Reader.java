/*
 * Plain model of one reader entry: identifiers, document and search database file names, a size,
 * an engine choice, and lookup tables keyed by location for links and item ids. Values come in
 * only through setters and the add methods; nothing here reads files or checks values. The
 * collection getters return the maps held by this object, not copies, so a caller's changes to
 * them are seen by every other holder.
 */
package com.ralvavan.dp.reader.model;

import android.util.SparseArray;

import com.ralvavan.dp.reader.model.locations.ReaderLocation;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Reader {

    /**
     * The two engine codes defined here; a new Reader starts with ZAVE_AMBDED_REFLOW_ENGINE, value
     * 1, rather than READER_REFLOW_ENGINE, value 0.
     */
    public static final int READER_REFLOW_ENGINE = 0;

    public static final int ZAVE_AMBDED_REFLOW_ENGINE = 1;

    /**
     * _size is built from these, so a Reader whose size was never set reports a width and height
     * of -1.
     */
    public static final int DEFAULT_WIDTH = -1;
    public static final int DEFAULT_HEIGHT = -1;

    private String _type;
    private String _id;
    private String _documentFileName;
    private String _orientation;

    private String _engineName;
    private int _engineType = ZAVE_AMBDED_REFLOW_ENGINE;

    private boolean _isStartReader;
    private Constants.Size _size = new Constants.Size(DEFAULT_WIDTH, DEFAULT_HEIGHT);

    private String _searchDatabaseFileName;
    private String _searchDatabaseUnicode61FileName;

    /**
     * Outer key is a pack profile id; each inner map goes from a location to a list of locations,
     * and its lookups depend on ReaderLocation's equals and hashCode.
     */
    private Map<String, Map<ReaderLocation, List<ReaderLocation>>> _links = new HashMap<String, Map<ReaderLocation, List<ReaderLocation>>>();
    private String _linksRelativeFilePath;

    /**
     * Item id lists keyed by location, relying on ReaderLocation's equals and hashCode just as the
     * link maps do.
     */
    private Map<ReaderLocation, List<String>> _itemIds = new HashMap<ReaderLocation, List<String>>();

    /**
     * Profile file names keyed by int profile id; SparseArray holds the int keys without boxing
     * them.
     */
    private SparseArray<String> _profiles = new SparseArray<String>();

    private String _templateName;

    private String _toc;

    private String _galleryPath;

    public Reader()
    {
    }

    public String getType()
    {
        return _type;
    }

    /**
     * Setter
     *
     * @param type the type to set
     */
    public void setType(String type)
    {
        this._type = type;
    }

    public String getId()
    {
        return _id;
    }

    public void setId(String id)
    {
        this._id = id;
    }

    public String getOrientation()
    {
        return _orientation;
    }

    public void setOrientation(String orientation)
    {
        this._orientation = orientation;
    }

    public Constants.Size getSize()
    {
        return _size;
    }

    public void setSize(Constants.Size size)
    {
        this._size = size;
    }

    /**
     * Getter
     *
     * @return the documentFileName
     */
    public String getDocumentFileName()
    {
        return _documentFileName;
    }

    /**
     * Setter
     *
     * @param documentFileName the documentFileName to set
     */
    public void setDocumentFileName(String documentFileName)
    {
        this._documentFileName = documentFileName;
    }

    public boolean isStartReader()
    {
        return _isStartReader;
    }

    public void setStartReader(boolean isStartReader)
    {
        this._isStartReader = isStartReader;
    }

    public String getSearchDatabaseFileName()
    {
        return _searchDatabaseFileName;
    }

    public void setSearchDatabaseFileName(String searchDatabaseFileName)
    {
        this._searchDatabaseFileName = searchDatabaseFileName;
    }

    public String getSearchDatabaseUnicode61FileName()
    {
        return _searchDatabaseUnicode61FileName;
    }

    public void setSearchDatabaseUnicode61FileName(String searchDatabaseUnicode61FileName)
    {
        this._searchDatabaseUnicode61FileName = searchDatabaseUnicode61FileName;
    }

    public Map<String, Map<ReaderLocation, List<ReaderLocation>>> getLinks()
    {
        return _links;
    }

    /**
     * Returns null when no links were added under that profile id.
     */
    public Map<ReaderLocation, List<ReaderLocation>> getLinks(String packProfileId)
    {
        return _links.get(packProfileId);
    }

    /**
     * Replaces any map already stored under the same id instead of merging with it, and stores the
     * caller's map as given.
     */
    public void addLinks(String packProfileId, Map<ReaderLocation, List<ReaderLocation>> links)
    {
        _links.put(packProfileId, links);
    }

    /**
     * Returns null for a location that has no entry.
     */
    public List<String> getItemIds(ReaderLocation readerLocation)
    {
        return _itemIds.get(readerLocation);
    }

    public Map<ReaderLocation, List<String>> getItemIds()
    {
        return _itemIds;
    }

    /**
     * Swaps in the caller's map itself; after a null here, getItemIds(ReaderLocation) throws
     * NullPointerException.
     */
    public void setItemIds(Map<ReaderLocation, List<String>> itemIds)
    {
        this._itemIds = itemIds;
    }

    /**
     * A later call with the same profile id overwrites the earlier file name.
     */
    public void addProfile(int profileId, String fileName)
    {
        _profiles.put(profileId, fileName);
    }

    public String getLinksRelativeFilePath()
    {
        return _linksRelativeFilePath;
    }

    public void setLinksRelativeFilePath(String linksRelativeFilePath)
    {
        this._linksRelativeFilePath = linksRelativeFilePath;
    }

    public String getTemplateName()
    {
        return _templateName;
    }

    public void setTemplateName(String _templateName)
    {
        this._templateName = _templateName;
    }

    public String getEngineName()
    {
        return _engineName;
    }

    public void setEngineName(String _engineName)
    {
        this._engineName = _engineName;
    }

    public int getEngineType()
    {
        return _engineType;
    }

    public void setEngineType(int _engineType)
    {
        this._engineType = _engineType;
    }

    public String getToc()
    {
        return _toc;
    }

    public void setToc(String _toc)
    {
        this._toc = _toc;
    }

    /**
     * Reads and writes _galleryPath; the accessor names differ from the field name.
     */
    public String getGallery()
    {
        return _galleryPath;
    }

    public void setGallery(String _gallery)
    {
        this._galleryPath = _gallery;
    }

}

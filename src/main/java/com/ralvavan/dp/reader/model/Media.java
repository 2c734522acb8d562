/*
 * Describes a media item by id, media type, size and a map from locale to file name.
 * getFileForDefaultLocale looks the file up under the locale given to setDefaultLocale.
 */
package com.ralvavan.dp.reader.model;

import java.util.HashMap;
import java.util.Map;

/**
 * Defines an abstract media Object, which could be audio or a video.
 */
public class Media {

    private String _id;
    private Constants.MediaType _mediaType;
    private Constants.Size _size;
    private String _defaultLocale;

    /**
     * Maps locales to the media file name.
     */
    private Map<String, String> _locales;

    /**
     * Creates the empty Media, with an empty Map<String, String> _locales
     */
    public Media() {
        _locales = new HashMap<String, String>();
    }

    /**
     * The map is keyed by locale, though the file comes first in the arguments. A second call for
     * the same locale replaces its file.
     */
    public void setFileForLocal(String file, String locale) {
        _locales.put(locale, file);
    }

    /**
     * Returns null for a locale with no entry. HashMap takes a null key, so a null locale is
     * looked up like any other.
     */
    public String getFileForLocal(String locale) {
        String result = null;
        if (_locales.containsKey(locale))
            result = _locales.get(locale);
        return result;
    }

    /**
     * With no default locale set, this looks up the null key and returns null unless a file was
     * stored under it.
     */
    public String getFileForDefaultLocale() {
        return getFileForLocal(_defaultLocale);
    }

    public String getId() {
        return _id;
    }

    public void setId(String id) {
        _id = id;
    }

    public Constants.MediaType getMediaType() {
        return _mediaType;
    }

    public void setMediaType(Constants.MediaType mediaType) {
        _mediaType = mediaType;
    }

    public Constants.Size getSize() {
        return _size;
    }

    public void setSize(Constants.Size size) {
        _size = size;
    }

    public String getDefaultLocale() {
        return _defaultLocale;
    }

    public void setDefaultLocale(String defaultLocale) {
        _defaultLocale = defaultLocale;
    }

    @Override
    public String toString() {
        return "Media [id=" + _id + ", mediaType=" + _mediaType
                + ", size=" + _size + ", defaultLocale=" + _defaultLocale
                + ", locales=" + _locales + "]";
    }
}

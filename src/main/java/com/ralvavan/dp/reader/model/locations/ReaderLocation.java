package com.ralvavan.dp.reader.model.locations;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.Arrays;

public class ReaderLocation implements Serializable
{
    private static final long serialVersionUID = 1L;

    public static final String ENCODE_PREFIX = "readerLocation://";
    public static final String ENCODE_DIV = "/";

    /**
     * These values are the keys of createReaderLocationFromInteger and the numbers that encode
     * writes. Any other value decodes into a plain ReaderLocation.
     */
    public static final int LOCATION_TYPE_OLD_READER = -2;
    public static final int LOCATION_TYPE_PAGE_POSITION_NO_SECTION = -1;
    public static final int LOCATION_TYPE_PAGE_POSITION = 0;
    public static final int LOCATION_TYPE_ANCHOR = 1;
    public static final int LOCATION_TYPE_SCENE = 2;
    public static final int LOCATION_TYPE_ELEMENT = 3;
    public static final int LOCATION_TYPE_ARTICLE = 4;

    private int _locationType;
    private String _readerId;

    /**
     * Accepts a number such as 4 or a name such as ARTICLE. Text that parseInt rejects goes to
     * createReaderLocationFromString, which can return null.
     */
    public static ReaderLocation createReaderLocationFromInteger(String location){
        try
        {
            return createReaderLocationFromInteger(Integer.parseInt(location));
        }
        catch (NumberFormatException e)
        {
            return createReaderLocationFromString(location);
        }
    }

    /**
     * An unknown type still gives a result: a base ReaderLocation whose location string is always
     * empty.
     */
    public static ReaderLocation createReaderLocationFromInteger(int locationType) {
        switch (locationType)
        {
            case LOCATION_TYPE_ANCHOR:
                return new AnchorLocation();
            case LOCATION_TYPE_PAGE_POSITION_NO_SECTION:
                return new InternalPagePositionLocation();
            case LOCATION_TYPE_PAGE_POSITION:
                return new PagePositionLocation();
            case LOCATION_TYPE_SCENE:
                return new SceneLocation();
            case LOCATION_TYPE_OLD_READER:
                return new OldReaderLocation();
            case LOCATION_TYPE_ELEMENT:
                return new ElementLocation();
            case LOCATION_TYPE_ARTICLE:
                return new ArticleLocation();
            default:
                return new ReaderLocation(locationType);
        }

    }

    /**
     * Names are matched without regard to case. NONE and POSITION both give a
     * PagePositionLocation, and an unknown name gives null. A null argument throws
     * NullPointerException at toUpperCase.
     */
    public static ReaderLocation createReaderLocationFromString(String locationType) {
        switch (locationType.toUpperCase()) {
            case "NONE":
            case "POSITION":
                return new PagePositionLocation();
            case "ANCHOR":
                return new AnchorLocation();
            case "SCENE":
                return new SceneLocation();
            case "ELEMENT":
                return new ElementLocation();
            case "ARTICLE":
                return new ArticleLocation();
            default:
                return null;
        }
    }

    public static ReaderLocation decode(String encodedLocation)
    {
        if (TextUtils.isEmpty(encodedLocation) || !encodedLocation.startsWith(ENCODE_PREFIX))
        {
            return null;
        }
        int locationOffset = ENCODE_PREFIX.length();
        int locationTypeOffset = encodedLocation.indexOf(ENCODE_DIV, locationOffset);
        if (locationTypeOffset <= 0)
        {
            return null;
        }
        String rawLocationType = encodedLocation.substring(locationOffset, locationTypeOffset);

        ReaderLocation location = createReaderLocationFromInteger(rawLocationType);
        if (location != null)
        {
            int locationIdOffset = locationTypeOffset + ENCODE_DIV.length();
            location.setLocation(encodedLocation.substring(locationIdOffset));
        }
        return location;
    }

    protected ReaderLocation(int locationType) {
        this(locationType, null);
    }

    protected ReaderLocation(int locationType, String readerId) {
        _locationType = locationType;
        _readerId = readerId;
    }

    public int getLocationType()
    {
        return _locationType;
    }

    /**
     * The base value. Subclasses override this pair, so that encode, equals and hashCode see their
     * own data.
     */
    public String getLocation() {
        return "";
    }

    public void setLocation(String location) {
    }

    public String getReaderId() {
        return _readerId;
    }

    public void setReaderId(String readerId) {
        _readerId = readerId;
    }

    public String encode()
    {
        return ENCODE_PREFIX + _locationType + ENCODE_DIV + getLocation();
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        // Requires an exact class match, so an AnchorLocation never equals an ElementLocation,
        // even with the same type number and text.
        if (o == null || getClass() != o.getClass())
        {
            return false;
        }

        ReaderLocation that = (ReaderLocation) o;

        if (_locationType != that._locationType)
        {
            return false;
        }
        if (getLocation() != null ? !getLocation().equals(that.getLocation()) : that.getLocation() != null)
        {
            return false;
        }
        return !(_readerId != null ? !_readerId.equals(that._readerId) : that._readerId != null);

    }

    @Override
    public int hashCode()
    {
        return Arrays.hashCode(new Object[]{_locationType, getLocation(), _readerId});
    }
}

/*
 * Holds a comic's descriptive metadata as strings, together with its page references, its
 * per-device cinematics and its device list. Page references sit in a LinkedHashMap keyed by page
 * ID, so iteration follows the order in which they were added. Cinematics are looked up by device
 * name in a Hashtable. Lookups here are exact, case-sensitive string matches, unlike the
 * case-insensitive page and scene searches in AveCinematic and AvePage. Every collection starts
 * empty, and the metadata fields stay null until set.
 */
package com.ralvavan.xml.screen;

import java.util.Dictionary;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Vector;

public class AveComic {

    /**
     * Comic ID
     */
    private String _comicID;

    /**
     * Comic title
     */
    private String _comicTitle;

    /**
     * Comic authors
     */
    private String _comicAuthors;

    /**
     * Comic publisher
     */
    private String _comicPublisher;

    /**
     * Comic publishing year
     */
    private String _comicPublishingYear;

    /**
     * Comic collection
     */
    private String _comicCollection;

    /**
     * Comic reading direction
     */
    private String _comicReadingDirection;

    /**
     * Comic orientation
     */
    private String _comicOrientation;

    /**
     * Comic cover
     */
    private String _comicCover;

    /**
     * Is comic only a sample
     */
    private String _comicIsSampleOnly;

    /**
     * Comic ISBN10
     */
    private String _comicISBN10;

    /**
     * Comic ISBN13
     */
    private String _comicISBN13;

    /**
     * Comic volume
     */
    private String _comicVolume;

    /**
     * Comic chapter
     */
    private String _comicChapter;

    /**
     * Comic XML path
     */
    private String _xmlPath;

    /**
     * Comic XML version
     */
    private String _xmlVersion;

    /**
     * Pages
     */
    private LinkedHashMap<String, AvePageReference> _pagesReference;

    /**
     * Cinematics
     */
    private Dictionary<String, AveCinematic> _cinematics;

    /**
     * Devices
     */
    private Vector<AveDevice> _devices;

    /**
     * Constructor
     */
    public AveComic() {
        // Insertion order is kept so that pages come back in the order addPageReference received
        // them.
        _pagesReference = new LinkedHashMap<String, AvePageReference>();
        // Hashtable rejects null keys and values, so addCinematicForDevice throws
        // NullPointerException for a null device name or cinematic.
        _cinematics = new Hashtable<String, AveCinematic>();
        // Devices keep their addition order and may repeat, since addDevice does not check for
        // duplicates.
        _devices = new Vector<AveDevice>();
    }

    /**
     * Return comic ID
     */
    public String getComicID() {
        return _comicID;
    }

    /**
     * Change comic ID
     */
    public void setComicID(String value) {
        _comicID = value;
    }

    /**
     * Return comic title
     */
    public String getComicTitle() {
        return _comicTitle;
    }

    /**
     * Change comic title
     */
    public void setComicTitle(String value) {
        _comicTitle = value;
    }

    /**
     * Return comic authors
     */
    public String getComicAuthors() {
        return _comicAuthors;
    }

    /**
     * Change comic authors
     */
    public void setComicAuthors(String value) {
        _comicAuthors = value;
    }

    /**
     * Return comic publisher
     */
    public String getComicPublisher() {
        return _comicPublisher;
    }

    /**
     * Change comic publisher
     */
    public void setComicPublisher(String value) {
        _comicPublisher = value;
    }

    /**
     * Return comic publishing year
     */
    public String getComicPublishingYear() {
        return _comicPublishingYear;
    }

    /**
     * Change comic publishing year
     */
    public void setComicPublishingYear(String value) {
        _comicPublishingYear = value;
    }

    /**
     * Return comic collection
     */
    public String getComicCollection() {
        return _comicCollection;
    }

    /**
     * Change comic collection
     */
    public void setComicCollection(String value) {
        _comicCollection = value;
    }

    /**
     * Return comic reading direction
     */
    public String getComicReadingDirection() {
        return _comicReadingDirection;
    }

    /**
     * Return comic orientation
     */
    public String getComicOrientation() {
        return _comicOrientation;
    }

    /**
     * Change comic orientation
     */
    public void setComicOrientation(String value) {
        _comicOrientation = value;
    }

    /**
     * Return comic cover
     */
    public String getComicCover() {
        return _comicCover;
    }

    /**
     * Change comic cover
     */
    public void setComicCover(String value) {
        _comicCover = value;
    }

    /**
     * Return if comic is only a sample
     */
    public String getComicIsSampleOnly() {
        // The sample flag is kept as a string and is not parsed here.
        return _comicIsSampleOnly;
    }

    /**
     * Change comic sample
     */
    public void setComicIsSampleOnly(String value) {
        _comicIsSampleOnly = value;
    }

    /**
     * Return comic ISBN10
     */
    public String getComicISBN10() {
        return _comicISBN10;
    }

    /**
     * Change comic ISBN10
     */
    public void setComicISBN10(String value) {
        _comicISBN10 = value;
    }

    /**
     * Return comic ISBN13
     */
    public String getComicISBN13() {
        return _comicISBN13;
    }

    /**
     * Change comic ISBN13
     */
    public void setComicISBN13(String value) {
        _comicISBN13 = value;
    }

    /**
     * Return comic volume
     */
    public String getComicVolume() {
        return _comicVolume;
    }

    /**
     * Change comic volume
     */
    public void setComicVolume(String value) {
        _comicVolume = value;
    }

    public String getComicPath() {
        return _comicChapter;
    }

    public String getXMLPath() {
        return _xmlPath;
    }

    public String getXMLVersion() {
        return _xmlVersion;
    }

    public LinkedHashMap<String, AvePageReference> getPagesReference() {
        // Returns the live map, so changes made by the caller alter this comic's page references.
        return _pagesReference;
    }

    public void setComicDirection(String value) {
        // The setter behind getComicReadingDirection.
        _comicReadingDirection = value;
    }

    public void setComicChapter(String value) {
        _comicChapter = value;
    }

    public void setComicXMLPath(String value) {
        // Paired with getXMLPath, and setComicXMLVersion below with getXMLVersion.
        _xmlPath = value;
    }

    public void setComicXMLVersion(String value) {
        _xmlVersion = value;
    }

    /**
     * Add page reference
     */
    public void addPageReference(AvePageReference value) {
        // The page ID at the moment of insertion becomes the key. Adding another reference with
        // the same ID replaces the earlier one but keeps its original position in the order.
        // Changing the ID afterwards does not re-key the map.
        _pagesReference.put(value.getPageID(), value);
    }

    /**
     * Return page reference
     */
    public AvePageReference getPageReference(String pageID) {
        // Exact match only; an unknown ID gives null.
        return _pagesReference.get(pageID);
    }

    /**
     * Add device
     */
    public void addDevice(AveDevice value) {
        _devices.add(value);
    }

    /**
     * Add cinematic
     */
    public void addCinematicForDevice(String deviceName, AveCinematic cinematic) {
        // Holds one cinematic per device name, so a second call with the same name replaces the
        // first.
        _cinematics.put(deviceName, cinematic);
    }

    /**
     * Return cinematic
     */
    public AveCinematic getCinematicByDevice(String deviceName) {
        // Returns null when no cinematic was added under that name; Hashtable.get throws for a
        // null name.
        return _cinematics.get(deviceName);
    }
}

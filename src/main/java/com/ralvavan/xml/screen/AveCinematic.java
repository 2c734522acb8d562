/*
 * Holds the ordered pages of one comic for one device and navigates between them by page ID. Pages
 * keep insertion order in a Vector. getNextPage and getPreviousPage locate a page with getPage,
 * then step one index forward or back, returning null past either end or for an unknown ID.
 */
package com.ralvavan.xml.screen;

import java.util.Vector;

public class AveCinematic {

    /**
     * Comic ID
     */
    private String _comicID;

    /**
     * Device
     */
    private AveDevice _device;

    /**
     * Pages
     */
    private Vector<AvePage> _pages;

    /**
     * Constructor
     */
    public AveCinematic() {
        // Starts empty, so getFirstPage and getLastPage return null until addPage is called.
        _pages = new Vector<AvePage>();
    }

    /**
     * Return the comic ID
     */
    public String getComicID() {
        return _comicID;
    }

    /**
     * Change the comic ID
     */
    public void setComicID(String value) {
        _comicID = value;
    }

    /**
     * Return the device
     */
    public AveDevice getDevice() {
        return _device;
    }

    /**
     * Change the device
     */
    public void setDevice(AveDevice value) {
        _device = value;
    }

    /**
     * Return all pages
     */
    public Vector<AvePage> getPages() {
        // Returns the live Vector rather than a copy, so changes made by the caller alter this
        // cinematic.
        return _pages;
    }

    /**
     * Change pages
     */
    public void setPages(Vector<AvePage> value) {
        _pages = value;
    }

    /**
     * Add a page
     */
    public void addPage(AvePage page) {
        _pages.add(page);
    }

    /**
     * Return page
     */
    public AvePage getPage(String pageID) {
        AvePage page = null;
        // Matches IDs ignoring case and keeps scanning after a hit, so when several pages share an
        // ID the last one is returned. No match gives null.
        for (AvePage tmp : _pages) {
            if (tmp.getPageID().equalsIgnoreCase(pageID)) {
                page = tmp;
            }
        }
        return page;
    }

    /**
     * Return first page
     */
    public AvePage getFirstPage() {
        if (_pages.size() > 0) {
            return _pages.firstElement();
        }
        return null;
    }

    /**
     * Return last page
     */
    public AvePage getLastPage() {
        if (_pages.size() > 0) {
            return _pages.lastElement();
        }
        return null;
    }

    /**
     * Return next page
     */
    public AvePage getNextPage(String pageID) {
        AvePage page = getPage(pageID);
        if (page != null) {
            // With pages A, B, C, the next page of "B" is at index 1 + 1 = 2, giving C. For "C"
            // the index 3 is not below size 3, so the result is null.
            int index = _pages.indexOf(page) + 1;
            if (index < _pages.size()) {
                return _pages.elementAt(index);
            }
        }

        return null;
    }

    /**
     * Return previous page
     */
    public AvePage getPreviousPage(String pageID) {
        AvePage page = getPage(pageID);
        if (page != null) {
            // For the first page the index becomes -1 and null is returned.
            int index = _pages.indexOf(page) - 1;
            if (index >= 0) {
                return _pages.elementAt(index);
            }
        }

        return null;
    }
}
